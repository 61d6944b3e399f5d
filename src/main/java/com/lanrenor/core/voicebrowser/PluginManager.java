package com.lanrenor.core.voicebrowser;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the voice browser plug-ins by name. The server has one plug-in, for
 * VoiceXML 2.1 browsers, named VXML21; it is also the one used for the
 * "default browser".
 */
public class PluginManager {

	/** The name of the VoiceXML 2.1 plug-in, as the settings and the global configuration give it. */
	public static final String VXML21 = "vxml21";

	/** The name the application settings use for the server's default browser. */
	public static final String DEFAULT_BROWSER = "default browser";

	/**
	 * The instance is built eagerly when the class loads, so the plug-in exists before any
	 * getInstance call.
	 */
	private static final PluginManager INSTANCE = new PluginManager();

	/** The plug-ins by name, the default one first. */
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

	private PluginManager() {
		Map<String, String> settings = new HashMap<String, String>();
		/* The pages hold the state of a call: the browser must not cache them */
		settings.put("cache_control", "no-cache");
		/* The browser keeps the session cookie */
		settings.put("cookie", "yes");
		/* Every VoiceXML error event is sent to the server */
		settings.put("vxml_error_handling", "full");
		// Registration order matters: the first plug-in registered is the one returned for the
		// default browser.
		register(new Plugin(VXML21, "VoiceXML 2.1", new VActionV21(), new VEventV21(), new VGrammarDialogFlowV21(),
			new SpecialCaseHandlerV21(), settings));
	}

	private void register(Plugin plugin) {
		plugins.put(plugin.getRealName(), plugin);
	}

	public static PluginManager getInstance() {
		return INSTANCE;
	}

	/**
	 * @param browser the name of a voice browser, or "default browser"
	 * @return its plug-in, null if there is none
	 */
	public Plugin getPlugin(String browser) {
		Plugin plugin = plugins.get(browser);
		// A plug-in actually registered under "default browser" takes precedence over this
		// fallback. The fallback needs at least one plug-in, which the constructor always
		// registers.
		if (plugin == null && DEFAULT_BROWSER.equals(browser)) {
			plugin = plugins.values().iterator().next();
		}
		return plugin;
	}

	/**
	 * @return the display names of the plug-ins by plug-in name
	 */
	public Map<String, String> getSupportedPluginNameMap() {
		// The TreeMap orders the result by plug-in name, independent of registration order.
		Map<String, String> names = new TreeMap<String, String>();
		for (Plugin plugin : plugins.values()) {
			names.put(plugin.getRealName(), plugin.getDisplayName());
		}
		return Collections.unmodifiableMap(names);
	}

	/**
	 * @return the class loader of the plug-in classes, the parent of the loaders of the elements
	 */
	public ClassLoader getClassLoader() {
		return PluginManager.class.getClassLoader();
	}
}
