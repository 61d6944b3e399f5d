// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the expanded call context (ECC) variables that the IVR micro-apps read and write, with their ECC names.
package com.cisco.cvp.callserver.ged125;

/**
 * An ECC variable; toString() gives its ECC name.
 */
public enum ECCVarType {
	USER_MICROAPP_LOCALE("user.microapp.locale"),
	USER_MICROAPP_SYS_MEDIA_LIB("user.microapp.sys_media_lib"),
	USER_MICROAPP_APP_MEDIA_LIB("user.microapp.app_media_lib"),
	USER_MICROAPP_MEDIA_SERVER("user.microapp.media_server"),
	USER_MICROAPP_INLINE_TTS("user.microapp.inline_tts"),
	USER_MICROAPP_INPUT_TYPE("user.microapp.input_type"),
	USER_MICROAPP_CURRENCY("user.microapp.currency"),
	USER_MICROAPP_PLAY_DATA("user.microapp.play_data"),
	USER_MICROAPP_PD_TTS("user.microapp.pd_tts"),
	USER_MICROAPP_GRAMMAR_CHOICES("user.microapp.grammar_choices"),
	USER_MICROAPP_USEVXMLPARAMS("user.microapp.UseVXMLParams"),
	USER_MICROAPP_TOEXTVXML("user.microapp.ToExtVXML"),
	USER_MICROAPP_FROMEXTVXML("user.microapp.FromExtVXML"),
	USER_MICROAPP_METADATA("user.microapp.metadata"),
	USER_MICROAPP_CALLER_INPUT("user.microapp.caller_input"),
	USER_FETCH_DELAY("user.microapp.fetchdelay"),
	USER_FETCH_MINIMUM("user.microapp.fetchminimum"),
	USER_FETCH_AUDIO("user.microapp.fetchaudio"),
	USER_CX_SURVEY_INFO("user.cx_survey_info"),
	USER_COURTESY_CALLBACK_ENABLED("user.CourtesyCallbackEnabled"),
	USER_RECORDING("user.microapp.recording"),
	POD_ID("user.PODID");

	private final String eccName;

	ECCVarType(String eccName) {
		this.eccName = eccName;
	}

	@Override
	public String toString() {
		return eccName;
	}
}
