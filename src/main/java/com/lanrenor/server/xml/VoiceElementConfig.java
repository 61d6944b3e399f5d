package com.lanrenor.server.xml;

import com.lanrenor.core.util.Assert;
import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.sayitsmart.SayItSmartBase;
import com.lanrenor.server.sayitsmart.SayItSmartContent;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.session.VoiceElementData;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VoiceElementConfig extends ElementConfig {

	protected static final String INVALID_SAY_IT_SMART_CALL_VAR_ERROR = "Invalid call variable type for SayItSmart.  Valid types for call data variables are: ANI, DNIS, IIDIGITS, UUI, START_DATE, START_TIME and APPLICATION_NAME.";
	protected static final String NULL_SAY_IT_SMART_STATIC_ERROR = "The static data to use for Say It Smart cannot be null.";
	protected static final String NULL_SAY_IT_SMART_VAR_NAME_ERROR = "The name of the element data to use for Say It Smart cannot be null.";
	protected static final String SUBSTITUTION_PROPERTY_ERROR = "There was an error evaluating substitution for the property named '";
	protected static final String SUBSTITUTION_SRC_ERROR = "There was an error evaluating substitution for an audio file URI.";
	protected static final String SUBSTITUTION_TRANSCRIPT_ERROR = "There was an error evaluating substitution for a TTS transcript.";
	protected static final String SUBSTITUTION_SIS_VALUE_ERROR = "There was an error evaluating substitution for a Say It Smart input value.";
	protected static final String SUBSTITUTION_SIS_CLASS_ERROR = "There was an error evaluating substitution for a Say It Smart plugin class.";
	protected static final String SUBSTITUTION_SIS_INPUT_FORMAT_ERROR = "There was an error evaluating substitution for a Say It Smart plugin input format.";
	protected static final String SUBSTITUTION_SIS_OUTPUT_FORMAT_ERROR = "There was an error evaluating substitution for a Say It Smart plugin input format.";
	protected static final String SUBSTITUTION_SIS_FILESET_ERROR = "There was an error evaluating substitution for a Say It Smart plugin input format.";
	protected static final String SUBSTITUTION_SIS_PATH_ERROR = "There was an error evaluating substitution for a Say It Smart plugin input format.";
	protected static final String SUBSTITUTION_SIS_AUDIO_TYPE_ERROR = "There was an error evaluating substitution for a Say It Smart plugin input format.";
	protected static final String SIS_CLASS_ERROR_PART1 = "There was an error trying to obtain the Say It Smart class ";
	protected static final String SIS_CLASS_ERROR_PART2_NOT_FOUND = " because this class could not be found.";
	protected static final String SIS_CLASS_ERROR_PART2_INSTANTIATION = " because there was a problem instantiating it.";
	protected static final String SIS_CLASS_ERROR_PART2_ACCESS = "because there was an problem accessing it.";
	protected static final String COULD_NOT_INSTANTIATE_CLASS_ERROR = "There was a problem instantiating the Say It Smart class ";
	protected static final String FORMAT_DEPENDENCIES_ERROR = "An exception was thrown by the getFormatDependencies method of the Say It Smart plugin class ";
	protected static final String FILESET_DEPENDENCIES_ERROR = "An exception was thrown by the getFilesetDependencies method of the Say It Smart plugin class ";
	protected static final String CONVERT_TO_FILES_ERROR = "An exception was thrown by the convertToFiles method of the Say It Smart plugin class ";
	protected static final String CONVERT_TO_TTS_ERROR = "An exception was thrown by the convertToTTS method of the Say It Smart plugin class ";

    /**
     * Maps each language to its map of audio groups.
     */
    private Hashtable audioGroupLanguageTable;

	/**
	 * Voice browser property list.
	 */
	private Map vxmlPropertyHash;

    /**
     * Audio groups of the active language, keyed by name and count.
     */
    private Map audioGroupHash;
    private Map<String, LocalHotlink> localHotlinksHash;

	/**
	 * Groups without a language attribute are stored under this key, and it is also the language
	 * used when none is requested.
	 */
	protected static final String VOICE_BROWSER_DEFAULT_LANGUAGE
			= "VoiceBrowerDefaultLanguage";
	
	public VoiceElementConfig(String appName, String	fileName)
			throws	SAXException, IOException,
					ParserConfigurationException,
					TransformerException,
					ElementConfigException
	{
		super(appName, fileName);
	}
	
	public VoiceElementConfig(Document doc, String language)
			throws ElementConfigException
	{
		super(doc, language);
	}
	
	/**
	 * Used by clone, which assigns every field itself.
	 */
	public VoiceElementConfig() {}

	/**
	 * Initializes the object.
	 */
	protected void init()
	{
		super.init();

		audioGroupLanguageTable = new Hashtable();
		vxmlPropertyHash = new HashMap();
		audioGroupHash = new HashMap();
		localHotlinksHash = new HashMap(0);
	}

	/**
	 * Clones the input map and its contents.
	 */
	protected Map cloneMap(Map m) {

		Map clone = new HashMap();

		Iterator it = m.entrySet().iterator();

		while (it.hasNext()) {

			Map.Entry entry = (Map.Entry)it.next();

			Object key = entry.getKey();
			
			Object obj = entry.getValue();

			if (obj instanceof AudioGroup) {
				clone.put(key, ((AudioGroup)obj).clone());
			} else if (obj instanceof String[]) {

				// The array is new, but its String elements are shared; this is enough because
				// Strings cannot change.
				String[] strArray = (String[]) obj;

				String[] copy = new String[strArray.length];

				for (int i = 0; i < strArray.length; ++i) {
					copy[i] = strArray[i];
				}

				clone.put(key, copy);

			} else if (obj instanceof String) {
				// Strings are immutable, so the same instance is shared with the original.
				clone.put(key, (String) obj);
			} else if (obj instanceof SubstitutionContent) {
				clone.put(key, ((SubstitutionContent)obj).clone());
			} else if (obj instanceof SubstitutionContent[]) {

				SubstitutionContent[] settingArray = (SubstitutionContent[]) obj;

				SubstitutionContent[] copy = new SubstitutionContent[settingArray.length];

				for (int i = 0; i < settingArray.length; ++i) {
					copy[i] = (SubstitutionContent)settingArray[i].clone();
				}

				clone.put(key, copy);

			} else if (obj instanceof LocalHotlink) {
				clone.put(key, ((LocalHotlink)obj).clone());
			} else {
				Assert.fail("Not a supported clone type: " + obj.getClass().getName());
			}
		}

		return clone;
	}

	/**
	 * Clones the input Hashtable and its contents.
	 */
	protected Hashtable cloneHashtable(Hashtable table) {

		Hashtable clone = new Hashtable();

		Iterator it = table.entrySet().iterator();

		while (it.hasNext()) {

			Map.Entry entry = (Map.Entry)it.next();

			// Each value must itself be a Map, namely one language's audio groups, and is
			// deep-copied through cloneMap.
			clone.put(entry.getKey(), cloneMap((Map)entry.getValue()));
		}

		return clone;
	}

	/**
	 * Returns a clone of this VoiceElementConfig object.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("CN_IDIOM_NO_SUPER_CALL")
	public Object clone() {

		// The clone is built through the no-argument constructor and filled field by field rather
		// than through super.clone(). Any field added to this class or ElementConfig must be
		// copied here, or the clone will not carry its value.
		VoiceElementConfig voiceElementConfigClone = new VoiceElementConfig();

		voiceElementConfigClone.settingsHash = cloneMap(settingsHash);
		voiceElementConfigClone.elementVarHash = cloneMap(elementVarHash);
		voiceElementConfigClone.sessionVarHash = cloneMap(sessionVarHash); 
		voiceElementConfigClone.logDataHash = cloneMap(logDataHash);
		voiceElementConfigClone.warningArray = (ArrayList)warningArray.clone();
		substitute = new SubstitutionConfig();
		voiceElementConfigClone.elementVarOrder = (ArrayList)elementVarOrder.clone();
		voiceElementConfigClone.sessionVarOrder = (ArrayList)sessionVarOrder.clone();
		voiceElementConfigClone.logElementVarList = (ArrayList)logElementVarList.clone();
		
		// These substitution-valued settings may be null and are cloned only when present.
		if( uid != null )
			voiceElementConfigClone.uid = (SubstitutionContent)uid.clone();
		
		if( defaultPath != null )
			voiceElementConfigClone.defaultPath = (SubstitutionContent)defaultPath.clone();
		
		if( maintainer != null )
			voiceElementConfigClone.maintainer = (SubstitutionContent)maintainer.clone();

		if( timeout != null )
			voiceElementConfigClone.timeout = (SubstitutionContent)timeout.clone();
	
		if( encoding != null )
			voiceElementConfigClone.encoding = (SubstitutionContent)encoding.clone();
			
		if( language != null )
			voiceElementConfigClone.language = (SubstitutionContent)language.clone();

		voiceElementConfigClone.invalidateSession = invalidateSession;
		voiceElementConfigClone.vxmlPropertyHash = cloneMap(vxmlPropertyHash);

		voiceElementConfigClone.audioGroupHash = cloneMap(audioGroupHash);
		voiceElementConfigClone.localHotlinksHash = cloneMap(localHotlinksHash);
		voiceElementConfigClone.audioGroupLanguageTable = cloneHashtable(audioGroupLanguageTable);

		return voiceElementConfigClone;
	}

	/**
	 * For example, name "intro" with count 2 gives the key "intro_2". Every map of audio groups
	 * uses this key, so a lookup must pass the same name and count the group was stored with.
	 */
	private static Object getAudioGroupHashObject(String name, int audioGroupCount)
	{
		return name + "_" + audioGroupCount;
	}
	
	/**
	 * This is the method called to populate the VoiceElementConfig object 
	 * from the document object.
	 */
	void parseDocument(Document doc, String language)
			throws ElementConfigException
	{
		super.parseDocument(doc, language);

        // A null language selects the groups that were stored without a language attribute.
        if(language == null)
        {
            language = VOICE_BROWSER_DEFAULT_LANGUAGE;
        }
        
		Element element = doc.getDocumentElement();

		//Load all the audio group nodes.
		//Each language gets its own map of audio groups.
		NodeList audioGroups = element.getElementsByTagName("audio_group");

        if( audioGroups != null ) 
		{
			int leng = audioGroups.getLength();

            AudioGroup audioGroup = null;

            for( int i = 0; i < leng; i++ ) 
			{
				audioGroup = new AudioGroup(audioGroups.item(i));
				
				String lang = audioGroup.language;

                // Groups without a language attribute all share the map stored under
                // VOICE_BROWSER_DEFAULT_LANGUAGE.
                if( lang == null )
                    lang = VOICE_BROWSER_DEFAULT_LANGUAGE;

                Map map = null;

                if (audioGroupLanguageTable.get(lang) != null) 
                {
					map = (Map)audioGroupLanguageTable.get(lang);
                    // A second group with the same name and count in the same language replaces
                    // the first.
                    map.put(audioGroup.getHashObject(), audioGroup);

                } else {

                    map = new HashMap();
                    map.put(audioGroup.getHashObject(), audioGroup);
                    audioGroupLanguageTable.put(lang, map);
                }
			}
		}

		// Load the audio group list corresponding to the default language
		Object temp = (HashMap)audioGroupLanguageTable.get(language);

		if (temp != null) 
            audioGroupHash = (HashMap)temp;
		
	
		NodeList localHotlinks = element.getElementsByTagName("local_hotlink");
		
        if( localHotlinks != null ) 
		{
			int count = localHotlinks.getLength();
			
			LocalHotlink localHotlink = null;
			
			for( int i = 0; i < count; i++ ) 
			{
				localHotlink = new LocalHotlink(localHotlinks.item(i));
				
				// A later hotlink with the same name replaces an earlier one.
				localHotlinksHash.put(localHotlink.getName(), localHotlink);
			}
		}

		NodeList vxmlPropElems = element.getElementsByTagName("vxml_property");

		if (vxmlPropElems != null) {
			for (int i = 0; i < vxmlPropElems.getLength(); ++i) {
				// Properties are set in document order, so a repeated name keeps the last value.
				parseVxmlPropertyNode(vxmlPropElems.item(i));
			}
		}
	}

	private void parseVxmlPropertyNode(Node node) throws ElementConfigException {

		String name = null;
		String value = null;

		NamedNodeMap attributes = node.getAttributes();
		
		for (int i = 0; i < attributes.getLength(); ++i) {

			Node currentAttribute = attributes.item(i);

			String attributeName = currentAttribute.getNodeName();

			// A missing name attribute leaves name null, which setVxmlProperty then rejects.
			if (attributeName.equals("name")) {
				name = currentAttribute.getNodeValue();
			}
		}

		NodeList children = node.getChildNodes();

		if (children != null) {
			for (int i = 0; i < children.getLength(); ++i) {

				Node child = children.item(i);		      

				// When there are several text or CDATA children, only the last one is kept; they
				// are not joined together.
				if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
					value = child.getNodeValue();
				}
			}
		}

		if (value == null) {
			// A tag with no text stores an empty value rather than no property at all.
			setVxmlProperty(name, "");
		} else {
			setVxmlProperty(name, value);
		}
	}


    /**
     * A method that will change the target language of the corresponding 
     * Session.
     * @throws ElementConfigException if there is no audio for the language.
     */
    public void switchToLanguage(
		String lang,
		boolean activate_default_lang_audio) 
		throws ElementConfigException
	{
        // With no audio groups at all the call does nothing, so configurations without audio never
        // throw here.
        if (audioGroupLanguageTable.size() < 1)
            return;

        Object temp = null;
        
        if(lang != null)
        {
            temp = audioGroupLanguageTable.get(lang);
            // The fallback to the default-language groups happens only when the flag is set.
            // Without it, a missing language throws below.
            if((temp == null) && activate_default_lang_audio)
                temp = audioGroupLanguageTable.get(VOICE_BROWSER_DEFAULT_LANGUAGE);
        }
        else
        {
            temp = audioGroupLanguageTable.get(VOICE_BROWSER_DEFAULT_LANGUAGE);
        }

        // When this throws, audioGroupHash still holds the previously active language's groups.
        if (temp == null)
        {
            throw new ElementConfigException(
                "The voice element configuration does not have any audio set " +
                "for the language \"" + lang + "\"."
            );
        }

        // Load the audio group list corresponding to the passed in locale.
        audioGroupHash = (HashMap)temp;
    }
    
    /**
	 * Returns true if the VoiceElementConfig contains the given VXML property
	 * name.
	 *
     * @param vxmlPropertyName the name of the VXML property for which to check
     * @return true if the VoiceElementConfig contains the given VXML property
	 * name.
     */
	public boolean containsVxmlProperty(String vxmlPropertyName) {
		return vxmlPropertyHash.containsKey(vxmlPropertyName);
	}

    /**
	 * Sets the value of a VXML property with the given name.  If a VXML property
	 * with the given name exists, the old property value is replaced with this
	 * one.  If a VXML property with the given name doesn't exist, one is 
	 * created with the given name and value.
	 *
     * @param vxmlPropertyName the name of the VXML property to set
     * @param newValue the new value of the VXML property
     * @throws NullPointerException if vxmlPropertyName is null or if 
	 * newValue is null.
     * @throws ElementConfigException If there is an error in trying to replace
	 * any substitutions that this VXML property has.
     */
	public void setVxmlProperty(String vxmlPropertyName, String newValue)
			throws ElementConfigException
	{
		checkNullPointer("VXML property name", vxmlPropertyName);
		checkNullPointer("VXML property value", newValue);

		try {
			// The value is parsed for substitutions now and stored in parsed form. A parse error
			// leaves any earlier value for this name in place.
			vxmlPropertyHash.put(vxmlPropertyName, substitute.parseSubstitution(newValue));
		} catch (SubstitutionException se) {
			throw new ElementConfigException(SUBSTITUTION_PROPERTY_ERROR + vxmlPropertyName + "'.", se);
		}
	}

    /**
	 * Removes a VXML property from the voice element configuration.  If the 
	 * VXML property name isn't in the voice element configuration, then this
	 * method has no effect.
	 *
     * @param vxmlPropertyName the name of the VXML property to remove
     */

	public void removeVxmlProperty(String vxmlPropertyName) {
		vxmlPropertyHash.remove(vxmlPropertyName);
	}

    /**
	 * Returns the value of a VXML property with the given name.  The value 
	 * does not have any substitution replaced.
	 *
     * @param vxmlPropertyName the name of the VXML property for which to get
	 * the value
     * @return the value of the VXML property with the given name if there is
	 * one or null if there is no VXML property with the given name.
     */

	public String getVxmlPropertyValue(String vxmlPropertyName) {

		if (vxmlPropertyName == null) {
			return null;
		}

		SubstitutionContent content = (SubstitutionContent)vxmlPropertyHash.get(vxmlPropertyName);

		if (content == null) {
			return null;
		}
	
		return content.rawContent.toString();
	}

    /**
	 * Returns the value of a VXML property with the given name.  The value 
	 * has any substitution replaced.  If the VXML property name isn't in the
	 * voice element configuration, then null is returned.
	 *
     * @param vxmlPropertyName the name of the VXML property for which to get
	 * the value.
     * @param elementAPI the object to use during substitution
     * @return the value of the VXML property with the given name if there is
	 * one or null if there is no VXML property with the given name.
     * @throws NullPointerException if vxmlPropertyName is null or elementAPI
	 * is null.
     * @throws ElementConfigException if there is error replacing any 
	 * substitutions
     */
	public String getVxmlPropertyValue(String vxmlPropertyName, ElementAPI elementAPI) 
			throws ElementConfigException 
	{
		checkNullPointer("VXML property name", vxmlPropertyName);
		checkNullPointer("ElementAPI", elementAPI);

		SubstitutionContent content = (SubstitutionContent)vxmlPropertyHash.get(vxmlPropertyName);

		if (content == null) {
			return null;
		}

		try {
			return substitute.evaluateSubstitution(content, elementAPI).toString();
		} catch (SubstitutionException se) {
			throw new ElementConfigException(
				SUBSTITUTION_PROPERTY_ERROR + vxmlPropertyName + "'.", se);
		}	
	}

	
	/**
	 * Returns an array of the names of all the VXML properties in the voice
	 * element configuration.  If the voice element configuration has no VXML
	 * properties, this method will return a 0-length array.
	 *
     * @return an array of the names of all the VXML properties in the voice
	 * element configuration
     */
	public String[] getVxmlPropertyNames() {

		// The names come out in HashMap iteration order, which is not stable across changes to the
		// map.
		Iterator iter = vxmlPropertyHash.keySet().iterator();

		String[] names = new String[vxmlPropertyHash.size()];

		int i = 0;

		while (iter.hasNext()) {
			names[i] = (String)iter.next();
			i++;
		}

		return names;
	}
	
	/**
	 * Returns all the AudioGroup names of
	 * the current element.
	 */
	public HashSet getAllAudioGroupNames()
	{
		// Groups that differ only in count contribute their shared name once.
		HashSet AudioGroupNames = new HashSet();
		Iterator AudioGroupIter = audioGroupHash.values().iterator();

		while (AudioGroupIter.hasNext()) {
			AudioGroup group = (AudioGroup)AudioGroupIter.next();
			AudioGroupNames.add(group.getName());
		}

		return AudioGroupNames;
	}

    /**
	 * Returns an AudioGroup with the given name and audio group count.  If
	 * an audio group does not exist with the given name and count combination,
	 * this method will return null.
	 *
     * @param audioGroupName the name of the audio group to get;
	 * cannot be null
     * @param audioGroupCount the audio group count of the audio group to get
     * @return an AudioGroup with the given name and audio group count
	 * combination
     */
    public AudioGroup getAudioGroup(String audioGroupName, int audioGroupCount) 
	{
		// Only a null audioGroupName is not allowed.
		if (audioGroupName == null)
			return null;
		
		return (AudioGroup)audioGroupHash.get(getAudioGroupHashObject(audioGroupName, audioGroupCount));
    }

	/**
	 * Returns a list of AudioGroups with the given name.  The AudioGroups
	 * will be returned in the list in ascending order according to the audio
	 * group count.
	 *
     * @param audioGroupName the name of the audio group list to get
     * @return a list of AudioGroups with the given name
     */
	public List getAudioGroupList(String audioGroupName) {

		List list = new LinkedList();
		
		if (audioGroupName == null)
			return list;
		
		Iterator iter = audioGroupHash.values().iterator();

		while (iter.hasNext()) {

			AudioGroup currentGroup = (AudioGroup) iter.next();

			if (((String)currentGroup.getName()).equals(audioGroupName)) {
				
				int i;
				
				// This is an insertion sort from the end: the group goes right after the last
				// entry with a lower count. For example, with existing counts [1, 3], a new count
				// of 2 is inserted at index 1, giving [1, 2, 3]. A group whose count ties an
				// existing one is placed before it.
				for (i = list.size() - 1; i >= 0; --i) {
					
					AudioGroup temp = (AudioGroup) list.get(i);

					if (currentGroup.getAudioGroupCount() > temp.getAudioGroupCount()) {
						list.add(i+1, currentGroup);
						break;
					}
				}

				// i reaches -1 only when no entry has a lower count, which includes the case of an
				// empty list.
				if (i == -1) {
					list.add(0, currentGroup);
				}
			}
		}
				
		return list;
	}

    /**
	 * If an AudioGroup with the same name and audio group count already exists in the voice 
	 * element configuration, will replace that one with the AudioGroup object passed in. 
	 * Otherwise, this method will simply add the given AudioGroup object to 
	 * the voice element configuration.
	 *
	 * @param theAudioGroup the AudioGroup to set
     */
    public void setAudioGroup(AudioGroup theAudioGroup)
			throws ElementConfigException
	{
		// The group is keyed by its current name and count, and it replaces any group already
		// stored under that key.
		checkNullPointer("audio group", theAudioGroup);

		audioGroupHash.put(theAudioGroup.getHashObject(), theAudioGroup);
    }

    /**
	 * Changes the name of the audio group to the given name.  If no audio groups
	 * exists with the given name, nothing will happen.  If either parameter is null, 
	 * nothing will happen.
	 *
     * @param audioGroupName the name of the audio group to change
     * @param newAudioGroupName the name to change the current name to
     */
	public void renameAudioGroup(String audioGroupName, String newAudioGroupName)
	{
		// Don't do anything if either string is null
		if (audioGroupName == null || newAudioGroupName == null) 
			return;
		
		// Collect the keys that have this name first.  Since we can't change
		// the name of a group and map it to a different key at the same time
		// without messing up an iterator (actually causes an exception).
		HashMap keysToRename = new HashMap();
		Set keys = audioGroupHash.keySet();
		Iterator it = keys.iterator();
		
		// The key will have the name of the group when created, so that's how
		// we're collecting the keys we need to rename.
		while (it.hasNext()) {
			String aKey = (String) it.next();
			AudioGroup anAudioGroup = (AudioGroup) audioGroupHash.get(aKey);
			int aCount = ((AudioGroup) anAudioGroup).getAudioGroupCount();
			// Collect the groups whose keys are equal to the name we're trying to change
			// followed by _ and then their audio group count.
			if (aKey.equals(audioGroupName + "_" + aCount))
				keysToRename.put(aKey, newAudioGroupName + "_" + aCount);
		}
		
		// Now go through those keys and set their names to the passed in new name.
		it = keysToRename.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Object keyToDelete = entry.getKey();
			Object keyToAdd = entry.getValue();
			// Each group is removed and reinserted under the new key with its name updated, so key
			// and name stay in step. If the new key is already in use, the moved group replaces
			// the group stored there.
			AudioGroup anAudioGroup = (AudioGroup) audioGroupHash.remove(keyToDelete);
			anAudioGroup.setName(newAudioGroupName);
			audioGroupHash.put(keyToAdd, anAudioGroup);
		}
	}

    /**
	 * Removes all entries of AudioGroup objects with a given name.  
	 * Otherwise, this method will simply ignore the request.
     * @param audioGroupName the name of the audio group to remove
     */
    public void removeAllAudioGroupCounts(String audioGroupName)
	{
		if (audioGroupName == null)
			return;
		
		// Collect the keys that have this name first.  Since we can't delete
		// a group while iterating over it
		Set keys = audioGroupHash.keySet();
		Iterator it = keys.iterator();
		ArrayList keysToDelete = new ArrayList();
		
		// The key will have the name of the group when created, so that's how
		// we're collecting the keys we need to delete.
		while (it.hasNext()) {
			String aKey = (String) it.next();
			AudioGroup anAudioGroup = (AudioGroup) audioGroupHash.get(aKey);
			int aCount = ((AudioGroup) anAudioGroup).getAudioGroupCount();
			// Collect the groups whose keys are equal to the name
			// followed by _ and then their audio group count.
			if (aKey.equals(audioGroupName + "_" + aCount))
				keysToDelete.add(aKey);
		}

		int size = keysToDelete.size();
		for (int i = 0;i < size; i++)
			audioGroupHash.remove(keysToDelete.get(i));
        
    }

    /**
	 * Removes an AudioGroup with a give name and audio group count from the 
	 * voice element configuration.  If no AudioGroup exists with the given audio group count 
	 * and name, this method will simply ignore the request.
	 *
	 * @param audioGroupName the name of the audio group to remove
     * @param audioGroupCount the audio group count of the audio group
     */
    public void removeAudioGroup(String audioGroupName, int audioGroupCount)
	{
		if (audioGroupName == null)
			return;
		
		audioGroupHash.remove(getAudioGroupHashObject(audioGroupName, audioGroupCount));
    }

	/**
	 * Returns a LocalHotlink with the given name.
	 *
	 * @param localHotlinkName the name of the local hotlink to get
	 * @return a LocalHotlink with the given name
	 */
	public LocalHotlink getLocalHotlink(String localHotlinkName)
	{
		return localHotlinksHash.get(localHotlinkName);
	}
	
	/**
	 * Returns true if there is a LocalHotlink with the given name.
	 *
	 * @param localHotlinkName the local hotlink name
	 * @return true if there is a LocalHotlink with the given name. 
	 */
	public boolean containsLocalHotlink(String localHotlinkName)
	{
		return localHotlinksHash.containsKey(localHotlinkName);
	}
	
	/**
	 * Returns the number of local hotlinks that exist.
	 *
	 * @return the number of local hotlinks that exist
	 */
	public int getLocalHotlinkCount()
	{
		return localHotlinksHash.size();
	}
	
	/**
	 * Replaces a local hotlink with a given name with the local hotlink specified.
	 * 
	 * @param localHotlinkName the name of the local hotlink to replace
	 * @param newLocalHotlink the LocalHotlink object to replace it with
	 * @return true if the local hotlink to replace exists
	 */
	public boolean replaceLocalHotlink(String localHotlinkName, LocalHotlink newLocalHotlink)
	{
		if(localHotlinksHash.containsKey(localHotlinkName))
		{
			// The new hotlink is stored under the old name even if its own name differs.
			localHotlinksHash.put(localHotlinkName, newLocalHotlink);
			return true;
		}
		else 
		    return false;
	}
	
	/**
	 * Returns all the LocalHotlink objects of the element
	 * 
	 * @return all the LocalHotlink objects of the element
	 */
	public HashSet getAllLocalHotlinks()
	{
	    // The returned set is new on each call. Adding to it does not change the configuration,
	    // but the hotlinks in it are the stored objects themselves.
	    HashSet<LocalHotlink> allLocalHotlinks = new HashSet<LocalHotlink>(0);
	    Iterator iter = localHotlinksHash.values().iterator();
	    while(iter.hasNext())
	        allLocalHotlinks.add((LocalHotlink)iter.next());
	    
	    return allLocalHotlinks;
	}
	
	/**
	 * Returns all the LocalHotlinks names of
	 * the current element.
	 */
	public HashSet getAllLocalHotlinkNames()
	{
		HashSet<String> allLocalHotlinkNames = new HashSet<String>(0);
		Iterator iter = localHotlinksHash.keySet().iterator();
		while(iter.hasNext())
			allLocalHotlinkNames.add((String) iter.next());

		return allLocalHotlinkNames;
	}
	
    /**
     * Groups are stored under the key built by getHashObject from the name and count. Changing the
     * name or count of a group that is already in a map leaves it under its old key, which is why
     * renameAudioGroup re-keys groups. As an inner class, each group belongs to an enclosing
     * VoiceElementConfig.
     */
    public class AudioGroup implements Serializable
    {
		private static final long serialVersionUID = 1L;

		private String name;
        private String language = null;
        private boolean bargein;
        private int audioGroupCount = 1;

        private List audioItemList = null;

        private AudioGroup() 
        {
        	audioItemList = new LinkedList();
        }

        public AudioGroup(String realName, boolean bargein) 
        {
            this();
            name = realName;
            this.bargein = bargein;
        }

        public AudioGroup(String realName, boolean bargein, int count) 
        {
            this();
            name = realName;
            this.bargein = bargein;
            audioGroupCount = count;
        }

        /**
         * Attributes other than name, language, bargein and count are ignored. bargein is true
         * only for the text "true", in any case. count defaults to 1 and must parse as an int, or
         * the group is rejected.
         */
        protected AudioGroup(Node node) throws ElementConfigException
        {
            this();

			NamedNodeMap attributes = node.getAttributes();

            for (int i = 0; i < attributes.getLength(); ++i) {

				Node currentAttribute = attributes.item(i);

				String attributeName = currentAttribute.getNodeName();

                if (attributeName.equals("name")) 
                    name = currentAttribute.getNodeValue();
                else if (attributeName.equals("language")) 
                    language = currentAttribute.getNodeValue();
                else if (attributeName.equals("bargein")) 
                    bargein = Boolean.valueOf(currentAttribute.getNodeValue()).booleanValue();
                else if (attributeName.equals("count"))
                {
                    try
                    {
                        audioGroupCount = Integer.parseInt(currentAttribute.getNodeValue());
                    }
                    catch(NumberFormatException numEx)
                    {
                        throw new ElementConfigException(
                            "The audio group attribute count should be a valid integer value."
                        );
                    }
                }
            }

			// Children other than audio and say_it_smart are skipped. Items keep document order,
			// which is the order in which they are played.
			boolean hasAudioOrSayItSmartNodes = false;

			NodeList children = node.getChildNodes();

            if (children != null) {
                for (int i = 0; i < children.getLength(); ++i) {

                    Node child = children.item(i);

					String childName = child.getNodeName();

                    if (childName.equals("audio")) {
                    	hasAudioOrSayItSmartNodes = true;
                        AudioItem AudioItem = new StaticAudio(children.item(i));
                        audioItemList.add(AudioItem);

                    } else if (childName.equals("say_it_smart")) {
                        hasAudioOrSayItSmartNodes = true;
                        AudioItem AudioItem = new SayItSmart(children.item(i));
                        audioItemList.add(AudioItem);
                    }
                }
            }

            // A group with no playable child is rejected when the file is parsed, so only later
            // edits can leave the item list empty.
            if (!hasAudioOrSayItSmartNodes)
            	throw new ElementConfigException(
            		"An audio group must have at least one static audio or 'say it smart' tag."
            	);
        }
        
        public VAudio constructAudio(VoiceElementData ved)
            throws VException, ElementConfigException
        {
            if (ved == null) {
                throw new ElementConfigException(
                    "The VoiceElementData object passed to the AudioGroup.constructAudio method cannot be null"
                );
            }

        	// An audio group with no items yields null instead of
        	// a VAudio with no content.
        	if (audioItemList.size() < 1)
        		return null;
            
            
            // The preference is fetched once and passed to every item, so all parts are built
            // against the same preference.
            VPreference pref = ved.getPreference();
            
            // The first item's audio becomes the container, and each later item's audio is
            // appended to it in list order.
            AudioItem audioItem = (AudioItem) audioItemList.get(0);
            
			VAudio audio = audioItem.constructAudio(ved, pref);

            // The item's language, which may be null, is set on each of the item's own parts
            // before they are merged into the result.
            String audioItemLang = audioItem.getLanguage();
            // Apply the item's language to every part.
            int numParts = audio.getNumParts();

            for (int k = 0; k < numParts; k++)
                audio.setLanguage(k, audioItemLang);

			for (int i = 1; i < audioItemList.size(); ++i) {
            	audioItem = (AudioItem) audioItemList.get(i);
                VAudio tempAudio = audioItem.constructAudio(ved, pref);
                audioItemLang = audioItem.getLanguage();

                // Apply the item's language to every part.
                numParts = tempAudio.getNumParts();

                for (int k = 0; k < numParts; k++)
                    tempAudio.setLanguage(k, audioItemLang);

                audio.add(tempAudio);
            }
            
            // Barge-in is set once on the merged audio, so it applies to the whole group.
            audio.setBargein(bargein);
            
            return audio;        	
        }

        public Object getHashObject()
        {
        	return VoiceElementConfig.getAudioGroupHashObject(name, audioGroupCount);
        }

        /**
         *
         * Returns an AudioGroup's name
         * @return java.lang.String the AudioGroup's name.
         */
        public String getName() 
        {
            return name;
        }

        /**
         *
         * Sets an AudioGroup's name
         */
        public void setName(String realName) 
        {
            if(realName == null)
                return;
            this.name = realName;
        }

        /**
         *
         * Returns an AudioGroup's bargein value
         * @return boolean the AudioGroup's bargein value.
         */
        public boolean getBargein() 
        {
            return bargein;
        }

        /**
         *
         * Sets an AudioGroup's bargein value
         */
        public void setBargein(boolean bargein) 
        {
            this.bargein = bargein;
        }

        /**
         *
         * Returns an AudioGroup's count value
         * @return int the AudioGroup's count
         */
        public int getAudioGroupCount() 
        {
            return audioGroupCount;
        }

        /**
         *
         * Sets an AudioGroup's count value
         */
        public void setAudioGroupCount(int count) 
        {
            this.audioGroupCount = count;
        }

        /**
         * Gets the AudioItem object specified by the index.
         * @param index Integer value specifying the AudioItem to retrieve
         * @return The AudioItem object specified by index.
         */
        public AudioItem getAudioItem(int index) 
        {
            return (AudioItem)audioItemList.get(index);
        }

        /**
         * Sets the AudioItem object specified by the index.
         * @param index Integer value specifying where the AudioItem will be set
         * @param item The AudioItem object to set
         * @return The AudioItem object previously at that index
         */
        public AudioItem setAudioItem(int index, AudioItem item) 
        {
            // A null item leaves the list unchanged.
            if (item == null)
                return null;

            return (AudioItem)audioItemList.set(index, item);
        }

        /**
         * Adds the AudioItem object specified to the end of the list.
         * @param item The AudioItem object to add
         */
        public void addAudioItem(AudioItem item) 
        {
	    // A null item is ignored, so the list never holds null entries added through this method.
	    if (item == null)
		return;

            audioItemList.add(item);
            
        }

        /**
         * Inserts the AudioItem object specified at the location specified
         * by the index given.
         * @param index Integer value specifying where the AudioItem
		 * will be inserted.
         * @param item The AudioItem object to insert
         */
        public void insertAudioItem(int index, AudioItem item) 
        {
	    if (item == null)
		return;

            audioItemList.add(index, item);
            
        }

        /**
         * Removes the AudioItem object specified by the index.
         * @param index Integer value specifying the AudioItem to remove.
         * @return The AudioItem object that was removed
         */
        public AudioItem removeAudioItem(int index) 
        {
            return (AudioItem)audioItemList.remove(index);
        }

        /**
         * Removes all AudioItem objects currently in the list.
         */
        public void removeAllAudioItems() 
        {
            audioItemList.clear();
        }

        /**
         * Returns the size of the list.
         * @return The size of the list.
         */
        public int getNumAudioItems() 
        {
            return audioItemList.size();
        }

        /**
         * Returns whether the list contains the given AudioItem object
         * @param item The AudioItem object to check for
         * @return True if the given AudioItem object is contained in the list,
		 * otherwise false
         */
        public boolean containsAudioItem(AudioItem item) 
        {
            return audioItemList.contains(item);
        }

        /**
         * Searches for the index of the first occourance of the given
		 * AudioItem object.  Will return -1 if there is no AudioItem
		 * in the list.
		 * 
         * @param item The AudioItem object to search for
         * @return The index of the first occourance of the given
		 * AudioItem object in the list.
         */
        public int indexOfAudioItem(AudioItem item) 
        {
            return audioItemList.indexOf(item);
        }
        
        /**
         * Searches for the index of the last occourance of the given
		 * AudioItem object.  Will return -1 if there is no AudioItem
		 * in the list.
		 * 
         * @param item The AudioItem object to search for
         * @return The index of the last occourance of the given
		 * AudioItem object in the list.
         */
        public int lastIndexOfAudioItem(AudioItem item) 
        {
            return audioItemList.lastIndexOf(item);
        }
        
        /**
         * Returns an Iterator object for this list.
         * @return an Iterator object for this list.
         */
        public Iterator getAudioItemIterator() 
        {
            return audioItemList.iterator();
        }

		public AudioItem[] getAudioItemArray() {

			// The returned array is new, so changing it does not change the group, but the items
			// in it are the stored objects.
			Object[] objArray = audioItemList.toArray();
			
			int numAudioItems = objArray.length;

			AudioItem[] itemArray = new AudioItem[numAudioItems];

			for (int i = 0; i < numAudioItems; ++i) {
				itemArray[i] = (AudioItem) objArray[i];
			}

			return itemArray;
		}

		/**
		 * Returns a copy of this audio group with cloned audio items.
		 */
        protected Object clone() {
        	
        	AudioGroup clonePG = new AudioGroup();

        	clonePG.setName(getName());
            clonePG.setBargein(getBargein());
            clonePG.setAudioGroupCount(getAudioGroupCount());
        	
            for (int j = 0; j < audioItemList.size(); ++j) {
            	AudioItem item = (AudioItem) audioItemList.get(j);
            	clonePG.addAudioItem((AudioItem)item.clone());
            }

            return clonePG;
        }
    }

	public static abstract class AudioItem implements Cloneable, Serializable
	{
		private static final long serialVersionUID = -4369293179361603525L;

		protected String language = null;

		protected String name = null;

		public static final int STATIC_AUDIO = 1;
		public static final int SAY_IT_SMART = 2;

		/**
		 * Returns STATIC_AUDIO (1) or SAY_IT_SMART (2), so callers can tell the subclasses apart
		 * without instanceof.
		 */
		public abstract int getAudioItemType();

		public abstract VAudio constructAudio(VoiceElementData ved, VPreference pref)
				throws VException, ElementConfigException;

		/**
		 *
		 * Returns an AudioItem's name
		 * @return java.lang.String the AudioItem's name.
		 */
		public String getName() {
			return name;
		}

		/**
		 *
		 * Returns an AudioItem's language
		 * @return java.lang.String the AudioItem's language, null if
		 * it was not set.
		 */
		public String getLanguage() {
			return language;
		}

		/**
		 * Clones the AudioItem.  The name and language Strings will be
		 * copied, so when this object is cloned and the name and language
		 * values are modified, they will not be changed for the original
		 * object.
		 */
		protected abstract Object clone();
	}

	/**
	 * As an inner class, this parses and evaluates substitutions with the enclosing
	 * configuration's substitute.
	 */
	public class StaticAudio extends AudioItem
	{
		private static final long serialVersionUID = 9172624388727517274L;

		private SubstitutionContent src = null;
		private SubstitutionContent transcript = null;
		private boolean useDefaultAudioPath = true;
		private boolean containsSSML = false;

		private StaticAudio() {}

		public StaticAudio(String aSrc)
				throws ElementConfigException
		{
			checkNullPointer("Audio source", aSrc);

			try {
				src = substitute.parseSubstitution(aSrc);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SRC_ERROR, se);
			}
        }

        public StaticAudio(String aTranscript, String aSrc)
				throws ElementConfigException
		{
            // At least one of the transcript and the source must be given.
            if (aTranscript == null && aSrc == null) {
                throw new ElementConfigException(
					"The audio file URI and TTS transcript cannot both be null"
				);
            }

			try {
				src = substitute.parseSubstitution(aSrc);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SRC_ERROR, se);
			}

			try {
				transcript = substitute.parseSubstitution(aTranscript);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_TRANSCRIPT_ERROR, se);
			}
        }

        public StaticAudio(Node audioNode) throws ElementConfigException {

			NamedNodeMap attributes = audioNode.getAttributes();

            for (int i = 0; i < attributes.getLength(); ++i) {

                Node currentAttribute = attributes.item(i);

				String attributeName = currentAttribute.getNodeName();

                if (attributeName.equals("src")) {
					try {
						src = substitute.parseSubstitution(currentAttribute.getNodeValue());
					} catch (SubstitutionException se) {	
						throw new ElementConfigException(SUBSTITUTION_SRC_ERROR, se);
					}
				}

                if (attributeName.equals("name")) 
                    name = currentAttribute.getNodeValue();

                if ("language".equals(attributeName)) 
                    language = currentAttribute.getNodeValue();
                
                // Only the exact text "false" turns the default path off; any other value leaves
                // it on.
                if (attributeName.equals("use_default_path")) {
                	String defaultPathValue = currentAttribute.getNodeValue();
                	
                	if ("false".equals(defaultPathValue)) {
                		useDefaultAudioPath = false;
                	}
                }
            }

			String rawTranscript = null;
			
            NodeList children = audioNode.getChildNodes();

            if (children != null) {

                for (int i = 0; i < children.getLength(); ++i) {

                    Node child = children.item(i);

					short nodeType = child.getNodeType();

                    // All text and CDATA children are joined in order, including whitespace
                    // between child tags. A single CDATA section anywhere marks the whole
                    // transcript as SSML.
                    if (nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE) {
						
						if (rawTranscript == null) {
							rawTranscript = child.getNodeValue();
						} else {
		                	rawTranscript = rawTranscript + child.getNodeValue();
						}

						if (nodeType == Node.CDATA_SECTION_NODE) {
							containsSSML = true;
						}
					}
                }
            }

			if (rawTranscript != null) {
				try {
					transcript = substitute.parseSubstitution(rawTranscript);
				} catch (SubstitutionException se) {
					throw new ElementConfigException(SUBSTITUTION_TRANSCRIPT_ERROR, se);
				}
			}
        }

		public VAudio constructAudio(VoiceElementData ved, VPreference pref)
			throws VException, ElementConfigException
		{
            if (ved == null) {
                throw new ElementConfigException(
                    "The VoiceElementData object passed to the StaticAudio.constructAudio method cannot be null"
                );
            }

            // A null preference falls back to the one held by ved.
            if (pref == null)
                pref = ved.getPreference();

			String theSrc = null;
			String theTranscript = null;

			try {
				if (src != null) 
					theSrc = substitute.evaluateSubstitution(src, ved).toString();
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SRC_ERROR, se);
			}

			try {
				if (transcript != null) 
					theTranscript = substitute.evaluateSubstitution(transcript, ved).toString();
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_TRANSCRIPT_ERROR, se);
			}

            VAudio toReturn = null;
		
			// An empty src counts as no file. When there is a file, the transcript is passed along
			// with it.
			if (theSrc != null && !"".equals(theSrc)) {

				toReturn = VAudio.getNew(pref, null, theSrc, theTranscript, null, containsSSML);

				// This audio holds a single part, so index 0 is that part.
				if (!useDefaultAudioPath)
					toReturn.setUseDefaultAudioPath(0, false);

			} else if (containsSSML) {
					 
				// Transcript type 4 is used for SSML content, 0 for plain TTS.
				toReturn = VAudio.getNew(pref, theTranscript, 4);

			} else {

				toReturn = VAudio.getNew(pref, theTranscript, 0);
			}

			return toReturn;
		}

		public int getAudioItemType() { 
			return STATIC_AUDIO;
		}

        public String getSrc() {
		
			// This returns the text as written, before any substitution is evaluated.
			if (src == null || src.rawContent == null)
				return null;
		
			return src.rawContent.toString();
        }
	
		/**
		 * This can potentially return an audio file that does not exist.
		 * The null case means that there was no audio file listed for
		 * the structure that this static audio object belongs to.
		 */
        public String getSrc(VoiceElementData ved) throws ElementConfigException {
		
			if (ved == null) {
				throw new ElementConfigException(
					"The VoiceElementData object passed to the StaticAudio.getSrc method cannot be null"
				);
			}

			if (src == null)
				return null;

			try {
				return substitute.evaluateSubstitution(src, ved).toString();
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SRC_ERROR, se);
			}
        }

        public void setSrc(String aSrc) {
            // The value is wrapped directly rather than passed through parseSubstitution.
            src = new SubstitutionContent(aSrc);
        }

        public String getTranscript() {

			if (transcript == null || transcript.rawContent == null)
				return null;
		
			return transcript.rawContent.toString();
        }

        public String getTranscript(VoiceElementData ved) throws ElementConfigException {

			if (ved == null) {
				throw new ElementConfigException(
					"The VoiceElementData object passed to the StaticAudio.getTranscript method cannot be null"
				);
			}

			if (transcript == null)
				return null;

			try {
				return substitute.evaluateSubstitution(transcript, ved).toString();
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_TRANSCRIPT_ERROR, se);
			}
        }

        public void setTranscript(String aTranscript) {
            transcript = new SubstitutionContent(aTranscript);
        }

		/**
		 *
         * Returns a flag that is true if the default audio path should be used
         * when finding the audio file, false otherwise.
         *
		 */
        public boolean getUseDefaultAudioPath() {
            return useDefaultAudioPath;
        }

        /**
         *
         * Sets a flag that indicates whether the default audio path should be
         * used.  If false, then the default audio path won't be used.
		 * @param useDefaultAudioPath the flag to set.
         *
		 */
        public void setUseDefaultAudioPath(boolean useDefaultAudioPath) {
        	this.useDefaultAudioPath = useDefaultAudioPath;
        }

		/**
		 *
         * Returns a flag that is true if this audio should be treated as an
		 * SSML audio.  This will only be true for cases where the transcript
		 * is contained in a CDATA section of an XML file.
         *
		 */
        public boolean getContainsSSML() {
            return containsSSML;
        }

        /**
         *
         * Sets a flag that indicates whether this audio should be treated as
		 * an SSML audio.  This should only be done when the audio contains
		 * a CDATA section of an XML file.
		 * @param containsSSML the flag to set.
         *
		 */
        public void setContainsSSML(boolean containsSSML) {
			this.containsSSML = containsSSML;
        }

        protected Object clone() {

			StaticAudio audioClone = new StaticAudio();

			audioClone.name = name;
			audioClone.language = language;

			if (src != null) {
				audioClone.src = (SubstitutionContent)src.clone();
			}

			if (transcript != null) {
				audioClone.transcript = (SubstitutionContent)transcript.clone();
			}

			audioClone.useDefaultAudioPath = useDefaultAudioPath;
			audioClone.containsSSML = containsSSML;
			
			return audioClone;
		}
    }

    /**
     * This class plays a value through a Say It Smart plugin. The value comes from exactly one
     * source at a time: element data, session data, a call variable or a static value. Each setter
     * for a source clears the others.
     */
    public class SayItSmart extends AudioItem {

		private static final long serialVersionUID = -2406397051370451156L;

		/**
		 * Every constructor fills this table before doing anything else, because
		 * convertBackwardsCompatibleValues and setCallVariable look plugin class names up in it.
		 * The table is per instance, so each SayItSmart carries its own copy.
		 */
		private HashMap<String, String> LANRENOR_PLUGIN_CLASSES = new HashMap<String, String>();
		/**
		 * Index i must hold the name for the call-variable constant whose value is i, from ANI at
		 * 0 to APPLICATION_NAME at 6. setCallVariable(int) reads this array by the constant, and
		 * getSayItSmartValue compares against these same strings.
		 */
		private final String[] CALL_VAR_NAMES =
			new String[] {"ani", "dnis", "iidigits", "uui", "start_date", "start_time", "application_name"};

        // Where to get all the parameters needed to develop the text string
		SubstitutionContent inputFormat = null;
		SubstitutionContent outputFormat = null;
		SubstitutionContent theClass = null;
		SubstitutionContent fileset = null;
        Object staticObjectValue = null;
		SubstitutionContent staticStringValue = null;
		boolean isStaticValueString = false;

		// Where to get the actual data
		String elementInstance = null;		// The element holding the data (element var)
		String elementVarName = null;		// The name of the data (element..)
		String sessionVarName = null;		// The name of the data (session..)
		String callVarName = null;

		// Recorded audio instead of tts
		boolean useRecordedAudio = false;	// Use recorded instead of tts
		boolean useDefaultPath = false;
		SubstitutionContent audioPath = null;
		SubstitutionContent audioType = null;

		public static final int ANI = 0;
		public static final int DNIS = 1;
		public static final int IIDIGITS = 2;
		public static final int UUI = 3;
		public static final int START_DATE = 4;
		public static final int START_TIME = 5;
		public static final int APPLICATION_NAME = 6;

		private SayItSmart() {
			LANRENOR_PLUGIN_CLASSES.put("date", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDate");
			LANRENOR_PLUGIN_CLASSES.put("time", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartTime");
			LANRENOR_PLUGIN_CLASSES.put("ssn", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartSocialSecurity");
			LANRENOR_PLUGIN_CLASSES.put("state", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartState");
			LANRENOR_PLUGIN_CLASSES.put("number", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartNumber");
			LANRENOR_PLUGIN_CLASSES.put("digits", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDigit");
			LANRENOR_PLUGIN_CLASSES.put("phone", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartPhone");
			LANRENOR_PLUGIN_CLASSES.put("creditcard", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCreditCard");
			LANRENOR_PLUGIN_CLASSES.put("currency", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCurrency");
			LANRENOR_PLUGIN_CLASSES.put("string", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartString");
			LANRENOR_PLUGIN_CLASSES.put("file", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartFile");
		}
		
        public SayItSmart(
			String aClass,
			String inputFormat,
			String outputFormat,
			Object data)
			throws ElementConfigException
		{
			LANRENOR_PLUGIN_CLASSES.put("date", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDate");
			LANRENOR_PLUGIN_CLASSES.put("time", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartTime");
			LANRENOR_PLUGIN_CLASSES.put("ssn", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartSocialSecurity");
			LANRENOR_PLUGIN_CLASSES.put("state", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartState");
			LANRENOR_PLUGIN_CLASSES.put("number", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartNumber");
			LANRENOR_PLUGIN_CLASSES.put("digits", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDigit");
			LANRENOR_PLUGIN_CLASSES.put("phone", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartPhone");
			LANRENOR_PLUGIN_CLASSES.put("creditcard", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCreditCard");
			LANRENOR_PLUGIN_CLASSES.put("currency", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCurrency");
			LANRENOR_PLUGIN_CLASSES.put("string", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartString");
			LANRENOR_PLUGIN_CLASSES.put("file", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartFile");

			setPluginParameters(aClass, inputFormat, outputFormat);
			setStaticValue(data);
        }

        public SayItSmart(
			String aClass,
			String inputFormat,
			String outputFormat,
			String anElementInstance,
			String aVarName)
			throws ElementConfigException
		{
			LANRENOR_PLUGIN_CLASSES.put("date", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDate");
			LANRENOR_PLUGIN_CLASSES.put("time", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartTime");
			LANRENOR_PLUGIN_CLASSES.put("ssn", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartSocialSecurity");
			LANRENOR_PLUGIN_CLASSES.put("state", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartState");
			LANRENOR_PLUGIN_CLASSES.put("number", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartNumber");
			LANRENOR_PLUGIN_CLASSES.put("digits", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDigit");
			LANRENOR_PLUGIN_CLASSES.put("phone", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartPhone");
			LANRENOR_PLUGIN_CLASSES.put("creditcard", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCreditCard");
			LANRENOR_PLUGIN_CLASSES.put("currency", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCurrency");
			LANRENOR_PLUGIN_CLASSES.put("string", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartString");
			LANRENOR_PLUGIN_CLASSES.put("file", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartFile");

			setPluginParameters(aClass, inputFormat, outputFormat);
			setElementVariable(anElementInstance, aVarName);
        }

        /**
         * When a caller passes four String arguments, Java picks this constructor over the
         * (String, String, String, Object) one. To get a static String value through that other
         * constructor, the fourth argument must be cast to Object, or setStaticValue can be called
         * afterwards.
         */
        public SayItSmart(
			String aType,
			String aFormat,
			String anElementInstance,
			String aVarName)
			throws ElementConfigException
		{
			LANRENOR_PLUGIN_CLASSES.put("date", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDate");
			LANRENOR_PLUGIN_CLASSES.put("time", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartTime");
			LANRENOR_PLUGIN_CLASSES.put("ssn", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartSocialSecurity");
			LANRENOR_PLUGIN_CLASSES.put("state", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartState");
			LANRENOR_PLUGIN_CLASSES.put("number", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartNumber");
			LANRENOR_PLUGIN_CLASSES.put("digits", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDigit");
			LANRENOR_PLUGIN_CLASSES.put("phone", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartPhone");
			LANRENOR_PLUGIN_CLASSES.put("creditcard", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCreditCard");
			LANRENOR_PLUGIN_CLASSES.put("currency", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCurrency");
			LANRENOR_PLUGIN_CLASSES.put("string", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartString");
			LANRENOR_PLUGIN_CLASSES.put("file", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartFile");

			convertBackwardsCompatibleValues(aType, aFormat);
			setElementVariable(anElementInstance, aVarName);
        }

        public SayItSmart(
			String aClass,
			String inputFormat,
			String outputFormat,
			String aVarName,
			boolean aSession)
			throws ElementConfigException
		{
			LANRENOR_PLUGIN_CLASSES.put("date", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDate");
			LANRENOR_PLUGIN_CLASSES.put("time", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartTime");
			LANRENOR_PLUGIN_CLASSES.put("ssn", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartSocialSecurity");
			LANRENOR_PLUGIN_CLASSES.put("state", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartState");
			LANRENOR_PLUGIN_CLASSES.put("number", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartNumber");
			LANRENOR_PLUGIN_CLASSES.put("digits", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDigit");
			LANRENOR_PLUGIN_CLASSES.put("phone", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartPhone");
			LANRENOR_PLUGIN_CLASSES.put("creditcard", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCreditCard");
			LANRENOR_PLUGIN_CLASSES.put("currency", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCurrency");
			LANRENOR_PLUGIN_CLASSES.put("string", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartString");
			LANRENOR_PLUGIN_CLASSES.put("file", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartFile");

			if (aSession) {
				setSessionVariable(aVarName);
			} else {
				setStaticValue(aVarName);
			}
			
			setPluginParameters(aClass, inputFormat, outputFormat);
        }

        public SayItSmart(
			String aType,
			String aFormat,
			String aSessionVarName,
			boolean aSession)
			throws ElementConfigException
		{
			LANRENOR_PLUGIN_CLASSES.put("date", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDate");
			LANRENOR_PLUGIN_CLASSES.put("time", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartTime");
			LANRENOR_PLUGIN_CLASSES.put("ssn", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartSocialSecurity");
			LANRENOR_PLUGIN_CLASSES.put("state", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartState");
			LANRENOR_PLUGIN_CLASSES.put("number", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartNumber");
			LANRENOR_PLUGIN_CLASSES.put("digits", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDigit");
			LANRENOR_PLUGIN_CLASSES.put("phone", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartPhone");
			LANRENOR_PLUGIN_CLASSES.put("creditcard", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCreditCard");
			LANRENOR_PLUGIN_CLASSES.put("currency", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCurrency");
			LANRENOR_PLUGIN_CLASSES.put("string", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartString");
			LANRENOR_PLUGIN_CLASSES.put("file", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartFile");

			if (aSession) {
				setSessionVariable(aSessionVarName);
			} else {
				setStaticValue(aSessionVarName);
			}

			convertBackwardsCompatibleValues(aType, aFormat);
		}
		
        public SayItSmart(
			String aType,
			String aFormat,
			String aStaticValue)
			throws ElementConfigException
		{
			LANRENOR_PLUGIN_CLASSES.put("date", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDate");
			LANRENOR_PLUGIN_CLASSES.put("time", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartTime");
			LANRENOR_PLUGIN_CLASSES.put("ssn", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartSocialSecurity");
			LANRENOR_PLUGIN_CLASSES.put("state", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartState");
			LANRENOR_PLUGIN_CLASSES.put("number", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartNumber");
			LANRENOR_PLUGIN_CLASSES.put("digits", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDigit");
			LANRENOR_PLUGIN_CLASSES.put("phone", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartPhone");
			LANRENOR_PLUGIN_CLASSES.put("creditcard", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCreditCard");
			LANRENOR_PLUGIN_CLASSES.put("currency", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCurrency");
			LANRENOR_PLUGIN_CLASSES.put("string", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartString");
			LANRENOR_PLUGIN_CLASSES.put("file", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartFile");

			convertBackwardsCompatibleValues(aType, aFormat);
			setStaticValue(aStaticValue);
		}	    
		
        public SayItSmart(
			String aClass,
			String inputFormat,
			String outputFormat,
            int callVariable)
			throws ElementConfigException
		{
			LANRENOR_PLUGIN_CLASSES.put("date", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDate");
			LANRENOR_PLUGIN_CLASSES.put("time", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartTime");
			LANRENOR_PLUGIN_CLASSES.put("ssn", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartSocialSecurity");
			LANRENOR_PLUGIN_CLASSES.put("state", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartState");
			LANRENOR_PLUGIN_CLASSES.put("number", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartNumber");
			LANRENOR_PLUGIN_CLASSES.put("digits", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDigit");
			LANRENOR_PLUGIN_CLASSES.put("phone", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartPhone");
			LANRENOR_PLUGIN_CLASSES.put("creditcard", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCreditCard");
			LANRENOR_PLUGIN_CLASSES.put("currency", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCurrency");
			LANRENOR_PLUGIN_CLASSES.put("string", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartString");
			LANRENOR_PLUGIN_CLASSES.put("file", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartFile");

			// The call-variable defaults are applied first so that the class and formats given
			// here overwrite them. The fileset chosen by setCallVariable is kept, because
			// setPluginParameters does not touch the fileset.
			setCallVariable( callVariable );
			setPluginParameters(aClass, inputFormat, outputFormat);
        }

        public SayItSmart(int callVariable) throws ElementConfigException {
			LANRENOR_PLUGIN_CLASSES.put("date", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDate");
			LANRENOR_PLUGIN_CLASSES.put("time", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartTime");
			LANRENOR_PLUGIN_CLASSES.put("ssn", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartSocialSecurity");
			LANRENOR_PLUGIN_CLASSES.put("state", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartState");
			LANRENOR_PLUGIN_CLASSES.put("number", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartNumber");
			LANRENOR_PLUGIN_CLASSES.put("digits", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDigit");
			LANRENOR_PLUGIN_CLASSES.put("phone", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartPhone");
			LANRENOR_PLUGIN_CLASSES.put("creditcard", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCreditCard");
			LANRENOR_PLUGIN_CLASSES.put("currency", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCurrency");
			LANRENOR_PLUGIN_CLASSES.put("string", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartString");
			LANRENOR_PLUGIN_CLASSES.put("file", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartFile");

			setCallVariable(callVariable);
        }

		protected SayItSmart(Node numberNode) throws ElementConfigException
		{
			LANRENOR_PLUGIN_CLASSES.put("date", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDate");
			LANRENOR_PLUGIN_CLASSES.put("time", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartTime");
			LANRENOR_PLUGIN_CLASSES.put("ssn", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartSocialSecurity");
			LANRENOR_PLUGIN_CLASSES.put("state", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartState");
			LANRENOR_PLUGIN_CLASSES.put("number", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartNumber");
			LANRENOR_PLUGIN_CLASSES.put("digits", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartDigit");
			LANRENOR_PLUGIN_CLASSES.put("phone", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartPhone");
			LANRENOR_PLUGIN_CLASSES.put("creditcard", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCreditCard");
			LANRENOR_PLUGIN_CLASSES.put("currency", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartCurrency");
			LANRENOR_PLUGIN_CLASSES.put("string", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartString");
			LANRENOR_PLUGIN_CLASSES.put("file", "com.lanrenor.sayitsmart.plugins.LanrenorSayItSmartFile");

			name = XmlAccessUtil.getAttributeValue("name", numberNode);
			language = XmlAccessUtil.getAttributeValue("language", numberNode);

			try {
				theClass = substitute.parseSubstitution(
					XmlAccessUtil.getAttributeValue("class", numberNode)
				);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SIS_CLASS_ERROR, se);
			}

			// The "format" attribute on the say_it_smart tag is the output format. The "format"
			// attribute on its value child, read below, is the input format.
			try {
				outputFormat = substitute.parseSubstitution(
					XmlAccessUtil.getAttributeValue("format", numberNode)
				);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SIS_INPUT_FORMAT_ERROR, se);
			}

			Node valueNode = XmlAccessUtil.getChildTag("value", numberNode);

			try {
				inputFormat = substitute.parseSubstitution(
					XmlAccessUtil.getAttributeValue("format", valueNode)
				);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SIS_INPUT_FORMAT_ERROR, se);
			}

			Node staticNode = XmlAccessUtil.getChildTag("static", valueNode);

			try {
				if (staticNode != null) {
					staticStringValue = substitute.parseSubstitution(
						XmlAccessUtil.getTagValue(staticNode)
					);

					// This flag is set only when a static child exists, and it tells the getters
					// to read staticStringValue.
					isStaticValueString = true;
				}
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SIS_VALUE_ERROR, se);
			}

			Node variableNode = XmlAccessUtil.getChildTag("variable", valueNode);

			// Only one variable source is read: from_element first, then from_session, then
			// from_call.
			if (variableNode != null) {

				Node fromNode = XmlAccessUtil.getChildTag("from_element", variableNode);

				if (fromNode != null) {

					elementInstance = XmlAccessUtil.getAttributeValue("name", fromNode);
					elementVarName = XmlAccessUtil.getAttributeValue("var_name", fromNode);

				} else {

					fromNode = XmlAccessUtil.getChildTag("from_session", variableNode);

					if (fromNode != null) {

						sessionVarName = XmlAccessUtil.getAttributeValue("var_name", fromNode);

					} else {

						fromNode = XmlAccessUtil.getChildTag("from_call", variableNode);

						callVarName = XmlAccessUtil.getAttributeValue("var_name", fromNode);
					}
				}
			}

			// The presence of a recorded_audio child turns recorded audio on. use_default_path is
			// true only for the text "true", in any case, following Boolean.valueOf.
			Node recAudioNode = XmlAccessUtil.getChildTag("recorded_audio", numberNode);

			if (recAudioNode != null) {
				useRecordedAudio = true;

				try {
					audioPath = substitute.parseSubstitution(
						XmlAccessUtil.getAttributeValue("path", recAudioNode)	
					);
				} catch (SubstitutionException se) {
					throw new ElementConfigException(SUBSTITUTION_SIS_PATH_ERROR, se);
				}

				useDefaultPath = Boolean.valueOf(
					XmlAccessUtil.getAttributeValue("use_default_path", recAudioNode)
				).booleanValue();

				try {
					fileset = substitute.parseSubstitution(
						XmlAccessUtil.getAttributeValue("audio_fileset", recAudioNode)	
					);
				} catch (SubstitutionException se) {
					throw new ElementConfigException(SUBSTITUTION_SIS_FILESET_ERROR, se);
				}

				try {
					audioType = substitute.parseSubstitution(
						XmlAccessUtil.getAttributeValue("audio_type", recAudioNode)	
					);
				} catch (SubstitutionException se) {
					throw new ElementConfigException(SUBSTITUTION_SIS_AUDIO_TYPE_ERROR, se);
				}
			}
        }

		private void convertBackwardsCompatibleValues(String aType, String aFormat)
			throws ElementConfigException
		{
			if (aType == null)
				throw new ElementConfigException("The Say It Smart type cannot be null.");

			// Lower-casing with Locale.ENGLISH keeps the type match independent of the server's
			// default locale. The plugin class is looked up before the type is validated, but an
			// unknown type throws below before the null class could be used.
			String theType = aType.toLowerCase(Locale.ENGLISH);
			String pluginClass = LANRENOR_PLUGIN_CLASSES.get(theType);
			String theInputFormat = null;
			String theOutputFormat = null;
			String theFileset = null;

			// Only the date and time types need a format; every other type ignores aFormat and
			// uses fixed formats. For example, type "Date" with format "MMDDYY" gives input
			// "mmddyy", output "date_20" and fileset "enhanced_date".
			if (theType.equals("date")) {

				if (aFormat == null)
					throw new ElementConfigException("The Say It Smart format cannot be null.");

				theInputFormat = aFormat.toLowerCase(Locale.ENGLISH);

				if (theInputFormat.equals("mmddyyyy") || 
					theInputFormat.equals("ddmmyyyy") ||
					theInputFormat.equals("yyyymmdd"))
				{
					theOutputFormat = "date";
					theFileset = "enhanced_date";	

				} else if (
					theInputFormat.equals("mmddyy") ||
					theInputFormat.equals("ddmmyy"))
				{
					theOutputFormat = "date_20";
					theFileset = "enhanced_date";	

				} else if (
					theInputFormat.equals("mmdd") ||
					theInputFormat.equals("ddmm"))
				{
					theOutputFormat = "month_day";
					theFileset = "month_day";	

				} else if (theInputFormat.equals("mmyyyy")) {
					theOutputFormat = "month_year";
					theFileset = "month_enhanced_year";	

				} else if (theInputFormat.equals("mmyy")) {
					theOutputFormat = "month_year_20";
					theFileset = "month_enhanced_year";	

				} else if (theInputFormat.equals("yyyy")) {
					theOutputFormat = "year";
					theFileset = "enhanced_year";

				} else if (theInputFormat.equals("mm")) {
					theOutputFormat = "month";
					theFileset = "month";

				} else {
					throw new ElementConfigException("The Date Say It Smart plugin does not have " +
						"an input format of \"" + aFormat + "\".");
				}
			} else if (theType.equals("time")) {

				if (aFormat == null)
					throw new ElementConfigException("The Say It Smart format cannot be null.");

				theInputFormat = aFormat.toLowerCase(Locale.ENGLISH);

				if (theInputFormat.equals("time_hhmm") ||
					theInputFormat.equals("time_hhmmx"))
				{
					theOutputFormat = "time_special_12";
					theFileset = "enhanced_special_12";	

				} else if (
					theInputFormat.equals("period_hhmmss") ||
					theInputFormat.equals("period_hhmm") ||
					theInputFormat.equals("period_mmss"))
				{
					theOutputFormat = "period";
					theFileset = "enhanced_period";	

				} else {
					throw new ElementConfigException("The Time Say It Smart plugin does not have " +
						"an input format of \"" + aFormat + "\".");
				}
			} else if (theType.equals("ssn")) {

				theInputFormat = "9_digit_whole_number";
				theOutputFormat = "digits_with_pauses";
				theFileset = "standard";

			} else if (theType.equals("state")) {

				theInputFormat = "state_abbreviation";
				theOutputFormat = "state_name";
				theFileset = "standard";

			} else if (theType.equals("number")) {

				theInputFormat = "standard";
				theOutputFormat = "standard"; 
				theFileset = "enhanced"; 

			} else if (theType.equals("digits")) {

				theInputFormat = "number";
				theOutputFormat = "digits";
				theFileset = "standard";

			} else if (theType.equals("phone")) {

				theInputFormat = "10_digit_whole_number";
				theOutputFormat = "digits_with_pauses";
				theFileset = "standard";

			} else if (theType.equals("creditcard")) {

				theInputFormat = "cc_number";
				theOutputFormat = "digits_with_pauses";
				theFileset = "standard";

			} else if (theType.equals("currency")) {

				theInputFormat = "standard";
				theOutputFormat = "dollars_cents";
				theFileset = "enhanced";

			} else if (theType.equals("file")) {

				theInputFormat = "string";
				theOutputFormat = "audio";
				theFileset = "none";

			} else if (theType.equals("string")) {

				theInputFormat = "string";
				theOutputFormat = "tts";
				theFileset = "none";

			} else {
				throw new ElementConfigException("There is no Say It Smart plugin of type \"" +
					aType + "\".");
			}

			// Every type that reaches this line has an entry in the plugin table, so pluginClass
			// is not null here.
			setPluginParameters(pluginClass, theInputFormat, theOutputFormat);
			setFileset(theFileset);
		}

        private Object getSayItSmartValue(VoiceElementData data)
			throws ElementConfigException
		{
			// Only one source is expected to be set. If several are set, the element variable
			// wins, then the session variable, then the call variable, and the static value is
			// used only when all three are null. The XML constructor can set both a static value
			// and a variable, and the variable then wins.
			if (elementVarName != null) {

				// A null instance is replaced by the current element's name and stored in the
				// field, so later calls on this object read from that same element.
				if (elementInstance == null) {
					elementInstance = data.getCurrentElement();
				}

				String varValue = data.getElementData(elementInstance, elementVarName);

				return varValue;

			} else if (sessionVarName != null){

				return data.getSessionData(sessionVarName);
			} else if (callVarName != null) {
				String varValue = null;
				
				if ("ani".equals(callVarName)) {
					varValue = data.getAni();
				} else if ("dnis".equals(callVarName)) {
					varValue = data.getDnis();
				} else if ("iidigits".equals(callVarName)) {
					varValue = data.getIIDigits();
				} else if ("uui".equals(callVarName)) {
					varValue = data.getUui();
				} else if ("start_date".equals(callVarName)) {
					Date startDate = data.getStartDate();
					// Calendar.getInstance uses the server's default time zone, so the date and
					// time spoken follow that zone.
					Calendar c = Calendar.getInstance();
					c.setTime(startDate);
					String startYear  = String.valueOf(c.get(Calendar.YEAR));
					String startMonth;
					// Calendar months run from 0 for JANUARY to 11 for DECEMBER. The switch turns
					// them into two-digit text, and any value not listed falls through to "12".
					int calMonth = c.get(Calendar.MONTH);
					switch(calMonth) {
						case Calendar.JANUARY:
							startMonth = "01";
							break;

						case Calendar.FEBRUARY:
							startMonth = "02";
							break;

						case Calendar.MARCH:
							startMonth = "03";
							break;

						case Calendar.APRIL:
							startMonth = "04";
							break;

						case Calendar.MAY:
							startMonth = "05";
							break;

						case Calendar.JUNE:
							startMonth = "06";
							break;

						case Calendar.JULY:
							startMonth = "07";
							break;

						case Calendar.AUGUST:
							startMonth = "08";
							break;

						case Calendar.SEPTEMBER:
							startMonth = "09";
							break;

						case Calendar.OCTOBER:
							startMonth = "10";
							break;

						case Calendar.NOVEMBER:
							startMonth = "11";
							break;

						default:
							startMonth = "12";
					}
					// A day of 7 becomes "07". With month index 2 the result is the year followed
					// by "03" and "07", which is the yyyymmdd layout that START_DATE pairs with in
					// setCallVariable.
					String startDay = String.valueOf(c.get(Calendar.DATE));
					if (startDay.length() == 1) {
						startDay = "0" + startDay;
					}
					varValue = startYear + startMonth + startDay;
				} else if ("start_time".equals(callVarName)) {
					Date startDate = data.getStartDate();
					Calendar c = Calendar.getInstance();
					c.setTime(startDate);
					// HOUR_OF_DAY is the 24-hour field. For example, 9:05 gives "09" and "05",
					// joined as "0905" to match the time_hhmm input format set for START_TIME.
					String startHour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
					if (startHour.length() == 1) {
						startHour = "0" + startHour;
					}
					String startMinute = String.valueOf(c.get(Calendar.MINUTE));
					if (startMinute.length() == 1) {
						startMinute = "0" + startMinute;
					}
					varValue = startHour + startMinute;
				} else {
					// Any call variable name other than the six checked above yields the
					// application name. This includes a name read unchecked from a from_call tag.
					varValue = data.getApplicationName();
				}
				return varValue;

			} else {

				// String static values are run through substitution on every call, so they can
				// differ from call to call.
				Object staticValue = getStaticValue(data);

				if (staticValue != null)
					return staticValue;

				return null;
			}
		}

		public int getAudioItemType() { 
			return SAY_IT_SMART;
		}

		public VAudio constructAudio(VoiceElementData ved, VPreference pref)
				throws VException, ElementConfigException
		{
            if (ved == null) {
                throw new ElementConfigException(
                    "The VoiceElementData object passed to the AudioGroup.constructAudio method cannot be null"
                );
            }

            if (pref == null)
                pref = ved.getPreference();
		
			SayItSmartBase plugin = null;
			String theActualClassName = null;

			try {

				// The plugin class is loaded through the application's own class loader, so
				// plugins deployed with the application are found. The false argument defers
				// static initialization until newInstance runs. A new plugin instance is created
				// on every call.
				URLClassLoader appClassLoader = LanrenorServerConfiguration
						.get(ved.getApplicationName()).getClassLoader();

				// The class name may contain substitutions, so the plugin used can change from
				// call to call.
				theActualClassName = substitute.evaluateSubstitution(theClass, ved).toString();
				plugin = (SayItSmartBase)Class.forName(theActualClassName, false, appClassLoader).newInstance();

			} catch (ClassNotFoundException ce) {
				throw new ElementConfigException(
						SIS_CLASS_ERROR_PART1 + theActualClassName +
						SIS_CLASS_ERROR_PART2_NOT_FOUND);

			} catch (InstantiationException ce) {
				throw new ElementConfigException(
						SIS_CLASS_ERROR_PART1 + theActualClassName +
						SIS_CLASS_ERROR_PART2_INSTANTIATION);

			} catch (IllegalAccessException ce) {
				throw new ElementConfigException(
						SIS_CLASS_ERROR_PART1 + theActualClassName +
						SIS_CLASS_ERROR_PART2_ACCESS);

			} catch (SubstitutionException se) {

				throw new ElementConfigException(SUBSTITUTION_SIS_CLASS_ERROR, se);

			} catch (Throwable t) {

				String errorMessage =
						COULD_NOT_INSTANTIATE_CLASS_ERROR + theActualClassName + '.';

				EventFactory.handleJavaAPIError(
					ved,
					7,
					ved.getCurrentElement(),
					errorMessage,
					t
				);

				throw new ElementConfigException(errorMessage, t, false);
			}

            // The value is read only after the plugin has loaded, so a class problem is reported
            // before any value lookup takes place.
            Object value = getSayItSmartValue(ved);

            String convertedInputFormat = null;
            String convertedOutputFormat = null;
            String convertedFileset = null;
            String convertedAudioPath = null;
            String convertedAudioType = null;

            VAudio toReturn = null;
		
            // Format and get the Audio content
            SayItSmartContent audioResult = null;

			String[] temp = null;

			// A missing input format falls back to the first parent format the plugin declares.
			// Below, a missing output format defaults from the resolved input format, and a
			// missing fileset from the resolved output format, so these three steps must stay in
			// this order.
			if (inputFormat == null) {

				try {
					temp = plugin.getFormatDependencies().getParents();
				} catch (Throwable t) {

					String errorMessage =
							FORMAT_DEPENDENCIES_ERROR + theActualClassName + '.';

					EventFactory.handleJavaAPIError(
						ved,
						7,
						ved.getCurrentElement(),
						errorMessage,
						t
					);

					throw new ElementConfigException(errorMessage, t, false);
				}

				if (temp == null) {
					throw new ElementConfigException("The Say It Smart plugin \"" +
						theActualClassName +
						"\" does not have an input format named \"" + inputFormat +
						"\".");
				}

				convertedInputFormat = temp[0];

			} else {

				try {
					convertedInputFormat = substitute.evaluateSubstitution(inputFormat, ved).toString();
				} catch (SubstitutionException se) {
					throw new ElementConfigException(SUBSTITUTION_SIS_INPUT_FORMAT_ERROR, se);
				}
			}

			if (outputFormat == null) {

				try {
					temp = plugin.getFormatDependencies().getChildren(convertedInputFormat);
				} catch (Throwable t) {

					String errorMessage =
							FORMAT_DEPENDENCIES_ERROR + theActualClassName + '.';

					EventFactory.handleJavaAPIError(
						ved,
						7,
						ved.getCurrentElement(),
						errorMessage,
						t
					);

					throw new ElementConfigException(errorMessage, t, false);
				}

				if (temp == null) {
					throw new ElementConfigException("The Say It Smart plugin \"" +
						theActualClassName +
						"\" does not have an output format named \"" + outputFormat +
						"\" for the input format named \"" + inputFormat + "\".");
				}

				convertedOutputFormat = temp[0];

			} else {

				try {
					convertedOutputFormat = substitute.evaluateSubstitution(outputFormat, ved).toString();
				} catch (SubstitutionException se) {
					throw new ElementConfigException(SUBSTITUTION_SIS_INPUT_FORMAT_ERROR, se);
				}
			}

			// A missing fileset falls back to the first fileset the plugin lists for the resolved
			// output format.
			if (fileset == null) {

				try {
					temp = plugin.getFilesetDependencies().getChildren(convertedOutputFormat);
				} catch (Throwable t) {

					String errorMessage =
							FILESET_DEPENDENCIES_ERROR + theActualClassName + '.';

					EventFactory.handleJavaAPIError(
						ved,
						7,
						ved.getCurrentElement(),
						errorMessage,
						t
					);

					throw new ElementConfigException(errorMessage, t, false);
				}

				if (temp == null) {
					throw new ElementConfigException("The Say It Smart plugin \"" +
						theActualClassName +
						"\" has no filesets defined for the output format \"" + outputFormat +
						"\".");
				}

				convertedFileset = temp[0];

			} else {

				try {
					convertedFileset = substitute.evaluateSubstitution(fileset, ved).toString();
				} catch (SubstitutionException se) {
					throw new ElementConfigException(SUBSTITUTION_SIS_FILESET_ERROR, se);
				}
			}
		
            if (useRecordedAudio) {
                
				Object convertedAudioPathObject = null;

				try {
					convertedAudioPathObject = substitute.evaluateSubstitution(audioPath, ved);
				} catch (SubstitutionException se) {
					throw new ElementConfigException(SUBSTITUTION_SIS_PATH_ERROR, se);
				}

				if (convertedAudioPathObject != null) {
					convertedAudioPath = convertedAudioPathObject.toString();
				}

				Object convertedAudioTypeObject = null;

				try {
					convertedAudioTypeObject = substitute.evaluateSubstitution(audioType, ved);
				} catch (SubstitutionException se) {
					throw new ElementConfigException(SUBSTITUTION_SIS_AUDIO_TYPE_ERROR, se);
				}

				if (convertedAudioTypeObject != null) {
					convertedAudioType = convertedAudioTypeObject.toString();
				}

                try {
                    audioResult = plugin.convertToFiles(
							value,
							convertedInputFormat,
							convertedOutputFormat,
							convertedFileset);

                } catch (Throwable t) {

					String errorMessage =
							CONVERT_TO_FILES_ERROR + theActualClassName + '.';

					EventFactory.handleJavaAPIError(
						ved,
						7,
						ved.getCurrentElement(),
						errorMessage,
						t
					);

					throw new ElementConfigException(errorMessage, t, false);
				}

                // In recorded-audio mode a null or empty plugin result is an error. The TTS branch
                // below treats the same case as an empty VAudio instead.
                if (audioResult == null) {
                    throw new ElementConfigException("The Say It Smart plugin \"" +
						theActualClassName +
						"\" returned a null value when passed the input format \"" +
						inputFormat + "\", the fileset \"" + fileset +
						"\", the output format \"" + outputFormat + "\", and the " +
						"data \"" + value + "\".");
                }

                int nAudios = audioResult.size();
			
                if (nAudios == 0) {
                    throw new ElementConfigException("The Say It Smart plugin \"" +
						theActualClassName +
						"\" returned no audio content when passed the input format \"" +
						inputFormat + "\", the fileset \"" + fileset +
						"\", the output format \"" + outputFormat + "\", and the " +
						"data \"" + value + "\".");
                }

                toReturn = VAudio.getNew(pref);
            
                for (int i = 0; i < nAudios; i++) {
                
                    String filename = audioResult.getFilename(i);
                
                    // Each entry becomes one of three things. A pause is added as a pause. A
                    // transcript with no file name is spoken as TTS, with type 4 when it holds
                    // SSML and 0 otherwise. A file is joined with the evaluated audio path and
                    // audio type.
                    if (audioResult.isPause(i)) {
                        toReturn.addPause(audioResult.getPauseLength(i));
					} else if (filename == null) {
						if (audioResult.containsSSML(i)) {
							toReturn.add(
								audioResult.getTranscript(i),
								4
							);
						} else {
							toReturn.add(
								audioResult.getTranscript(i),
								0
							);
						}
                    } else { 
                        toReturn.add(
							convertedAudioPath,
							filename,
							audioResult.getTranscript(i),
							convertedAudioType,
							audioResult.containsSSML(i)
						);
                    }
                }

                // The default-path flag is applied only after all parts exist, so that it covers
                // every one of them.
                if (useDefaultPath) {
                    toReturn.setUseDefaultAudioPathForAll(true);
                } else {
                    toReturn.setUseDefaultAudioPathForAll(false);
                }    
            } else {

				SayItSmartContent tts = null;

				try {

					tts = plugin.convertToTTS(
						value,
						convertedInputFormat,
						convertedOutputFormat,
						convertedFileset
					);

				} catch (Throwable t) {

					String errorMessage =
							CONVERT_TO_TTS_ERROR + theActualClassName + '.';

					EventFactory.handleJavaAPIError(
						ved,
						7,
						ved.getCurrentElement(),
						errorMessage,
						t
					);

					throw new ElementConfigException(errorMessage, t, false);
				}
                toReturn = VAudio.getNew(pref);

				// A null or empty TTS result is not an error here; an audio object with no parts
				// is returned.
				if (tts != null && tts.size() > 0) {

					int size = tts.size();

					for (int i = 0; i < size; i++) {

						if (tts.isPause(i)) {
							toReturn.addPause(tts.getPauseLength(i));
						} else if (tts.containsSSML(i)) {
							toReturn.add(tts.getTranscript(i), 4);
						} else {
							toReturn.add(tts.getTranscript(i), 0);
						}
					}
				}
            }

            return toReturn;
		}

        /**
         * Sets the static value to use, replacing any variable source
         * previously set.
		 * 
         * @param aStaticValue The static value to set
         */
        public void setStaticValue(String aStaticValue) throws ElementConfigException {
			setStaticValueAsObject(aStaticValue);
        }

        /**
         * Sets the static value to use, replacing any variable source
         * previously set.
		 * 
         * @param aStaticValue The static value to set
         */
        public void setStaticValueAsObject(Object aStaticValue) throws ElementConfigException {
			// This call resolves to setStaticValue(Object) because the parameter is declared
			// Object. If that parameter were changed to String, the String overload would call
			// back into this method and recurse without end.
			setStaticValue(aStaticValue);
        }

        /**
         * Sets the static value to use, replacing any variable source
         * previously set.  String values may contain substitutions.
		 * 
         * @param aStaticValue The static value to set
         */
        public void setStaticValue(Object aStaticValue) throws ElementConfigException {

            if (aStaticValue == null)
                throw new ElementConfigException(NULL_SAY_IT_SMART_STATIC_ERROR);

			// String values are parsed for substitutions. Any other object is stored as is and
			// handed to the plugin unchanged when the audio is built.
			if (aStaticValue instanceof String) {

				try {
					staticStringValue = substitute.parseSubstitution(
						(String)aStaticValue
					);

				} catch (SubstitutionException se) {
					throw new ElementConfigException(SUBSTITUTION_SIS_VALUE_ERROR, se);
				}
	
				isStaticValueString = true;
				staticObjectValue = null;

			} else {
				staticObjectValue = aStaticValue;
				isStaticValueString = false;
			}

			// Choosing a static value drops any element, session or call variable source. The
			// plugin class and formats installed by setCallVariable stay as they were.
			elementInstance = null;
			elementVarName = null;
			sessionVarName = null;
			callVarName = null;
        }

        /**
         * Sets the name of the element data to use, replacing any value
         * source previously set.
		 * 
         * @param aVarName The name of the element data to use
         */
        public void setElementVariable(String anElementInstance, String aVarName)
				throws ElementConfigException
		{
            if (aVarName == null)
                throw new ElementConfigException(NULL_SAY_IT_SMART_VAR_NAME_ERROR);

			// A null element instance is allowed here; it is filled in with the current element
			// the first time the value is read.
			elementInstance = anElementInstance;
            elementVarName = aVarName;
			
			staticStringValue = null;
			staticObjectValue = null;
			isStaticValueString = false;
			sessionVarName = null;
			callVarName = null;
        }

        public void setSessionVariable(String aVarName)
				throws ElementConfigException
		{
            if (aVarName == null)
                throw new ElementConfigException(NULL_SAY_IT_SMART_VAR_NAME_ERROR);

            sessionVarName = aVarName;

			staticStringValue = null;
			staticObjectValue = null;
			isStaticValueString = false;
			elementInstance = null;
			elementVarName = null;
			callVarName = null;
		}

        public void setCallVariable(String aVarName)
				throws ElementConfigException
		{
			if(aVarName == null) {
				throw new ElementConfigException(INVALID_SAY_IT_SMART_CALL_VAR_ERROR);
			}
			// Names are matched exactly and case-sensitively. Each match delegates to the int
			// overload, which also installs that variable's plugin defaults.
			if(aVarName.compareTo("ani") == 0) {
				setCallVariable(ANI);
			} else if(aVarName.compareTo("dnis") == 0){
				setCallVariable(DNIS);
			} else if(aVarName.compareTo("iidigits") == 0){
				setCallVariable(IIDIGITS);
			} else if(aVarName.compareTo("uui") ==0){
				setCallVariable(UUI);
			} else if(aVarName.compareTo("start_date") == 0) {
				setCallVariable(START_DATE);
			} else if(aVarName.compareTo("start_time") == 0) {
				setCallVariable(START_TIME);
			} else if(aVarName.compareTo("application_name") == 0) {
				setCallVariable(APPLICATION_NAME);
			} else {
				throw new ElementConfigException(INVALID_SAY_IT_SMART_CALL_VAR_ERROR);
			}
		}

		public void setCallVariable(int callVariable) throws ElementConfigException {

            // Each call variable brings its own plugin class, input and output formats and
            // fileset, replacing any set before. An unknown value throws before any field is
            // changed.
            if(callVariable == ANI) {
                theClass =  new SubstitutionContent(LANRENOR_PLUGIN_CLASSES.get("phone"));
                inputFormat = new SubstitutionContent( "10_digit_whole_number");
				outputFormat = new SubstitutionContent("digits_with_pauses");
		fileset = new SubstitutionContent("standard");
            } else if(callVariable == DNIS){
                theClass =  new SubstitutionContent(LANRENOR_PLUGIN_CLASSES.get("phone"));
                inputFormat = new SubstitutionContent( "10_digit_whole_number");
				outputFormat = new SubstitutionContent("digits_with_pauses");
                fileset = new SubstitutionContent("standard");
            } else if(callVariable == IIDIGITS){
                theClass =  new SubstitutionContent(LANRENOR_PLUGIN_CLASSES.get("string"));
                inputFormat = new SubstitutionContent("string");
				outputFormat = new SubstitutionContent("tts");
				fileset = new SubstitutionContent("none");
            } else if(callVariable == UUI){
                theClass =  new SubstitutionContent(LANRENOR_PLUGIN_CLASSES.get("string"));
                inputFormat = new SubstitutionContent("string");
				outputFormat = new SubstitutionContent("tts");
				fileset = new SubstitutionContent("none");
            } else if(callVariable == START_DATE) {
		theClass =  new SubstitutionContent(LANRENOR_PLUGIN_CLASSES.get("date"));
                inputFormat = new SubstitutionContent("yyyymmdd");
		outputFormat = new SubstitutionContent("date");
		fileset = new SubstitutionContent("enhanced_date");
	    } else if(callVariable == START_TIME) {
		theClass =  new SubstitutionContent(LANRENOR_PLUGIN_CLASSES.get("time"));
                inputFormat = new SubstitutionContent ("time_hhmm");
		outputFormat = new SubstitutionContent("time");
		fileset = new SubstitutionContent("enhanced_time");
	    } else if(callVariable == APPLICATION_NAME) {
	    	theClass =  new SubstitutionContent(LANRENOR_PLUGIN_CLASSES.get("string"));
	    	inputFormat = new SubstitutionContent("string");
			outputFormat = new SubstitutionContent("tts");
			fileset = new SubstitutionContent("none");
	    } else {
			throw new ElementConfigException(INVALID_SAY_IT_SMART_CALL_VAR_ERROR);
	    }

		// Clearing the other sources leaves exactly one value source active. callVarName is taken
		// from CALL_VAR_NAMES only after the range check above has passed.
		sessionVarName = null;
		staticStringValue = null;
		staticObjectValue = null;
		isStaticValueString = false;
		elementInstance = null;
		elementVarName = null;
		callVarName = CALL_VAR_NAMES[callVariable];
	}

        /**
         * Sets the path of the recorded audio files.  A non-empty path turns
         * on the use of recorded audio.
         * @param aAudioPath The audio path, which may contain substitutions
         * @throws ElementConfigException if there is an error in replacing any substitutions
         */
        public void setAudioPath(String aAudioPath) throws ElementConfigException {

			if (aAudioPath == null || "".compareTo(aAudioPath) == 0) {
				audioPath = null;
			} else {
				useRecordedAudio = true;
			}

			try {
				audioPath = substitute.parseSubstitution(aAudioPath);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SIS_PATH_ERROR, se);
			}
        }

        public void setUseRecordedAudio(boolean useRecordedAudio){
            this.useRecordedAudio = useRecordedAudio;
        }

        /**
         * Turning the default path on also turns recorded audio on. Turning it off leaves
         * useRecordedAudio as it was.
         */
        public void setUseDefaultAudioPath(boolean useDefaultPath){
            this.useDefaultPath = useDefaultPath;
            if(useDefaultPath)
                this.useRecordedAudio = true;
        }

        public void setAudioType(String audioType) throws ElementConfigException {

			if (audioType == null || "".compareTo(audioType) == 0) {
				this.audioType = null;  
			}

			try {
				this.audioType = substitute.parseSubstitution(audioType);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SIS_AUDIO_TYPE_ERROR, se);
			}
        }

        public void setAudioDistrib(String aAudioDistrib) throws ElementConfigException {
            if (aAudioDistrib == null)
                throw new ElementConfigException("The Say It Smart plugin fileset cannot be null.");

            setFileset(aAudioDistrib);
        }

        public void setFileset(String fileset) throws ElementConfigException {
            if (fileset == null)
                throw new ElementConfigException("The Say It Smart plugin fileset cannot be null.");

			try {
				this.fileset = substitute.parseSubstitution(fileset);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SIS_FILESET_ERROR, se);
			}
        }

		public void setFormatType(String aType, String aFormat)
			throws ElementConfigException
		{
			convertBackwardsCompatibleValues(aType, aFormat);
		}

		public void setPluginParameters(
			String aClass,
			String inputFormat,
			String outputFormat)
			throws ElementConfigException
		{
			if (aClass == null)
				throw new ElementConfigException("The Say It Smart plugin class cannot be null.");

			if (inputFormat == null)
				throw new ElementConfigException("The Say It Smart plugin input format cannot be null.");

			if (outputFormat == null)
				throw new ElementConfigException("The Say It Smart plugin output format cannot be null.");

			// The three values are parsed in order, so a failure on a later one leaves the earlier
			// ones already replaced. The fileset is never changed here.
			try {
				theClass = substitute.parseSubstitution(aClass);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SIS_CLASS_ERROR, se);
			}

			try {
				this.inputFormat = substitute.parseSubstitution(inputFormat);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SIS_INPUT_FORMAT_ERROR, se);
			}

			try {
				this.outputFormat = substitute.parseSubstitution(outputFormat);
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SIS_INPUT_FORMAT_ERROR, se);
			}
		}

		public String getType() {
			return theClass.rawContent.toString();
		}

        public String getPluginClass() {
			return theClass.rawContent.toString();
        }
		
        public String getPluginClass(ElementAPI elementAPI) throws ElementConfigException {

            if (elementAPI == null) {
                throw new ElementConfigException(
                    "The ElementAPI object passed to the SayItSmart.getPluginClass method cannot be null"
                );
            }

			// Content of type 1 is returned as its raw text without evaluation; every other type
			// is evaluated against elementAPI.
			if (theClass.type == 1) {
				return theClass.rawContent.toString();
			}

			try {
				return substitute.evaluateSubstitution(theClass, elementAPI).toString();
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SIS_CLASS_ERROR, se);
			}
        }

		/**
		 * Returns the input format; for the date plugin it is returned
		 * in upper case.
		 */
        public String getFormat() {

			if (LANRENOR_PLUGIN_CLASSES.get("date").equals(theClass.toString())) {
				return inputFormat.rawContent.toString().toUpperCase(Locale.ENGLISH);
			} else {
				return inputFormat.rawContent.toString();
			}
        }

        public String getInputFormat() {
			return inputFormat.rawContent.toString();
        }

        public String getInputFormat(ElementAPI elementAPI) throws ElementConfigException {

			if (elementAPI == null) {
				throw new ElementConfigException(
                    "The ElementAPI object passed to the SayItSmart.getInputFormat method cannot be null"
                );
			}

			if (inputFormat.type == 1) {
				return inputFormat.rawContent.toString();
			}

			try {
				return substitute.evaluateSubstitution(inputFormat, elementAPI).toString();
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SIS_INPUT_FORMAT_ERROR, se);
			}
		}

        public String getOutputFormat() {
			return outputFormat.rawContent.toString();
        }

        public String getOutputFormat(ElementAPI elementAPI) throws ElementConfigException {

			if (elementAPI == null) {
				throw new ElementConfigException(
                    "The ElementAPI object passed to the SayItSmart.getOutputFormat method cannot be null"
                );
			}

			if (outputFormat == null) {
				return null;
			}

			if (outputFormat.type == 1) {

				if (outputFormat.rawContent == null) {
					return null;
				}

				return outputFormat.rawContent.toString();
			}

			try {
				return substitute.evaluateSubstitution(outputFormat, elementAPI).toString();
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SIS_INPUT_FORMAT_ERROR, se);
			}
        }

        public String getStaticValue() {

			// For a string this returns the unevaluated text, and for any other object its
			// toString.
			if (isStaticValueString) {
				return staticStringValue.rawContent.toString();
			} else if (staticObjectValue != null) {
				return staticObjectValue.toString();
			} else {
				return null;
			}
        }

        public Object getStaticValueAsObject() {

			// This returns the rawContent object itself, not a String built from it.
			if (isStaticValueString) {
				return staticStringValue.rawContent;
			} else {
				return staticObjectValue;
			}
        }

        public Object getStaticValue(ElementAPI elementAPI) throws ElementConfigException {

			if (elementAPI == null) {
				throw new ElementConfigException(
                    "The ElementAPI object passed to the SayItSmart.getStaticValue method cannot be null"
                );
			}

			if (isStaticValueString) {

				try {
					return substitute.evaluateSubstitution(staticStringValue, elementAPI);
				} catch (SubstitutionException se) {
					throw new ElementConfigException(SUBSTITUTION_SIS_VALUE_ERROR, se);
				}

			} else if (staticObjectValue != null) {

				return staticObjectValue;
			} else {
				return null;
			}
        }

		public String getElementInstance() { 
			return elementInstance;
		}

        public String getElementVarName() {
			return elementVarName;
        }

        public String getSessionVarName() {
			return sessionVarName;
        }

        public String getCallVarName(){
			return callVarName;           
        }

        public boolean getUseRecordedAudio() {
			return useRecordedAudio;
        }

        public boolean getUseDefaultAudioPath() {
			return useDefaultPath;
        }

        public String getAudioPath() {
		
			if (audioPath == null || audioPath.rawContent == null)
				return null;
		
			return audioPath.rawContent.toString();
        }

        public String getAudioPath(ElementAPI elementAPI) throws ElementConfigException {

			if (elementAPI == null) {
				throw new ElementConfigException(
                    "The ElementAPI object passed to the SayItSmart.getAudioPath method cannot be null"
                );
			}

			if (audioPath == null) {
				return null;
			}

			if (audioPath.type == 1) {

				if (audioPath.rawContent == null) {
					return null;
				}

				return audioPath.rawContent.toString();
			}

			try {
				return substitute.evaluateSubstitution(audioPath, elementAPI).toString();
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SIS_PATH_ERROR, se);
			}
        }

        public String getAudioType() {
		
			if (audioType == null || audioType.rawContent == null)
				return null;
		
			return audioType.rawContent.toString();
        }

        public String getAudioType(ElementAPI elementAPI) throws ElementConfigException {

			if (elementAPI == null) {
				throw new ElementConfigException(
                    "The ElementAPI object passed to the SayItSmart.getAudioType method cannot be null"
                );
			}

			if (audioType == null) {
				return null;
			}

			if (audioType.type == 1) {

				if (audioType.rawContent == null) {
					return null;
				}

				return audioType.rawContent.toString();
			}

			try {
				return substitute.evaluateSubstitution(audioType, elementAPI).toString();
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SIS_AUDIO_TYPE_ERROR, se);
			}
        }

        // Reports the fileset as either "enhanced" or "standard".
        public String getAudioDistrib() {
			
            if (fileset == null || fileset.rawContent == null)
                return null;

			// Only content of type 1 is inspected. A fileset of any other type reports "standard",
			// whatever it would evaluate to.
			if (fileset.type == 1 && fileset.wholeValue.indexOf("enhanced") != -1) {
				return "enhanced";
			} else {
				return "standard";
			}
        }

        public String getFileset() {
            
			if (fileset == null || fileset.rawContent == null)
				return null;
            
			return fileset.rawContent.toString();
        }

        public String getFileset(ElementAPI elementAPI) throws ElementConfigException {

			if (elementAPI == null) {
				throw new ElementConfigException(
                    "The ElementAPI object passed to the SayItSmart.getFileset method cannot be null"
                );
			}

			if (fileset == null) {
				return null;
			}

			if (fileset.type == 1) {

				if (fileset.rawContent == null) {
					return null;
				}

				return fileset.rawContent.toString();
			}

			try {
				return substitute.evaluateSubstitution(fileset, elementAPI).toString();
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SIS_FILESET_ERROR, se);
			}
        }

        /**
         * Clones the SayItSmart object.  Only the static string value is
		 * deep-copied; the other substitution contents and the
		 * staticObjectValue object are shared with the original, so any
		 * changes made to them will affect the original object as well.
         */
		@edu.umd.cs.findbugs.annotations.SuppressWarnings("CN_IDIOM_NO_SUPER_CALL")
        protected Object clone() {

			// The private constructor fills the plugin table, so the clone can resolve plugin
			// names just like the original.
			SayItSmart sayItSmartClone = new SayItSmart();

			sayItSmartClone.name = name;
			sayItSmartClone.language = language;
			sayItSmartClone.theClass = theClass;
			sayItSmartClone.inputFormat = inputFormat;
			sayItSmartClone.outputFormat = outputFormat;
			sayItSmartClone.staticObjectValue = staticObjectValue;

			if (staticStringValue != null) {
				sayItSmartClone.staticStringValue = (SubstitutionContent)staticStringValue.clone();
			}

			sayItSmartClone.isStaticValueString = isStaticValueString;
			sayItSmartClone.elementInstance = elementInstance;
			sayItSmartClone.elementVarName = elementVarName;
			sayItSmartClone.sessionVarName = sessionVarName;
			sayItSmartClone.callVarName = callVarName;
			sayItSmartClone.useRecordedAudio = useRecordedAudio;
			sayItSmartClone.useDefaultPath = useDefaultPath;
			sayItSmartClone.audioPath = audioPath;
			sayItSmartClone.audioType = audioType;
			sayItSmartClone.fileset = fileset;

			return sayItSmartClone;
		}
    }
	
	public class LocalHotlink implements Serializable, Cloneable
	{
		private String lhName;
		
        private ArrayList<SubstitutionContent> dtmfInlineGrammar = new ArrayList<SubstitutionContent>(8);
        private SubstitutionContent dtmfExternalGrammar = null;
        private ArrayList<SubstitutionContent> speechInlineGrammar = new ArrayList<SubstitutionContent>(8);
        private SubstitutionContent speechExternalGrammar = null;
        private SubstitutionContent eventToThrow = null;

		private static final long serialVersionUID = -8864506810878758403L;
		
		private LocalHotlink() {}

		/**
		 * The name must be non-null and non-empty.
		 */
		public LocalHotlink(String name) throws ElementConfigException
		{
			if(name == null || "".equals(name))
			{
				throw new ElementConfigException("The Local Hotlink's name cannot be null or be an empty string");
			}
			
			this.lhName = name;
		}

        public LocalHotlink(Node localHotlinkNode) throws ElementConfigException
        {
			// The first attribute should be the hotlink's name
			NamedNodeMap attributes = localHotlinkNode.getAttributes();

			// Only the first attribute is checked. If it is not "name", the hotlink keeps a null
			// name and none of its child settings are read.
			if ("name".equals(attributes.item(0).getNodeName())) {
				lhName = attributes.item(0).getNodeValue();

				NodeList lhSettings = localHotlinkNode.getChildNodes();
				
				// Check each setting (throw_event, speech, keypad) for a value
				int settingsLength = lhSettings.getLength();

				for (int i = 0; i < settingsLength; ++i) {

					Node currentNode = lhSettings.item(i);
					String nodeName = currentNode.getNodeName();

					if("speech".equals(nodeName)) 
					{
						// getElementsByTagName searches the whole speech subtree. Each
						// inline_component contributes the text of its first child, in document
						// order.
						NodeList inlineGrammar = ((Element)currentNode).getElementsByTagName("inline_component");
						NodeList externalGrammar = ((Element)currentNode).getElementsByTagName("external");

						int inlineSize = inlineGrammar.getLength();

						for(int entries = 0; entries < inlineSize; entries++)
						{
							try {
								speechInlineGrammar.add(
									substitute.parseSubstitution(
									inlineGrammar.item(entries).getFirstChild().getNodeValue()
								));
							} catch (SubstitutionException se) {
								throw new ElementConfigException(SUBSTITUTION_SRC_ERROR, se);
							}
						}

						// If there are multiple external tags, just take the first one
						if (externalGrammar.getLength() > 0) {
							try {
								speechExternalGrammar = substitute.parseSubstitution(
									externalGrammar.item(0).getFirstChild().getNodeValue()
								);
							} catch (SubstitutionException se) {
								throw new ElementConfigException(SUBSTITUTION_SRC_ERROR, se);
							}
						}
					}
					// keypad settings fill the DTMF grammars, while speech settings fill the
					// speech ones.
					if("keypad".equals(nodeName)) 
					{
						NodeList inlineGrammar = ((Element)currentNode).getElementsByTagName("inline_component");
						NodeList externalGrammar = ((Element)currentNode).getElementsByTagName("external");

						int inlineSize = inlineGrammar.getLength();

						for(int entries = 0; entries < inlineSize; entries++)
						{
							try {
								dtmfInlineGrammar.add(
									substitute.parseSubstitution(
									inlineGrammar.item(entries).getFirstChild().getNodeValue()
								));
							} catch (SubstitutionException se) {
								throw new ElementConfigException(SUBSTITUTION_SRC_ERROR, se);
							}
						}

						// If there are multiple external tags, just take the first one
						if (externalGrammar.getLength() > 0) {
							try {
								dtmfExternalGrammar = substitute.parseSubstitution(
									externalGrammar.item(0).getFirstChild().getNodeValue()
								);
							} catch (SubstitutionException se) {
								throw new ElementConfigException(SUBSTITUTION_SRC_ERROR, se);
							}
						}
					}

					if("throw_event".equals(nodeName)) 
					{
						try {
							// The event name is the text of the tag's first child.
							eventToThrow = substitute.parseSubstitution(
								currentNode.getFirstChild().getNodeValue()
							);
						} catch (SubstitutionException se) {
							throw new ElementConfigException(SUBSTITUTION_SRC_ERROR, se);
						}
					}
				}
			}
		}
		
		public String getName()
        {
            return this.lhName;
        }

        /**
         * This method returns true if this Local Hotlink is used as a throw event, false
         * otherwise.
         * 
         * @return returns true if this Local Hotlink is used as a throw event, false
         * otherwise
         */
        public boolean isThrowingEvent() {
			// Only the presence of an event is checked, not whether its text is empty.
			return eventToThrow != null;
        }

        /**
         * This method returns the name of the event that will be thrown.  If this Local Hotlink
         * isn't used as a throw event, this method will return null.
         * 
         * @return returns the name of the event that will be thrown; if no event will be thrown,
		 * this method will return null
         */
		public String getEventThrown() {

			if (eventToThrow == null || eventToThrow.rawContent == null) {
				return null;
			}

			return eventToThrow.rawContent.toString();
		}

        /**
         * This method returns the name of the event that will be thrown. If no event will be thrown,
         * this method will return null.  It will use the VoiceElementData object passed in to
		 * evaluate any substitutions found in the event name.
         * 
		 * @param ved an object containing dynamic obtained at runtime which cannot be null
         * @return returns the name of the event that will be thrown
		 * @throws ElementConfigException if there was an error while trying to evaluate
		 * any substitution found
         */
		public String getEventThrown(VoiceElementData ved) throws ElementConfigException {
            
			if (ved == null) {
				throw new ElementConfigException(
					"The VoiceElementData object passed to the LocalHotlink.getEventThrown method cannot be null"
				);
			}

			if (eventToThrow == null) {
				return null;
			}

			try {
				return substitute.evaluateSubstitution(eventToThrow, ved).toString();
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SRC_ERROR, se);
			}
        }

        /**
         * This method returns true if there is a speech inline grammar set.  If it isn't
         * set, it will return false.
         * 
         * @return returns true if there is a speech inline grammar set
         */
        public boolean isSpeechInlineSet() {
			return speechInlineGrammar.size() > 0;
        }

        /**
         * This method returns true if there is a speech external grammar set.  If it isn't
         * set, it will return false.
         * 
         * @return returns true if there is a speech external set
         */
        public boolean isSpeechExternalSet() {
			return speechExternalGrammar != null;
        }

        /**
         * This method returns true if there is a DTMF inline grammar set.  If it isn't
         * set, it will return false.
         * 
         * @return returns true if there is a DTMF inline grammar set
         */
        public boolean isDTMFInlineSet() {
			return dtmfInlineGrammar.size() > 0;
        }

        /**
         * This method returns true if there is a DTMF external grammar set.  If it isn't
         * set, it will return false.
         * 
         * @return returns true if there is a DTMF external grammar set
         */
        public boolean isDTMFExternalSet() {
			return dtmfExternalGrammar != null;
        }

        /**
         * This method returns the String used by the speech external grammar.  If the external
		 * grammar isn't set, this method will return null.
         * 
         * @return returns the String used by the speech external grammar, null if the external
		 * grammar isn't set
         */
		public String getSpeechExternalGrammar() {

			if (speechExternalGrammar == null || speechExternalGrammar.rawContent == null) {
				return null;
			}

			return speechExternalGrammar.rawContent.toString();
        }

        /**
         * This method returns the String used by the speech inline grammar.  If the inline
		 * grammar isn't set, this method will return null.
         * 
         * @return returns the String used by the speech inline grammar, null if the inline
		 * grammar isn't set
         */
		public ArrayList<String> getSpeechInlineGrammar() {
			
			// An empty list is reported as null, not as an empty list. Entries whose raw content
			// is null stay null, so positions match the stored list.
			if (speechInlineGrammar.size() == 0)
				return null;
			
			ArrayList<String> arrayOfInlineItems = new ArrayList<String>(2);
			int numOfItems = speechInlineGrammar.size();

			for (int i = 0; i < numOfItems; i++) {
				if (speechInlineGrammar.get(i).rawContent != null) {
					arrayOfInlineItems.add(speechInlineGrammar.get(i).rawContent.toString());
				} else {
					arrayOfInlineItems.add(null);
				}
			}

			return arrayOfInlineItems;
        }

        /**
         * This method returns the String used by the speech inline grammar.  If the inline
		 * grammar isn't set, this method will return null. In order to get the grammar,
		 * this method will use the VoiceElementData object passed in to evaluate
		 * any substitution.
         * 
		 * @param ved an object containing dynamic obtained at runtime
		 * @return returns the String used by the speech inline grammar, null if the
		 * inline grammar isn't set
		 * @throws ElementConfigException if there was an error while used to get the
		 * inline grammar
		 */
        public ArrayList<String> getSpeechInlineGrammar(VoiceElementData ved) 
				throws ElementConfigException
		{
			if (ved == null) {
				throw new ElementConfigException(
					"The VoiceElementData object passed to the LocalHotlink.getSpeechInlineGrammar method cannot be null"
				);
			}

			if (speechInlineGrammar.size() == 0) {
				return null;
			}

			ArrayList<String> arrayOfInlineItems = new ArrayList<String>(2);
			int numOfItems = speechInlineGrammar.size();

			for (int i = 0; i < numOfItems; ++i) {

				try {
					String grammarItem =
						substitute.evaluateSubstitution(speechInlineGrammar.get(i), ved).toString()	;

					arrayOfInlineItems.add(grammarItem);

				} catch (SubstitutionException se) {
					throw new ElementConfigException(SUBSTITUTION_SRC_ERROR, se);
				}		
			}

			return arrayOfInlineItems;
		}

        /**
         * This method returns the String used by the speech external grammar.  If the external
		 * grammar isn't set, this method will return null. In order to get the grammar,
		 * this method will use the VoiceElementData object passed in to evaluate
		 * any substitution.
         * 
		 * @param ved an object containing dynamic obtained at runtime
		 * @return returns the String used by the speech external grammar, null if the
		 * external grammar isn't set
		 * @throws ElementConfigException if there was an error while used to get the
		 * external grammar
		 */
        public String getSpeechExternalGrammar(VoiceElementData ved) 
				throws ElementConfigException
		{
            if (ved == null) {
                throw new ElementConfigException(
                    "The VoiceElementData object passed to the LocalHotlink.getSpeechExternalGrammar method cannot be null"
                );
            }

			if (speechExternalGrammar == null) {
				return null;
			}

			try {	
				return substitute.evaluateSubstitution(speechExternalGrammar, ved).toString();
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SRC_ERROR, se);
			}
        }

        /**
         * Sets the speech external grammar to the given string.  Note that if
		 * a null string is passed, it will be interpreted as this will
		 * no longer have a speech external grammar.
         * 
         * @param grammarToSet what the speech external grammar String will now be set to
         */
		public void setSpeechExternalGrammar(String grammarToSet) {

			if (grammarToSet == null) {
				speechExternalGrammar = null;
			} else {
				speechExternalGrammar = new SubstitutionContent(grammarToSet);
			}
        }

        /**
         * Set the speech inline grammar using the List of Strings passed
		 * in.  Note if a null object is passed, this will be interpretted as
		 * this will no longer have a speech inline grammar.
         * 
         * @param grammarListToSet what the speech inline grammar list will now be set to
         */
		public void setSpeechInlineGrammar(List<String> grammarListToSet) {

			// The old entries are always cleared first, so a null list leaves none. New entries
			// are wrapped without substitution parsing.
			speechInlineGrammar.clear();
			
			if (grammarListToSet != null) {

				int inlineSize = grammarListToSet.size();
			
				for (int item = 0; item < inlineSize; ++item) {
					speechInlineGrammar.add(new SubstitutionContent(grammarListToSet.get(item)));
				}
			}
        }

        /**
         * This method returns the String used by the DTMF external grammar.  If the external
		 * grammar isn't set, this method will return null.
         * 
         * @return returns the String used by the DTMF external grammar, null if the external
		 * grammar isn't set
         */
		public String getDTMFExternalGrammar() {

			if (dtmfExternalGrammar == null || dtmfExternalGrammar.rawContent == null) {
				return null;
			}

			return dtmfExternalGrammar.rawContent.toString();
        }

        /**
         * This method returns the String used by the DTMF external grammar.  If the external
		 * grammar isn't set, this method will return null. In order to get the grammar,
		 * this method will use the VoiceElementData object passed in to evaluate
		 * any substitution.
         * 
		 * @param ved an object containing dynamic obtained at runtime
		 * @return returns the String used by the DTMF external grammar, null if the
		 * external grammar isn't set
		 * @throws ElementConfigException if there was an error while used to get the
		 * external grammar
		 */
        public String getDTMFExternalGrammar(VoiceElementData ved) 
				throws ElementConfigException
		{
            if (ved == null) {
                throw new ElementConfigException(
                    "The VoiceElementData object passed to the LocalHotlink.getDTMFGrammar method cannot be null"
                );
            }

			if (dtmfExternalGrammar == null) {
				return null;
			}

			try {	
				return substitute.evaluateSubstitution(dtmfExternalGrammar, ved).toString();
			} catch (SubstitutionException se) {
				throw new ElementConfigException(SUBSTITUTION_SRC_ERROR, se);
			}
        }

        /**
         * Sets the DTMF external grammar to the given string.  Note that if
		 * a null string is passed, it will be interpreted as this will
		 * no longer have a DTMF external grammar.
         * 
         * @param grammarToSet what the DTMF external grammar String will now be set to
         */
		public void setDTMFExternalGrammar(String grammarToSet){

			if (grammarToSet == null) {
				dtmfExternalGrammar = null;
			} else {
				dtmfExternalGrammar = new SubstitutionContent(grammarToSet);
			}
        }

        /**
         * Set the DTMF inline grammar using the List of Strings passed
		 * in.  Note if a null object is passed, this will be interpretted as
		 * this will no longer have a DTMF inline grammar.
         * 
         * @param grammarListToSet what the DTMF inline grammar list will now be set to
         */
		public void setDTMFInlineGrammar(List<String> grammarListToSet) {

			// The old entries are always cleared first, so a null list leaves none. New entries
			// are wrapped without substitution parsing.
			dtmfInlineGrammar.clear();
			
			if (grammarListToSet != null) {

				int inlineSize = grammarListToSet.size();
				
				for (int item = 0; item < inlineSize; ++item) {
					dtmfInlineGrammar.add(new SubstitutionContent(grammarListToSet.get(item)));
				}
			}
        }

        /**
         * This method returns the String used by the DTMF inline grammar.  If the inline
		 * grammar isn't set, this method will return null.
         * 
         * @return returns the String used by the DTMF inline grammar, null if the inline
		 * grammar isn't set
         */
		public ArrayList<String> getDTMFInlineGrammar() {
		
			// An empty list is reported as null. Null raw entries stay in place so positions line
			// up with the stored list.
			if (dtmfInlineGrammar.size() == 0) {
				return null;
			}

			ArrayList<String> arrayOfInlineItems = new ArrayList<String>(2);
			int numOfItems = dtmfInlineGrammar.size();

			for (int i = 0; i < numOfItems; ++i) {

				if (dtmfInlineGrammar.get(i).rawContent != null) {
					arrayOfInlineItems.add(dtmfInlineGrammar.get(i).rawContent.toString());
				} else {
					arrayOfInlineItems.add(null);
				}
			}

			return arrayOfInlineItems;
        }

        /**
         * This method returns the String used by the DTMF inline grammar.  If the inline
		 * grammar isn't set, this method will return null. In order to get the grammar,
		 * this method will use the VoiceElementData object passed in to evaluate
		 * any substitution.
         * 
		 * @param ved an object containing dynamic obtained at runtime
		 * @return returns the String used by the DTMF inline grammar, null if the
		 * inline grammar isn't set
		 * @throws ElementConfigException if there was an error while used to get the
		 * inline grammar
		 */
		public ArrayList<String> getDTMFInlineGrammar(VoiceElementData ved)
				throws ElementConfigException 
		{
			if (ved == null) {
				throw new ElementConfigException(
					"The VoiceElementData object passed to the LocalHotlink.getDTMFInlineGrammar method cannot be null"
				);
			}

			if (dtmfInlineGrammar.size() == 0) {
				return null;
			}

			ArrayList<String> arrayOfInlineItems = new ArrayList<String>(2);
			int numOfItems = dtmfInlineGrammar.size();

			for (int i = 0; i < numOfItems; ++i) {

				try {
					String grammarItem =
						substitute.evaluateSubstitution(dtmfInlineGrammar.get(i), ved).toString()	;

					arrayOfInlineItems.add(grammarItem);

				} catch (SubstitutionException se) {
					throw new ElementConfigException(SUBSTITUTION_SRC_ERROR, se);
				}		
			}

			return arrayOfInlineItems;
		}

        /**
         * This method creates a copy of the LocalHotlink.  The inline grammar
		 * lists are new lists holding the same entries as the original.
         * 
		 * @return returns a copy of the local hotlink
         */
		protected LocalHotlink clone() {

			LocalHotlink clonedLH = new LocalHotlink();

			clonedLH.lhName = lhName;

			if (dtmfExternalGrammar != null) {
				clonedLH.dtmfExternalGrammar = (SubstitutionContent)dtmfExternalGrammar.clone();
			}

			if (speechExternalGrammar != null) {
				clonedLH.speechExternalGrammar = (SubstitutionContent)speechExternalGrammar.clone();
			}

			if (dtmfInlineGrammar != null) {
				clonedLH.dtmfInlineGrammar = (ArrayList)dtmfInlineGrammar.clone();
			}

			if (speechInlineGrammar != null) {
				clonedLH.speechInlineGrammar = (ArrayList)speechInlineGrammar.clone();
			}

			if (eventToThrow != null) {
				clonedLH.eventToThrow = (SubstitutionContent)eventToThrow.clone();
			}
			
			return clonedLH;
		}
	}
}
