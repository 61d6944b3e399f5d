package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.form.UsedInFilled;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 *  This is the base class for different types of VXML events such as nomatch, noinput,
 *  help, error, and other user-defined events.
 */

public abstract class VEvent extends VRoot
{
  /** Definitions of the events defined by the W3C */
  /** The nomatch event is thrown when the recognizer thinks it heard the
    * user say someting (it heard something), but it is not part of the recognizer's
    * grammar.
    */
  public static final int NOMATCH = 0;
  /** The noinput event is thrown when the recognizer thinks it did not hear
    * anything.  This could occur from a "total" silence or simply hearing background
    * noise.
    */
  public static final int NOINPUT = 1;
  /** The help event is thrown if the user asks for help in a form. */
  public static final int HELP = 2;
  /** The error event is thrown if the yields a general error event.  */
  public static final int ERROR = 3;

  /** The way to create a VEvent that is determined by the browser type
    * in the preferences.
    * @param browserType is the browser type of the app.
    */
  public static VEvent getPluginVEvent(String browserType)
  {
    // The plugin's VEvent is used only as a factory; the create methods build the events that are
    // used.
    return PluginManager.getInstance().getPlugin(browserType).getVEvent();
  }

  /** Creates an object given the VPreference of the VApplication and
    * the name of the event.
    * @param preference is the VPreference for the app.
    * @param name is the name of the created event.
    * @throws VException if the VPreference is null, or given preferences are incorrect
    */

  public static VEvent getNew(VPreference preference, String name) throws VException
{
    // preference must not be null. Its browser type picks the plugin whose event instance builds
    // the new event.
    return (getPluginVEvent(preference.getBrowserType()).create(preference,name));
  }

  public abstract VEvent create(VPreference preference,String name) throws VException;

  /** Creates an object given the VPreference of the VApplication and
    * the enum that is used to build the current event.
    * @param preference is the VPreference for the app.
    * @param type is the integer specifying the built-in event.
    * @throws VException if the VPreference is null, or given preferences are incorrect.
    */

  public static VEvent getNew(VPreference preference, int type) throws VException
{
    return (getPluginVEvent(preference.getBrowserType()).create(preference,type));
  }

  public abstract VEvent create(VPreference preference, int type) throws VException;

  /** Holds the details of a count such as the whether or not we should reprompt,
    * the condition of the count and wat to do if we encounter a counted event.
    */
  protected class Count
  {
    /**
     * With reprompt left true, every written catch ends in a reprompt element.
     */
    boolean reprompt = true;
    String condition = null;
    boolean typeaheadflush = false;
    // holds UsedInFilled items such as VAudio, VIfGroup and VAction
    ArrayList actions = new ArrayList();

    /**
     * Actions keep their insertion order, which is their output order. The same item may be added
     * twice and will then be written twice.
     */
    public void addAction(UsedInFilled action)
    {
      actions.add(action);
    }

    public ArrayList getActions()
    {
      return(actions);
    }

    public boolean getReprompt()
    {
      return(reprompt);
    }

    public void setReprompt(boolean reprompt)
    {
      this.reprompt = reprompt;
    }

    public String getCondition()
    {
      return(condition);
    }

    public void setCondition(String condition)
    {
      this.condition = condition;
    }

    public boolean getTypeaheadflush()
    {
      return (typeaheadflush);
    }

    public void setTypeaheadflush(boolean typeaheadflush)
    {
      this.typeaheadflush = typeaheadflush;
    }
  }

  /** Holds the all the different counts and their information.
    */
  protected TreeMap countList = new TreeMap();

  /** Holds the highest count in the event. */
  protected int maxCount = 0;

  /**
    * The name of this event.
    */
  protected String name = null;

  /**
   * This constructor leaves name and the preference unset.
   */
  public VEvent()
  {
  }

  /** Creates a new event from the preference and name.
    * @param theName is the name of the new event.
    * @throws VException if the name is null or empty.
    */
  protected VEvent(VPreference preference, String theName) throws VException
  {
    voicePreference = preference;
    // Only null and the exact empty string are rejected; a name of spaces is accepted and written
    // as the event name.
    if(theName == null || (theName.compareTo("") == 0))
      throw new VException("You cannot create a user-defined event with no name.");
    else
    {
      name = theName;
    }
  }

  /** Creates a new event from the preference and event type.
    * @param preference is the VPreference for this object.
    * @param type is the type of the built-in event.
    * @throws VException if the type is not a built-in event.
    */
  protected VEvent(VPreference preference,int type) throws VException
  {
    voicePreference = preference;
    // Only the four constants 0 to 3 map to a name. Any other int throws, so name is always set
    // once this constructor returns.
    if(type == NOMATCH)
      name = "nomatch";
    else if (type == NOINPUT)
      name = "noinput";
    else if (type == HELP)
      name = "help";
    else if (type == ERROR)
      name = "error";
    else
      throw new VException("There is no event of the type "+type+". The only allowable values are NOINPUT, NOMATCH, HELP, and ERROR");
  }

  /**
   * Gets the name of the event as it gets output to VXML.
   * @return the name of the event.
   */
  public String getName()
  {
    return(name);
  }

  /**
    * Access function that gets the highest number count specified.
    * @return the maxCount.
    */
  public int getMaxCount()
  {
    return((int)maxCount);
  }

  /** Adds a count to this event.
    * These counted event blocks will be "in order":
    * the first <catch> statement has no count, the second has a count of "2" and
    * the third has a count of "3", so order is sensitive.
    * @param count is the number of times for this specified count.
    * @throws VException if the count is less than 1.
    */

  public void addCount(int count) throws VException
  {
    addCount(count,null,null);
  }

  public void addCount(int count, VAudio audio) throws VException
  {
    addCount(count,audio,null);
  }
  /**
   * Adds a count for this form item.
   * @param count specifying which count is to be added.
   * @throws VException if the count is less than 1.
   */
  public void addCount(int count,VAction action) throws VException
{
    addCount(count,null,action);
  }

  public void addCount(int count, VAudio audio, VAction action) throws VException
  {
    // Count 1 is the first catch and is written without a count attribute. Zero and negative
    // counts are rejected before anything is stored.
    if (count < 1) {throw new VException("The count for an event must be greater than 0.");}
    Count newCount = new Count();
    if (audio != null) { newCount.addAction(audio) ; }

    if (action != null) { newCount.addAction(action); }

    // Putting a count number that already exists replaces its Count, dropping the actions,
    // condition, reprompt and typeaheadflush set on the old one.
    countList.put(count, newCount);
    // maxCount only ever rises here. Only deleteAllCounts lowers it, so after addCount(3) then
    // deleteCount(3) the output loop still runs to 3 and skips the missing key.
    if (count > maxCount) { maxCount = count; }
  }

  /**
   * Add one VAudio item, action item, group.
   * @param count specifies the count number on which this audio item should play, must be greater
   * than 0.
   * @param an object containing parts of a UsedInFilled event (VAudio, VIfGroup, or VAction).
   * @throws VException if there is no such count.
   */
  public void addItem(int count, VAudio item) throws VException
  {
    addItem(count, (UsedInFilled) item);
  }
  public void addItem(int count, VAction item) throws VException
  {
    addItem(count, (UsedInFilled) item);
  }
  public void addItem(int count, VIfGroup item) throws VException
  {
    addItem(count, (UsedInFilled) item);
  }
  /**
   * Add one VAudio, action item, or group.
   * @param count specifies which count this piece happens to fall in as an
   * index as specified in the form item.
   * @param item is the VAudio, action item, or group that we want to add.
   * @throws VException if there is no such count
   */
  public void addItem(int count,UsedInFilled item) throws VException
  {
    // if the item is null, then leave it
    if (item == null) { return; }

    Integer i = new Integer(count);
    // test to see if the count is in the map
    if (countList.containsKey(i))
    {
      // The key must already exist; items are never added to counts that addCount has not created.
      Count theCount = (Count) countList.get(i);
      theCount.addAction(item);
    }
    else
    {
      throw new VException("Invalid index for add, there is no count "+count);
    }
  }

  /**
   * Gets the reprompt value of a specified count.
   * @param count is the count to look at.
   * @return the reprompt value.
   */
  public boolean getReprompt(int count) throws VException
  {
    // A count that was never added, or was deleted, throws instead of returning a default.
    Object theCount = countList.get(count);
    if (theCount == null)
      throw new VException("Invalid index used in getReprompt method.");
    return(((Count)theCount).getReprompt());
  }

  /**
   * Sets the reprompt value of the FVI object.  This would turn on or off
   * any reprompting of the user upon an exception occurred.
   */
  public void setReprompt(int count, boolean reprompt) throws VException
  {
    Object theCount = countList.get(count);

    if (theCount == null)
    {
      throw new VException("Invalid index used in the setReprompt method.");
    }
    else
    {
      ((Count)theCount).setReprompt(reprompt);
    }
  }

  /**
   * Gets the condition for a specified count.
   * @param count is the count to look at.
   * @return the condition for this count.
   */
  public String getCondition(int count) throws VException
  {
    Object theCount = countList.get(count);

    if (theCount == null)
    {
      throw new VException("Invalid index used in getCondition method.");
    }
    else
    {
      return(((Count)theCount).getCondition());
    }
  }

  /**
   * Sets the condition for this count for a particular form item.
   * @param count is the count whose condition will be set.
   * @param condition is the condition which is put into the Count.
   * Pass in a null if you want to reset the count for no condition.
   */
  public void setCondition(int count, String condition) throws VException
  {
    Object theCount = countList.get(count);

    if (theCount == null)
    {
      throw new VException("Invalid index used in the setCondition method.");
    }
    else
    {
      ((Count)theCount).setCondition(condition);
    }
  }

  /**
   * Gets the typeaheadflush for a <catch> object.
   * TRUE means that it will be flushed.
   * @param count is the count to look at.
   * @return true if the typeaheadflush is supported for this <catch>.
   * @throws VException if it gets a bad count.
   */
  protected boolean getTypeaheadflush(int count) throws VException
  {
    Object theCount = countList.get(count);
    if (theCount == null)
      throw new VException("Invalid index used in getTypeaheadflush method.");
    return (((Count)theCount).getTypeaheadflush());
  }

  /**
   * Sets whether a cisco-typeaheadflush element is added to the <catch> of this count.
   * @param count is the count whose condition will be set.
   * @param typeaheadflush is a boolean representing its typeahead status.
   */
  protected void setTypeaheadflush(int count, boolean typeaheadflush) throws VException
  {
    Object theCount = countList.get(count);

    if (theCount == null)
      throw new VException("Invalid index used in the setTypeaheadflush method.");
    else
      ((Count)theCount).setTypeaheadflush(typeaheadflush);
  }

  /**
   * Checks if the event contains the specified count.
   * @param count is the index that will be checked.
   * @return true if the count is there, and false otherwise.
   */
  public boolean containsCount(int count)
  {
    return(countList.containsKey(count));
  }

  /**
   * Removes a specified count from the event.
   * @param count is the index that will be removed.
   */
  public void deleteCount(int count)
  {
    // maxCount is left unchanged. addVXML skips the removed number.
    countList.remove(count);
  }


  /**
   * Gets the count list as a TreeMap with all the counts.
   * @return countList
   */
  public TreeMap getAllCounts()
  {
    // This returns the live map, so changes made through it alter the output. maxCount is not
    // updated by them, so counts put above it are never written.
    return(countList);
  }

  /**
   * Deletes all of the counts from the object.
   */
   public void deleteAllCounts()
{
    countList.clear();
    // maxCount is reset with the map, so the output loop stops at the highest count added
    // afterwards.
    maxCount = 0;
  }

  @Override
  public void addVXML(Element element)
    throws VException
   {
     // With null arguments, no submit arguments are passed to any item.
     addVXML(element, null);
   }

  /**
   * Inserts all of the counts into the element.  The countList is walked
   * with the numbers from 1 to maxCount.  Numbers with no entry are skipped,
   * as are counts with no actions and no reprompt.
   *
   * It also takes a string of all the arguments to be sent.  This string
   * is added to the submit arguments of every item of each count.
   *
   * @param element is the tree element to which to add this stuff
   * @param allArguments is the arguments to send
   */
  public void addVXML(Element element, String allArguments) throws VException
  {
    // first check for a null
    if (element == null)
      throw new VException("The element passed to the addVXML method is null!");
    //
    // loop through the counts from 1 to maxCount so that the
    // <catch> blocks are output in order.
    //
    for(int i=1;i<=maxCount;i++)
    {
      Integer index=new Integer(i);
      if (countList.containsKey(index))
      {
        Count count=(Count)countList.get(index);
        // A count with no actions and reprompt false writes nothing. A new Count defaults to
        // reprompt true, so addCount(2) alone writes a catch for count 2 that holds only a
        // reprompt element.
        if ((count.actions.size() != 0) || (count.getReprompt() == true))
        {
          // make the catch for the element
          Element catchElement = (new Element("catch")).setAttribute("event",name);

          // adding count to the name if necessary
          if (i != 1) { catchElement.setAttribute("count",index.toString()); }

          // if there is a condition, write it out.
          String cond = count.getCondition();
          if (cond != null) { catchElement.setAttribute("cond", cond); }

          // Proprietary attributes go on after event, count and cond and before any child content
          // is added.
          setProprietaryAttributes(catchElement);

          // here we have to place the cisco-typeaheadflush tag if the
          // typeaheadflush is supported
          if (count.getTypeaheadflush())
          {
            // Child order inside the catch is: typeaheadflush element first, then the actions in
            // the order they were added, then reprompt last.
            catchElement.addContent(new Element("cisco-typeaheadflush"));
          }

          ArrayList actions=count.getActions();
          int nItems=actions.size();
          for(int j=0;j<nItems;j++)
          {
            // pass the additional submit arguments on to the item
            if (allArguments != null)
            {
              UsedInFilled tosubmit = (UsedInFilled) actions.get(j);
              // Submit arguments are pushed into each item every time addVXML runs with non-null
              // arguments, just before that item writes itself.
              tosubmit.addSubmitArguments(allArguments);
            }
            // Each stored action must also be a VRoot, or this cast throws ClassCastException.
            VRoot piece=(VRoot)actions.get(j);
            piece.addVXML(catchElement);
          }
          if ((boolean) count.getReprompt() == true)
          {
            catchElement.addContent((new Element("reprompt")));
          }
          // Catches are appended in ascending count order, and count 1 carries no count attribute,
          // so it is the first catch for this event.
          element.addContent(catchElement);
        }
      }
    }
  }

}
