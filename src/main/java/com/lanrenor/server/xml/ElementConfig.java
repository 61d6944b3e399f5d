package com.lanrenor.server.xml;

import com.lanrenor.core.util.Assert;
import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.session.ElementDataTypes;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class allows reading and modification of element xml files.  It does
 * NOT allow creation or removal of elements.
 */
public abstract class ElementConfig implements Cloneable, ElementDataTypes, Serializable {
	
	/** Serialization id */
	private static final long serialVersionUID = 1;

	// Used to determine whether the dynamic element configuration should be evaluated
	// before the calling application continues (true) or after the calling
	// application continues (false)
	/** Defined to be true. <br>
	 *  Static constant to determine whether the dynamic element configuration should be evaluated
	 *  before the calling application continues (true) or after the calling
	 *  application continues (false).
	 */
	public static final boolean BEFORE_ENTERING_ELEMENT = true;
	
	/** Defined to be false. <br>
	 *  Static constant to determine whether the dynamic element configuration should be evaluated
	 *  before the calling application continues (true) or after the calling
	 *  application continues (false).
	 */
	public static final boolean AFTER_EXITING_ELEMENT = false;

	/** Exception message thrown if the element configuration document is null or malformed. */
	protected static final String NULL_DOCUMENT_ERROR = "The element configuration document is null or malformed!";

	//The following are exception messages
	/** Exception message thrown if name attribute for element data is not provided. */
	protected static final String ELEMENT_DATA_VAR_NAME_NULL_ERROR = "Element data require a name attribute.";
	
	/** Exception message thrown if name attribute for session data is not provided. */
	protected static final String SESSION_DATA_VAR_NAME_NULL_ERROR = "Session variables require a name attribute.";
	
	/** Exception message thrown if configuration object encounters a substitution error. */
	protected static final String SUBSTITUTION_SETTING_ERROR = "There was an error evaluating substitution for the setting named '";
	
	/** Exception message thrown if configuration object encounters a substitution error. */
	protected static final String SUBSTITUTION_ELEMENT_DATA_ERROR ="There was an error evaluating substitution for the element data named '";	

	/** Exception message thrown if configuration object encounters a substitution error. */
	protected static final String SUBSTITUTION_SESSION_DATA_ERROR ="There was an error evaluating substitution for the session data named '";

	/** Exception message thrown if configuration object encounters a substitution error. */
	protected static final String SUBSTITUTION_UID_ERROR = "There was an error evaluating substitution for the user ID.";

	/** Exception message thrown if configuration object encounters a substitution error. */
	protected static final String SUBSTITUTION_LOG_DATA_ERROR = "There was an error evaluating substitution for data to be logged to the activity log with the name '";
	
	/** Exception message thrown if configuration object encounters a substitution error. */
	protected static final String SUBSTITUTION_WARNINGS_ERROR = "There was an error evaluating substitution for a list of warnings to appear in the error log.";
	
	/** Exception message thrown if configuration object encounters a substitution error. */
	protected static final String SUBSTITUTION_DEFAULT_AUDIO_PATH_ERROR = "There was an error evaluating substitution for the default audio path.";
	
	/** Exception message thrown if configuration object encounters a substitution error. */
	protected static final String SUBSTITUTION_MAINTAINER_ERROR = "There was an error evaluating substitution for the maintainer.";
	
	/** Exception message thrown if configuration object encounters a substitution error. */
	protected static final String SUBSTITUTION_DOC_ENCODING_ERROR = "There was an error evaluating substitution for the document encoding.";
	
	/** Exception message thrown if configuration object encounters a substitution error. */
	protected static final String SUBSTITUTION_DOC_LANGUAGE_ERROR = "There was an error evaluating substitution for the document language.";
	
	/** Exception message thrown if configuration object encounters a substitution error. */
	protected static final String SUBSTITUTION_TIMEOUT_ERROR = "There was an error evaluating substitution for the session timeout.";

	/** Exception message thrown if configuration object encounters a substitution error. */
	protected static final String SUBSTITUTION_PARSING_ERROR = "There was an error parsing substitution information.";

	//The following are instance variables, not static
	/** Stores the settings for the element. */
	protected Map settingsHash;
	
	/** Stores the set_element data for the element. */
	protected Map elementVarHash;
	
	/** Stores the set_session data for the element. */
	protected Map sessionVarHash;
	
	/** Stores the custom logs for the element. */
	protected Map logDataHash;

	/** Stores the warning logs for the element. */
	protected ArrayList warningArray;
	
	/** Stores the element data in the order that it is saved in the element xml file. */
	protected ArrayList elementVarOrder;
	
	/** Stores the session data in the order that it is saved in the element xml file. */
	protected ArrayList sessionVarOrder;
	
	/** Substitution content for the user id. */
	protected SubstitutionContent uid = null;
	
	/** Substitution content for the default path. */
	protected SubstitutionContent defaultPath = null;
	
	/** Substitution content for the maintainer. */
	protected SubstitutionContent maintainer = null;
	
	/** Substitution content for the session timeout. */
	protected SubstitutionContent timeout = null;
	
	/** Substitution content for the document encoding. */
	protected SubstitutionContent encoding = null;
	
	/** Substitution content for the document language. */
	protected SubstitutionContent language = null;
	
	/** Used to determine substitution for objects in the element configuration. */
	protected SubstitutionConfig substitute = null;
	
	/** True if the session should be invalidated after execution of the dynamic element. */
	protected boolean invalidateSession = false;
	
	/** Keeps track of whether each variable should be outputed in the activity logs */
	protected ArrayList logElementVarList;
	
	public String remoteurl = null;
	
	/**
	 * Instantiates an object for the element configuration within the specified app
	 * with the specified name.
	 * 
	 * @param appName The application name.
	 * @param fileName The name of the file for storing in the element configuration.
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 * @throws ElementConfigException
	 */
	public ElementConfig(String appName, String fileName) throws SAXException, IOException,
							   							  		 ParserConfigurationException,
							   							 		 TransformerException,
							   							 		 ElementConfigException {
		
		// The path is resolved from the application name and file name, and a read or parse
		// failure of the file propagates to the caller.
		String filePath = 
			DirectoryStructure.getInstance().getElementConfigPath(appName, fileName);
		// initialize member fields
		init();
		
		// get document
		Document doc = null;
		doc = XmlAccessUtil.getDocument(new File(filePath));
		
		// parse the document
		parseDocument(doc, null);
	}
	
	/**
	 * Instantiates an object using the document provided.
	 * 
	 * @param doc The document for the element.
	 * @param defaultLanguage The default language for the element if none is specified for the
	 *        document.
	 * @throws ElementConfigException
	 */
	public ElementConfig(Document doc, String defaultLanguage) throws ElementConfigException {

		// A null document is rejected before init(), so no half-built configuration is returned.
		if (doc == null) {
			throw new ElementConfigException(NULL_DOCUMENT_ERROR);
		}

		// initialize elements
		init();
		
		// parse the document information.
		parseDocument(doc, defaultLanguage);
	}

	/**
	 * Creates an empty configuration without parsing any element configuration document.
	 */
	public ElementConfig() {
		//initialize elements
		init();
	}

	/**
	 * This method instantializes instance variables for the class.  This method
	 * should only be called from the constructor.
	 */
	protected void init() {
		
		// Settings use a LinkedHashMap so their order follows the document. The data maps are
		// plain HashMaps, and their order is tracked separately in elementVarOrder and
		// sessionVarOrder.
		settingsHash = new LinkedHashMap();
		elementVarHash = new HashMap();
		sessionVarHash = new HashMap();
		logDataHash = new HashMap();
		warningArray = new ArrayList();
		substitute = new SubstitutionConfig();
		elementVarOrder = new ArrayList();
		sessionVarOrder = new ArrayList();
		// The log flags list must stay the same length as elementVarOrder, and both start empty.
		logElementVarList = new ArrayList();
	}

	/**
	 * Method used to copy the object and return it.  Inheriting classes must
	 * implement this by calling cloneMap (defined in this class) and passing in
	 * the settingsHash, elementVarHash, sessionVarHash, and logDataHash maps.
	 * Other entires in the Map, such as warningsArray, substitute, etc. can be
	 * copied manually.
	 */
	public abstract Object clone();

	/**
	 * This method copies the entries in a map and places them in another map 
	 * and returns it.  This is useful for implementing the clone() method
	 * in inheriting classes.
	 *
	 * @param m The map from the object that is being copied.
	 */
	protected Map cloneMap(Map m) {

		Map clone = null;

		// The kind of map is kept so that a cloned settings map still iterates in insertion order.
		// Every other map is copied into a plain HashMap.
		if (m instanceof LinkedHashMap) {
			clone = new LinkedHashMap();
		} else {
			clone = new HashMap();
		}

		Iterator iter = m.keySet().iterator();

		while (iter.hasNext()) {
		
			Object key = iter.next();
			Object obj = m.get(key);

			// Each supported value is copied rather than shared. Strings get a new instance, each
			// SubstitutionContent is cloned, and arrays are rebuilt element by element. Changes to
			// the clone's arrays therefore never reach the source. Any other value type fails the
			// assertion.
			if (obj instanceof String) {
				clone.put(key, new String((String)obj));
			} else if (obj instanceof SubstitutionContent) {
				clone.put(key, ((SubstitutionContent)obj).clone());
			} else if (obj instanceof SubstitutionContent[]) {
				// For example, an array of 3 contents becomes a new array of 3 holding 3 separate
				// clones.
				SubstitutionContent[] substituteValueArray = (SubstitutionContent[])obj;
				SubstitutionContent[] copy = new SubstitutionContent[substituteValueArray.length];
				for (int i = 0; i < substituteValueArray.length; ++i) {
					copy[i] = (SubstitutionContent)substituteValueArray[i].clone();
				}
				clone.put(key, copy);
			} else {
				//This is not a supported data type
				Assert.fail("Not a supported clone type: " + obj.getClass().getName());
			}
		}

		return clone;
	}

	//SETTING METHODS

	/**
	 * Checks to see if the setting exists within the element.
	 * 
	 * @param settingName The setting to check within the element.
	 *
	 * @return true - The element contains the specified setting.
	 * 		   false - The element does not contain the specified setting.
	 */
	public boolean containsSetting(String settingName) {

		return settingsHash.containsKey(settingName);
	}


	/**
	 * Adds the new value to the end of the list of length of values for the specified setting.
	 * All of the values are in the order set.  Note that the new value will not replace any combination
	 * of values, but instead will simply be added to the end of the list of values.
	 * The value that is added is parsed for substitution.
	 * 
	 * @param settingName The name of the setting.
	 * @param newValue The new value of the setting.
	 * 
	 * @throws ElementConfigException - setting name and/or new value were null.
	 * 								  - there was an error in processing substitution text for the setting
	 */
	public void addSettingValue(String settingName, String newValue) throws ElementConfigException {

		checkNullPointer("setting name", settingName);
		checkNullPointer("setting value", newValue);

		//Get the substitution object and if there is an error in the substitution
		//throw an exception because we already established that we have stuff
		SubstitutionContent setting = null;
		// The value is parsed before the map is touched, so a substitution error leaves the
		// setting's existing values unchanged.
		try {
			setting = substitute.parseSubstitution(newValue);
		} catch (SubstitutionException se) {
			throw new ElementConfigException(SUBSTITUTION_SETTING_ERROR + settingName + "'.", se);
		}

		//create a new list of setting objects to hold the new substitution, add all of
		//the old ones first
		SubstitutionContent[] newValues = null;
		// The array is replaced, not grown in place. An old array of length 2 becomes a new one of
		// length 3, with the new value at index 2. parseDocument calls this once per <setting>
		// element, so repeated settings with the same name collect their values in document order.
		SubstitutionContent[] oldValues = (SubstitutionContent[])settingsHash.get(settingName);
		if (oldValues == null) {
			newValues = new SubstitutionContent[1];
			newValues[0] = setting;
		} else {
			newValues = new SubstitutionContent[oldValues.length + 1];
			System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
			newValues[oldValues.length] = setting;
		}

		settingsHash.put(settingName, newValues);
	}
	

	/**
	 * Sets the value for the specified setting's array.  This will remove all
	 * old values and set the value for the array to be length 1, an array
	 * containing only the new value.
	 * 
	 * The value that is set will be a substitution if it conforms to how the
	 * substitution information is stored in the element xml file.
	 * 
	 * @param settingName The name of the setting.
	 * @param newValue The new value of the setting.
	 * 
	 * @throws ElementConfigException - the setting name and/or value are null
	 * 								  - there was an error in processing substitution text for the setting
	 */
	public void setSettingValue(String settingName, String newValue) throws ElementConfigException {

		// A null value is wrapped in an array and rejected by setSettingValues with an "any null
		// entries" error.
		setSettingValues(settingName, new String[] { newValue });
	}

	/**
	 * Sets the value for the specified setting's array.  An array will be created
	 * that has the same length as the passed in array and cycles through the values.
	 * 
	 * The values that are set will be a substitution if they follow how substitution
	 * is handled in the element xml files.
	 * 
	 * @param settingName The name of the setting.
	 * @param newValues The new value of the setting.  These values must follow the order
	 *        of how the setting values appear in the element file.
	 *
	 * @throws ElementConfigException - the setting name and/or value are null or
	 * 								    a value in the set of values for the array is null
	 * 								  - there was an error in processing substitution text for the setting
	 */
	public void setSettingValues(String settingName, String[] newValues) throws ElementConfigException {

		checkNullPointer("setting name", settingName);
		checkNullPointer("setting values", newValues);
		
		//create the new array for the setting values
		int numVals = newValues.length;
		SubstitutionContent[] settingArray = new SubstitutionContent[numVals];
		
		// Every value is parsed before the map is changed. A null entry or a failed parse throws
		// part way through and leaves the old values in place.
		for (int i = 0; i < numVals; i++) {
			//The values cannot be null because the strings will be parsed when getting the
			//substitutions.
			if (null == newValues[i]) {
				throw new ElementConfigException("The array of values for the setting cannot contain " + "any null entries.");
			} else {
				try {
					settingArray[i] = substitute.parseSubstitution(newValues[i]);
				} catch (SubstitutionException se) {
					throw new ElementConfigException(SUBSTITUTION_SETTING_ERROR + settingName + "'.", se);
				}
			}
		}

		// settingsHash is a LinkedHashMap, where put on an existing key keeps the key's original
		// place. Removing it first moves a replaced setting to the end of the order returned by
		// getSettingNames().
		settingsHash.remove(settingName);
		settingsHash.put(settingName, settingArray);
	}

	/** 
	 * Resets the entries in the configuration to contain the specified list of
	 * current values for the setting.
	 * The array is the new order in which the values are stored in the hash.
	 * <p>
	 * The values that are set will be a substitution if they follow how substitution
	 * is handled in the element xml files.
	 *
	 * @param settingName The setting name.
	 * @param newValues The new values of the setting.
	 *
	 * @throws ElementConfigException - the setting name and/or value are null or
	 * 								    a value in the set of values for the array is null
	 * 								  - there was an error in processing substitution text for the setting 
	 */
	public void resetSettingValues(String settingName, String[] newValues) throws ElementConfigException {
		
		// This behaves exactly like setSettingValues, so it replaces all values and moves the
		// setting to the end of the order.
		setSettingValues(settingName, newValues);
	}
	
	/**
	 * Renames the setting and replaces all old value names.
	 * 
	 * @param settingName The setting to rename.
	 * @param newSettingName The setting to be the new name.
	 */
	public void renameSetting(String settingName, String newSettingName) {

		if ( (settingName == null) || (newSettingName == null) ) {
			return;
		}

		// The renamed setting moves to the end of the setting order. If the new name already
		// exists, its values are overwritten by the old setting's values.
		if (settingsHash.containsKey(settingName)) {
			Object settingVals = settingsHash.remove(settingName);
			settingsHash.put(newSettingName, settingVals);
		}
	}

	/**
	 * Removes the specified setting from the element configuration.
	 * 
	 * @param settingName The setting to remove.
	 */
	public void removeSetting(String settingName) {

		if (settingName != null) {
			settingsHash.remove(settingName);
		}
	}


	/**
	 * Gets all of the setting values associated with the specified setting,
	 * with substitution resolved wherever possible.
	 * 
	 * @param settingName The name of the setting.
	 * @param elementAPI The ElementAPI used to resolve substitution in the settings.
	 * @return All of the values associated with the specified setting or null
	 * 		   if the setting was not found
	 * 
	 * @throws ElementConfigException - the setting name and/or value are null
	 * 							      - there was an error in processing substitution text for the setting
	 */
	public String[] getSettingValues(String settingName, ElementAPI elementAPI) throws ElementConfigException {

		Object[] asObjects = getSettingValuesAsObjects(settingName, elementAPI);
		if (asObjects == null) {
			return null;
		}

		String[] toReturn = new String[asObjects.length];
		for (int i = 0; i < asObjects.length; ++i) {
			// String values come back unchanged. Other objects produced by substitution are
			// converted with their toString().
			toReturn[i] = asObjects[i].toString();
		}

		return toReturn;
	}


	/**
	 * Gets the value associated with the specified setting.  If the setting has more than one
	 * value, then the first will be returned.  To get multiple values, use getSettingValues().
	 * Substitution in the value is resolved wherever possible.
	 * 
	 * @param settingName The name of the setting.
	 * @param elementAPI The ElementAPI used to resolve substitution in the settings.
	 * @return The value associated with the specified setting or null if the setting
	 * 		   was not found
	 * 
	 * @throws ElementConfigException - the setting name and/or value are null
	 * 							      - there was an error in processing substitution text for the setting 
	 */
	public String getSettingValue(String settingName, ElementAPI elementAPI) throws ElementConfigException {

		// All values of the setting are evaluated, so a substitution error in a later value also
		// fails this call.
		Object[] toReturn = getSettingValuesAsObjects(settingName, elementAPI);
		if (toReturn == null) {
			return null;
		}

		return toReturn[0].toString();
	}
	

	/**
	 * Gets the value associated with the specified setting.  If the setting has more than
	 * one value, then the first will be returned.  To get multiple values, use getSettingValues().
	 * 
	 * @param settingName The name of the setting.
	 * @param elementAPI The ElementAPI used to resolve substitution in the settings.
	 * 
	 * @return The object which is the first value associated with the specified setting,
	 *         or null if the setting was not found.
	 *         
	 * @throws ElementConfigException - the setting name and/or value are null
	 * 							      - there was an error in processing substitution text for the setting 
	 */
	public Object getSettingValueAsObject(String settingName, ElementAPI elementAPI) throws ElementConfigException {

		Object[] toReturn = getSettingValuesAsObjects(settingName, elementAPI);
		if (toReturn == null) {
			return null;
		}

		return toReturn[0];
	}

	/**
	 * Gets the object that represents all values associated with
	 * the specified setting. Objects created in substitutions will yield the actual
	 * object to be used and objects created in the element xml are
	 * Strings.
	 * 
	 * @param settingName The name of the setting.
	 * @param elementAPI The ElementAPI used to resolve substitution in the settings.
	 * 
	 * @return The Objects associated with the specified setting.
	 * 
	 * @throws ElementConfigException - the setting name and/or value are null
	 * 							      - there was an error in processing substitution text for the setting
	 */
	public Object[] getSettingValuesAsObjects(String settingName, ElementAPI elementAPI) throws ElementConfigException {

		checkNullPointer("setting name", settingName);
		checkNullPointer("ElementAPI", elementAPI);

		//get the correct object(s) from the hash, starting with checking to see whether
		//the object contains the setting
		if (settingsHash.containsKey(settingName) == false) {
			return null;
		}

		//get the array and determine the values using the ElementAPI
		SubstitutionContent[] content = (SubstitutionContent[])settingsHash.get(settingName);
		Object[] toReturn = new Object[content.length];
		try {
			for (int i = 0; i < content.length; i++) {
				// Values are evaluated in stored order, and the first failure aborts without
				// returning partial results.
				toReturn[i] = (substitute.evaluateSubstitution(content[i], elementAPI));
			}
		} catch (SubstitutionException se) {
			throw new ElementConfigException(SUBSTITUTION_SETTING_ERROR + settingName + "'.", se);
		}

		return toReturn;
	}

	/**
	 * Evaluates every value of the specified setting for JavaScript substitution
	 * and returns the result for the last value.
	 * 
	 * @param settingName The name of the setting.
	 * @param elementAPI The ElementAPI used to resolve substitution in the settings.
	 * @return The SubstitutionResult for the last value of the setting, or null if the
	 *         setting was not found.
	 * 
	 * @throws ElementConfigException - the setting name and/or value are null
	 * 							      - there was an error in processing substitution text for the setting
	 */
	public SettingSubstitutionResult getJavaScriptSetting(String settingName, ElementAPI elementAPI) 
	throws ElementConfigException {

		checkNullPointer("setting name", settingName);
		checkNullPointer("ElementAPI", elementAPI);

		//get the correct object(s) from the hash, starting with checking to see whether
		//the object contains the setting
		if (settingsHash.containsKey(settingName) == false) {
			return null;
		}

		//get the array and determine the values using the ElementAPI
		SubstitutionContent[] contents = (SubstitutionContent[])settingsHash.get(settingName);
		SettingSubstitutionResult substitutionResult = null;
		try {
			// Every value is evaluated in order, but only the last result is kept. An error in any
			// value aborts the call. A setting with one value returns that value's result.
			for (SubstitutionContent content : contents) {
				substitutionResult = substitute.evalSubstitutionInJavaScript(content, elementAPI);
			}
		} catch (SubstitutionException se) {
			throw new ElementConfigException(SUBSTITUTION_SETTING_ERROR + settingName + "'.", se);
		}

		return substitutionResult;
	}

	/**
	 * Gets the integer value associated with the specified setting.
	 * 
	 * @param settingName The name of the setting.
	 * @param elementAPI ElementAPI used to resolve substitutions.
	 * 
	 * @return The value associated with the specified setting.
	 * 
	 * @throws ElementConfigException - the setting name was null
	 * 							    - there was an error in processing substitution text for the setting
	 */
	public int getIntSettingValue(String settingName, ElementAPI elementAPI) throws ElementConfigException {

		checkNullPointer("setting name", settingName);
		checkNullPointer("ElementAPI", elementAPI);

		// Existence is checked first so that a missing setting reports "does not exist" rather
		// than a number format error.
		if (settingsHash.containsKey(settingName) == false) {
			throw new ElementConfigException("The setting " + settingName + " does not exist.");
		}
		
		int value = 0;
		try {
			// Integer.parseInt accepts only an optional sign and digits. " 5" with a space, "5.0"
			// and "2147483648" (one past Integer.MAX_VALUE) all throw.
			value = Integer.parseInt(getSettingValue(settingName, elementAPI));
		} catch(NumberFormatException num) {
			throw new ElementConfigException("The setting " + settingName + " should have an integer value.");
		}

		return value;
	}

	/**
	 * Gets the integer value associated with the specified setting.  If the setting does
	 * not exist, then the passed in value will be returned.
	 * 
	 * @param settingName The name of the setting.
	 * @param defaultValue The default value to return if the setting does not exist.
	 * @param elementAPI The ElementAPI used to resolve substitutions.
	 * 
	 * @return The value associated with the specified setting.
	 * 
	 * @throws ElementConfigException - the setting name was null
	 * 								- there was an error in processing substitution text for the setting
	 */
	public int getIntSettingValue(String settingName, int defaultValue, ElementAPI elementAPI) 
	throws ElementConfigException {

		checkNullPointer("setting name", settingName);
		checkNullPointer("ElementAPI", elementAPI);

		int value = defaultValue;

		// The default is used only when the setting is absent. A present but non-integer value
		// still throws.
		if (settingsHash.containsKey(settingName)) {
			try {
				value = Integer.parseInt(getSettingValue(settingName, elementAPI));
			} catch(NumberFormatException num) {
				throw new ElementConfigException("The setting " + settingName + " should have an integer value.");
			}
		}

		return value;
	}

	/**
	 * Gets the boolean value associated with the specified setting.
	 * 
	 * @param settingName The name of the setting.
	 * @param elementAPI The ElementAPI used to resolve substitutions.
	 * 
	 * @return The value associated with the specified setting.
	 * 
	 * @throws ElementConfigException - the setting name was null
	 * 							      - there was an error in processing substitution text for the setting
	 * 							      - the setting does not exist
	 */
	public boolean getBooleanSettingValue(String settingName, ElementAPI elementAPI) throws ElementConfigException {

		checkNullPointer("setting name", settingName);
		checkNullPointer("ElementAPI", elementAPI);

		if (settingsHash.containsKey(settingName)) {
			// Boolean.valueOf yields true only for "true" in any letter case. Any other text, such
			// as "yes" or "1", gives false without an exception.
			return (Boolean.valueOf(getSettingValue(settingName, elementAPI))).booleanValue();
		} else {
			throw new ElementConfigException("The setting " + settingName + " does not exist.");
		}
	}

	/**
	 * Gets the boolean value associated with the specified setting.  If
	 * the setting does not exist, then the passed in default value will be returned.
	 * 
	 * @param settingName The name of the setting.
	 * @param defaultValue The value to return if the setting does not exist.
	 * @param elementAPI The ElementAPI used to resolve substitutions.
	 * 
	 * @return The value associated with the specified setting.
	 * 
	 * @throws ElementConfigException - the setting name was null
	 * 							      - there was an error in processing substitution text for the setting 
	 */
	public boolean getBooleanSettingValue(String settingName, boolean defaultValue, ElementAPI elementAPI) 
	throws ElementConfigException {

		checkNullPointer("setting name", settingName);
		checkNullPointer("ElementAPI", elementAPI);

		if (settingsHash.containsKey(settingName)) {
			return (Boolean.valueOf(getSettingValue(settingName, elementAPI))).booleanValue();
		} else {
			return defaultValue;
		}
	}


	/**
	 * Returns the key names for settings in the element.
	 *
	 * @return An array of key names for the element's settings.  This will
	 * 		   return null if the element has no settings.
	 */
	public String[] getSettingNames() {

		//check to see if you need to do anything
		if (settingsHash.size() == 0) {
			// With no settings this returns null, whereas getElementDataNames() and
			// getSessionDataNames() return an empty array.
			return null;
		}

		// Names come back in insertion order because settingsHash is a LinkedHashMap.
		Iterator iter = settingsHash.entrySet().iterator();
		String[] names = new String[settingsHash.size()];
		
		int i = 0;
		while (iter.hasNext()) {
			Map.Entry settingEntry = (Map.Entry)iter.next();
			names[i] = (String)settingEntry.getKey();
			i++;
		}

		return names;
	}

	//ELEMENT DATA METHODS

	/**
	 * Checks to see if the element data exists within the element.
	 * 
	 * @param elementData The element data to check within the element.
	 *
	 * @return true - The element contains the specified element data.
	 * 		   false - The element does not contain the specified element data.
	 */
	public boolean containsElementData(String elementData) {

		return elementVarHash.containsKey(elementData);
	}

	/**
	 * Sets the value of the specified element data.  If the value is null or an empty
	 * String, the element data is removed.  If the element data does not exist, it is created.
	 * The data type is defaulted to be PD_STRING and the element data is not logged.
	 *
	 * @param elementData The element data to set the value for.
	 * @param newValue The value of the element data
	 * 
	 * @throws ElementConfigException - the element data name is null
	 * 								  - there was a problem parsing the substitution string
	 */
	public void setElementData(String elementData, String newValue) throws ElementConfigException {
		// type 0 is the string data type
		setElementData(elementData, newValue, 0, false, BEFORE_ENTERING_ELEMENT);
	}

	/**
	 * Sets the value, data type, and logging status of the specified element data.  If the value
	 * is null or an empty String, then the element data is removed.  If the element data name
	 * does not exist, then it is created.
	 * 
	 * 
	 * @param elementData The element data to set the value for.
	 * @param newValue The value of the element data.
	 * @param type The data type of the element data.
	 * @param log Boolean indicating whether the element variable should be
	 *        saved in the activity logs
	 * 
	 * @throws ElementConfigException - the element data name is null
	 * 								  - there was a problem parsing the substitution string
	 */
	public void setElementData(String elementData, String newValue, int type, boolean log) 
	throws ElementConfigException {
		setElementData(elementData, newValue, type, log, BEFORE_ENTERING_ELEMENT);
	}

	/**
	 * Sets the value, data type, logging status, and creation time of the 
	 * specified element data value.  If the value is null or an empty String,
	 * then the element data is removed.  If the element data name does not exist,
	 * then it is created.
	 * 
	 * @param elementData The element data to set the value for.
	 * @param newValue The value of the element data.
	 * @param type The data type of the element data.
	 * @param log Boolean indicating whether the element variable should be
	 *        saved in the activity logs
	 * @param when Boolean indicating when the element variable should be
	 *        created (before, for creation on entrance to the element, and
	 *        after, for creation on exit from the element)
	 * 
	 * @throws ElementConfigException - the element data name is null or the type is invalid
	 * 								  - there was a problem parsing the substitution string
	 */
	public void setElementData(String elementData, String newValue, int type, boolean log, boolean when) 
	throws ElementConfigException {
	
		checkNullPointer("Element Data name", elementData);
		// valid types are 0 (string), 1 (int), 2 (float) and 3 (boolean)
		if (! (type == 0 || type == 1
			|| type == 2  || type == 3)) {
			throw new ElementConfigException("Invalid type for element data variable " + elementData
				+ ".  Variable data type must be PD_STRING, PD_INT, PD_FLOAT or PD_BOOLEAN.");
		}

		// A null or empty value is treated as a request to remove, so an empty string can never be
		// stored as element data.
		if (newValue == null || newValue.compareTo("") == 0) {
			removeElementData(elementData);
		} else {

			//Check to see if it parses
			SubstitutionContent content = null;
			try {
				content = substitute.parseSubstitution(newValue);
				// The timing flag is handed to the content right after parsing, before the data
				// type is set.
				content.evaluate(when);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_ELEMENT_DATA_ERROR + elementData + "'.", se);
			}

			//set the data type
			content.setDataType(type);
			
			elementVarHash.put(elementData, content);

			//see if the variable already exists
			int index = elementVarOrder.indexOf(elementData);
			// The element data names and their log flags are two parallel lists kept at the same
			// index. A new name is appended to both. A name already present keeps its slot, so its
			// position in getElementDataNames() does not change, and only its log flag is
			// replaced.
			if (index == -1) {
				elementVarOrder.add(elementData);
				logElementVarList.add(new Boolean(log));
			} else {
				elementVarOrder.set(index, elementData);
				logElementVarList.set(index, new Boolean(log));
			}
		}
	}

	/**
	 * Removes the element data from the configuration.
	 *
	 * @param elementData The element data to remove.
	 */
	public void removeElementData(String elementData) {

		if (elementData == null) {
			return;
		}
		
		// the log flags are kept at the same positions as the names
		int index = elementVarOrder.indexOf(elementData);
		// The index is looked up before anything is removed so that the same slot is dropped from
		// both parallel lists. A name that is not present leaves both lists untouched.
		elementVarHash.remove(elementData);
		if (index != -1) {
			elementVarOrder.remove(index);
			logElementVarList.remove(index);
		}
	}

	/**
	 * Gets the raw value of the specified element data without resolving substitution.
	 * Use getElementDataValue(String, ElementAPI) to resolve substitution.
	 *
	 * @param elementData The specified element data.
	 * 
	 * @return The value of the element data, or null if the element data could not be found
	 */
	public String getElementDataValue(String elementData) {

		if (elementData == null) {
			return null;
		}

		// The raw content is returned without evaluating substitution, so the text appears as
		// written in the element file.
		SubstitutionContent toReturn = (SubstitutionContent) elementVarHash.get(elementData);
		if (toReturn == null) {
			return null;
		}

		return toReturn.rawContent.toString();
	}

	/**
	 * Gets the value of the element data.  
	 * 
	 * <p>
	 * Note that this method will use the ElementAPI wherever
	 * possible to convert the substitution object into the actual object that
	 * is stored.
	 *
	 * @param elementData The name of the element data whose value should be returned
	 * @param elementAPI The ElementAPI used to resolve substitutions
	 * 
	 * @return The value of the element data
	 * 
	 * @throws ElementConfigException - the element data name or the ElementAPI was null
     *                              - there was an error evaluating the substitution string
	 */
	public String getElementDataValue(String elementData, ElementAPI elementAPI) 
	throws ElementConfigException {

		checkNullPointer("element data name", elementData);
		checkNullPointer("ElementAPI", elementAPI);

		SubstitutionContent content = (SubstitutionContent) elementVarHash.get(elementData);
		if (content == null) {
			return null;
		}

		try {
			return (substitute.evaluateSubstitution(content, elementAPI)).toString();
		} catch (SubstitutionException se) {
			throw new ElementConfigException(SUBSTITUTION_ELEMENT_DATA_ERROR + elementData + "'.", se);
		}
	}

	/**
	 * Returns the element variable data type for the given variable name.
	 * 
	 * @param elementData name of the variable to check
	 * @return the integer data type code for this variable
	 * @throws ElementConfigException - the element data name is null
	 * 								  - the data type for the value cannot be returned
	 */
	public int getElementDataType(String elementData)
	throws ElementConfigException {
		
		checkNullPointer("element data name", elementData);
		
		SubstitutionContent content = (SubstitutionContent) elementVarHash.get(elementData);
		
		if (content != null) {
			return content.dataType;
		} else {
			throw new ElementConfigException("The variable " + elementData + " does not exist.");
		}
	}
	
	/**
	 * Returns whether the logging value for a given variable is true or false.
	 * 
	 * @param elementData name of the variable
	 * @return true if the variable has logging set to true, false if it does
	 *         not
	 */
	public boolean getElementDataLog(String elementData) {
	
		if (null == elementData) {
			return false;
		}
		
		// An unknown name gives false, the same answer as a known name whose log flag is off.
		int index = elementVarOrder.indexOf(elementData);
		
		if (index == -1) {
			return false;
		} else {
			return ((Boolean)logElementVarList.get(index)).booleanValue();
		}
	}

	/**
	 * Returns when the element data value is evaluated in relation to action in
	 * the element.  The values are BEFORE_ENTERING_ELEMENT (before the action
	 * in the element) and AFTER_EXITING_ELEMENT (after the action in the
	 * element).
	 * 
	 * @param elementData
	 * @return a boolean constant for when the element data is evaluated
	 * @throws ElementConfigException
	 */
	public boolean whenIsElementDataEvaluated(String elementData)
	throws ElementConfigException {
		
		checkNullPointer("element data name", elementData);
		
		SubstitutionContent temp = (SubstitutionContent) elementVarHash.get(elementData);
		
		if (temp == null) {
		
			throw new ElementConfigException("There is no element data in the configuration with the name \"" 
					+ elementData + ".");
		}
		
		return temp.whenToEvaluate;
	}

	/**
	 * Returns all of the names of the element data variables
	 * 
	 * @return array of element variable names; array is empty if none exist
	 */
	public String[] getElementDataNames() {
		
		// The names are copied into a new array, so changing the result does not alter the stored
		// order.
		int size = elementVarOrder.size();
		String[] names = new String[size];
		
		for (int i = 0; i < size; i++) {
			names[i] = (String)elementVarOrder.get(i);
		}
		
		return names;
	}

	/**
	 * Returns an array with the names of the element data variables that 
	 * are to be saved in the activity logs.
	 * 
	 * @return array of names of element data variables that are to be saved in
	 *         the activity logs
	 */
	public String[] getLogElementDataNames() {
	
		//Get size of array
		int size = logElementVarList.size();
		int count = 0;
		
		// This makes two passes over the log flags. The first counts the true flags to size the
		// result, and the second copies the names at those positions. For example, flags [true,
		// false, true] give a count of 2 and return the names at positions 0 and 2. This relies on
		// the flags staying index-aligned with elementVarOrder.
		for (int i = 0; i < size; i++) {
		
			if (((Boolean)logElementVarList.get(i)).booleanValue()) {
				count++;
			}
		}
		
		String[] names = new String[count];
	
		count = 0;
		for (int i = 0; i < size; i++) {
		
			if (((Boolean)logElementVarList.get(i)).booleanValue()) {
				names[count] = (String)elementVarOrder.get(i);
				count++;
			}
		}
		
		return names;
	}


	//SESSION DATA METHODS
	
	/**
	 * Checks to see if the session data exists within the element.
	 * 
	 * @param sessionData The session data to check for within the element.
	 *
	 * @return true - The element contains the specified session data.
	 * 		   false - The element does not contain the specified session data.
	 */
	public boolean containsSessionData(String sessionData) {

		return sessionVarHash.containsKey(sessionData);	 
	}

	/**
	 * Sets the value of the specified session data.  If the value is null or its String
	 * form is empty, the session data is removed.  If the session data name does not exist,
	 * then it is created.
	 * 
	 * @param sessionData The session data to set the value for.
	 * @param newValue The value of the session data.
	 * 
	 * @throws ElementConfigException - the session data name is null
	 * 								  - there was a problem parsing the substitution string
	 */
	public void setSessionData(String sessionData, Object newValue) throws ElementConfigException {

		if (newValue == null) {
			setSessionData(sessionData, null, BEFORE_ENTERING_ELEMENT);
		} else {
			// The value is stored through its toString(). An object whose string form is ""
			// removes the session data, just as null does.
			setSessionData(sessionData, newValue.toString(), BEFORE_ENTERING_ELEMENT);
		}
	}

	/**
	 * Sets the value and creation time of the specified session data.  If
	 * the value is null or an empty String, then the session data is removed.  If 
	 * the session data does not exist, then it is created.
	 *
	 * @param sessionData The session data to set the value for.
	 * @param newValue The value of the session data.
	 * @param when Boolean indicating when the the session variable should be
	 *        created (before for creation on entrance to the element and
	 *        after for creation on exit from the element)
	 *
	 * @throws ElementConfigException - the session data name is null
	 * 								  - there was a problem parsing the substitution string
	 */
	public void setSessionData(String sessionData, String newValue, boolean when) throws ElementConfigException {

		// The name is checked even when the value would only cause a removal.
		checkNullPointer("Session data name", sessionData);

		if (newValue == null || newValue.compareTo("") == 0) {
			removeSessionData(sessionData);
		} else {
			
			//Check to see if it parses
			SubstitutionContent content = null;
			try {
				content = substitute.parseSubstitution(newValue);
				content.evaluate(when);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SESSION_DATA_ERROR + sessionData + "'.", se);
			}
		  
			sessionVarHash.put(sessionData, content);

			//see if the variable already exists
			int index = sessionVarOrder.indexOf(sessionData);
			if (index == -1) {
				// The session data order list holds names only. There are no log flags alongside
				// it as there are for element data.
				sessionVarOrder.add(sessionData);
			} else {
				sessionVarOrder.set(index, sessionData);
			}
		}
	}

	/**
	 * Removes the session data from the configuration.
	 *
	 * @param sessionData The session data to remove.
	 */
	public void removeSessionData(String sessionData) {

		if (sessionData == null) {
			return;
		}

		sessionVarHash.remove(sessionData);
		// The name appears at most once in the order list, because setSessionData appends only
		// when it is missing. Removing the first match therefore removes it completely.
		sessionVarOrder.remove(sessionData);
	}

	/**
	 * Gets the raw value of the specified session data without resolving substitution.
	 * Use getSessionDataValue(String, ElementAPI) to resolve substitution.
	 *
	 * @param sessionData The specified session data.
	 * 
	 * @return The raw content of the session data, or null if it could not be found.
	 */
	public Object getSessionDataValue(String sessionData) {

		if (sessionData == null) {
			return null;
		}
		
		SubstitutionContent content = (SubstitutionContent) sessionVarHash.get(sessionData);
		if (content == null) {
			return null;
		}

		return content.rawContent;
	}

	/**
	 * Gets the value of the session data.  
	 * 
	 * Note that this method will use the ElementAPI wherever
	 * possible to convert the substitution object into the actual object that
	 * is stored.
	 *
	 * @param sessionData The name of the session data
	 * @param elementAPI The ElementAPI used to resolve the substitution
	 * 
	 * @return The value of the session data
	 * 
	 * @throws ElementConfigException - the session data name and/or ElementAPI are null
     *                              - there was an error evaluating the substitution string
	 */
	public Object getSessionDataValue(String sessionData, ElementAPI elementAPI) 
	throws ElementConfigException {

		checkNullPointer("Session data name", sessionData);
		checkNullPointer("ElementAPI", elementAPI);

		SubstitutionContent content = (SubstitutionContent) sessionVarHash.get(sessionData);
		if (content == null) {
			return null;
		}
		
		try {
			return substitute.evaluateSubstitution(content, elementAPI);
		} catch (SubstitutionException se) {
			throw new ElementConfigException(SUBSTITUTION_SESSION_DATA_ERROR + sessionData + "'.", se);
		}
	}

	/**
	 * Returns when the session data value is evaluated in relation to action in
	 * the element.  The values are BEFORE_ENTERING_ELEMENT (before the action
	 * in the element) and AFTER_EXITING_ELEMENT (after the action in the
	 * element).
	 * 
	 * @param sessionData
	 * @return a boolean constant for when the session data is evaluated
	 * @throws ElementConfigException
	 */
	public boolean whenIsSessionDataEvaluated(String sessionData)
	throws ElementConfigException {
		
		checkNullPointer("session data name", sessionData);
		
		SubstitutionContent content = (SubstitutionContent) sessionVarHash.get(sessionData);
		
		if (content == null) {
		
			throw new ElementConfigException("There is no session data in the configuration with the name \"" 
					+ sessionData + ".");
		}
		
		return content.whenToEvaluate;
	}

	/**
	 * Returns all of the names of the session data variables.
	 * 
	 * @return array of session variable names; array is empty if no session 
	 * variable exist
	 */
	public String[] getSessionDataNames() {

		int size = sessionVarOrder.size();
		String[] names = new String[size];
		
		for (int i=0; i < size; i++) {
			names[i] = (String)sessionVarOrder.get(i);
		}
		
		return names;
	}

	//OTHER
	
	/**
	 * Gets the user ID that is associated with the element configuration file.
	 *
	 * @return The user ID associated with the dynamic element configuration or null
	 * 		   if one could not be found.  The Integer returned may be -1 if the specified
	 * 		   substitution information did not yield a proper integer.
	 */
	public Integer getUID() {
	
		if (uid == null) {
			return null;
		}

		Integer toReturn = null;
		try {
			// Raw text that is not a plain decimal integer, such as "12a", yields -1 instead of an
			// exception.
			toReturn = new Integer((String) uid.rawContent);
		} catch (NumberFormatException e) {
			toReturn = new Integer(-1);
		}

		return toReturn;
	}

	/**
	 * Gets the user ID that is associated with the element configuration file.
	 *
	 * @param elementAPI The ElementAPI used to resolve substitution fields for
	 *        the user id.
	 * @return The integer user ID associated with the dynamic element configuration or null
	 * 		   if one could not be found.
	 * 
	 * @throws ElementConfigException - the ElementAPI was null
	 * 								  - the substitution information specified did not yield a proper integer
	 * 								  - there was a problem parsing the substitution string
	 */
	public Integer getUID(ElementAPI elementAPI) throws ElementConfigException {
	
		checkNullPointer("ElementAPI", elementAPI);
	
		if (uid == null) {
			return null;
		}

		//evaluate the substitution
		String convertedVal = null;
		try {
			convertedVal = (substitute.evaluateSubstitution(uid, elementAPI)).toString(); 
		} catch (SubstitutionException se) {
			throw new ElementConfigException(SUBSTITUTION_UID_ERROR, se);
		}
		
		//convert to an integer
		try {
			// Decimal text with an optional sign is accepted, for example "007" gives 7. "7.0" or
			// an empty result throws.
			return new Integer(convertedVal);
		} catch (NumberFormatException e) {
			throw new ElementConfigException("The substitution string for the user ID to " + "associate with this call does not yield a proper integer. The " + "value returned was \"" + convertedVal + "\"");
		}
	}

	/**
	 * Sets the element configuration's user ID.
	 *
	 * @param newUID The new id to be used.
	 */
	public void setUID(Integer newUID) {

		// The number is stored as its decimal text, with 42 becoming "42", and it is not parsed
		// for substitution. A null argument throws a NullPointerException.
		uid = new SubstitutionContent(newUID.toString());
	}

	/**
	 * Removes the user ID associated with the element configuration file.
	 */
	public void removeUID() {

		uid = null;
	}


	/**
	 * Checks to see if the custom data exists within the element.
	 * Same as {@link #containsCustomLogData(String)}.
	 * 
	 * @param customDataName The custom data to check within the element.
	 *
	 * @return true - The element contains the specified custom data.
	 * 		   false - The element does not contain the specified custom data.
	 */
	public boolean containsCustomData(String customDataName) {

		return containsCustomLogData(customDataName);
	}

	/**
	 * Checks to see if the custom log data exists within the element.
	 *
	 * @param customLogDataName The custom data to check within the element.
	 *
	 * @return true - The element contains the specified custom data.
	 * 		   false - The element does not contain the specified custom data.
	 */
	public boolean containsCustomLogData(String customLogDataName) {

		return logDataHash.containsKey(customLogDataName);
	}

	/**
	 * Sets the value of the specified custom data.  If the string is empty, then the custom data
	 * is removed from the element.  If the custom data does not exist, then it is created.
	 * Same as {@link #setCustomLogData(String, String)}.
	 * 
	 * @param customDataName The custom data to set the value for.
	 * @param newValue The value of the custom data to set.
	 * 
	 * @throws ElementConfigException - the custom data name is null
	 * 								  - there was a problem parsing the substitution string
	 */
	public void setCustomData(String customDataName, String newValue) throws ElementConfigException {

		setCustomLogData(customDataName, newValue);
	}


	/**
	 * Sets the value of the specified custom log data.  If the string is empty, then the custom 
	 * data is removed from the element.  If the custom data does not exist, then it is created
	 * (at the before phase of evaluation).
	 * 
	 * @param customLogDataName The custom data to set the value for.
	 * @param newValue The value of the custom data to set.
	 * 
	 * @throws ElementConfigException - the custom data name is null
	 * 								  - there was a problem parsing the substitution string
	 */
	public void setCustomLogData(String customLogDataName, String newValue) throws ElementConfigException {

		setCustomLogData(customLogDataName, newValue, BEFORE_ENTERING_ELEMENT);
	}
	
	/**
	 * Sets the value and creation time of the specified custom log data.  If 
	 * the string is empty, then the custom data is removed from the element.  
	 * If the custom data does not exist, then it is created.
	 * 
	 * @param customLogDataName The custom data to set the value for.
	 * @param newValue The value of the custom data to set.
	 * @param when Boolean indicating when the log variable should be
	 *        created (before for creation on entrance to the element and
	 *        after for creation on exit from the element)
	 * 
	 * @throws ElementConfigException - the custom data name is null
	 * 								  - there was a problem parsing the substitution string
	 */
	public void setCustomLogData(String customLogDataName, String newValue, boolean when) 
	throws ElementConfigException {

		// As with the other data kinds, a null or empty value removes the entry rather than
		// storing it.
		checkNullPointer("Custom log data name", customLogDataName);

		if (newValue == null || newValue.compareTo("") == 0) {
			removeCustomLogData(customLogDataName);
		} else {

			//Check to see if it parses
			SubstitutionContent content = null;
			try {
				content = substitute.parseSubstitution(newValue);
				content.evaluate(when);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_LOG_DATA_ERROR + customLogDataName + "'.", se);
			}
			
			// Custom log data keeps no separate order list. Names are returned in HashMap order.
			logDataHash.put(customLogDataName, content);
		}
	}

	/**
	 * Removes the specified custom data from the element configuration.
	 * Same as {@link #removeCustomLogData(String)}.
	 * 
	 * @param customDataName The custom data to remove.
	 */
	public void removeCustomData(String customDataName) {

		removeCustomLogData(customDataName);
	}


	/**
	 * Removes the specified custom log data from the element configuration.
	 * 
	 * @param customLogDataName The custom data to remove.
	 */
	public void removeCustomLogData(String customLogDataName) {

		if (customLogDataName == null) {
			return;
		}

		logDataHash.remove(customLogDataName);
	}
	
	/**
	 * Gets the value of the specified custom data.  This call does NOT
	 * use the ElementAPI, so it may return Strings that contain
	 * substitution values.
	 * Same as {@link #getCustomLogDataValue(String)}.
	 * 
	 * @param customDataName The specified custom data.
	 * 
	 * @return The custom data for the specified custom data or null if the
	 * 		   element configuration does not contain the specified custom data
	 */
	public String getCustomDataValue(String customDataName) {

		return getCustomLogDataValue(customDataName);
	}

	/**
	 * Gets the value of the specified custom log data.  This call does NOT
	 * use the ElementAPI, so it may return Strings that contain substitution
	 * values.
	 * 
	 * @param customLogDataName The specified custom data.
	 * 
	 * @return The custom log data for the specified custom data or null if the
	 * 		   element configuration does not contain the specified custom data
	 */
	public String getCustomLogDataValue(String customLogDataName) {

		if (customLogDataName == null) {
			return null;
		}

		SubstitutionContent content = (SubstitutionContent) logDataHash.get(customLogDataName);
		if (content == null) {
			return null;
		}
		
		return content.rawContent.toString();
	}

	/**
	 * Gets the value of the specified custom log data.  This call will use
	 * the ElementAPI wherever possible.
	 * 
	 * @param customLogDataName The specified custom data.
	 * @param elementAPI The ElementAPI used to resolve substitution text
	 * @return The custom log data for the specified custom data or null if the
	 * 		   element configuration does not contain the specified custom data
	 * 
	 * @throws ElementConfigException - the custom data name and/or ElementAPI are null
	 * 							      - there was a problem evaluating the substitution string
	 */
	public String getCustomLogDataValue(String customLogDataName, ElementAPI elementAPI) 
	throws ElementConfigException {

		checkNullPointer("Custom log data name", customLogDataName);
		checkNullPointer("ElementAPI", elementAPI);

		SubstitutionContent content = (SubstitutionContent) logDataHash.get(customLogDataName);
		if (content == null) {
			return null;
		}

		try {
			return (substitute.evaluateSubstitution(content, elementAPI)).toString();
		} catch (SubstitutionException se) {
			throw new ElementConfigException(SUBSTITUTION_LOG_DATA_ERROR + customLogDataName + "'.", se);
		}
	}

	/**
	 * Returns when the custom log data value is evaluated in relation to action in
	 * the element.  The values are BEFORE_ENTERING_ELEMENT (before the action
	 * in the element) and AFTER_EXITING_ELEMENT (after the action in the
	 * element).
	 * 
	 * @param customLogDataName
	 * @return a boolean constant for when the custom log data is evaluated
	 * @throws ElementConfigException
	 */
	public boolean whenIsCustomLogDataEvaluated(String customLogDataName)
	throws ElementConfigException {
		
		checkNullPointer("Custom log data name", customLogDataName);
		
		SubstitutionContent content = (SubstitutionContent) logDataHash.get(customLogDataName);
		
		if (content == null) {
			throw new ElementConfigException("There is no custom log data in the configuration with the name \"" 
					+ customLogDataName + ".");
		}
		
		return content.whenToEvaluate;
	}


	/**
	 * Returns the names of all of the custom data values.
	 * Same as {@link #getCustomLogDataNames()}.
	 * 
	 * @return array of customized elements; array is empty if no
	 * 		   customization exist.
	 */
	public String[] getCustomDataNames() {
		
		return getCustomLogDataNames();
	}

	/**
	 * Returns the names of all of the custom log data values
	 * 
	 * @return array of customized elements; array is empty if no
	 * 		   customization exist.
	 */
	public String[] getCustomLogDataNames() {

		//get the array of custom data names
		Iterator iter = logDataHash.keySet().iterator();
		// The order follows the HashMap and not the document. With no custom data the result is an
		// empty array.
		String[] names = new String[logDataHash.size()];

		int i = 0;
		while (iter.hasNext()) {
			names[i] = (String)iter.next();
			i++;
		}

		return names;
	}
	
	/**
	 * Returns the warnings to be logged in the error log.
	 *
	 * @param elementAPI The ElementAPI to resolve substitutions.
	 * 
	 * @return The warnings to be logged or null if there are none
	 * 
	 * @throws ElementConfigException - the ElementAPI is null
	 * 								  - there was a problem evaluating the substitution string
	 */
	public String[] getWarningsToLog(ElementAPI elementAPI) throws ElementConfigException {

		checkNullPointer("ElementAPI", elementAPI);

		int size = warningArray.size();
		// With no warnings this returns null, not an empty array. Otherwise the first failing
		// warning aborts the whole call.
		if (size == 0) {
			return null;
		}

		String[] toReturn = new String[size];		

		for (int i = 0; i < size; i++) {
			try {
				toReturn[i] = (substitute.evaluateSubstitution((SubstitutionContent) warningArray.get(i), elementAPI)).toString();
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_WARNINGS_ERROR, se);
			}
		}

		return toReturn;
	}

	/**
	 * Gets the Default Audio Path as instantiated in the document for the
	 * element configuration file or null if it cannot be found.
	 *
	 * @param elementAPI The ElementAPI used to resolve the default path.
	 * 
	 * @return The default audio path associated with the element configuration file
	 * 
	 * @throws ElementConfigException - the ElementAPI is null
	 * 								  - there was a problem parsing the substitution string
	 */
	public String getDefaultAudioPath(ElementAPI elementAPI) throws ElementConfigException {

		checkNullPointer("ElementAPI", elementAPI);

		if (defaultPath == null) {
			return null;
		}

		try {
			return (substitute.evaluateSubstitution(defaultPath, elementAPI)).toString();
		} catch (SubstitutionException se) {
			throw new ElementConfigException(SUBSTITUTION_DEFAULT_AUDIO_PATH_ERROR, se);
		}
	}

	/**
	 * Gets the maintainer as instantiated in the document element for the
	 * element configuration file or null if it cannot be found.
	 *
	 * @param elementAPI The ElementAPI object used to resolve the maintainer.
	 * 
	 * @return The maintainer as specified in the element configuration file
	 * 
	 * @throws ElementConfigException - the ElementAPI is null
	 * 								  - there was a problem parsing the substitution string
	 */
	public String getMaintainer(ElementAPI elementAPI) throws ElementConfigException {

		checkNullPointer("ElementAPI", elementAPI);

		if (maintainer == null) {
			return null;
		}

		try {
			return (substitute.evaluateSubstitution(maintainer, elementAPI)).toString();
		} catch (SubstitutionException se) {
			throw new ElementConfigException(SUBSTITUTION_MAINTAINER_ERROR, se);
		}
	}

	/**
	 * Gets the session timeout or null if it cannot be found.
	 *
	 * @param elementAPI The ElementAPI used to resolve substitution text
	 * 
	 * @return The timeout associated with the dynamic element
	 *         configuration as a String
	 * 
	 * @throws ElementConfigException - the ElementAPI is null
	 * 								  - there was a problem parsing the substitution string
	 */
	public String getSessionTimeout(ElementAPI elementAPI) throws ElementConfigException {

		checkNullPointer("ElementAPI", elementAPI);
		
		if (timeout == null) {
			return null;
		}

		try {
			return (substitute.evaluateSubstitution(timeout, elementAPI)).toString();
		} catch (SubstitutionException se) {
			// Unlike the other getters, this reuses the cause's own message instead of a fixed
			// error text.
			throw new ElementConfigException(se.getMessage(), se);
		}
	}

	/**
	 * Gets the document encoding of the main document.
	 *
	 * @param elementAPI The ElementAPI used to resolve substitutions.
	 * 
	 * @return The encoding of the main document or null if one was not specified
	 * 
	 * @throws ElementConfigException
	 */
	public String getDocumentEncoding(ElementAPI elementAPI) throws ElementConfigException {

		checkNullPointer("ElementAPI", elementAPI);
	
		if (encoding == null) {
			return null;
		}

		try {
			return (substitute.evaluateSubstitution(encoding, elementAPI)).toString();
		} catch (SubstitutionException se) {
			throw new ElementConfigException(SUBSTITUTION_DOC_ENCODING_ERROR, se);
		}
	}

	/**
	 * Gets the document language of the main document.
	 *
	 * @param elementAPI The ElementAPI used to resolve substitutions.
	 * 
	 * @return The language of the main document or null if it was not specified
	 * 
	 * @throws ElementConfigException
	 */
	public String getDocumentLanguage(ElementAPI elementAPI) throws ElementConfigException {

		checkNullPointer("ElementAPI", elementAPI);
	
		if (language == null) {
			return null;
		}

		try {
			return (substitute.evaluateSubstitution(language, elementAPI)).toString();
		} catch (SubstitutionException se) {
			throw new ElementConfigException(SUBSTITUTION_DOC_LANGUAGE_ERROR, se);
		}
	}

	/**
	 * Checks to see whether the session has been invalidated.
	 * 
	 * @return true - the session will be invalidated after completion of the element
	 *         false - the session will not be voluntarily invalidated after 
	 *         		   completion of the element
	 */
	public boolean isSessionInvalidated() {
		
		return invalidateSession;
	}

	/**
	 * Checks to see whether the value is null and, if so, throws an exception.
	 * 
	 * @param name The name of the object whose value is null.
	 * @param value The value of the item that is being checked.
	 * @throws ElementConfigException
	 */
	protected static void checkNullPointer(String name, Object value) throws ElementConfigException {

		// For example, checkNullPointer("setting name", null) throws with the message "setting
		// name cannot be null".
		if (value == null) {
			throw new ElementConfigException(name + " cannot be null");
		}
	}

	/**
	 * Parses the document and creates instance variables for the element data.
	 * 
	 * @param doc The document for the element.
	 * @param defaultLanguage The default language for the element if not specified
	 *        in the document.
	 * 
	 * @throws ElementConfigException
	 */
	void parseDocument(Document doc, String defaultLanguage) throws ElementConfigException {
	
		Element elem = doc.getDocumentElement();
	
		// Substitution tags are read first, before any value below is parsed through the same
		// SubstitutionConfig. A failure here stops parsing before any setting or data is stored.
		try {
			//parse out the substitution information
			substitute.parseSubstituteTags(elem);
		} catch (SubstitutionException se) {
			throw new ElementConfigException(SUBSTITUTION_PARSING_ERROR, se);
		}

		//throw an exception if the document reports an error
		NodeList errorElement = elem.getElementsByTagName("error");
		// Any <error> element anywhere under the root stops parsing before settings or data are
		// read. The message uses only the direct text and CDATA children of the first such
		// element. For example, <error>bad <b>x</b> y</error> yields "bad  y".
		if (errorElement != null && errorElement.getLength() > 0) {
			String message = "Execution failed for the dynamic element "
									 + "configuration with the following "
									 + "error: ";
			//find out the error message
			NodeList children = (errorElement.item(0)).getChildNodes();
			if (children != null) {
				for (int i = 0; i < children.getLength(); i++) { 
					// go through all children	
					Node child = children.item(i);
					if (child.getNodeType() == Node.TEXT_NODE 
									  || child.getNodeType() == Node.CDATA_SECTION_NODE) {		
						message += child.getNodeValue();
					}
				}
			}
			throw new ElementConfigException(message);
		}

		// getElementsByTagName matches descendants at any depth, in document order, not only
		// direct children of the root.
		NodeList settingElems = elem.getElementsByTagName("setting");
		if (settingElems != null) {
			for (int i = 0; i < settingElems.getLength(); i++) {		
				parseConfigSettingNode(settingElems.item(i));
			}
		}

		NodeList newDataElems = elem.getElementsByTagName("new_data");
		if (newDataElems != null) {
			for (int i = 0; i < newDataElems.getLength(); i++) {		
				parseNewDataNode(newDataElems.item(i));
			}
		}


		// Each set_uid element overwrites uid, so the last one in document order wins. The same
		// holds below for the default path, maintainer, timeout, encoding and language.
		NodeList setUidElems = elem.getElementsByTagName("set_uid");
		if (setUidElems != null) {
			for (int i = 0; i < setUidElems.getLength(); i++) {		
				parseSetUIDNode(setUidElems.item(i));
			}
		}


		NodeList logElems = elem.getElementsByTagName("log");
		if (logElems != null) {
			for (int i = 0; i < logElems.getLength(); i++) {		
				parseLogNode(logElems.item(i));
			}
		}

		NodeList defaultPath = elem.getElementsByTagName("set_default_path");
		if (defaultPath != null) {
			for (int i = 0; i < defaultPath.getLength(); i++) {		
				parseDefaultPath(defaultPath.item(i));
			}
		}

		NodeList maintainer = elem.getElementsByTagName("set_maintainer");
		if (maintainer != null) {
			for (int i = 0; i < maintainer.getLength(); i++) {		
				parseMaintainer(maintainer.item(i));
			}
		}

		NodeList timeout = elem.getElementsByTagName("set_timeout");
		if (timeout != null) {
			for (int i = 0; i < timeout.getLength(); i++) {		
				parseTimeout(timeout.item(i));
			}
		}

		NodeList mainDocContent = elem.getElementsByTagName("set_main_doc_content");
		if (mainDocContent != null) {
			for (int i = 0; i < mainDocContent.getLength(); i++) {		
				parseMainDocContent(mainDocContent.item(i));
			}
		}

		//mark the session for invalidation if requested
		NodeList invalidate = elem.getElementsByTagName("invalidate_session");
		if (invalidate != null) {
			for (int i = 0; i < invalidate.getLength(); i++) {
				// The flag becomes true if at least one invalidate_session element exists,
				// whatever its content or count. Parsing never sets it back to false.
				invalidateSession = true;
			}
		}

	}


	//PRIVATE HELPER METHODS TO MAKE PARSING EASIER

	private void parseConfigSettingNode(Node node) throws ElementConfigException {

		// This reads one <setting> element and adds its text as one more value of the named
		// setting.
		String name = null;
		String value = null;	

		// parse through the attributes
		NamedNodeMap attributes = node.getAttributes();
		// Only the name attribute is read, and all others are ignored. A missing name leaves name
		// null, which makes addSettingValue throw "setting name cannot be null".
		for (int i = 0; i < attributes.getLength(); i++) {
			
			Node currentAttribute = attributes.item(i);
			String attributeName = currentAttribute.getNodeName();
			
			if (attributeName.equals("name")) {
				name = currentAttribute.getNodeValue();
			}
		}
	
		// get the value
		NodeList children = node.getChildNodes();
		if (children != null) {
			
			for (int i = 0; i < children.getLength(); i++) {				
				
				Node child = children.item(i);
				
				// Only the last text or CDATA child is kept, not the concatenation. For example,
				// a<![CDATA[b]]> gives "b".
				if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {		
					value = child.getNodeValue();
				}
			}
		}

		//pass in an empty string if there is no setting value
		if (null == value ) {
			// A <setting> with no text is still stored, with one empty value. Element data,
			// session data and custom log data treat an empty value as a removal instead.
			this.addSettingValue(name, "");
		} else {
			this.addSettingValue(name, value);
		}
	}



	/**
	 * This reads the children of one new_data element into element data or session data, depending
	 * on each child's tag name.
	 */
	private void parseNewDataNode(Node node) throws ElementConfigException {

		String varName = null;
		String varValue = null;
		String store = null;
		String type = null;
		String create = null;

		//hold the nodes for element data and session variables
		Node var = null;

		//get the children variables and parse them
		NodeList varNodes = node.getChildNodes();

		//parse out the information
		for (int i = 0; i < varNodes.getLength(); i++) {

			// Only direct children of new_data are examined. Children with other names, including
			// text nodes, are skipped without error.
			var = varNodes.item(i);

			//check if the node name says that it is "set_element"
			if ("set_element".equals(var.getNodeName())) {		

				varName = XmlAccessUtil.getAttributeValue("name", var);
				if (varName == null) {
					throw new ElementConfigException(ELEMENT_DATA_VAR_NAME_NULL_ERROR);
				}

				// An empty tag value makes setElementData remove the name instead of storing it.
				varValue = XmlAccessUtil.getTagValue(var);
				
				type = XmlAccessUtil.getAttributeValue("type", var);
				
				int dataType;
				// The mapping is "int" to 1, "float" to 2 and "boolean" to 3. Anything else,
				// including a missing type attribute, becomes 0, the string type, so an unknown
				// type never fails the range check in setElementData.
				if ("int".equals(type)) {
					dataType = 1;
				} else if ("float".equals(type)) {
					dataType = 2;
				} else if ("boolean".equals(type)) {
					dataType = 3;
				} else {
					dataType = 0;
				}
				
				store = XmlAccessUtil.getAttributeValue("log", var);
				
				boolean log;
				// Logging is on only for the exact lowercase "true". "TRUE", "yes" or a missing
				// attribute all turn it off.
				if ("true".equals(store)) {
					log = true;
				} else {
					log = false;
				}
				
				create = XmlAccessUtil.getAttributeValue("create", var);
			
				// Only the exact value "after_exit" selects AFTER_EXITING_ELEMENT. Any other
				// value, or none, evaluates before entering.
				if ("after_exit".equals(create)) {
					setElementData(varName, varValue, dataType, log, AFTER_EXITING_ELEMENT);		
				} else {
					setElementData(varName, varValue, dataType, log, BEFORE_ENTERING_ELEMENT);
				}

			//check if the name of the node is "set_session"
			} else if ("set_session".equals(var.getNodeName())) {		

				varName = XmlAccessUtil.getAttributeValue("name", var);
				if (varName == null) {
					throw new ElementConfigException(SESSION_DATA_VAR_NAME_NULL_ERROR);
				}

				varValue = XmlAccessUtil.getTagValue(var);
			
				create = XmlAccessUtil.getAttributeValue("create", var);
			
				if ("after_exit".equals(create)) {
					setSessionData(varName, varValue, AFTER_EXITING_ELEMENT);	
				} else {
					setSessionData(varName, varValue, BEFORE_ENTERING_ELEMENT);
				}

			//check if the node name says that it is "set_argument"; it is stored as element data
			} else if ("set_argument".equals(var.getNodeName())) {

				varName = XmlAccessUtil.getAttributeValue("name", var);
				if (varName == null) {
					throw new ElementConfigException(ELEMENT_DATA_VAR_NAME_NULL_ERROR);
				}

				varValue = XmlAccessUtil.getTagValue(var);
				
				type = XmlAccessUtil.getAttributeValue("type", var);
				
				int dataType;
				if ("int".equals(type)) {
					dataType = 1;
				} else if ("float".equals(type)) {
					dataType = 2;
				} else if ("boolean".equals(type)) {
					dataType = 3;
				} else {
					dataType = 0;
				}
				
				store = XmlAccessUtil.getAttributeValue("log", var);
				
				//arguments are never logged, whatever the log attribute says
				boolean log = false;
			
				// Arguments are always stored with log off and BEFORE_ENTERING_ELEMENT timing,
				// whatever the log or create attributes say.
				setElementData(varName, varValue, dataType, log, BEFORE_ENTERING_ELEMENT);

			} else if ("input_var".equals(var.getNodeName())) {

				varName = XmlAccessUtil.getAttributeValue("name", var);
				if (varName == null) {
					throw new ElementConfigException(ELEMENT_DATA_VAR_NAME_NULL_ERROR);
				}

				// Because the value is empty, setElementData removes any element data of this
				// name, and nothing is stored for an input_var.
				varValue = "";
				
				type = XmlAccessUtil.getAttributeValue("type", var);
				
				int dataType;
				if ("int".equals(type)) {
					dataType = 1;
				} else if ("float".equals(type)) {
					dataType = 2;
				} else if ("boolean".equals(type)) {
					dataType = 3;
				} else {
					dataType = 0;
				}
				
				boolean log = false;
				
				setElementData(varName, varValue, dataType, log, BEFORE_ENTERING_ELEMENT);	

			} else if ("return_var".equals(var.getNodeName())) {

				varName = XmlAccessUtil.getAttributeValue("name", var);
				if (varName == null) {
					throw new ElementConfigException(ELEMENT_DATA_VAR_NAME_NULL_ERROR);
				}

				varValue = XmlAccessUtil.getTagValue(var);
				
				type = XmlAccessUtil.getAttributeValue("type", var);
				
				int dataType;
				if ("int".equals(type)) {
					dataType = 1;
				} else if ("float".equals(type)) {
					dataType = 2;
				} else if ("boolean".equals(type)) {
					dataType = 3;
				} else {
					dataType = 0;
				}
				
				store = XmlAccessUtil.getAttributeValue("log", var);
				
				boolean log = false;
			
				setElementData(varName, varValue, dataType, log, BEFORE_ENTERING_ELEMENT);	
			}		
		}
	}


	private void parseSetUIDNode(Node node) throws ElementConfigException {

		//get the user's id
		String setUID = XmlAccessUtil.getTagValue(node);
		// If the tag has no text value, any uid already set is kept.
		if (setUID != null) {
		   
			try {
				uid = substitute.parseSubstitution(setUID);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_UID_ERROR, se);
			}
		}
	}


	private void parseDefaultPath(Node node) throws ElementConfigException {

		//get the default audio path
		String value = XmlAccessUtil.getTagValue(node);
		if (value != null) {
			
			try {
				defaultPath = substitute.parseSubstitution(value);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_DEFAULT_AUDIO_PATH_ERROR, se);
			}
		}
	}



	private void parseMaintainer(Node node) throws ElementConfigException {

		//get the maintainer
		String value = XmlAccessUtil.getTagValue(node);
		if (value != null) {
		
			try {
				maintainer = substitute.parseSubstitution(value);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_MAINTAINER_ERROR, se);
			}
		}
	}

	private void parseTimeout(Node node) throws ElementConfigException {

		//get the timeout
		String value = XmlAccessUtil.getTagValue(node);
		if (value != null) {
		
			try {
				timeout = substitute.parseSubstitution(value);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_TIMEOUT_ERROR, se);
			}
		}		
	}

	private void parseMainDocContent(Node node) throws ElementConfigException {

		ArrayList values = XmlAccessUtil.getAllElementChildTags(node);
		
		if (values != null) {
			
			int size = values.size();
			
			for (int i = 0; i < size; i++) {
			
				Node aLogNode = (Node)values.get(i);
				
				// Only encoding and language children are read, and other children are ignored. A
				// later child of the same name overrides an earlier one.
				if (aLogNode.getNodeName().compareTo("encoding") == 0) {
					try {
						encoding = substitute.parseSubstitution(XmlAccessUtil.getTagValue(aLogNode));
					} catch (SubstitutionException se) {
						throw new ElementConfigException(SUBSTITUTION_DOC_ENCODING_ERROR, se);
					}
				} else if (aLogNode.getNodeName().compareTo("language") == 0) {
					try {
						language = substitute.parseSubstitution(XmlAccessUtil.getTagValue(aLogNode));
					} catch (SubstitutionException se) {
						throw new ElementConfigException(SUBSTITUTION_DOC_LANGUAGE_ERROR, se);
					}
				}
			}
		}
	}

	/**
	 * This reads one <log> element into custom log data and the warning list.
	 */
	private void parseLogNode(Node node) throws ElementConfigException {

		ArrayList logNodes = XmlAccessUtil.getAllElementChildTags(node);
		
		if (null != logNodes) {
		
			int size = logNodes.size();
			
			for (int i = 0; i < size; i++) {
			
				Node aLogNode = (Node)logNodes.get(i);
				
				// A <custom> child becomes named custom log data. Every other child element is
				// treated as a warning and appended in document order.
				if (aLogNode.getNodeName().compareTo("custom") == 0) {
					
					//Handle the logDataHash
					String name = XmlAccessUtil.getAttributeValue("name", aLogNode);
					SubstitutionContent temp = null;
					try {
						temp = substitute.parseSubstitution(XmlAccessUtil.getTagValue(aLogNode));
					} catch (SubstitutionException se) {
						throw new ElementConfigException(SUBSTITUTION_LOG_DATA_ERROR + name + "'", se);
					}
					
					String create = XmlAccessUtil.getAttributeValue("create", aLogNode);
					// evaluate is called only for "after_exit". Otherwise the content keeps
					// whatever timing parseSubstitution gave it.
					if ("after_exit".equals(create)) {
						temp.evaluate(AFTER_EXITING_ELEMENT);
					}
					
					// A later <custom> with the same name replaces an earlier one. Unlike
					// setCustomLogData, an empty value here is stored, not removed.
					logDataHash.put(name, temp);					
				} else {
				
					//handle the warning array
					SubstitutionContent temp = null;
					try {
						temp = substitute.parseSubstitution(XmlAccessUtil.getTagValue(aLogNode));
					} catch (SubstitutionException se) {
						throw new ElementConfigException(SUBSTITUTION_WARNINGS_ERROR, se);
					}
					//need to add the substitution object to the warnings
					warningArray.add(temp);
					
				}
			}
		}
	}
}
