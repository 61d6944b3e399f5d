package com.lanrenor.server.voiceElement.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.xml.ElementConfigException;

/**
 * Defines the audio prompts, event log actions and maxcounts attribute
 * events for Nomatch events that are not counter-based.
 * This class is derived from EventPrompt class which defines the audio prompts,
 * event log actions and maxcounts attribute events for VEs which
 * have the same Nomatch, NoInput or help prompt for all event counts.
 */

public class NoMatchPrompt extends EventPrompt {



    /**
     * <code>NoMatchPrompt</code> Constructor.
     *
     * @param aVoiceElementData VoiceElementData
     * @param aPromptName String
     * @param aMaxCountName String
     * @param aSubmitURL String
     * @param appDefaultMaxNomatches Default MaxNoMatches attribute for 
     *                         the application
     */
    public NoMatchPrompt( VoiceElementData aVoiceElementData, String aPromptName,
                          String aMaxCountName, String aSubmitURL,
                          int appDefaultMaxNomatches )
            throws VException
    {

        // Runs first. Everything below reads mPref or mConfig and then overwrites mSubmitAction,
        // mEvent and mMaxCount.
        super(aVoiceElementData, aPromptName, aMaxCountName, aSubmitURL);

        mSubmitAction = VAction.getNew( mPref, 18, "maxNoMatch",
            "yes", true );
        mSubmitAction.add( aSubmitURL, "lanrenor_vxmlLog maxNoMatch");

        // mEvent uses 0 here, while getEventLogAction passes 1. They go to different factories, so
        // changing one does not change the other.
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
  
                // Zero is kept. A negative value such as -1 leaves the application default, for
                // example 3.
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
// End NoMatchPrompt( VoiceElementData, String, String, String, int )
  

  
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

      // Both counter subclasses override this method without calling it, so a change here does not
      // reach them.
      VAction action = VoiceElementUtil.getEventInteractionAssignment
          ( 1, eventCount, mPref );

      // Add audio group to log session
      action.add( VoiceElementUtil.getAudioGroupInteractionAssignment(
          mPromptName, mPref ) );
    
      return action;
    }
// End getEventLogAction( int )


}
