package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.voicebrowser.PluginManager;

import java.io.Serializable;

import org.jdom.Element;

/**
 * The grammars of a field or a link: a speech grammar and a DTMF grammar, each
 * given inline (a list of keywords or key sequences) or as an external source.
 * How they are written is up to the browser plug-in's subclass.
 */
public abstract class VGrammar extends VRoot {

	private static final long serialVersionUID = -7165219405958012883L;

	/** Scope of the inline rules. */
	public static final int PUBLIC = 1;
	/**
	 * scope holds one of these two values, so they must stay distinct.
	 */
	public static final int PRIVATE = 2;

	/** The slot that inline items set when no other is given. */
	protected static final String DEFAULT_SLOT_NAME = "value";

	/**
	 * One keyword of an inline speech grammar.
	 */
	protected static class SpeechInput implements Serializable {

		private static final long serialVersionUID = 3395616946767591893L;

		private final String keyword;

		/**
		 * Package-private, so inputs can only be made from this package, as the setters do.
		 */
		SpeechInput(String keyword) {
			this.keyword = keyword;
		}

		/** @return the words spoken */
		public String getKeyword() {
			return keyword;
		}

		/** @return the value the keyword sets, null for the keyword itself */
		public String getKeywordFieldValue() {
			// Always null here: keywords built by setSpeechInline set themselves, carry no weight
			// and use the grammar's language.
			return null;
		}

		/** @return the weight of the keyword, null for none */
		public String getKeywordWeight() {
			return null;
		}

		/** @return the language of the keyword, null for the grammar's */
		public String getLanguage() {
			return null;
		}
	}

	/**
	 * One key sequence of an inline DTMF grammar.
	 */
	protected static class DtmfInput implements Serializable {

		private static final long serialVersionUID = -6029066853549811549L;

		private final String dtmfSequence;
		private final String slotName;
		private final String value;

		DtmfInput(String dtmfSequence, String slotName, String value) {
			this.dtmfSequence = dtmfSequence;
			this.slotName = slotName;
			this.value = value;
		}

		/** @return the keys pressed, e.g. "12#" */
		public String getDtmfSequence() {
			return dtmfSequence;
		}

		/** @return the slot the sequence sets, null for none */
		public String getSlotName() {
			return slotName;
		}

		/** @return the value the sequence sets, null for none */
		public String getValue() {
			return value;
		}
	}

	/** Whether the grammar belongs to a link. */
	protected boolean inLink = false;

	/** The ids of the inline speech and DTMF rules, null for the plug-in's default. */
	protected String speechRuleId = null;
	protected String dtmfRuleId = null;

	/** The slot that the inline speech items set. */
	protected String slotName = DEFAULT_SLOT_NAME;

	/** The scope of the inline rules: PUBLIC or PRIVATE. */
	protected int scope = PUBLIC;

	/** The inline speech keywords, null for none. */
	protected SpeechInput[] speechInputList = null;

	/** The inline DTMF sequences, null for none. */
	protected DtmfInput[] dtmfInputList = null;

	/** The external speech and DTMF grammars, null for none. */
	protected String speechFile = null;
	protected String dtmfFile = null;

	/** A ready-made inline DTMF rule, as text or as an element, null for none. */
	protected String inlineDtmfString = null;
	/**
	 * Both forms may be set at once; how the subclass uses them is up to it.
	 */
	protected Element inlineDtmfElement = null;

	/** The language of the grammars (xml:lang), null for the document's. */
	protected String language = null;

	/**
	 * Unlike the other constructors, this one does not assign voicePreference.
	 */
	public VGrammar() {
	}

	protected VGrammar(VPreference preference) {
		voicePreference = preference;
	}

	protected VGrammar(VPreference preference, boolean inLink) {
		voicePreference = preference;
		this.inLink = inLink;
	}

	/**
	 * The prototype grammar of the browser's plug-in.
	 *
	 * @param browserType the browser type of the app
	 */
	public static VGrammar getPluginVGrammar(String browserType) {
		// getNew uses the returned prototype only to call create on it, so the prototype's own
		// fields are never filled by getNew.
		return PluginManager.getInstance().getPlugin(browserType).getVGrammar();
	}

	/**
	 * Creates an empty field grammar for the browser of the preference.
	 *
	 * @param preference the preferences
	 * @throws VException if the grammar cannot be created
	 */
	public static VGrammar getNew(VPreference preference) throws VException {
		// Dispatching through the plug-in's prototype gives a subclass that matches the browser
		// type of this preference.
		return getPluginVGrammar(preference.getBrowserType()).create(preference);
	}

	/**
	 * Creates an empty grammar for the browser of the preference.
	 *
	 * @param preference the preferences
	 * @param inLink true for the grammar of a link
	 * @throws VException if the grammar cannot be created
	 */
	public static VGrammar getNew(VPreference preference, boolean inLink) throws VException {
		return getPluginVGrammar(preference.getBrowserType()).create(preference, inLink);
	}

	public abstract VGrammar create(VPreference preference) throws VException;

	public abstract VGrammar create(VPreference preference, boolean inLink) throws VException;

	/**
	 * @param id the id of the inline speech rule
	 */
	public void setInlineSpeechXmlGrammarId(String id) {
		speechRuleId = id;
	}

	/**
	 * @param keywords the keywords of the inline speech grammar
	 */
	public void setSpeechInline(String[] keywords) {
		// Replaces any earlier keyword list rather than appending to it. A null array throws a
		// NullPointerException, and an empty array gives an empty list that is not null.
		speechInputList = new SpeechInput[keywords.length];
		for (int i = 0; i < keywords.length; i++) {
			speechInputList[i] = new SpeechInput(keywords[i]);
		}
	}

	/**
	 * @param src the URL of the external speech grammar
	 */
	public void setSpeechSource(String src) {
		speechFile = src;
	}

	/**
	 * @param id the id of the inline DTMF rule
	 */
	public void setInlineDtmfXmlGrammarId(String id) {
		dtmfRuleId = id;
	}

	/**
	 * @param sequences the key sequences of the inline DTMF grammar
	 */
	public void setDtmfInline(String[] sequences) {
		dtmfInputList = new DtmfInput[sequences.length];
		for (int i = 0; i < sequences.length; i++) {
			// Plain sequences keep slot and value null, the "none" case of DtmfInput.
			dtmfInputList[i] = new DtmfInput(sequences[i], null, null);
		}
	}

	/**
	 * Sets an inline DTMF grammar where each key sequence sets a slot to a value.
	 *
	 * @param sequences the key sequences
	 * @param slotNames the slot each sequence sets
	 * @param values the value each sequence sets
	 * @throws VException if the three arrays differ in length
	 */
	public void setDtmfInline(String[] sequences, String[] slotNames, String[] values) throws VException {
		// Checked before the list is replaced, so a length mismatch leaves the previous DTMF list
		// in place. A null array fails here with a NullPointerException, not a VException.
		if (sequences.length != slotNames.length || sequences.length != values.length) {
			throw new VException("The key sequences, slot names and values of a DTMF grammar must be as many.");
		}
		dtmfInputList = new DtmfInput[sequences.length];
		for (int i = 0; i < sequences.length; i++) {
			// Entries with the same index belong together: sequences {"1", "2"}, slotNames
			// {"choice", "choice"} and values {"yes", "no"} make "1" set choice to "yes" and "2"
			// set it to "no".
			dtmfInputList[i] = new DtmfInput(sequences[i], slotNames[i], values[i]);
		}
	}

	/**
	 * @param src the URL of the external DTMF grammar
	 */
	public void setDtmfSource(String src) {
		dtmfFile = src;
	}

	/**
	 * @param language the language of the grammars (xml:lang)
	 */
	public void setLanguage(String language) {
		this.language = language;
	}
}
