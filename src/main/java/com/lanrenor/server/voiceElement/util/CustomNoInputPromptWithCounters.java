package com.lanrenor.server.voiceElement.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;

/**
 * Defines the audio prompts, event log actions and maxcounts attribute
 * events for noinput events that have multiple audios, that are counter-based.
 * This class is derived from the CustomNoInputPrompt class.
 */

public class CustomNoInputPromptWithCounters extends CustomNoInputPrompt {



    /**
     * <code>CustomNoInputPromptWithCounters</code> Constructor.
     *
     * @param aVoiceElementData VoiceElementData
     * @param aPromptName VAudio
     * @param aMaxCountName String
     * @param aSubmitURL String
     * @param appDefaultMaxNomatches Default MaxNoInputs attribute for
     *                         the application
     */
    public CustomNoInputPromptWithCounters( VoiceElementData aVoiceElementData, 
                                     VAudio aPromptName,
                                     String aMaxCountName,
                                     String aSubmitURL,
                                     int    appDefaultMaxNomatches )
            throws VException
    {

        // The parent sets mEvent and resolves mMaxCount from the application default and the
        // element setting. This class keeps those values and only changes the logging.
        super(aVoiceElementData, aPromptName, aMaxCountName,
              aSubmitURL, appDefaultMaxNomatches);

        // This replaces the parent's submit action completely, so nothing from the parent's
        // version survives. The log list here adds noinput_count and nomatch_count.
        mSubmitAction = VAction.getNew( mPref, 18, "maxNoInput",
            "yes", true );
        mSubmitAction.add( aSubmitURL, "lanrenor_vxmlLog maxNoInput "
            + "noinput_count nomatch_count" );
    }

    /**
     * Returns the event logging assignment that stores the count of executions of
     * a given interaction event for a given Voice Element block.
     *
     * @param eventCount int
     * @return VAction
     * @exception VException, ElementException
     */
    protected VAction getEventLogAction ( int eventCount )
    throws VException, ElementException
    {

      // Uses the same event assignment and fixed audio group as the parent, plus the collection
      // counters. The counters get the same code 2 as the event assignment.
      VAction action = VoiceElementUtil.getEventInteractionAssignment
          ( 2, eventCount, mPref );

      // Add audio group log information
      action.add( VoiceElementUtil.getAudioGroupInteractionAssignment(
          "noinput_audio_group", mPref ) );
    
      // Add event counters log information
      action.add( VoiceElementUtil.getEventCollectionCountersInteractionAssignment(
          2, mPref ) );

      return action;
    }
// End getEventLogAction( int )

}
