package com.lanrenor.core.voicebrowser;

import com.lanrenor.core.vfc.util.SpecialCaseHandler;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.core.vfc.util.VGrammar;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A voice browser plug-in: its name, the prototype objects that create the
 * browser's actions, catches and grammars, the handler of its special pages, and
 * its settings.
 */
public class Plugin {

	private final String realName;
	private final String displayName;
	/**
	 * The action, catch and grammar objects are prototypes. The getters hand the same instances to
	 * every caller and never copy them.
	 */
	private final VAction vAction;
	private final VEvent vEvent;
	private final VGrammar vGrammar;
	private final SpecialCaseHandler specialCaseHandler;
	private final Map<String, String> settings;

	/**
	 * Creates a plug-in.
	 *
	 * @param realName the name the settings use for the browser
	 * @param displayName the name shown to people
	 * @param vAction the prototype of the browser's actions
	 * @param vEvent the prototype of the browser's catches
	 * @param vGrammar the prototype of the browser's grammars
	 * @param specialCaseHandler the handler of the browser's special pages
	 * @param settings the plug-in settings by name
	 */
	public Plugin(String realName, String displayName, VAction vAction, VEvent vEvent, VGrammar vGrammar,
		SpecialCaseHandler specialCaseHandler, Map<String, String> settings) {
		this.realName = realName;
		this.displayName = displayName;
		this.vAction = vAction;
		this.vEvent = vEvent;
		this.vGrammar = vGrammar;
		this.specialCaseHandler = specialCaseHandler;
		// The settings are copied, so later changes to the caller's map are not seen. They are
		// also wrapped, so readers cannot alter them. A null map throws NullPointerException here.
		this.settings = Collections.unmodifiableMap(new HashMap<String, String>(settings));
	}

	public String getRealName() {
		return realName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public VAction getVAction() {
		return vAction;
	}

	public VEvent getVEvent() {
		return vEvent;
	}

	public VGrammar getVGrammar() {
		return vGrammar;
	}

	public SpecialCaseHandler getSpecialCaseHandler() {
		return specialCaseHandler;
	}

	/**
	 * @param name the setting name, e.g. "cache_control", "cookie" or "vxml_error_handling"
	 * @return the value of the setting, null if not set
	 */
	public String getSettingValue(String name) {
		// An unknown name gives null, and so does a null name.
		return settings.get(name);
	}
}
