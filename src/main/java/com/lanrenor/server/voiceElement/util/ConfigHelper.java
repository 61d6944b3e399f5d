package com.lanrenor.server.voiceElement.util;

import com.lanrenor.core.voiceelement.ConfigHelperInterface;

/**
 * Names the audio groups and max count settings of the Nomatch, NoInput and
 * Help events of a voice element, for AdvancedVoiceElementUtil and the voice
 * browser plug-ins.  This implementation names the standard audio groups
 * and settings, whatever the form type (AdvancedVoiceElementUtil.STANDARD_NO_MATCH,
 * DERIVED_NO_MATCH, ...) and input mode (1 DTMF, 2 voice, 3 both); a voice
 * element that uses other names overrides the methods.
 */
public class ConfigHelper implements ConfigHelperInterface
{
    /** The standard Nomatch audio group. */
    public static final String NOMATCH_AUDIO_GROUP = "nomatch_audio_group";

    /** The standard Nomatch max count setting. */
    public static final String MAX_NOMATCH_COUNT = "max_nomatch_count";

    /** The standard NoInput audio group. */
    public static final String NOINPUT_AUDIO_GROUP = "noinput_audio_group";

    /** The standard NoInput max count setting. */
    public static final String MAX_NOINPUT_COUNT = "max_noinput_count";

    /** The standard Help audio group. */
    public static final String HELP_AUDIO_GROUP = "help_audio_group";

    /**
     * @param formType the form type.
     * @param inputMode the input mode.
     * @return the name of the Nomatch audio groups.
     */
    public String getNomatchAudioGroup(int formType, int inputMode)
    {
        // The form type and input mode are ignored, so every form and mode gets the same group. A
        // voice element that needs different names per mode overrides this.
        return NOMATCH_AUDIO_GROUP;
    }

    /**
     * @param formType the form type.
     * @return the name of the Nomatch max count setting.
     */
    public String getMaxNomatchCount(int formType)
    {
        // Likewise independent of the form type.
        return MAX_NOMATCH_COUNT;
    }

    /**
     * @param formType the form type.
     * @param inputMode the input mode.
     * @return the name of the NoInput audio groups.
     */
    public String getNoinputAudioGroup(int formType, int inputMode)
    {
        // Same rule as Nomatch: one NoInput group for every form type and input mode.
        return NOINPUT_AUDIO_GROUP;
    }

    /**
     * @param formType the form type.
     * @return the name of the NoInput max count setting.
     */
    public String getMaxNoinputCount(int formType)
    {
        return MAX_NOINPUT_COUNT;
    }

    /**
     * @param formType the form type.
     * @param inputMode the input mode.
     * @return the name of the Help audio groups.
     */
    public String getHelpAudioGroup(int formType, int inputMode)
    {
        // One Help group for every form type and input mode.
        return HELP_AUDIO_GROUP;
    }
}
