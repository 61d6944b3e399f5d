package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.form.UsedInFilled;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.CDATA;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * VXML Action objects are directives which direct the voice browser to perform
 * some action when encountered.  There are several types of actions recognized
 * by the voice browser architecture.
 */

public abstract class VAction extends VRoot implements UsedInFilled
{
  private static final long serialVersionUID = -6126656806147022077L;
  /* These constants define the different types of Action objects. */
  /**
   * DOCUMENT represents an action which, when executed, goes to a document
   * previously defined somewhere in the application.  It is output as the
   * next attribute of a goto element, prefixed with "#".
   */
  public static final int DOCUMENT = 1;
  /**
   * URL represents an action which, when executed, goes to a defined URL.
   * This is used as the next attribute in goto elements of the
   * VXML code.
   */
  public static final int URL = 2;
  /**
   * URL_SCRIPT represents an action which, when executed, goes to a
   * document defined by an expression.
   */
  public static final int URL_SCRIPT = 3;
  /**
   * FIELD represents an action which, when executed, goes to the
   * specified field.  It corresponds with the nextitem
   * attribute of a goto element.
   */
  public static final int FIELD = 4;
  /**
   * FIELD_SCRIPT represents an action which, when executed, goes to a
   * field defined by an expression.
   */
  public static final int FIELD_SCRIPT = 5;
  /**
   * RESET_FIELDS represents an action which, when executed, clears the
   * value of one or more fields.  It corresponds with the namelist attribute of a
   * &lt;clear&gt; element.
   */
  public static final int RESET_FIELDS = 6;
  /**
   * RETURN represents an action which, when executed, returns control from a
   * Subdialog back to the called dialog.
   */
  public static final int RETURN = 7;
  /**
   * RETURN_EVENT represents an action which, when executed, causes the browser
   * to return to the calling application with a named event similar to a remote
   * &lt;throw&gt;.
   */
  public static final int RETURN_EVENT = 8;
  /**
   * SCRIPT represents the execution of inline script code.
   * Any JavaScript code can be used here.
   */
  public static final int SCRIPT = 9;
  /**
   * SCRIPT_URL represents the execution of script code loaded from
   * the given source.
   */
  public static final int SCRIPT_URL = 10;
  /**
   * EXIT represents an action which, when executed, causes the browser to
   * return to the calling application.
   */
  public static final int EXIT = 11;
  /**
   * EXIT_EXPRESSION represents an action which, when executed, causes the
   * browser to return to the calling application with the return value of
   * the expression to the application.
   */
  public static final int EXIT_EXPRESSION = 12;
    /**
   * EXIT_VARIABLES represents an action which, when executed, causes the
   * browser to return to the calling application with the return values of
   * the specified variables.
   */
  public static final int EXIT_VARIABLES = 13;
  /**
   * RESET_FORM represents an action which, when executed, causes the form
   * to be reset.
   */
  public static final int RESET_FORM = 14;
  /**
   * REPROMPT represents an action which, when executed, causes the browser
   * to reprompt the user for a response.
   */
  public static final int REPROMPT = 15;
  /**
   * DISCONNECT represents an action which, when executed, ends the browser
   * connection with the user.
   */
  public static final int DISCONNECT = 16;
  /**
   * SUBMIT represents an action that submits the current field values to the
   * application for processing via submit.
   */
  public static final int SUBMIT = 17;

  /**
   * VARIABLE represents the creation of variables at runtime.
   * During execution the variable is declared with the corresponding value.
   */
  public static final int VARIABLE = 18;

  /**
   * THROW represents an action which throw an event with the supplied name.
   */
  public static final int THROW = 19;

  /**
   * Assign represents an action which, when executed, assigns a value to an
   * already declared variable.  This defers from VARIABLE, which declares
   * a variable.
   */
  public static final int ASSIGN = 20;

  /**
   * LOG represents an action which, when executed, log a value expression
   */
  public static final int LOG = 21;

  /**
   * SCRIPT_URL_EXPRESSION represents an action which, when executed, goes to
   * an expression defined by some server-side code.
   */
  public static final int SCRIPT_URL_EXPRESSION = 22;

  /** These constants define the methods of the submit action. */

  /**
   * POST represents the method of a submit action of describing how to send
   * the form data back to the application (for example to a JSP).
   * This method can be used when sending large amounts of information which
   * we don't need to show to the user.
   */
  public static final int POST = 0;

  /**
   * GET represents the method of a submit action of describing how to send
   * the form data back to the application.  This method is used when
   * there is only a small amount of data which we want to show to the user
   * (like in a URL).  This is also used if we don't even care if the data
   * gets saved by the browser.
   */
  public static final int GET = 1;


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
  /** The event->variableType field is a boolean. If it is true, then the value is a literal
    * that will be wrapped in single quotes upon output. Otherwise the value is an
    * expression the output is unquoted.
    */
  public static final boolean WITH_QUOTES = true;
  public static final boolean WITHOUT_QUOTES = false;

  /** The array of method values */
  private static final String[] METHODS = {"post", "get"};
  /** The array of event names, where the index value of an event is its appropriate index */
  private static final String[] EVENTS = {"nomatch", "noinput", "help", "error"};

  /** The way to create a VAction that is determined by the browser type
    * in the propreties.
    * @param browserType is the browser type of the app.
    */
  public static VAction getPluginVAction(String browserType)
  {
    // The plugin for the browser type supplies a VAction whose create overloads build the concrete
    // instance for that browser.
    return PluginManager.getInstance().getPlugin(browserType).getVAction();
  }

  /** Creates the object from the browser preference.
    * @param preference is the VPreference for this app.
    * @throws VException if the preference is null.
    */
  public static VAction getNew(VPreference preference) throws VException
  {
    // This delegates to the plugin's create overload with the same parameters.
    return (getPluginVAction(preference.getBrowserType()).create(preference));
  }

  /**
   * Subclasses return a new instance of their own class. add(VAction) only accepts actions of
   * exactly the same class.
   */
  public abstract VAction create(VPreference preference) throws VException;

  /** Creates the object with an action of the supplied type.
    * @param preference is the VPreference for this app.
    * @param type is the type of the action.
    * @param value is the same as the action value except in specific cases.
    * @throws VException if the preference if null
    */
  public static VAction getNew(VPreference preference, int type, String value) throws VException
  {
    return (getPluginVAction(preference.getBrowserType()).create(preference, type, value));
  }

  public abstract VAction create(VPreference preference, int type, String value) throws VException;

  /** Creates the object with an action of type EXIT, RESET_FORM, REPROMPT or DISCONNECT.
    * @param preference is the VPreference for this app.
    * @param type is the type of the action ... must be EXIT, RESET_FORM, REPROMPT or DISCONNECT
    * @throws VException if the preference is null, or incorrect
    */

  public static VAction getNew(VPreference preference, int type) throws VException
  {
    return (getPluginVAction(preference.getBrowserType()).create(preference, type));
  }

  public abstract VAction create(VPreference preference, int type) throws VException;

  /** Creates the object with an action of type VARIABLE or ASSIGN.
    * @param preference is the VPreference for this app.
    * @param type is the type of the action ... must be VARIABLE or ASSIGN
    * @throws VException if the preference is null
    */

  public static VAction getNew(VPreference preference, int type, String name, String value, boolean withQuotes)
    throws VException
  {
    return (getPluginVAction(preference.getBrowserType()).create(preference, type, name, value, withQuotes));
  }

  public abstract VAction create(VPreference preference, int type, String name, String value, boolean withQuotes)
    throws VException;

  /** Creates the object with an action of the type SUBMIT.
    * @param preference is the VPreference for this app.
    * @param url is the url of the script or servlet called by submit
    * @param arguments are the arguments or variables to send to the url
    * @throws VException if the preference is null
    */

  public static VAction getNew(VPreference preference, String url, String arguments) throws VException
  {
     return(getPluginVAction(preference.getBrowserType()).create(preference, url, arguments));
  }

  public abstract VAction create(VPreference preference, String url, String arguments) throws VException;
  /** Creates the object with an action that throws a specified event.
   * @param preference is the preference for this object.
   * @param type must be THROW
   * @param event is the enum representing the type of the event to throw
   * @throws VException if the preference is null
   */

   public static VAction getNew(VPreference preference, int type, int event) throws VException
   {
     return(getPluginVAction(preference.getBrowserType()).create(preference, type, event));
   }

   public abstract VAction create(VPreference preference, int type, int event) throws VException;

  /** Creates the object with an action that logs content to console
   * @param preference is the preference for this object.
   * @param label is the label of the log, can be null.
   * @param expr is the expression to log, can be null.
   * @param content is the content to log.
   * @param isValueTag indicates if the content is output as a &lt;value&gt; tag.
   * @throws VException if the preference is null
   */

  public static VAction getNew(VPreference preference, String label,  String expr, String content, boolean isValueTag) throws VException
  {
    return(getPluginVAction(preference.getBrowserType()).create(preference, label, expr, content, isValueTag));
  }

  public abstract VAction create(VPreference preference, String label,  String expr, String content, boolean isValueTag) throws VException;


  /**
   * Wrapper class to hide the contents of the arrayList and to create
   * modifiable objects.
   */
  protected static class ActionData
  {
    public int type;
    /**
     * This is null for EXIT, RESET_FORM, REPROMPT, DISCONNECT and for VARIABLE, ASSIGN and LOG
     * actions.
     */
    public String action = null; // the URL, document, or fieldname listed in the action
    public String arguments = null; // is used in SUBMIT events to hold the arguments
    public String variableName = null;  // hold the variable name for VARIABLE types
    public String variableValue = null; // hold the variable value for VARIABLE types
    /**
     * The value is treated as a literal by default. Only the VARIABLE and ASSIGN output reads this
     * flag.
     */
    public boolean variableType = WITH_QUOTES;

    public String logLabel = null;
    public String logExpr = null;
    /**
     * This is only non-null for LOG actions. It holds the first content item plus any added later
     * by addLogContent.
     */
    public ArrayList<SingleLog> logContent = null;

    /**
     * Instantiates the object with the type and action.
     */
    public ActionData(int theType, String theAction)
    {
      type = theType;
      action = theAction;
    }

    /**
     * Instantiates the object with the type only.
     */
    public ActionData(int theType)
    {
      type = theType;
    }

    /**
     * Used for SUBMIT events to add in the url and arguments.
     */
    public ActionData(String theAction,String theArguments)
    {
      // This is a SUBMIT whose arguments are merged with submitArguments when the VXML is built.
      type = SUBMIT;
      action = theAction;
      arguments = theArguments;
    }

    /**
     * Used for ASSIGN events to add variable and value
     */
    public ActionData(int which, String aName, String aValue, boolean aType)
    {
      type = which;
      variableName = aName;
      variableValue = aValue;
      variableType = aType;
    }

    /**
     * Used for LOG events.
     *
     * @param label is a string describing this Log. Can be null.
     * @param expr is an ECMAScript expression to be written to Log. Can be null.
     * @param content is the content (mixed with "<value expr..." tags) to be 
     * written to the Log. It cannot be null.
     * @param isValueTag indicates if the <value> tag should be added
     */
    public ActionData(String label, String expr, String content, boolean isValueTag)
    {
      type = LOG;

      logLabel = label;
      logExpr = expr;

      logContent = new ArrayList<SingleLog>();
      // The list starts with this one item. addLogContent appends further parts in output order.
      logContent.add(new SingleLog(content, isValueTag));
    }
  }

  /**
   * Every single content for <log>.
   */
  protected static class SingleLog
  {
    public String text = null;
    public boolean isValueTag = false;

    public SingleLog(String value, boolean theIsValueTag)
    {
      isValueTag = theIsValueTag;
      text = value;
    }
  }

  /**
   * Contains the contents and types for each action.
   */
  protected ArrayList<ActionData> actions = new ArrayList<ActionData>();

  /**
   * Holds the method (either POST or GET) of the action.
   */
  protected int method = POST;
  /**
   * Holds the encoding for this form.
   */
  protected String encoding = null;

  /**
   * Holds the arguments which to the submit element.
   */
  protected HashSet<String> submitArguments = new HashSet<String>();

  /**
   * Maxage attribute for the submit element.
   * It is expressed in seconds. A value of -1 indicates no maxage specified.
   * A value of 0 indicates a maxage value of 0 to be specified.
   */
  protected int maxage = -1;

  /**
   * Maxstale attribute for the submit element.
   * It is expressed in seconds. A value of -1 indicates no maxstale specified.
   * A value of 0 indicates a maxstale value of 0 to be specified.
   */
  protected int maxstale = -1;

  /**
   * A mapping containing all of the proprietary VXML for each action.
   * key is an integer representing a particular action, and the value is a hashmap
   * containing the string representation of the attribute names and values.
   */
  public HashMap<Integer, HashMap<String, String>> actionProprietaryAttributes
          = new HashMap<Integer, HashMap<String, String>>();


  /**
   * This leaves voicePreference unset and the action list empty.
   */
  public VAction()
  {
  }

  /** Creates a new action object from the preference.
    * @param preference is the VPreference passed in.
    * @throws VException if the preference is null.
    */
  protected VAction(VPreference preference) throws VException
  {
    // No action is added. Actions must be added afterwards through the add methods.
    voicePreference = preference;
  }


  /** Creates a new action object from the preference and action.  At least one action
    * must be specificied to use this constructor.
    * @param preference is the VPreference passed in.
    * @param type is the type of form action object.
    * @param value is the same as the action value except in specific cases
    * @throws VException if the preference is null.
    */
  protected VAction(VPreference preference, int type, String value) throws VException
  {
    voicePreference = preference;
    // The type and value are validated by add, which throws for ASSIGN, unknown types, and empty
    // values on types that need one.
    add(type,value);
  }

  /**
   * Creates a new action object from the preference name and type.
   * The actionType must be able to be set with one parameter.  THROW (an event is specified)
   * cannot be added this way, only through the method which specifies the object with
   * the event object.
   * @param preference is the VPreference passed in.
   * @param type is the type of the action.
   */
  protected VAction(VPreference preference, int type) throws VException
  {
    voicePreference = preference;
    // Only EXIT, RESET_FORM, REPROMPT and DISCONNECT are accepted here.
    add(type);
  }

  /** Creates a new action object from the preference, type, name, value and type
    * value to create a VARIABLE ACTION.
    * @param preference is the VPreference passed in.
    * @param type is the type of form action object -- VARIABLE.
    * @param name is the name of the variable to be created.
    * @param value is the expression which is inserted into the variable "expr" parameter.  Can be null.
    * @param withQuotes is the boolean flag which says whether or not the value should be
    * treated as a literal or an expression.  Needs to be true to treat as a literal.
    * @throws VException if the preference is null, or any argument is incorrect
    */
  protected VAction(VPreference preference, int type, String name, String value, boolean withQuotes)
    throws VException
  {
    voicePreference = preference;
    add(type, name, value, withQuotes);
  }

/** Creates a new action object from the preference type, event to create a VTHROW ACTION.
 * @param preference is the preference for getting things ...
 * @param type is the type of the action (VTHROW)
 * @param event is the integer enum to specify the type of event to throw
 * @throws VException if the preference is null, or any argument is incorrect
 */

 protected VAction(VPreference preference, int type, int event) throws VException
 {
   voicePreference = preference;
   // The event must be 0 to 3 (NOMATCH to ERROR), because it indexes EVENTS directly. The event
   // name becomes the value passed to add(int, String) together with the given type.
   add(type, EVENTS[event]);
 }
  /**
    * Creates a new action object from the preference, url, list of arguments.
    * It creates a SUBMIT event with the urlToCall and the arguments to pass along.
    * The method and encoding must be set with separate method calls.
    */
  protected VAction(VPreference preference, String url, String arguments) throws VException
  {
    voicePreference = preference;
    add(url, arguments);
  }

  protected VAction(VPreference preference, String label,  String expr, String content, boolean isValueTag) throws VException
  {
    voicePreference = preference;
    add(label, expr, content, isValueTag);
  }
/**
 * Checks to see if the passed-in action contains only values which can
 * be added together. If alright, the action items get added.
 * @param actionObj is the passed-in action object to add.
 * @throws VException if the action object can not be added to this one.
 */
public void add(VAction actionObj) throws VException
{
  // The classes must match exactly, so a subclass instance is rejected as well. Only the action
  // list is taken over. Method, encoding, submit arguments and proprietary attributes stay as they
  // are on this object.
  if (actionObj.getClass() != getClass())
  {
    throw new VException ("A VAction object can only be added to another VAction object if they are both of the same class type.  The action object to be copied is of type "+actionObj.getClass().getName()+" and this object is of type "+getClass().getName()+".");
  }
  ArrayList<ActionData> l = actionObj.actions;
  for(int i=0;i< l.size();i++)
  {
    // The same ActionData instances end up in both objects, so a later addLogContent through
    // either one changes the LOG output of both.
    actions.add(l.get(i));
  }
}


  /**
   * Adds a suppposted action to this object.
   * @param type specifies the (integer) type of action that will be
   * added to the form item action object.
   * @param value is the same as the action value except in specific cases.
   * @throw VException if the type is invalid or the value is null or the type is ASSIGN.
   */

  public void add(int type, String value)  throws VException
  {
    // These four types carry no value. They are checked before the null test, so a null or empty
    // value is accepted for them and dropped.
    if (type == EXIT || type == RESET_FORM || type == REPROMPT || type == DISCONNECT)
    {
      actions.add(new ActionData(type));
    }
    else if (value == null || value.compareTo("") == 0)
    {
      throw new VException("Null or empty strings are not allowed for the action of the type "+type+".");
    }
    else if (type == VAction.DOCUMENT || type == VAction.URL || type == VAction.URL_SCRIPT ||
             type == VAction.FIELD || type == VAction.FIELD_SCRIPT ||
             type == VAction.RESET_FIELDS || type == VAction.RETURN ||
             type == VAction.RETURN_EVENT || type == VAction.SCRIPT ||
             type == VAction.SCRIPT_URL || type == VAction.EXIT_EXPRESSION ||
             type == VAction.EXIT_VARIABLES || type == VAction.SUBMIT ||
             type == VAction.THROW )
    {
      // A SUBMIT added here has null arguments. Its namelist then comes only from submitArguments.
      actions.add(new ActionData(type,value));
    }
    else if (type == VAction.VARIABLE)
    {
      // For VARIABLE through this method the value is used as the variable name and no expression
      // is stored. The output is then a bare <var name="..."/>.
      actions.add(new ActionData(type, value, null, true));
    }
    else if (type == VAction.ASSIGN)
    {
      throw new VException("For an assign, you must use a different method.");
    }
    else
    {
      throw new VException("Invalid action type.");
    }
  }

  /**
   * Adds a suppposted action to this object.
   * @param type must be one of EXIT, RESET_FORM, REPROMPT, or DISCONNECT.
   * @throw VException if the type is not one of the types above.
   */

  public void add(int type) throws VException
  {
    if (type == EXIT || type == RESET_FORM || type == REPROMPT || type == DISCONNECT)
      actions.add(new ActionData(type));
    else
      throw new VException("Invalid action type.");
  }

  /**
   * Adds a variable action to this object.
   * @param type is the VARIABLE or ASSIGN type.
   * @param name is the variable name.
   * @param value is the value which should be associated taken literally or as an expression.
   * @param withQuotes is the boolean says whether to treat the value as a literal or as an expression.
   * Use WITH_QUOTES to treat value as a literal, and WITHOUT_QUOTES to treat value as an expression.
   * @throw VException if the name is empty or the type is not VARIABLE or ASSIGN.
   */
  public void add(int type, String name, String value, boolean withQuotes) throws VException
  {
    // test for null or empty name
    if (name == null || name.compareTo("") == 0)
      throw new VException("The name of the variable cannot be null or empty.");

    // if it is a variable or assign, then go on
    if (type == VAction.ASSIGN || type == VAction.VARIABLE)
    {
      // if we are an assign and value is null, then tell them that you cannot
      if (type == VAction.ASSIGN && value == null)
        throw new VException("A null cannot be assigned to an existing variable.");
      else
      {
        // the only time we allow the value to be empty is if it is literal
        if ((value != null) && (value.equals("")) && (withQuotes == false))
          throw new VException("An empty expression cannot be assigned to a variable.");

        // we are safe here, so add stuff in the goodness
        actions.add(new ActionData(type, name, value, withQuotes));
      }
    }
    else
    {
      // Other types are rejected even when a name and value are given.
      throw new VException("This method can only be used for type VARIABLE or ASSIGN. All other types should use other add methods.");
    }
  }


  /**
   * Adds a suppposted block of action to this object to submit data via a list of variables.
   * @param urlToCall specifies the action or next url to call.
   * @param arg contains the arguments which will be submitted.
   * @throw VException if the url is null or empty.
   */
  public void add(String urlToCall, String arg)  throws VException
  {
    if (urlToCall == null || urlToCall.compareTo("") == 0)
      throw new VException("A script or servlet URL must be given.");
    else
    {
      // A null arg stores a SUBMIT with arguments left null. A non-null arg is kept as one string
      // and only split into names when the VXML is built.
      if (arg == null)
        actions.add(new ActionData(VAction.SUBMIT,urlToCall));
      else
        actions.add(new ActionData(urlToCall,arg));
    }
  }

    /**
   * Adds an action which throws the specified event when it is done.
   * @param type is the type of the action (THROW).
   * @param event is the integer enum value of the event.
   * @throws  VException if the event is invalid.
   */
   public void add (int type, int event) throws VException
   {
     // The range is checked here before EVENTS is indexed, so an unknown event gives a VException.
     if ((event == NOMATCH) || (event == NOINPUT) || (event == HELP)|| (event == ERROR))
       // throw the event !!
       add(THROW,EVENTS[event]);
     else
       throw new VException("Invalid event type. Can only be NOMATCH, NOINPUT, ERROR, or HELP.");
   }


  /** Adds an action which logs to console, returns index of this item */
  public int add(String label, String expr, String content, boolean isValueTag) throws VException
  {
    if (content == null)
      throw new VException("The content for log cannot be null");

    actions.add(new ActionData(label, expr, content, isValueTag));
    // After the add the list holds at least one item, so this returns size - 1. That is the index
    // of the new LOG action, which is the one addLogContent expects.
    int size = actions.size();
    if (size == 0)
      return 0;
    else
      return size - 1;
  }

  /**
   * Declares the input_mode variable with the input mode of a nomatch, so that
   * the submit that follows sends it.
   * @param inputModeExpr is the expression of the input mode, e.g. "field$.inputmode".
   * @throws VException if the expression is empty.
   */
  public void addNoMatchPromptAction(String inputModeExpr) throws VException
  {
    // The value is treated as an expression, so inputModeExpr is written unquoted. A null value
    // declares input_mode without expr. An empty value throws.
    add(VARIABLE, "input_mode", inputModeExpr, WITHOUT_QUOTES);
  }

  /** Adds content into an existing LOG action */
  public void addLogContent(int index, String content, boolean isValueTag) throws VException
  {
    if (content == null)
      throw new VException("The content for Log cannot be null");

    // The index must point to a LOG action. Only LOG data has a non-null logContent list.
    ActionData ad= actions.get(index);
    ad.logContent.add(new SingleLog(content, isValueTag));
  }

  /**
   * Resets the arguments to be submitted with the submit call.
   * @param allArguments is the string containing all the arguments.
   */
  @Override
  public void setSubmitArguments(String allArguments)
  {
    // The set is cleared first, so a null or empty string leaves no submit arguments at all.
    submitArguments.clear();
    addSubmitArguments(allArguments);
  }

  /**
   * Adds an argument to be submitted to the existing ones.
   * @param newArg is one argument to be added.
   */
  public void addSubmitArgument(String newArg)
  {
    // A null or empty argument is ignored. The string is not split, so it is stored as a single
    // entry.
    if(newArg != null && newArg.compareTo("") != 0)
      submitArguments.add(newArg);
  }

  /**
   * Adds a list of arguments to be submitted.
   * @param allArguments is the whitespace-separated list of arguments to be added.
   */
  @Override
  public void addSubmitArguments(String allArguments)
  {
    if((allArguments != null) && (allArguments.compareTo("") != 0))
    {
      // StringTokenizer splits on spaces, tabs, newlines, carriage returns and form feeds.
      // Repeated names are stored once.
      StringTokenizer st=new StringTokenizer(allArguments);
      while(st.hasMoreTokens())
      {
        submitArguments.add(st.nextToken());
      }
    }
  }

  /**
   * Sets the method of the target document.
   * @param meth is the method which we now want to set to.
   */
  public void setMethod(int meth)
  {
    // Any value other than GET or POST is ignored and the method is left unchanged. This keeps
    // METHODS indexing in range.
    if ((meth == GET) || (meth == POST))
      method = meth;
  }

  /**
   * Gets the method of the target document.
   * @return the method of the action object.
   */
  public int getMethod()
  {
    return (method);
  }

  /**
   * Sets the encoding of this object.
   * @param theEncoding is the encoding to which to encode this data.
   */
  public void setEncoding(String theEncoding)
  {
    // An empty string clears the encoding, so no enctype attribute is written.
    if (theEncoding.compareTo("") == 0)
      encoding = null;
    else
      encoding = theEncoding;
  }

  /**
   * Gets the encoding of this object.
   * @return the encoding of this object.
   */
  public String getEncoding()
  {
    return (encoding);
  }

  /**
   * Access function that returns the action type for the supplied index.
   */
  public int getType(int index)
  {
    // An index outside 0 to getNumActions() - 1 throws IndexOutOfBoundsException.
    return (actions.get(index).type);
  }

  /**
   * Access function that returns the action name for the supplied index.
   */
  public String getAction(int index)
  {
    return (actions.get(index).action);
  }

  /**
   * Access function that returns the action arguments for the supplied index.
   */
  public String getArguments(int index)
  {
    return (actions.get(index).arguments);
  }

  /**
   * Access function that returns the VARIABLE name for the supplied index.
   */
  public String getVariableName(int index)
  {
    return(actions.get(index).variableName);
  }

  /**
   * Access function that returns the VARIABLE value for the supplied index.
   */
  public String getVariableValue(int index)
  {
    return(actions.get(index).variableValue);
  }

  /**
   * Access function that says whether the variable value should be treated as a literal
   * or as an expression.
   */
  public boolean getVariableType(int index)
  {
    return(actions.get(index).variableType);
  }


  /**
   * Gets the number of actions.
   * @return the number of actions in the object.
   */
  public int getNumActions()
  {
    return(actions.size());
  }


  /**
   * Insert proprietary attributes for an action.
   *
   * @param index is the index of the action
   * @param attributes mapping
   */
  public void insertProprietaryAttributes(int index, HashMap<String, String> attributes)
  {
    // This replaces any map already stored for the index. The map itself is kept, not a copy of
    // it. The index is not checked against the action list, and only entries whose index matches
    // an action are written.
    actionProprietaryAttributes.put(index, attributes);
  }



  /**
   * Inserts all of the actions into the element.
   * @param element is the element which we want to insert the form
   * item event actions into.
   */
  @Override
  public void addVXML(Element element)
  throws VException
  {
    // first check for a null
    if (element == null)
      throw new VException("The element passed to the addVXML method is null!");

    // Actions are emitted in list order from index 0. Each index is also the key looked up in
    // actionProprietaryAttributes.
    int nActions=actions.size();

    for(int i=0;i<nActions;i++)
    {
      ActionData data=actions.get(i);
      Element actionElm = null;  // instantiate an element

      if (data.type == EXIT)
      {
        actionElm = new Element("exit");
      }
      else if (data.type == DISCONNECT)
      {
        actionElm = new Element("disconnect");
      }
      else if (data.type == RESET_FORM)
      {
        // A <clear> without namelist, which resets the whole form, as opposed to RESET_FIELDS
        // below.
        actionElm = new Element("clear");
      }
      else if (data.type == REPROMPT)
      {
        actionElm = new Element("reprompt");
      }
      else if (data.type == DOCUMENT)
      {
        // DOCUMENT targets are written with a leading "#". For example, action "main" gives
        // next="#main".
        actionElm = new Element("goto").setAttribute("next", "#" + data.action);
      }
      else if (data.type == URL)
      {
        actionElm = new Element("goto").setAttribute("next", data.action);
      }
      else if (data.type == URL_SCRIPT)
      {
        actionElm = new Element("goto").setAttribute("expr", data.action);
      }
      else if (data.type == FIELD)
      {
        actionElm = new Element("goto").setAttribute("nextitem", data.action);
      }
      else if (data.type == FIELD_SCRIPT)
      {
        actionElm = new Element("goto").setAttribute("expritem", data.action);
      }
      else if (data.type == RESET_FIELDS)
      {
        // The value is written as the namelist, so several field names separated by spaces can be
        // cleared at once.
        actionElm = new Element("clear").setAttribute("namelist", data.action);
      }
      else if (data.type == RETURN)
      {
        // RETURN writes the value as the namelist of variables returned to the calling dialog.
        actionElm = new Element("return").setAttribute("namelist", data.action);
      }
      else if (data.type == RETURN_EVENT)
      {
        // RETURN_EVENT returns with the value as an event name instead of a namelist.
        actionElm = new Element("return").setAttribute("event", data.action);
      }
      else if (data.type == SCRIPT)
      {
        // The script body goes into CDATA so characters such as < and & in the code are written as
        // they are.
        actionElm = new Element("script").addContent(new CDATA(data.action));
      }
      else if (data.type == SCRIPT_URL)
      {
        actionElm = new Element("script").setAttribute("src", data.action);
      }
      else if (data.type == EXIT_EXPRESSION)
      {
        actionElm = new Element("exit").setAttribute("expr", data.action);
      }
      else if (data.type == EXIT_VARIABLES)
      {
        actionElm = new Element("exit").setAttribute("namelist", data.action);
      }
      else if (data.type == THROW)
      {
        actionElm = new Element("throw").setAttribute("event", data.action);
      }
      else if (data.type == LOG)
      {
        actionElm = handleLog(data.logLabel, data.logExpr, data.logContent);
      }
      else if (data.type == ASSIGN)
      {
        String val;
        // Literal values are wrapped in single quotes. For example, value abc gives expr="'abc'",
        // and an empty literal gives expr="''". Expressions are written unchanged.
        if (data.variableType == WITH_QUOTES)
          val = "'"+data.variableValue+"'";
        else
          val = data.variableValue;

        actionElm = new Element("assign").setAttribute("name",data.variableName).setAttribute("expr",val);
      }
      else if (data.type == VARIABLE)
      {
        // A VARIABLE with a null value is declared without an expr attribute. This is the only
        // case where expr is left out.
        if (data.variableValue == null)
          actionElm = new Element("var").setAttribute("name",data.variableName);
        else
        {
          String val;
          if (data.variableType == WITH_QUOTES)
            val = "'"+data.variableValue+"'";
          else
            val = data.variableValue;

          actionElm = new Element("var").setAttribute("name",data.variableName).setAttribute("expr",val);
        }
      }
      else if (data.type == SUBMIT)
      {
        // The per-action arguments are merged with the object-wide submitArguments into one
        // space-separated namelist. Duplicates collapse, and order is not kept because both go
        // through a HashSet. For example, data.arguments "a b" and submitArguments {b, c} give the
        // three names a, b and c in some order.
        String allArguments = combineArguments(data.arguments, submitArguments);

        Element submit = getSubmitElement(allArguments, data);
        // enctype is only written when an encoding has been set.
        if (encoding != null)
          submit.setAttribute("enctype",encoding);
        actionElm = submit;
      }

      // insert the proprietary attributes
      if(actionProprietaryAttributes.get(i) != null)
      {
        for (Map.Entry<String, String> entry: actionProprietaryAttributes.get(i).entrySet())
          actionElm.setAttribute(entry.getKey(), entry.getValue());
      }

      // Elements are appended in the order the actions were added, so the VXML keeps that order.
      element.addContent(actionElm);
    }
  }


  /**
   * Gets the generic submit <submit> element
   * that allow setting additional attributes by subclasses.
   * @param allArguments is all the arguments from all the inputs.
   * @param data - the action data
   * @return returns the Element object containing the submit
   * tag which will be merged in
   */
  protected Element getSubmitElement(String allArguments, ActionData data)
  {
    // METHODS is indexed by method. POST (0) gives "post" and GET (1) gives "get", and setMethod
    // keeps the value within those two. The trim removes any outer whitespace from the joined
    // namelist.
    return new Element("submit").setAttribute("next",data.action).
      setAttribute("method",METHODS[method]).setAttribute("namelist",allArguments.trim());
  }



  /**
   * Handles LOG elements.
   */
  protected Element handleLog(String logLabel, String logExpr, ArrayList<SingleLog> logContent)
  {
    Element logElement = new Element("log");
    // values, if present
    if (logLabel != null)
      logElement.setAttribute("label", logLabel);
    // Label and expr are only written when supplied, because both may be null.
    if (logExpr != null)
      logElement.setAttribute("expr", logExpr);

    // logContent is non-null here because only the LOG constructor of ActionData sets it.
    int nLog=logContent.size();
    for(int j=0;j<nLog;j++)
    {
      SingleLog item = logContent.get(j);
      // Value parts are written as <value expr="..."/> so the browser evaluates them. Plain parts
      // are written as text.
      if (item.isValueTag == true)
      {
        Element content = new Element("value");
        content.setAttribute("expr", item.text);
        logElement.addContent(content);
      }
      else
      {
        // Each text part is prefixed with a space so it stays apart from the text or <value>
        // element before it.
        logElement.addContent(" " + item.text);
      }
    }
    return logElement;
  }

  /**
   * Merges two sets of arguments into one, removing duplicates
   * @param arguments is the argument list
   * @param additionalArguments are the additional arguments to
   * be added
   * returns the resulting argument list
   */
  protected String combineArguments(String arguments, Set<String> additionalArguments)
  {
    // Combine arguments and self arguments into one list
    HashSet<String> allArgumentSet = new HashSet<String>(additionalArguments);

    // Add arguments
    if(arguments != null)
    {
      // This uses the same whitespace tokenizing as addSubmitArguments, so names from both sources
      // compare equal.
      StringTokenizer st = new StringTokenizer(arguments);
      while(st.hasMoreTokens())
      {
        allArgumentSet.add(st.nextToken());
      }
    }
     // Convert set values into a string and return
    return StringUtils.join(allArgumentSet, " ");
  }
}
