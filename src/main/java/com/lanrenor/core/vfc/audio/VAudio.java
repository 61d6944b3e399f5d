package com.lanrenor.core.vfc.audio;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.form.UsedInFilled;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Content;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * A prompt made of parts played in order: audio files (with their text as a
 * fall-back), text to speech, SSML markup and pauses. It is written as one
 * &lt;prompt&gt;.
 */
public class VAudio extends VRoot implements UsedInFilled {

	private static final long serialVersionUID = -3581093871548601322L;

	/** A text part that is spoken as it is. */
	public static final int TTS = 0;

	/** A text part that holds SSML markup. */
	public static final int SSML = 4;

	/**
	 * One part of the prompt.
	 */
	private static class Part implements Serializable {

		private static final long serialVersionUID = 7306437282180355829L;

		/**
		 * A part is a pause when pauseLength is zero or more, an audio file when src is non-empty,
		 * and otherwise a text part; -1 marks "not a pause".
		 */
		String audioPath = null;
		String src = null;
		String tts = null;
		String audioType = null;
		boolean containsSSML = false;
		boolean useDefaultAudioPath = true;
		int pauseLength = -1;
		String language = null;
	}

	/** The parts, in playing order. */
	private final ArrayList<Part> parts = new ArrayList<Part>();

	/** The bargein attribute, null when the browser's default applies. */
	private Boolean bargein = null;

	private VAudio(VPreference pref) throws VException {
		super(pref);
	}

	/**
	 * Creates an empty prompt.
	 *
	 * @param pref the preferences
	 * @throws VException if the preference is null
	 */
	public static VAudio getNew(VPreference pref) throws VException {
		return new VAudio(pref);
	}

	/**
	 * Creates a prompt with one text part.
	 *
	 * @param pref the preferences
	 * @param tts the text, null for none
	 * @param type TTS or SSML
	 * @throws VException if the preference is null or the type unknown
	 */
	public static VAudio getNew(VPreference pref, String tts, int type) throws VException {
		VAudio audio = new VAudio(pref);
		audio.add(tts, type);
		return audio;
	}

	/**
	 * Creates a prompt with one audio file part; without a file it is a text part.
	 *
	 * @param pref the preferences
	 * @param audioPath the path put in front of the file, null for none
	 * @param src the audio file, null for none
	 * @param tts the text spoken when the file cannot be played, null for none
	 * @param audioType the file extension put after the file, null for none
	 * @param containsSSML whether the text holds SSML markup
	 * @throws VException if the preference is null
	 */
	public static VAudio getNew(VPreference pref, String audioPath, String src, String tts, String audioType,
		boolean containsSSML) throws VException {
		VAudio audio = new VAudio(pref);
		audio.add(audioPath, src, tts, audioType, containsSSML);
		return audio;
	}

	/**
	 * Appends the parts of another prompt.
	 *
	 * @param audio the other prompt
	 */
	public void add(VAudio audio) {
		if (audio != null) {
			// The other prompt's Part objects are shared, not copied, so a later setLanguage or
			// setUseDefaultAudioPath through either prompt changes both.
			parts.addAll(audio.parts);
		}
	}

	/**
	 * Appends a text part.
	 *
	 * @param tts the text, null for none
	 * @param type TTS or SSML
	 * @throws VException if the type is unknown
	 */
	public void add(String tts, int type) throws VException {
		if (type != TTS && type != SSML) {
			throw new VException("Unknown audio text type " + type + "; only TTS (0) and SSML (4) are allowed.");
		}
		Part part = new Part();
		part.tts = tts;
		part.containsSSML = (type == SSML);
		parts.add(part);
	}

	/**
	 * Appends an audio file part; without a file it is a text part.
	 *
	 * @param audioPath the path put in front of the file, null for none
	 * @param file the audio file, null for none
	 * @param tts the text spoken when the file cannot be played, null for none
	 * @param audioType the file extension put after the file, null for none
	 * @param containsSSML whether the text holds SSML markup
	 */
	public void add(String audioPath, String file, String tts, String audioType, boolean containsSSML) {
		Part part = new Part();
		part.audioPath = audioPath;
		part.src = file;
		part.tts = tts;
		part.audioType = audioType;
		part.containsSSML = containsSSML;
		parts.add(part);
	}

	/**
	 * Appends a pause.
	 *
	 * @param milliseconds the length of the pause
	 */
	public void addPause(int milliseconds) {
		Part part = new Part();
		// Negative lengths become 0, so a pause is still written, as a zero-length break, and is
		// never mistaken for a text part.
		part.pauseLength = Math.max(milliseconds, 0);
		parts.add(part);
	}

	/**
	 * Sets whether the default audio path is put in front of the file of a part.
	 *
	 * @param index the part
	 * @param useDefaultAudioPath true to use the default audio path
	 * @throws VException if there is no such part
	 */
	public void setUseDefaultAudioPath(int index, boolean useDefaultAudioPath) throws VException {
		getPart(index).useDefaultAudioPath = useDefaultAudioPath;
	}

	/**
	 * Sets whether the default audio path is put in front of the files of all parts.
	 *
	 * @param useDefaultAudioPath true to use the default audio path
	 */
	public void setUseDefaultAudioPathForAll(boolean useDefaultAudioPath) {
		// This affects only the parts that exist now; parts added later keep the default of true.
		for (Part part : parts) {
			part.useDefaultAudioPath = useDefaultAudioPath;
		}
	}

	/**
	 * Sets whether the caller can interrupt the prompt.
	 *
	 * @param bargein the bargein attribute
	 */
	public void setBargein(boolean bargein) {
		this.bargein = Boolean.valueOf(bargein);
	}

	/**
	 * @return the number of parts
	 */
	public int getNumParts() {
		return parts.size();
	}

	/**
	 * Sets the language a part is spoken in.
	 *
	 * @param index the part
	 * @param language the language (xml:lang), null or empty for the document's
	 * @throws VException if there is no such part
	 */
	public void setLanguage(int index, String language) throws VException {
		// An empty language is stored as null, so no voice element is written and the part keeps
		// the document's language.
		getPart(index).language = (language == null || language.length() == 0) ? null : language;
	}

	private Part getPart(int index) throws VException {
		// Indexes count from 0 in the order the parts were added, including pauses.
		if (index < 0 || index >= parts.size()) {
			throw new VException("The audio has no part " + index + "; it has " + parts.size() + " parts.");
		}
		return parts.get(index);
	}

	/**
	 * A prompt holds no submit, so the names are not needed.
	 */
	@Override
	public void addSubmitArguments(String allArguments) {
		// nothing to submit
	}

	/**
	 * A prompt holds no submit, so the names are not needed.
	 */
	@Override
	public void setSubmitArguments(String allArguments) {
		// nothing to submit
	}

	/**
	 * Writes the prompt as a &lt;prompt&gt; element.
	 *
	 * @param parent the element to add the prompt to
	 * @throws VException if the parent is null or an SSML part is not well-formed
	 */
	@Override
	public void addVXML(Element parent) throws VException {
		if (parent == null) {
			throw new VException("The element passed to the addVXML method is null!");
		}
		Element prompt = new Element("prompt");
		if (bargein != null) {
			prompt.setAttribute("bargein", bargein.toString());
		}
		// This is called before any child is added, so the plug-in sees the bare prompt element.
		setProprietaryAttributes(prompt);

		for (Part part : parts) {
			Element target = prompt;
			// Each part with a language gets its own voice element, even when the next part has
			// the same language.
			if (part.language != null) {
				target = new Element("voice").setAttribute("lang", part.language, Namespace.XML_NAMESPACE);
				prompt.addContent(target);
			}
			// Pauses are checked first; a pause part never has a src or text of its own.
			if (part.pauseLength >= 0) {
				target.addContent(new Element("break").setAttribute("time", part.pauseLength + "ms"));
			} else if (part.src != null && part.src.length() > 0) {
				// The text goes inside the audio element, so it is spoken only when the file
				// cannot be played.
				Element audio = new Element("audio").setAttribute("src", getURL(part));
				addText(audio, part);
				target.addContent(audio);
			} else {
				addText(target, part);
			}
		}
		parent.addContent(prompt);
	}

	/**
	 * Builds the URL of the file of a part.
	 */
	private String getURL(Part part) {
		// For example, default path "prompts/", audioPath "en/", src "hello" and audioType "wav"
		// give "prompts/en/hello.wav"; an audioType of ".wav" gives the same.
		StringBuilder url = new StringBuilder();
		String defaultAudioPath = voicePreference.getDefaultAudioPath();
		if (part.useDefaultAudioPath && defaultAudioPath != null) {
			url.append(defaultAudioPath);
		}
		if (part.audioPath != null) {
			url.append(part.audioPath);
		}
		url.append(part.src);
		if (part.audioType != null && part.audioType.length() > 0) {
			// A type given with or without its leading dot gives one dot.
			if (!part.audioType.startsWith(".")) {
				url.append('.');
			}
			url.append(part.audioType);
		}
		return url.toString();
	}

	/**
	 * Adds the text of a part, as plain text or as the parsed SSML markup.
	 */
	private void addText(Element target, Part part) throws VException {
		// Null or empty text adds nothing, so an audio element may be written with no fall-back
		// text.
		if (part.tts == null || part.tts.length() == 0) {
			return;
		}
		if (!part.containsSSML) {
			target.addContent(part.tts);
			return;
		}
		try {
			// The wrapper root lets a fragment with several top-level elements, or with leading
			// text, parse as one document.
			Element ssml = new SAXBuilder().build(new StringReader("<ssml>" + part.tts + "</ssml>")).getRootElement();
			// removeContent detaches the parsed nodes from the wrapper; JDOM refuses to add
			// content that still has a parent.
			List<?> content = ssml.removeContent();
			for (Object piece : content) {
				target.addContent((Content) piece);
			}
		} catch (JDOMException e) {
			throw new VException("The SSML text \"" + part.tts + "\" is not well-formed: " + e.getMessage());
		} catch (IOException e) {
			throw new VException("The SSML text \"" + part.tts + "\" could not be read: " + e.getMessage());
		}
	}
}
