/*
 * Holds one application's settings, read from an XML document and written back to one. The
 * Document constructor pulls each value with XPath relative to the /application element. The
 * settings file version decides which elements are read, and the version passed to toXML decides
 * which are written, so files below 1.1 and below 1.2 keep their older layout. Getters and setters
 * expose the values. The VXML property map, VXML variable map and root-document javascript list
 * are guarded by this object's monitor, which clone and toXML also take while copying or writing
 * them. clone builds a fresh instance through the empty constructor and copies every field it
 * lists.
 */
package com.lanrenor.server.xml;

import com.lanrenor.core.util.Assert;
import com.lanrenor.core.voicebrowser.Plugin;
import com.lanrenor.core.voicebrowser.PluginManager;
import com.lanrenor.core.xml.XMLSerialize;
import com.lanrenor.server.LanrenorException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/************************************************************************
* This object gets data from the settings.xml file.
*
 ************************************************************************/
public class Settings implements Cloneable, Serializable {
	
/*******************************
 *      Global Variables
 *******************************/
	// Constants
	public static final int DEFAULT_SESSION_TIMEOUT = 900;
	/**
	 * Starting value of caching, and the value setCaching falls back to for anything other than
	 * its two accepted literals.
	 */
	public static final String DEFAULT_CACHING = "fast";
    /**
     * Starting value of loggingLevel, which getSettingsData replaces only for settings files older
     * than version 1.2.
     */
    public static final String DEFAULT_LOGGING_LEVEL = "complete";
    
	/**
	 * Marker meaning no plugin was chosen; getVoiceBrowser returns it as is without asking
	 * PluginManager.
	 */
	private static final String DEFAULT_BROWSER = "default browser";
	/**
	 * Key under which getSettingsData stores the trimmed document voice name in vxmlPropertyHash.
	 */
	private static final String VOICE_NAME_PROPERTY = "Synthesize.voiceName";
	
	/**
	 * Filled from the application's key attribute; XPath string evaluation yields an empty string
	 * when the attribute is absent.
	 */
	private String hashKey  = null;
	private String maintainer  = null;
	private String docLanguage  = null;
    private String docEncoding = null;
	private String docVoiceName  = null;
	/**
	 * Whole text content of audio/error, including text inside nested child nodes.
	 */
	private String errorAudioMsg = null;   
	private String errorAudioFile = null;
    private String suspendedAudioMsg = null; 
    private String suspendedAudioFile = null;  
    private String initialOnHoldAudioFile = null;
    private String mainOnHoldAudioFile = null;
	private String defaultAudioPath = null;
	/**
	 * True once any direct child node of audio/error is a CDATA section, which the reader treats
	 * as SSML content.
	 */
	private boolean errorAudioMsgContainsSSML = false;
    private boolean suspendedAudioMsgContainsSSML = false;
	/**
	 * Replaced only when session_timeout parses as an int; no range check, so zero or negative
	 * values are kept.
	 */
	private int sessionTimeout = DEFAULT_SESSION_TIMEOUT;
	private String caching = DEFAULT_CACHING;	
	/**
	 * Holds DEFAULT_BROWSER or the real name of a plugin that PluginManager found.
	 */
	private String voiceBrowser = DEFAULT_BROWSER;	
	private String loggingLevel = DEFAULT_LOGGING_LEVEL;	
	private String userManagementDB = null;
	private String userManagementJNDI = null;
	private String onStartCallClass = null;
	private String onStartCallURI = null;
	private boolean onStartCallBackground = false;
	private String onEndCallClass = null;
	private String onEndCallURI = null;
	/**
	 * Kept parallel to onStartAppCancelDeploy: index i of both arrays describes the same
	 * on_start_app entry.
	 */
	private String [] onStartAppClasses = null;
	/**
	 * An entry stays false when its error_cancels_deploy attribute is neither "true" nor "false"
	 * in any case.
	 */
	private boolean [] onStartAppCancelDeploy = null;
	private String [] onEndAppClasses = null;
	/**
	 * Null when the file defined no entries; the add methods create it when first needed, and all
	 * access goes through this object's monitor.
	 */
	private Map<String, String> vxmlPropertyHash = null;
	private Map<String, String> vxmlVariableHash = null;
    /**
     * In file order; only filled for settings files of version 1.2 or later.
     */
    private ArrayList<String> rootDocJavascriptList = null;
    private boolean useDefaultLanguage = true;
    /**
     * Logger names in file order; the three maps below are keyed by these names.
     */
    private ArrayList<String> loggerInstanceNames = null;
    private Map<String, String> loggerClasses = null;
    private Map<String, String> loggerConfigurations = null;
    private Map<String, Boolean> loggerEnforceOrder = null;
	/**
	 * Version of the settings file that was read; left at zero by the empty constructor.
	 */
	private float version;
	/**
	 * Starts true and changes only when the subdialog attribute is present.
	 */
	private boolean subdialog = new Boolean("true").booleanValue();

/********************************
 *       Methods
 ********************************/
	
	/************************************************************************
	* The constructor for empty settings.
	 ************************************************************************/

	public Settings() {
		
	}

    /*
	 * The constructor. Reads the settings from the given document.
	 */
	public Settings(Document doc) throws SAXException, IOException,
			ParserConfigurationException, TransformerException,
			LanrenorException, XPathExpressionException {
		// Every field is filled here; if any read or check throws, the exception leaves the
		// constructor and no object is returned.
		getSettingsData(doc);

	}
    
    /*
     * This method clones a Map whose values are Strings or Booleans.
     */
    protected <K, V> Map<K, V> cloneMap(Map<K, V> m)
    {
    	// A null source gives a null result, so a clone keeps the absent/present distinction the
    	// reader relies on.
    	Map<K, V> clone = null;
        if (m != null)
        {
        	clone = new HashMap<K, V>();

        	Iterator<K> iter = m.keySet().iterator();
			while (iter.hasNext())
            {
				K key = (K) iter.next();
				V obj = (V) m.get(key);
				// Only String and Boolean values are copied, each into a new object; any other
				// value type is passed to Assert.fail with its class name.
				if (obj instanceof String)
				{
                    clone.put(key, (V) new String((String)obj));  // Used where the value put is a String.
				}
                else if (obj instanceof Boolean)
                {
                    clone.put(key, (V) new Boolean(((Boolean)obj).booleanValue()));  // Used where the value put is a Boolean.
                }
                else
                {
                	Assert.fail("Not a supported clone type: " + obj.getClass().getName());
                }
            }
        }
        		
        return clone;
    }

    /*
     * This method clones an ArrayList whose elements are Strings.
     */
    protected <T> ArrayList<T> cloneArrayList(ArrayList<T> a)
    {
    	// Mirrors cloneMap for lists: null stays null, and only String elements are copied, in
    	// their original order.
    	ArrayList<T> clone = null;
        if (a != null)
        {
        	clone = new ArrayList<T>();

        	int size = a.size();
			for (int i = 0; i < size; i++)
            {
				T obj = (T) a.get(i);

                if (obj instanceof String)
                {
                    clone.add((T) new String((String)obj));  // Used where the value put is a String.
                }
                else
                {
                	Assert.fail("Not a supported clone type: " + obj.getClass().getName());
                }
            }
        }
        		
        return clone;
    }
    
   /*
    * This method deep clones a Settings object.
    */
    public Object clone()
    {
        // Fields not assigned below keep the values set by the empty constructor.
        Settings settingsClone = new Settings();
    	
        // Strings are immutable, so sharing these references between original and clone is enough.
        settingsClone.version = this.version;
        settingsClone.subdialog = this.subdialog;
        settingsClone.maintainer = this.maintainer;
        settingsClone.docEncoding = this.docEncoding;
        settingsClone.docVoiceName = this.docVoiceName;
        settingsClone.docLanguage = this.docLanguage;
        settingsClone.useDefaultLanguage = this.useDefaultLanguage;
        settingsClone.errorAudioMsg = this.errorAudioMsg;
        settingsClone.errorAudioFile = this.errorAudioFile;
        settingsClone.suspendedAudioMsg = this.suspendedAudioMsg;
        settingsClone.suspendedAudioFile = this.suspendedAudioFile;
    	settingsClone.errorAudioMsgContainsSSML = this.errorAudioMsgContainsSSML;
    	settingsClone.suspendedAudioMsgContainsSSML =  this.suspendedAudioMsgContainsSSML;
    	settingsClone.initialOnHoldAudioFile = this.initialOnHoldAudioFile;
    	settingsClone.mainOnHoldAudioFile = this.mainOnHoldAudioFile;
        settingsClone.defaultAudioPath = this.defaultAudioPath;
        settingsClone.sessionTimeout = this.sessionTimeout;
        settingsClone.caching = this.caching;
        settingsClone.voiceBrowser = this.voiceBrowser;
        settingsClone.loggingLevel = this.loggingLevel;
        settingsClone.userManagementDB = this.userManagementDB;
        settingsClone.userManagementJNDI = this.userManagementJNDI;
        settingsClone.onStartCallClass = this.onStartCallClass;
        settingsClone.onStartCallURI = this.onStartCallURI;
    	settingsClone.onStartCallBackground = this.onStartCallBackground;
        settingsClone.onEndCallClass = this.onEndCallClass;
        settingsClone.onEndCallURI = this.onEndCallURI;

	    // A new array is built so that later writes to one object's array do not show up in the
	    // other's.
	    if (this.onStartAppClasses != null) 
	    {
	    	settingsClone.onStartAppClasses = new String[this.onStartAppClasses.length];
	        for (int i = 0; i < this.onStartAppClasses.length; i++) 
	        {
	        	settingsClone.onStartAppClasses[i] = this.onStartAppClasses[i];
	        }
	    }
	    // Array clone yields an independent copy of the flags, or null when there are none.
	    settingsClone.onStartAppCancelDeploy = this.onStartAppCancelDeploy == null ? null : this.onStartAppCancelDeploy.clone();
	     
        if (this.onEndAppClasses != null)
        {
        	settingsClone.onEndAppClasses = new String[this.onEndAppClasses.length];
        	for (int i = 0; i < this.onEndAppClasses.length; i++)
        	{
        		settingsClone.onEndAppClasses[i] = this.onEndAppClasses[i];
        	}
        }
        
        // Clone the vxml properties, vxml variables and javascripts.
        synchronized(this)
        {
        	settingsClone.vxmlPropertyHash = cloneMap(this.vxmlPropertyHash);
         	settingsClone.vxmlVariableHash = cloneMap(this.vxmlVariableHash);
            settingsClone.rootDocJavascriptList = cloneArrayList(this.rootDocJavascriptList);
        }
       
        // Clone the logger properties.
        settingsClone.loggerInstanceNames = cloneArrayList(this.loggerInstanceNames);
       	settingsClone.loggerClasses = cloneMap(this.loggerClasses);
       	settingsClone.loggerConfigurations = cloneMap(this.loggerConfigurations);
       	settingsClone.loggerEnforceOrder = cloneMap(this.loggerEnforceOrder);      
        
        return settingsClone;
    }

    /*
     * This method returns the on start call and on end call classes specified.
     */
	public ArrayList<String> getAllClasses()
    {
        // Null or empty class names are skipped, so the list holds zero, one or two names, with
        // the start-call class first; a new list is built on every call.
        ArrayList<String> classes = new ArrayList<String>();
        if (this.onStartCallClass != null && !this.onStartCallClass.equals(""))
        {
            classes.add(this.onStartCallClass);
        }
        if (this.onEndCallClass != null && !this.onEndCallClass.equals(""))
        {
            classes.add(this.onEndCallClass);
        }
        return classes;	
    }
	
	public boolean isSubdialog() {
		return this.subdialog;
	}
		
	public String getMaintainer() {
		return this.maintainer;
	}
	
	public String getDocLanguage() {
		return this.docLanguage;
	}
	
	public String getDocVoiceName() {
		return this.docVoiceName;
	}
	
	/**
	 * Starts true; only activate_default_lang_audio in a file of version 1.1 or later sets it to
	 * false.
	 */
	public boolean useDefaultLanguageForNull() {
		return this.useDefaultLanguage;
	}
	
	public String getDocEncoding() {
		return this.docEncoding;
	}
	
	public String getErrorAudioMessage() {
		return this.errorAudioMsg;
	}
    
    public boolean errorAudioMessageContainsSSML() {
        return this.errorAudioMsgContainsSSML;
    }
	
	public String getErrorAudioFile() {
		return this.errorAudioFile;
	}
    
    public String getSuspendedAudioMessage() {
        return this.suspendedAudioMsg;
    }
    
    public boolean suspendedAudioMessageContainsSSML() {
        return this.suspendedAudioMsgContainsSSML;
    }
    
    public String getSuspendedAudioFile() {
        return this.suspendedAudioFile;
    }
    
    public String getInitialOnHoldAudioFile() {
        return this.initialOnHoldAudioFile;
    }
    public String getMainOnHoldAudioFile() {
        return this.mainOnHoldAudioFile;
    }
	
	public String getDefaultAudioPath() {
		return this.defaultAudioPath;
	}
	
	public int getSessionTimeout() {
		return this.sessionTimeout;
	}
	
	public String getCaching() {
		return this.caching;
	}
	
	public String getVoiceBrowser() {
		return this.voiceBrowser;
	}
	
	public String getLoggingLevel() {
		return this.loggingLevel;
	}
	
	public String getUserManagementDB() {
		return this.userManagementDB;
	}
	
	public String getUserManagementJNDI() {
		return this.userManagementJNDI;
	}
	
	public String getOnStartCallClass() {
		return this.onStartCallClass;
	}
	
	public String getOnStartCallURI() {
		return this.onStartCallURI;
	}
	
	public boolean getOnStartCallBackground() {
		return this.onStartCallBackground;
	}
	
	public String getOnEndCallClass() {
		return this.onEndCallClass;
	}
	
	public String getOnEndCallURI() {
		return this.onEndCallURI;
	}
	
	public String[] getOnStartAppClasses() {
		return this.onStartAppClasses;
	}
	
	public boolean[] getOnStartAppCancelDeploys() {
		return this.onStartAppCancelDeploy;
	}
	
	public String [] getOnEndAppClasses() {
		return this.onEndAppClasses;
	}
	
	public void setMaintainer(String maintainer) {
		this.maintainer = maintainer;
	}

	/**
	 * Only the text changes; errorAudioMsgContainsSSML keeps whatever value the reader gave it.
	 */
	public void setErrorAudioMessage(String msg) {
		this.errorAudioMsg = msg;  
	}
	
	public void setErrorAudioFile(String file) {
		this.errorAudioFile = file;
	}
    
    /**
     * Only suspendedAudioMsg is stored; suspendedAudioMsgContainsSSML is left as it was.
     */
    public void setSuspendedAudioMessage(String app, String msg) { 
        this.suspendedAudioMsg = msg;
    }
    
    public void setSuspendedAudioFile(String file) { 
        this.suspendedAudioFile = file;
    }
    
    public void setInitialOnHoldAudioFile(String file){
        this.initialOnHoldAudioFile = file;
    }
    public void setMainOnHoldAudioFile(String file){
        this.mainOnHoldAudioFile = file;
    }
	
	public void setDefaultAudioPath(String path) {
		this.defaultAudioPath = path;
	}
	
	/**
	 * Stored as given, with no range check.
	 */
	public void setSessionTimeout(int timeout) {
		this.sessionTimeout = timeout;
	}
	
	/**
	 * Case-sensitive, unlike the reader: "fast" is kept, while "FAST" or null falls back to
	 * DEFAULT_CACHING, and nothing is thrown.
	 */
	public void setCaching(String caching) {
		if("safe".equals(caching) || "fast".equals(caching))
			this.caching = caching;
		else
			this.caching = DEFAULT_CACHING;
	}
	
	/**
	 * The name is resolved through getVoiceBrowser first, so an unknown browser throws and leaves
	 * the current value untouched.
	 */
	public void setVoiceBrowser(String browser) throws LanrenorException {
		this.voiceBrowser = getVoiceBrowser(browser);
	}
	
	public void setLoggingLevel(String level) {
		this.loggingLevel = level;
	}

	public void setOnStartCallClass(String onStartCallClass) {
		this.onStartCallClass = onStartCallClass;
	}
	
	public void setOnStartCallURI(String onStartCallURI) {
		this.onStartCallURI = onStartCallURI;
	}
	
	public void setOnStartCallBackground(boolean onStartCallBackground) {
		this.onStartCallBackground = onStartCallBackground;
	}
	
    public void setOnEndCallClass(String onEndCallClass) {
		this.onEndCallClass = onEndCallClass;
	}
	
	public void setOnEndCallURI(String onEndCallURI) {
		this.onEndCallURI = onEndCallURI;
	}
	
	/**
	 * Returns the live map, or null, rather than a copy; callers that iterate it after the call
	 * are no longer under the monitor.
	 */
	public synchronized HashMap<String, String> getVxmlProperties() {
		return (HashMap<String, String>) this.vxmlPropertyHash;
	}
	
	/**
	 * Creates the map on first use, so a settings object read without properties can still gain
	 * them; an existing name is overwritten.
	 */
	public synchronized void addVxmlProperty(String name, String value) {
		if (this.vxmlPropertyHash == null)
			this.vxmlPropertyHash = new HashMap<String, String>();
		this.vxmlPropertyHash.put((String) name, (String) value);
	}
	
	/**
	 * Removing from a map that was never created is a no-op.
	 */
	public synchronized void deleteVxmlProperty(String name) {
		if (this.vxmlPropertyHash == null)
			return;
		this.vxmlPropertyHash.remove(name);
	}
	
	/**
	 * Clears the map but keeps it non-null, so toXML still writes an empty root_doc element.
	 */
	public synchronized void deleteAllVxmlProperties() {
		if (this.vxmlPropertyHash == null)
			return;
		this.vxmlPropertyHash.clear();
	}
	
	/**
	 * Returns the live map, or null, on the same terms as getVxmlProperties.
	 */
	public synchronized HashMap<String, String> getVxmlVariables() {
		return (HashMap<String, String>) this.vxmlVariableHash;
	}
	
	/**
	 * Unlike the reader, this does not reject names with the reserved prefix.
	 */
	public synchronized void addVxmlVariable(String name, String value) {
		if (this.vxmlVariableHash == null)
			this.vxmlVariableHash = new HashMap<String, String>();
		this.vxmlVariableHash.put((String) name, (String) value);
	}
	
	public synchronized void deleteVxmlVariable(String name) {
		if (this.vxmlVariableHash == null)
			return;
		this.vxmlVariableHash.remove(name);
	}
	
	public synchronized void deleteAllVxmlVariables() {
		if (this.vxmlVariableHash == null)
			return;
		this.vxmlVariableHash.clear();
	}
	
	/**
	 * Returns the live list, or null when no javascript was read or added.
	 */
	public synchronized ArrayList<String> getJavascripts() {
		return this.rootDocJavascriptList;
	}
	
	public synchronized void addJavascript(String javascript) {
		if (this.rootDocJavascriptList == null)
			this.rootDocJavascriptList = new ArrayList<String>();
		this.rootDocJavascriptList.add(javascript);
	}
	
	/**
	 * An index outside 0..size-1, or a missing list, is ignored without error.
	 */
	public synchronized void deleteJavascript(int index) {
		if (this.rootDocJavascriptList == null || index < 0 || index >= this.rootDocJavascriptList.size())
			return;
		this.rootDocJavascriptList.remove(index);
	}
	
	/**
	 * Empties the list but keeps it non-null.
	 */
	public synchronized void deleteAllJavascripts() {
		if (this.rootDocJavascriptList == null)
			return;
		this.rootDocJavascriptList.clear();
	}
		
	public void setDocLanguage(String language) {
		this.docLanguage = language;
	}
	
	public void setDocVoiceName(String voiceName) {
		this.docVoiceName = voiceName;
	}


	public void setDocEncoding(String encoding) {
		this.docEncoding = encoding;
	}

    /**
     * After the Document constructor these logger collections are non-null, and empty for files
     * below 1.2; after the empty constructor they are null.
     */
    public ArrayList<String> getLoggerInstanceNames() {
		return this.loggerInstanceNames;
	}
    
    public Map<String, String> getLoggerClasses() {
		return this.loggerClasses;
	}
    
    public Map<String, String> getLoggerConfigurations() {
		return this.loggerConfigurations;
	}
    
    public Map<String, Boolean> getLoggerEnforceOrder() {
		return this.loggerEnforceOrder;
	}
  
	/*
	 * This method adds all the settings data to an XML document.     
	 * 
	 * @param aNode  The node to add the settings data to
     * @param version version of the settings file that will be written
	 */
	public void toXML(Element aNode, float version) {
        // Children are appended to aNode in a fixed order; the version argument, not the version
        // field, decides which optional elements appear.
        Document document = aNode.getOwnerDocument();

		if (maintainer != null) {

			Element maintainerElem = document.createElement("maintainer");
			aNode.appendChild(maintainerElem);

            XMLSerialize.serialize(maintainerElem, maintainer);
		}

        // Language, voice name, encoding and the default-language flag exist only from version
        // 1.1, matching what getSettingsData reads.
        if (version >= (float)1.1)
        {
            if (docLanguage != null)
            {
                Element languageElem = document.createElement("language");
                aNode.appendChild(languageElem);
                
                XMLSerialize.serialize(languageElem, docLanguage);
            }
    
            if (docVoiceName != null)
            {
                Element languageElem = document.createElement("voice_name");
                aNode.appendChild(languageElem);
                
                XMLSerialize.serialize(languageElem, docVoiceName);
            }
            
            if (docEncoding != null)
            {
                Element encodingElem = document.createElement("encoding");
                aNode.appendChild(encodingElem);
                
                XMLSerialize.serialize(encodingElem, docEncoding);
            }

            // Written for every version of 1.1 or later, so a read after a write restores
            // useDefaultLanguage even when it is false.
            Element defaultLangElem = document.createElement("activate_default_lang_audio");
            aNode.appendChild(defaultLangElem);
            XMLSerialize.serialize(defaultLangElem, String.valueOf(useDefaultLanguage));
        }
		
		// The audio element with its error and suspended children is always written, even when
		// none of their values are set.
		Element audioElem = document.createElement("audio");
		aNode.appendChild(audioElem);
		
		Element errorElem = document.createElement("error");
		audioElem.appendChild(errorElem);

		// src is written only when a file is set; the message becomes the element's content.
		if (errorAudioFile != null)
            errorElem.setAttribute("src", errorAudioFile);

		XMLSerialize.serialize(errorElem, errorAudioMsg);

        Element suspendedElem = document.createElement("suspended");
        audioElem.appendChild(suspendedElem);
        
        if (suspendedAudioFile != null)
            suspendedElem.setAttribute("src", suspendedAudioFile);
            
        XMLSerialize.serialize(suspendedElem, suspendedAudioMsg);
        
        // On-hold elements carry only a src attribute, matching the reader, which looks only at
        // their src.
        if (initialOnHoldAudioFile != null)
        {
            Element initialOnHoldElem = document
                    .createElement("initial_on_hold");
            audioElem.appendChild(initialOnHoldElem);
            initialOnHoldElem.setAttribute("src", initialOnHoldAudioFile);
        }
        
        
        if (mainOnHoldAudioFile != null)
        {
            Element mainOnHoldElem = document.createElement("main_on_hold");
            audioElem.appendChild(mainOnHoldElem);
            mainOnHoldElem.setAttribute("src", mainOnHoldAudioFile);
        }        
		// default_path sits inside audio, matching the audio/default_path XPath used by the
		// reader.
		if (defaultAudioPath != null) {

			Element defaultPathElem = document.createElement("default_path");
			audioElem.appendChild(defaultPathElem);

            XMLSerialize.serialize(defaultPathElem, defaultAudioPath);
		}
		
		
		// Always written, so the timeout, including the default, survives a round trip.
		Element sessionTimeoutElem = document.createElement("session_timeout");
		aNode.appendChild(sessionTimeoutElem);
		
        XMLSerialize.serialize(sessionTimeoutElem, sessionTimeout);

        // Caching is written only for files below 1.1, though the reader accepts a caching element
        // in any version.
        if (version < (float)1.1)
        {
            Element cachingElem = document.createElement("caching");
            aNode.appendChild(cachingElem);

            XMLSerialize.serialize(cachingElem, caching);
        }
		
		Element browserElem = document.createElement("voice_browser");
		aNode.appendChild(browserElem);

        // The stored browser is turned back into its real name through PluginManager before being
        // written.
        XMLSerialize.serialize(browserElem, getVoiceBrowserName(voiceBrowser));
        
		// Written only when both database name and JNDI name are set; one without the other is
		// dropped.
		if (userManagementDB != null && userManagementJNDI != null) {

			Element userMgmtElem = document.createElement("user_management");
			aNode.appendChild(userMgmtElem);
			Element databaseElem = document.createElement("database");
			userMgmtElem.appendChild(databaseElem);
			XMLSerialize.serialize(databaseElem, userManagementDB);
            databaseElem.setAttribute("jndi_name", userManagementJNDI);
		}

        
        // Only files below 1.2 carry logging_level, matching the reader.
        if (version < (float)1.2)
        {
            Element loggingLevelElem = document.createElement("logging_level");
            aNode.appendChild(loggingLevelElem);
    
            XMLSerialize.serialize(loggingLevelElem, loggingLevel);
        }
		
        
		// Application start/end classes count only when writing version 1.2 or later, so at 1.1
		// they neither create the endpoints element nor appear in it.
		boolean appClasses = version >= (float)1.2 && (onStartAppClasses != null || onEndAppClasses != null);
		if (onStartCallClass != null || onStartCallURI != null || onEndCallClass != null ||
            onEndCallURI != null || appClasses) {
            
            Element endpointsElem = document.createElement("endpoints");
            aNode.appendChild(endpointsElem);
		
            if (onStartCallClass != null || onStartCallURI != null) {
                Element onStartCallElem = document.createElement("on_start_call");
                endpointsElem.appendChild(onStartCallElem);
                
                if (onStartCallClass != null)
                    onStartCallElem.setAttribute("class", onStartCallClass);
                    
                if (onStartCallURI != null)
                    onStartCallElem.setAttribute("src", onStartCallURI);
                    
                // From version 1.1 the flag is always written explicitly as "true" or "false".
                if (version >= (float)1.1) {
                    if (onStartCallBackground)
                        onStartCallElem.setAttribute("run_in_background", "true");
                    else
                        onStartCallElem.setAttribute("run_in_background", "false");    
                }
            }    
                    
    		if (onEndCallClass != null || onEndCallURI != null) {
                Element onEndCallElem = document.createElement("on_end_call");
                endpointsElem.appendChild(onEndCallElem);
        
                if (onEndCallClass != null)
                    onEndCallElem.setAttribute("class", onEndCallClass);
                    
                if (onEndCallURI != null)
                    onEndCallElem.setAttribute("src", onEndCallURI);
    		}

            // Each start class gets its own on_start_app element, with the cancel flag at the same
            // index.
            if (appClasses && onStartAppClasses != null) {
                for (int i = 0; i < onStartAppClasses.length; i++) {
                    Element onStartAppElem = document.createElement("on_start_app");
                    endpointsElem.appendChild(onStartAppElem);
                    onStartAppElem.setAttribute("class", onStartAppClasses[i]);
                    onStartAppElem.setAttribute("error_cancels_deploy", String.valueOf(onStartAppCancelDeploy[i]));
                }
            }

            if (appClasses && onEndAppClasses != null) {
                for (int i = 0; i < onEndAppClasses.length; i++) {
                    Element onEndAppElem = document.createElement("on_end_app");
                    endpointsElem.appendChild(onEndAppElem);
                    onEndAppElem.setAttribute("class", onEndAppClasses[i]);
                }
            }
        }
        
        // Locked so the three root-document collections are written as one consistent snapshot
        // against concurrent add and delete calls.
        synchronized (this)
        {
            if (vxmlPropertyHash != null || vxmlVariableHash != null || rootDocJavascriptList != null) 
            {
                Element rootDocElem = document.createElement("root_doc");
                aNode.appendChild(rootDocElem);
                
                String tempName = null;
                String tempValue = null;
                
                if (vxmlPropertyHash != null) {
                    Element vxmlPropElem = null;
                    
                    Iterator<String> iter = vxmlPropertyHash.keySet().iterator();
                    while (iter.hasNext()) {
                        // HashMap iteration order is unspecified, so the written vxml_property
                        // elements need not follow the order of the original file.
                        tempName = (iter.next()).toString();
                        tempValue = (vxmlPropertyHash.get(tempName)).toString();
                        
                        vxmlPropElem = document.createElement("vxml_property");
                        rootDocElem.appendChild(vxmlPropElem);
                        XMLSerialize.serialize(vxmlPropElem, tempValue);
                        vxmlPropElem.setAttribute("name", tempName);
                    }
                }
                
                if (vxmlVariableHash != null) 
                {
                    Element vxmlVarElem = null;
                    
                    Iterator<String> iter = vxmlVariableHash.keySet().iterator();
                    while (iter.hasNext()) {
                        tempName = (iter.next()).toString();
                        tempValue = (vxmlVariableHash.get(tempName)).toString();
                        
                        vxmlVarElem = document.createElement("vxml_variable");
                        rootDocElem.appendChild(vxmlVarElem);
                        XMLSerialize.serialize(vxmlVarElem, tempValue);
                        vxmlVarElem.setAttribute("name", tempName);
                    }
                }
                
                if (rootDocJavascriptList != null)
                {
                    Element javascriptElem = null;

                    // Javascripts keep list order, which is the file order in which they were
                    // read.
                    for (int i = 0, size = rootDocJavascriptList.size(); i < size; i++)
                    {                        
                        tempValue = ((String) rootDocJavascriptList.get(i)).toString();
                        
                        javascriptElem = document.createElement("javascript");
                        rootDocElem.appendChild(javascriptElem);           
                        XMLSerialize.serialize(javascriptElem, tempValue);
                    }
                }
            }
        }

        // Loggers are written only for version 1.2 or later and only when at least one instance
        // name exists.
        if (version >= (float)1.2 && loggerInstanceNames != null && loggerInstanceNames.size() > 0) {
            Element loggersElem = document.createElement("loggers");
            aNode.appendChild(loggersElem);

            for (String loggerInstanceName : loggerInstanceNames) {
                Element loggerElem = document.createElement("logger_instance");
                loggersElem.appendChild(loggerElem);
                loggerElem.setAttribute("name", loggerInstanceName);
                // The class and configuration values are looked up by instance name in the maps
                // built alongside loggerInstanceNames.
                loggerElem.setAttribute("class", loggerClasses.get(loggerInstanceName));
                if (loggerConfigurations.get(loggerInstanceName) != null)
                    loggerElem.setAttribute("configuration", loggerConfigurations.get(loggerInstanceName));
                // Boolean.TRUE.equals writes "false" both when the stored flag is false and when
                // no flag is stored for the name.
                loggerElem.setAttribute("enforce_call_event_order",
                                        String.valueOf(Boolean.TRUE.equals(loggerEnforceOrder.get(loggerInstanceName))));
            }
        }
	}

	/*
	 * This method reads all data from the settings file.
	 * 
	 * @param doc  The document to search for the settings data
 	 * @throws SAXException
 	 * @throws IOException
 	 * @throws ParserConfigurationException
 	 * @throws TransformerException
 	 * @throws LanrenorException
	 */
	private void getSettingsData(Document doc) throws SAXException, IOException,
			ParserConfigurationException, TransformerException,
			LanrenorException, XPathExpressionException {
        // All later paths are relative to the /application element; string evaluation returns an
        // empty string for a missing node, which is why each value is set only when it is not "".
        XPath xpath = XPathFactory.newInstance().newXPath();
        Node appNode = (Node)xpath.evaluate("/application", doc, XPathConstants.NODE);
        
        hashKey = xpath.evaluate("@key", appNode);

        // A missing or empty version attribute means 1.0; "1.2" parses to 1.2f, and non-numeric
        // text makes Float.parseFloat throw NumberFormatException.
        Node versionAttribute = (Node)xpath.evaluate("@version", appNode, XPathConstants.NODE);
        if (versionAttribute != null)
        {
            String versionString = versionAttribute.getNodeValue();
            if ("".equals(versionString)) {
                version = (float)1.0;
            }
            else {
                version = Float.parseFloat(versionString);
            }
        }
        else {
            version = (float)1.0;
        }
        
        // Boolean.parseBoolean gives true only for "true" in any case, so "yes" gives false, while
        // a missing attribute keeps the default of true.
        Node subdialogAttribute = (Node)xpath.evaluate("@subdialog", appNode, XPathConstants.NODE);
        if ( subdialogAttribute != null)
        {
        	subdialog = Boolean.parseBoolean(subdialogAttribute.getNodeValue());
    	}
        
        String tempVal = null;
        
        tempVal = xpath.evaluate("maintainer", appNode);
        if (!"".equals(tempVal))
            maintainer = tempVal;
            
        // These elements are ignored in files below 1.1 even when present.
        if (version >= (float)1.1) {
            tempVal =  xpath.evaluate("language", appNode);
            if (!"".equals(tempVal))
                docLanguage = tempVal;
                
            tempVal =  xpath.evaluate("voice_name", appNode);
            if (!"".equals(tempVal))
                docVoiceName = tempVal;
            
            tempVal = xpath.evaluate("encoding", appNode);
            if (!"".equals(tempVal))
                docEncoding = tempVal;
                
            // Only "true" or "false", in any case, changes the flag; any other value or a missing
            // element keeps the current value.
            tempVal = xpath.evaluate("activate_default_lang_audio", appNode);
            if ("true".equalsIgnoreCase(tempVal))
                useDefaultLanguage = true;
            else if ("false".equalsIgnoreCase(tempVal))
                useDefaultLanguage = false;
        }

        // The message is the concatenated text of the element; the following scan of direct
        // children looks for a CDATA section to set the SSML flag.
        tempVal = xpath.evaluate("audio/error", appNode);
        if (!"".equals(tempVal))
        {
            errorAudioMsg = tempVal;
            
            NodeList children =  (NodeList)xpath.evaluate("audio/error/node()", appNode, XPathConstants.NODESET);
            if (children != null) {
                int numChildren = children.getLength();
                for (int i = 0; i < numChildren; i++) {
                    int nodeType = children.item(i).getNodeType();
                    if (nodeType == Node.CDATA_SECTION_NODE) {
                        errorAudioMsgContainsSSML = true;
                        break;
                    }
                }
            }
        }
        // The src attribute is read on its own, so a file may give an audio file, a message, both
        // or neither.
        tempVal = xpath.evaluate("audio/error/@src", appNode);
		if (!"".equals(tempVal))
			errorAudioFile = tempVal;
            
        tempVal = xpath.evaluate("audio/suspended", appNode);
        if (!"".equals(tempVal))
        {
            suspendedAudioMsg = tempVal;
            
            NodeList children =  (NodeList)xpath.evaluate("audio/suspended/node()", appNode, XPathConstants.NODESET);
            if (children != null) {
                int numChildren = children.getLength();
                for (int i = 0; i < numChildren; i++) {
                    int nodeType = children.item(i).getNodeType();
                    if (nodeType == Node.CDATA_SECTION_NODE) {
                        suspendedAudioMsgContainsSSML = true;
                        break;
                    }
                }
            }
        }
        tempVal = xpath.evaluate("audio/suspended/@src", appNode);
        if (!"".equals(tempVal))
            suspendedAudioFile = tempVal;

        tempVal = xpath.evaluate("audio/initial_on_hold/@src", appNode);
        if (!"".equals(tempVal))
            initialOnHoldAudioFile = tempVal;
  
        tempVal = xpath.evaluate("audio/main_on_hold/@src", appNode);
        if (!"".equals(tempVal))
            mainOnHoldAudioFile = tempVal;
		
		tempVal = xpath.evaluate("audio/default_path", appNode);
		if (!"".equals(tempVal))
			defaultAudioPath = tempVal;		
        
        // Example: "600" becomes 600, while "10m" makes parseInt fail and is reported as a
        // LanrenorException quoting the value.
        tempVal = xpath.evaluate("session_timeout", appNode);
		if (!"".equals(tempVal))
		{
			try
			{
				sessionTimeout = Integer.parseInt(tempVal);
			}
			catch(NumberFormatException e)
			{
				throw new LanrenorException("The value for session_timeout "
						+ "in settings.xml must be an integer. The value "
						+ "specified was '" + tempVal + "'.");
			}
		}
        
        // Matching ignores case and the lowercase form is stored, so "FAST" becomes "fast"; any
        // other value throws LanrenorException.
        tempVal = xpath.evaluate("caching", appNode);
		if (!"".equals(tempVal))
		{
            String lowerCaseVal = tempVal.toLowerCase();
			if ("fast".equals(lowerCaseVal) || "safe".equals(lowerCaseVal))
            {
                caching = lowerCaseVal;
            }
            else
            {
				throw new LanrenorException("The value for caching "
						+ "in settings.xml must be either 'fast' or 'safe'. "
						+ "The value specified was '" + tempVal + "'.");
			}
		}
        
        // getVoiceBrowser resolves the name through PluginManager and throws for a browser it does
        // not know.
        tempVal = xpath.evaluate("voice_browser", appNode);
		if (!"".equals(tempVal))
			voiceBrowser = getVoiceBrowser(tempVal);
        
        // Values are matched ignoring case and stored in lowercase; any value outside the four
        // listed levels throws.
        if (version < (float)1.2) {
            tempVal = xpath.evaluate("logging_level", appNode);
            if (!"".equals(tempVal)) {
                String lowerCaseVal = tempVal.toLowerCase();
                if ("none".equals(lowerCaseVal) || "minimal".equals(lowerCaseVal) ||
                    "moderate".equals(lowerCaseVal) ||"complete".equals(lowerCaseVal))
                {
                    loggingLevel = lowerCaseVal;
                }
                else
                {
                    throw new LanrenorException("The value for logging_level in settings.xml must be 'none', 'minimal', 'moderate', or 'complete'. The value specified was '" + tempVal + "'.");
                }
            }
        }
			
		// Database name and JNDI name are read separately; toXML writes them back only when both
		// are present.
		tempVal = xpath.evaluate("user_management/database", appNode);
		if (!"".equals(tempVal))
			userManagementDB = tempVal;
		tempVal = xpath.evaluate("user_management/database/@jndi_name", appNode);
		if (!"".equals(tempVal))
			userManagementJNDI = tempVal;
		
		tempVal = xpath.evaluate("endpoints/on_start_call/@class", appNode);
		if (!"".equals(tempVal))
			onStartCallClass = tempVal;
        
		tempVal = xpath.evaluate("endpoints/on_start_call/@src", appNode);
		if (!"".equals(tempVal))
			onStartCallURI = tempVal;
            
		// From 1.1 only "true" or "false", in any case, changes the flag; below 1.1 it is forced
		// to false whatever the file says.
		if (version >= (float)1.1) {
			tempVal = xpath.evaluate("endpoints/on_start_call/@run_in_background", appNode);
			if (!"".equals(tempVal))
            {
                if ("true".equalsIgnoreCase(tempVal))
                    onStartCallBackground = true;
                else if ("false".equalsIgnoreCase(tempVal))
                    onStartCallBackground = false;
            }
		}
        else
        {
            onStartCallBackground = false;
        }
		
		tempVal = xpath.evaluate("endpoints/on_end_call/@class", appNode);
		if (!"".equals(tempVal))
			onEndCallClass = tempVal;
		
        tempVal = xpath.evaluate("endpoints/on_end_call/@src", appNode);
		if (!"".equals(tempVal))
			onEndCallURI = tempVal;
		
		// Start and end application classes exist only from version 1.2; classes and cancel flags
		// are gathered in parallel lists in document order.
		if (version >= (float)1.2) {
            ArrayList<String> allClasses = new ArrayList<String>();
            ArrayList<String> cancelDeploys = new ArrayList<String>();
			Node aStartAppNode = null;
            
            NodeList startAppNodes = (NodeList)xpath.evaluate("endpoints/on_start_app", appNode, XPathConstants.NODESET);
			if (startAppNodes != null)
            {
                int size = startAppNodes.getLength();

                for (int j = 0; j < size; j++)
                {
                    aStartAppNode = startAppNodes.item(j);
                    // An on_start_app element without a class attribute still adds an empty
                    // string, keeping the lists aligned with the elements.
                    allClasses.add(xpath.evaluate("@class", aStartAppNode));
                    cancelDeploys.add(xpath.evaluate("@error_cancels_deploy", aStartAppNode));
                }               
            }
                   
			// With no entries the class array becomes null; otherwise both arrays get one slot per
			// element, and a flag such as "yes" leaves its slot false.
			if (allClasses.size() == 0) {
				onStartAppClasses = null;
			} else {
				int size = allClasses.size();
				onStartAppClasses = new String[size];
				this.onStartAppCancelDeploy = new boolean[size];
				for (int i = 0; i < size; i++) {
					onStartAppClasses[i] = (String)allClasses.get(i);
					if ("true".equalsIgnoreCase((String)cancelDeploys.get(i)))
						onStartAppCancelDeploy[i] = true;
					else if ("false".equalsIgnoreCase((String)cancelDeploys.get(i)))
						onStartAppCancelDeploy[i] = false;
				}
			}

            // A fresh list is used so end classes are not mixed with the start classes collected
            // above.
            allClasses = new ArrayList<String>();
			Node aEndAppNode = null;
            
            NodeList endAppNodes = (NodeList)xpath.evaluate("endpoints/on_end_app", appNode, XPathConstants.NODESET);
			if (endAppNodes != null) {
			   
				int size = endAppNodes.getLength();

				for (int j = 0; j < size; j++) {
					aEndAppNode = endAppNodes.item(j);
					allClasses.add(xpath.evaluate("@class", aEndAppNode));
                    cancelDeploys.add(xpath.evaluate("@error_cancels_deploy", aEndAppNode));
				}
			}
            
			if (allClasses.size() == 0) {
				onEndAppClasses = null;
			} else {
				int size = allClasses.size();
				onEndAppClasses = new String[size];
				for (int i = 0; i < size; i++) {
					onEndAppClasses[i] = (String)allClasses.get(i);
				}
			}
        }
		
		String tempName = null;
		String tempValue = null;
		// Rebuilt from scratch on each read; the name and text of every vxml_property go in, and a
		// later duplicate name overwrites an earlier one.
		vxmlPropertyHash = new HashMap<String, String>();
		Node aVXMLPropNode = null;
        
        NodeList vxmlPropNodes = (NodeList)xpath.evaluate("root_doc/vxml_property", appNode, XPathConstants.NODESET);
		if (vxmlPropNodes != null) {
			int sizeOfVXMLProp = vxmlPropNodes.getLength();

			for (int indexofVXMLProp = 0; indexofVXMLProp < sizeOfVXMLProp; indexofVXMLProp++) {
				aVXMLPropNode = vxmlPropNodes.item(indexofVXMLProp);
				tempName = xpath.evaluate("@name", aVXMLPropNode);
				tempValue = xpath.evaluate(".", aVXMLPropNode);
				if (tempValue == null) 
                    vxmlPropertyHash.put((String)tempName, "");
				else 
                    vxmlPropertyHash.put((String)tempName, (String)tempValue);
			}
		}
        
        // Expose the document voice name (if any) as a trimmed vxml property.
        if (StringUtils.isNotBlank(this.docVoiceName)) {
            // Added after the file's properties, so it replaces any vxml_property of the same
            // name; "  voiceA " is stored as "voiceA". docVoiceName is only read from files of
            // version 1.1 or later.
            this.vxmlPropertyHash.put(VOICE_NAME_PROPERTY, this.docVoiceName.trim());
        }
        
		// An empty map becomes null, so toXML and clone treat "none defined" the same way as the
		// reader.
		if (vxmlPropertyHash.size() == 0)
			vxmlPropertyHash = null;
		
    	vxmlVariableHash = new HashMap<String, String>();
		Node aVXMLVarNode = null;

        NodeList vxmlVarNodes = (NodeList)xpath.evaluate("root_doc/vxml_variable", appNode, XPathConstants.NODESET);
		if (vxmlVarNodes != null) {
			int sizeOfVXMLVarNodes = vxmlVarNodes.getLength();

			for (int indexOfVXMlLVarNodes = 0; indexOfVXMlLVarNodes < sizeOfVXMLVarNodes; indexOfVXMlLVarNodes++) {
				aVXMLVarNode = vxmlVarNodes.item(indexOfVXMlLVarNodes);
				tempName = xpath.evaluate("@name", aVXMLVarNode);
				// The check is case-sensitive and runs before the value is read; a name starting
				// with "lanrenor" aborts the whole read.
				if (tempName.startsWith("lanrenor"))
					throw new LanrenorException("A vxml_variable with the name '" + tempName + "' cannot be defined in settings.xml.");
				tempValue = xpath.evaluate(".", aVXMLVarNode);
				if (tempValue == null) 
                    vxmlVariableHash.put((String)tempName, "");
				else 
                    vxmlVariableHash.put((String)tempName, (String)tempValue);
			}
		}

		// As with properties, an empty variable map is stored as null.
		if (vxmlVariableHash.size() == 0)
			vxmlVariableHash = null;
		
        // Below 1.2 root-document javascripts are not read and the list keeps its current value.
        if (version >= (float)1.2) {
    		rootDocJavascriptList = new ArrayList<String>();
    		Node aJavascriptNode = null;

            NodeList javascriptNodes = (NodeList)xpath.evaluate("root_doc/javascript", appNode, XPathConstants.NODESET);
    		if (javascriptNodes != null) {
    			int sizeOfJSNodes = javascriptNodes.getLength();
    
    			for (int indexOfJSNodes = 0; indexOfJSNodes < sizeOfJSNodes; indexOfJSNodes++) {
    				aJavascriptNode = javascriptNodes.item(indexOfJSNodes);
					tempValue = xpath.evaluate(".", aJavascriptNode);
					if (tempValue != null) 
						rootDocJavascriptList.add(tempValue);
    			}
    		}
            
    		if (rootDocJavascriptList.size() == 0)
    			rootDocJavascriptList = null;            
        }
        
        // The logger collections are always created here, so they are non-null even for files
        // below 1.2.
        loggerInstanceNames = new ArrayList<String>();
        loggerClasses = new HashMap();
        loggerConfigurations = new HashMap();
        loggerEnforceOrder = new HashMap();
        
        if (version >= (float)1.2) {
			String loggerInstanceName = null;
            String loggerClass = null;
            String configurationFilename = null;
            String enforceOrder = null;
            Node aLoggerNode = null;

            NodeList loggerNodes = (NodeList)xpath.evaluate("loggers/logger_instance", appNode, XPathConstants.NODESET);
			if (loggerNodes != null) {
				int sizeOfloggerNodes = loggerNodes.getLength();

				for (int loggerNodesCount = 0; loggerNodesCount < sizeOfloggerNodes; loggerNodesCount++) {
					aLoggerNode = loggerNodes.item(loggerNodesCount);
					loggerInstanceName = xpath.evaluate("@name", aLoggerNode);
					loggerClass = xpath.evaluate("@class", aLoggerNode);
					configurationFilename = xpath.evaluate("@configuration", aLoggerNode);
					enforceOrder = xpath.evaluate("@enforce_call_event_order", aLoggerNode);
					// The name is added to the list before the duplicate check, but a duplicate
					// throws and aborts the read anyway.
					loggerInstanceNames.add(loggerInstanceName);
					
					if(loggerClasses.containsKey(loggerInstanceName)){
						throw new LanrenorException("There are multiple logger instances named \"" + loggerInstanceName +
													"\". All logger instance names must be unique per application.");
					}
					
					loggerClasses.put(loggerInstanceName, loggerClass);
					// A missing or empty configuration attribute adds no entry, so toXML omits the
					// attribute for that logger.
					if (configurationFilename != null && !"".equals(configurationFilename))
						loggerConfigurations.put(loggerInstanceName, configurationFilename);						
					// A missing flag is stored as false, while a value other than "true" or
					// "false" stores nothing; toXML writes "false" in both cases.
					if (enforceOrder != null && !"".equals(enforceOrder)) {
						if ("true".equalsIgnoreCase(enforceOrder))
							loggerEnforceOrder.put(loggerInstanceName, new Boolean(true));
						else if ("false".equalsIgnoreCase(enforceOrder))
							loggerEnforceOrder.put(loggerInstanceName, new Boolean(false));
					}
					else
						loggerEnforceOrder.put(loggerInstanceName, new Boolean(false));
				}
			}
        }
    }

    /*
     * Gets the real voice browser name for the given browser name from the
     * plugin manager.
     * 
     * @param browser The browser name
     */
    private String getVoiceBrowserName(String browser)
    {
        // Asks PluginManager for the plugin registered under the stored name and returns its real
        // name.
        return PluginManager.getInstance().getPlugin(browser).getRealName();
    
    }
    
    /**
     * Returns DEFAULT_BROWSER unchanged or the real name of the plugin found, and throws
     * LanrenorException naming the browser when PluginManager has none.
     */
    private String getVoiceBrowser(String browser) throws LanrenorException {
		// The default browser needs no plugin lookup.
		if (browser.equals(DEFAULT_BROWSER))
			return DEFAULT_BROWSER;
			
		Plugin p = PluginManager.getInstance().getPlugin(browser);
		if (p == null) {
            throw new LanrenorException("The voice browser '" + browser + "' specified in settings.xml is not supported.");
		}
        
        return p.getRealName();
    }
}
