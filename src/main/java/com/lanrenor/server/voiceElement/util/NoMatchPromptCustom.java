package com.lanrenor.server.voiceElement.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.xml.ElementConfigException;

/**
 * Defines the audio prompts, event log actions and maxcounts attribute
 * events for Nomatch event, attatched to a question field. Since
 * this is a NOMATCH event, it logs the input mode of the question
 * field along with the maxNoMatch data when the maxcount is reached.
 *
 * This code is a modified version of NoMatchPrompt.java which does not
 * log the input mode.
 */

public class NoMatchPromptCustom extends EventPrompt {



    /**
     * <code>NoMatchPromptCustom</code> Constructor.
     *
     * @param aVoiceElementData VoiceElementData
     * @param aPromptName String
     * @param aMaxCountName String
     * @param aSubmitURL String
     * @param appDefaultMaxNomatches Default MaxNoMatches attribute for 
     *                         the application
     * @param fieldName String The name of the question field
     */
    public NoMatchPromptCustom( VoiceElementData aVoiceElementData, String aPromptName,
                          String aMaxCountName, String aSubmitURL,
                          int appDefaultMaxNomatches, String fieldName )
            throws VException
    {

        // Runs first. Everything below reads mPref or mConfig and then overwrites mSubmitAction,
        // mEvent and mMaxCount.
        super(aVoiceElementData, aPromptName, aMaxCountName, aSubmitURL);

        // The submit action is built from the audio group assignment, so the audio group name is
        // logged together with maxNoMatch. Starting from VAction.getNew would drop it.
        mSubmitAction = VoiceElementUtil.getAudioGroupInteractionAssignment(mPromptName, mPref);

        // Everything is appended to one action in order. The assignments come first and the submit
        // is appended last, after every value it lists.
        mSubmitAction.add( 18, "maxNoMatch",
            "yes", true );

        // Log the input mode of the question field
        mSubmitAction.addNoMatchPromptAction( fieldName + "$.inputmode" );

        // input_mode comes from the expression added above. For a field named account, that
        // expression is account$.inputmode.
        mSubmitAction.add( aSubmitURL, "lanrenor_vxmlLog maxNoMatch input_mode" );
       
        mEvent = VEvent.getNew( mPref, 0 );

        // First assign the application's maxCount parameter
        mMaxCount       = appDefaultMaxNomatches;


        // Then try getting the voice element preference maxnomatches.
        if( aMaxCountName != null )
        {
            // The element setting wins only when a name is given, the read succeeds and the value
            // is non-negative. An ElementConfigException is swallowed, which leaves the
            // application default.
            try
            {
                int temp = mConfig.getIntSettingValue( aMaxCountName,
                                                   aVoiceElementData );

                // Zero is kept. A negative value such as -1 is ignored.
                if( temp >= 0 )
                {
                    mMaxCount = temp;
                }
            }
            catch( ElementConfigException e )
            {
            }

        }


    }
// End NoMatchPromptCustom( VoiceElementData, String, String, String, int, String )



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

      // Same as NoMatchPrompt.getEventLogAction. Input mode is logged only through the submit
      // action, not here.
      VAction action = VoiceElementUtil.getEventInteractionAssignment
          ( 1, eventCount, mPref );

      // Add audio group to log session
      action.add( VoiceElementUtil.getAudioGroupInteractionAssignment(
          mPromptName, mPref ) );

      return action;
    }
// End getEventLogAction( int )


}
