package com.lanrenor.server.voiceElement.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;

/**
 * Defines the audio prompts and event log actions of the Help event of a
 * voice element field, from the help audio groups of the voice element
 * configuration.  Help has no max count.
 */
public class HelpPrompt extends EventPrompt {


    /**
     * <code>HelpPrompt</code> Constructor.
     *
     * @param aVoiceElementData VoiceElementData
     * @param aPromptName the name of the help audio groups
     */
    public HelpPrompt( VoiceElementData aVoiceElementData, String aPromptName )
            throws VException
    {
        // Help passes no max count name and no submit URL, since help has no max count.
        super( aVoiceElementData, aPromptName, null, null );

        mEvent = VEvent.getNew( mPref, VEvent.HELP );

        // The max count is fixed at 0 here, to match the null max count name passed above.
        mMaxCount = 0;
    }
// End HelpPrompt( VoiceElementData, String )


    /**
     * Returns the assignment that logs the help audio group played.
     *
     * @param eventCount int
     * @return VAction
     * @exception VException, ElementException
     */
    protected VAction getEventLogAction ( int eventCount )
    throws VException, ElementException
    {
        // eventCount is not used, so every help occurrence logs the same audio_group entry
        // carrying the prompt name.
        return VoiceElementUtil.getAudioGroupInteractionAssignment(
            mPromptName, mPref );
    }
// End getEventLogAction( int )

}
