package com.lanrenor.server.voiceElement.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.xml.ElementConfigException;
import com.lanrenor.server.xml.VoiceElementConfig;

import java.util.Arrays;

/**
 * Defines the audio prompts, event log actions and maxcounts attribute
 * events for voice elements which have Nomatch, NoInput or Help prompts per
 * event count. This class is modeled on the EventPrompt class which defines
 * the audio prompts, event log actions and maxcounts attribute events for
 * voice elements which have the same Nomatch, NoInput or help  prompt for
 * all event counts.
 */
public abstract class CustomEventPrompt
{

    /** The audio prompt name */
    protected VAudio mPromptName;

    /** The action for submitting information to logs when max count is reached */
    protected VAction mSubmitAction;
    
    /** The VEvent object */
    protected VEvent mEvent;

    /**
     * The event counts at which the audio groups start.
     */
    protected int[] mCounts = null;

    /** The max number of trials allowed */
    protected int mMaxCount;
    
    /** Parent Voice Element name */
    protected String mVoiceElementName;
    
    /** mVXML log URL extension */
    protected String mSubmitURL;
    
    /** Parent Voice Element config */
    protected VoiceElementConfig mConfig;
    
    /** Full path to parent Voice Element config */
    protected String mPath;
    
    /** The preference community */
    protected VPreference mPref;

    /** The VoiceElementData object */
    protected VoiceElementData mVoiceElementData;

    /** Whether to repeat the audio on a Repeat menu option */
    protected boolean mReprompt;

    /** Name of prompt to be logged to reports */
    protected String mPromptLogName;


    /** Made private so it can't be accessed. */
    private CustomEventPrompt()
    {} 


    /**
     * <code>CustomEventPrompt</code> Constructor.
     *
     * @param aVoiceElementData VoiceElementData
     * @param aPromptName VAudio
     * @param aMaxCountName String
     * @param aSubmitURL String
     */
    protected CustomEventPrompt( VoiceElementData aVoiceElementData, 
            VAudio aPromptName, String aMaxCountName, String aSubmitURL )
            throws VException
    {
        mPromptName = aPromptName;

        mVoiceElementData = aVoiceElementData;

        mVoiceElementName = aVoiceElementData.getCurrentElement();
        mConfig = aVoiceElementData.getVoiceElementConfig();
        mSubmitURL = aSubmitURL;

        int numAudioGroups = 1;
        
        if ( numAudioGroups > 0 )
        {
            // mCounts starts as {1}: one audio group beginning at the first event.
            mCounts = new int[ numAudioGroups ];

            // For each group, the first count begins at "1" and will be
            // incremented in the VEvent class.
            for ( int i=0; i<numAudioGroups; i++ )
            {
                mCounts[i] = 1;
            }
        }
        else
        {
            mCounts = null;
        }

        mPref = aVoiceElementData.getPreference();
        // The constructor leaves mMaxCount at 0 and mEvent at null. mEvent must be set before
        // getEvent, since every branch adds counts to it.
        mReprompt = false;

    }
// End CustomEventPrompt( VoiceElementData, VAudio, String, String )


    /**
    Sets the Reprompt flag in all of the VEvent counts.

    @param aReprompt boolean. If true, repeat audio on a Repeat menu option.
    */
    public void setReprompt( boolean aReprompt )
    {
    // Only stored. It affects the counts added by a later getEvent call, not counts already added.
    mReprompt = aReprompt;
    }

    /**
    Sets the prompt name to be logged to reports

    @param aPromptLogName the name of the prompt to be logged
    */
    public void setPromptLogName( String aPromptLogName )
    {
       mPromptLogName = aPromptLogName;
    }
    /**
     * Gets the compiled VEvent.
     *
     * @return VEvent
     * @exception VException, ElementException
     */
    public VEvent getEvent()
            throws VException, ElementException
    {
        
        // Branches on mMaxCount, where 0 means no maxcount, and on whether mCounts is set. A
        // negative mMaxCount matches none and returns mEvent unchanged.
        if ( mMaxCount == 0 && mCounts == null )
        {

            // Add with the following counts and prompts:
            // 1st time - default event log Action
            addDefaultElements();
        }

        else if ( mMaxCount == 0 && mCounts != null )
        {

            checkForNegativeCounts( mCounts );
            
            // Add the following elements:
            // 1st count - default event log Action
            // 2nd count --> end - given specific counts and prompts
            addCountsElements();
        }

        else if ( mMaxCount > 0 && mCounts == null )
        {

            // Add the following elements:
            // 1st count --> end - default event log Action
            // mMaxCount - default event log Action + submit Action
            addMaxCountOnlyElements();
        }

        else if ( mMaxCount > 0 && mCounts != null )
        {

            checkForNegativeCounts( mCounts );
            
            // Add the elements for the given counts up to the maxcount
            addMaxAndCountsElements();

        }

        return mEvent;
    }
// End getEvent()


    /**
     * Verify that the values of the mCounts array are all >=0
     * since mCounts is accessed for purposes of adding them as
     * values in the VEvent.addCount() method and are referenced
     * at runtime with the current event count attribute.
     */
    protected void checkForNegativeCounts( int[] mCounts )
        throws ElementException
    {
    
        for( int i=0; i<mCounts.length; i++ )
        {
            // Zero passes this check.
            if( mCounts[i] < 0 )
            {
                throw new ElementException( "The count for " +
                "Nomatch, Noinput or Help prompts cannot be equal to " +
                "or less than zero." );

            }
        }
    }
// End checkForNegativeCounts( int[] mCounts )


    /**
     * Adds prompt elements starting with a count of
     * 1 up until 1 less than the specified aLength.
     *
     * @param aLength int
     */
    private void addPreCountElements( int aLength )
        throws VException, ElementException
    {
        // Example: aLength 3 adds counts 1 and 2 with the log action only. An aLength of 1 or less
        // adds nothing.
        for( int count=1; count<aLength; count++ )
        {
            mEvent.addCount( count, getEventLogAction( count ) );
        }
    }
// End addPreCountElements( int )


    /**
    Add VEvent elements for a given counts bracket

    @param aud VAudio
    @param i int
    @exception VException, ElementException
    */
    private void addElements( VAudio aud, int i )
        throws VException, ElementException
    {
        int actualIntValue = mCounts[ i ];
        
        int upperLimitInt = 0;

        // For the last group the bracket runs to mMaxCount - 1. With mCounts {2} and mMaxCount 4,
        // counts 2 and 3 are added.
        if( mCounts.length - i == 1 )
        {
            // If this is the last count, then set the
            // upper limit to maxcount - 1.
            upperLimitInt = mMaxCount - 1;
        }
        else
        {
            // Else, set to one less than next count, but below the maxcount
            //  example: mCount = "3,5"
            //           first count = 3
            //           upper limit = 5-1
            int nextIntValue = mCounts[ i+1 ];
            // Example: mCounts {2,5} and mMaxCount 4 give, for i 0, the bracket 2 to min(5,4)-1 =
            // 3.
            upperLimitInt = Math.min( nextIntValue, mMaxCount ) - 1;
        }

        for ( int j=actualIntValue; j<=upperLimitInt; j++)
        {
            mEvent.addCount( j, aud, getEventLogAction( j ) );
            mEvent.setReprompt( j, mReprompt );
        }
    }
// End addElements( VAudio, int )


    /**
     * Compiles the audios for this block.
     *
     * @param i int
     * @exception VException, ElementConfigException
     * @return VAudio
     */
    protected VAudio compileAudios( int i )
            throws VException, ElementConfigException
    {
    
        // Returns the same prompt for every group. A subclass may use i to return a different
        // audio per group.
        return mPromptName;
    }
// End compileAudios( int )


    /**
    Adds the VEvent elements for the count at which maxcounts is reached.

    @param aAudio VAudio
    @exception VException, ElementException
    */
    private void addMaxCountElement( VAudio aAudio )
        throws VException, ElementException
    {
        // For a maxcount above 1 the audio is added at the previous count;
        // the submit action is always added at the maxcount.

        VAction action = getEventLogAction( mMaxCount );
        
        if ( mMaxCount <= 1 ) 
        {   
            mEvent.addCount( mMaxCount, aAudio, action );
            mEvent.setReprompt( mMaxCount, false );

            VAction submitAction = getEventLogAction(
                mMaxCount );
            submitAction.add( mSubmitAction );
            mEvent.addCount( mMaxCount, null, submitAction );
            mEvent.setReprompt( mMaxCount, false );
        }
        else 
        {   
            // Example: with mMaxCount 3, count 2 plays the audio, and count 3 carries the log
            // action plus mSubmitAction.
            mEvent.addCount( mMaxCount - 1, aAudio, action );
            // Reprompt is always off here, whatever setReprompt was given.
            mEvent.setReprompt( mMaxCount - 1, false );
            
            // A fresh log action keeps mSubmitAction out of the action used at the audio count.
            VAction submitAction = getEventLogAction(
                mMaxCount);
            submitAction.add( mSubmitAction );
            mEvent.addCount( mMaxCount, null, submitAction );
            mEvent.setReprompt( mMaxCount, false );
        }
    }
// End addMaxCountElement( VAudio )


    /**
     * Add with the following counts and prompts:
     * 1st time - default event log Action
     *
     * @exception VException, ElementException
     */
    private void addDefaultElements()
            throws VException, ElementException
    {
    
        // Add the first time the nomatch, noinput, or help occurs
        VAction action = getEventLogAction( 1 );
        mEvent.addCount( 1, action );
    
    }
// End addDefaultElements()


    /**
     * Add the following elements:
     * 1st count - default event log Action
     * 2nd count --> end - given specific counts and prompts
     *
     * @exception VException, ElementConfigException, ElementException
     */
    private void addCountsElements()
            throws VException, ElementConfigException, ElementException
    {
    
        // Sort the list of aCounts.
        java.util.Arrays.sort( mCounts );

        // Add an element for every count less than the first count specified.
        addPreCountElements( mCounts[0] );

        // Add the elements for the rest of the arrays
        for ( int i=0; i<mCounts.length; i++ )
        {
            // mCounts was sorted in place above, so groups are numbered by ascending count, not in
            // the configured order. With mCounts {3}, counts 1 and 2 get only the log action and 3
            // plays audio.
            VAudio audioToPlay = compileAudios( i );
    
            VAction action = getEventLogAction( 
                    mCounts[i] );
    
            mEvent.addCount( mCounts[i], audioToPlay,
                    action );
            mEvent.setReprompt( mCounts[i], mReprompt );
        }
    
    }
// End addCountsElements()


    /**
     * Add the following elements:
     * 1st count --> end - default event log Action
     * mMaxCount - default event log Action + submit Action
     *
     * @exception VException, ElementConfigException, ElementException
     */
    private void addMaxCountOnlyElements()
            throws VException, ElementConfigException, ElementException
    {
    
        // If Max Count, then set event counts to the max count...
        for(int i=1; i<=mMaxCount; i++)
        {
            // Example: with mMaxCount 3, counts 1 and 2 get the log action, and 3 gets it plus
            // mSubmitAction.
            if ( i == mMaxCount )
            {
                VAction action = getEventLogAction( mMaxCount );
                action.add( mSubmitAction );
                mEvent.addCount( mMaxCount, action );
            }
            else
            {
                VAction action = getEventLogAction( i );
                mEvent.addCount( i, action );
            }
        }
    
    }
// End addMaxCountOnlyElements()


    /**
     * Add the following elements:
     * 1st count --> end - given specific count and prompts
     * if a matching count is found { 
     *    matching count - add count with submit action
     * }
     * else {
     *    if lesser count exists {
     *       add maxcount element
     *    }
     * }
     *
     * @exception VException, ElementConfigException, ElementException
     */
    private void addMaxAndCountsElements()
            throws VException, ElementConfigException, ElementException
    {

        // Sort the list of aCounts.
        java.util.Arrays.sort( mCounts );
    
        // If the max count is less than the first count then make an
        // event element for the maxcount.
        if( mMaxCount < mCounts[0] )
        {
            // Add an element for every count less than the maxcount.
            addPreCountElements( mMaxCount );
    
            // The maxcount comes before every configured count, so it plays no audio.
            addMaxCountElement( null );
        }
        else
        {
            // Add an element for every count less than the first count specified.
            addPreCountElements( mCounts[0] );

        }

        // Needs mCounts sorted, which the sort above ensures. A miss returns -(insertion point) -
        // 1.
        int exists = Arrays.binarySearch( mCounts, mMaxCount );
    
        // If maxcount exists...
        if ( exists >= 0 )
        {
            // When the maxcount is itself a count, that group's audio goes to addMaxCountElement
            // instead of addElements, so no count past the maxcount is added.
            for( int i=0; i<=exists; i++ )
            {
                VAudio aud = compileAudios( i );
                
                // If we are at the maxcount then construct the element, 
                // add it & don't add the succeeding elements.
                if( i == exists )
                {
                    addMaxCountElement( aud );
                }
                //  Else add elements for counts thru the maxcount's bracket
                else
                {
                    addElements( aud, i );
                }
            }
        }
        //  Else maxcount does not exist...
        else
        {
            // Insertion point of the maxcount, plus one
            int index = (-exists);
    
            // Then the right most element before the maxcount...
            index = index - 2;

            // If at least one count is less than the maxcount...
            // then do the following...
            if ( index >= 0 )
            {

                // Add the elements to the maxcount's bracket
                for( int i=0; i<=index; i++ )
                {
                    // index is the last count below the maxcount. mCounts {2,5} and mMaxCount 4
                    // give exists -2 and index 0. When every count is above the maxcount, index is
                    // -1 and the maxcount element was already added.
                    VAudio aud = compileAudios( i );

                    addElements( aud, i );
     
                    // If we are at the maxcount's bracket then construct
                    // the maxcount element.
                    if( i == index )
                    {
                        // The maxcount element uses the audio of the last group below it.
                        addMaxCountElement( aud );
                    }
                }
            }

        }
    }
// End addMaxAndCountsElements()
    

    /**
    * Returns the event logging assignment that stores the count of executions of
    * a given interaction event for a given Voice Element block.
    *
    * @param eventCount int
    * @return VAction
    * @exception VException, ElementException
    */
    protected abstract VAction getEventLogAction ( int eventCount )
    throws VException, ElementException;

}
// End CustomEventPrompt class
