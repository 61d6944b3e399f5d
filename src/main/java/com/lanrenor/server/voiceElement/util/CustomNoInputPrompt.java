package com.lanrenor.server.voiceElement.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.xml.ElementConfigException;

/**
 * Defines the audio prompts, event log actions and maxcounts attribute
 * events for noinput events that have multiple audios, that are not counter-based.
 * This class is derived from the CustomEventPrompt class.
 */


public class CustomNoInputPrompt extends CustomEventPrompt {



    /**
     * <code>CustomNoInputPrompt</code> Constructor.
     *
     * @param aVoiceElementData VoiceElementData
     * @param aPromptName VAudio
     * @param aMaxCountName String
     * @param aSubmitURL String
     * @param appDefaultMaxNoinputs Default MaxNoInputs attribute for 
     *                         the application
     */
    public CustomNoInputPrompt( VoiceElementData aVoiceElementData, 
                                 VAudio aPromptName,
                                 String aMaxCountName,
                                 String aSubmitURL,
                                 int    appDefaultMaxNoinputs )
            throws VException
    {

        // Runs first. Everything below reads mPref or mConfig and then overwrites mSubmitAction,
        // mEvent and mMaxCount.
        super(aVoiceElementData, aPromptName, aMaxCountName, aSubmitURL);

        // The submit action sets maxNoInput to "yes" and then submits to aSubmitURL with the
        // listed log names.
        mSubmitAction = VAction.getNew( mPref, 18, "maxNoInput",
            "yes", true );
        mSubmitAction.add( aSubmitURL, "lanrenor_vxmlLog maxNoInput");

        mEvent = VEvent.getNew( mPref, 1 );

        // First assign the application's maxCount parameter
        mMaxCount       = appDefaultMaxNoinputs;
        

        // Then try getting the voice element preference maxnoinputs.
        if( aMaxCountName != null )
        {
            // Precedence rule: the element setting replaces the application default only when a
            // name is given, the read succeeds and the value is non-negative. If the read throws
            // ElementConfigException, the exception is swallowed and the default stays.
            try 
            {
                int temp = mConfig.getIntSettingValue( aMaxCountName,
                                                   aVoiceElementData );
  
                // Zero is accepted. A negative value such as -1 is ignored, so an application
                // default of 3 would stay 3.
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
// End CustomNoInputPrompt( VoiceElementData, VAudio, String, String, int )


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

      // The audio group logged is always the fixed name "noinput_audio_group", whatever prompt was
      // passed in.
      VAction action = VoiceElementUtil.getEventInteractionAssignment
          ( 2, eventCount, mPref );

      // Add audio group log information
      action.add( VoiceElementUtil.getAudioGroupInteractionAssignment(
          "noinput_audio_group" , mPref ) );
    
      return action;
    }
// End getEventLogAction( int )


}
