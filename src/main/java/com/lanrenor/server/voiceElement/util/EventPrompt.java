package com.lanrenor.server.voiceElement.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.xml.ElementConfigException;
import com.lanrenor.server.xml.VoiceElementConfig;

import java.util.List;

/**
 * Defines the audio prompts, event log actions and maxcounts attribute
 * events for a Nomatch, NoInput or Help event whose audio comes from the
 * audio groups of one name in the voice element configuration: the audio
 * group of count n is played from the nth occurrence of the event on, until
 * the next count that has an audio group.  The building of the event is
 * that of CustomEventPrompt, which plays one given audio instead.
 */
public abstract class EventPrompt extends CustomEventPrompt
{
    /**
     * The name of the audio groups played.  It stands in for the audio of
     * CustomEventPrompt, which this class does not use.
     */
    protected String mPromptName;


    /**
     * <code>EventPrompt</code> Constructor.
     *
     * @param aVoiceElementData VoiceElementData
     * @param aPromptName the name of the audio groups played
     * @param aMaxCountName the name of the max count setting, read by the subclasses
     * @param aSubmitURL String
     */
    protected EventPrompt( VoiceElementData aVoiceElementData,
            String aPromptName, String aMaxCountName, String aSubmitURL )
            throws VException
    {
        // No audio is passed up, because the audio is built from the audio groups named by
        // aPromptName instead.
        super( aVoiceElementData, null, aMaxCountName, aSubmitURL );

        mPromptName = aPromptName;

        // The counts at which the audio groups of this name start, in
        // ascending order; none if there is no audio group of this name.
        List groups = mConfig.getAudioGroupList( aPromptName );

        // mCounts is left null, not empty, when no audio group has this name.
        if ( groups.isEmpty() )
        {
            mCounts = null;
        }
        else
        {
            mCounts = new int[ groups.size() ];
            for ( int i=0; i<mCounts.length; i++ )
            {
                // mCounts keeps the order of the list returned by getAudioGroupList, and each
                // entry is the count at which that group starts.
                mCounts[i] = ( (VoiceElementConfig.AudioGroup) groups.get( i ) )
                    .getAudioGroupCount();
            }
        }
    }
// End EventPrompt( VoiceElementData, String, String, String )


    /**
     * Returns the audio of the audio group that starts at the ith count.
     *
     * @param i int
     * @exception VException, ElementConfigException
     * @return VAudio
     */
    protected VAudio compileAudios( int i )
            throws VException, ElementConfigException
    {
        // i indexes mCounts and is not itself a count. With counts {1, 3}, i = 1 plays the group
        // of count 3. mCounts must be non-null and i in range.
        return mConfig.getAudioGroup( mPromptName, mCounts[i] )
            .constructAudio( mVoiceElementData );
    }
// End compileAudios( int )

}
// End EventPrompt class
