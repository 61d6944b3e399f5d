package com.lanrenor.server.voiceElement.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;

/**
 * Defines the audio prompts, event log actions and maxcounts attribute
 * events for Nomatch events that are counter-based.
 * This class is derived from the NoMatchPrompt class.
 */

public class NoMatchPromptWithCounters extends NoMatchPrompt {



    /**
     * <code>NoMatchPromptWithCounters</code> Constructor.
     *
     * @param aVoiceElementData VoiceElementData
     * @param aPromptName String
     * @param aMaxCountName String
     * @param aSubmitURL String
     * @param appDefaultMaxNomatches int
     */
    public NoMatchPromptWithCounters( VoiceElementData aVoiceElementData, String aPromptName,
                                      String aMaxCountName, String aSubmitURL,
                                      int appDefaultMaxNomatches )
            throws VException
    {

        // The parent resolves mEvent and mMaxCount. Only the logging is replaced below.
        super(aVoiceElementData, aPromptName, aMaxCountName, aSubmitURL,
            appDefaultMaxNomatches);

        // This discards the submit action built by NoMatchPrompt and rebuilds it from scratch.
        mSubmitAction = VAction.getNew( mPref, 18,
            "maxNoMatch", "yes", true );
        // utterance_filename is assigned from application.lastresult$.recording before the submit
        // is appended, because the submit list names it.
        mSubmitAction.add( 20,
            "utterance_filename",
            "application.lastresult$.recording", false );
        // mPromptName must be non-null here, since startsWith is called on it. A name such as
        // "confirmNomatch" selects the confirmation counter names. This test must match the one in
        // getEventLogAction.
        if ( mPromptName.startsWith( "confirm" ) )
        {
            mSubmitAction.add( aSubmitURL, 
                "lanrenor_vxmlLog maxNoMatch confirm_nomatch_count "
                + "confirm_noinput_count utterance_filename" );
        }
        else
        {
            mSubmitAction.add( aSubmitURL, 
                "lanrenor_vxmlLog maxNoMatch nomatch_count "
                + "noinput_count utterance_filename" );
        }

    }
// End NoMatchPromptWithCounters( VoiceElementData, String, String, String, int )
  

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

      VAction action = VoiceElementUtil.getEventInteractionAssignment
          ( 1, eventCount, mPref );

      // Add audio group to log session
      action.add( VoiceElementUtil.getAudioGroupInteractionAssignment(
          mPromptName, mPref ) );
    
      // Uses the same "confirm" prefix test as the constructor. Keep the two identical so that the
      // counters assigned here are the ones the submit list names.
      if ( mPromptName.startsWith( "confirm") )
      {
          // the audio group name starts with "confirm"
          action.add( VoiceElementUtil.getEventConfirmationCountersInteractionAssignment(
              1, mPref ) );
      }
      else
      {
          // audio group does not start with "confirm"
          action.add( VoiceElementUtil.getEventCollectionCountersInteractionAssignment(
              1, mPref ) );
      }

      return action;
    }
// End getEventLogAction( int )

}
