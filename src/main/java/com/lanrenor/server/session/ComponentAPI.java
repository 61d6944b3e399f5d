package com.lanrenor.server.session;

import com.lanrenor.core.xml.XMLSerialize;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.user.User;
import com.lanrenor.server.session.user.UserAPI;
import com.lanrenor.server.session.user.UserByAni;
import com.lanrenor.server.session.user.UserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ComponentAPI houses all the common functionality that POs and VEs should have
 * access to.
 */
public abstract class ComponentAPI implements ElementDataTypes, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Every accessor in this class reads through this reference without a null check, so it must
     * be assigned before any method is called. Subclasses set it in their constructors.
     */
    protected ControllerData mData;

    /******************************************************************************
     * INFORMATION METHODS
     ******************************************************************************/

    /**
     * Return the ANI (phone number) of the user.
     * 
     * @return ANI (phone number) of the user.
     */
    public String getAni() {
        return mData.getAni();
    }

    /**
     * Return the DNIS (number the user dialed) of the user.
     * 
     * @return DNIS (number the user dialed) of the user.
     */
    public String getDnis() {
        return mData.getDnis();
    }

    /**
     * Return II Digits from the user.
     * 
     * @return II Digits from the user.
     */
    public String getIIDigits() {
        return mData.getIIDigits();
    }

    /**
     * Return the UUI data from the user
     * 
     * @return UUI data from the user.
     */
    public String getUui() {
        return mData.getUui();
    }

    /**
     * Return a clone of the Date object represents the start time of the current call
     * session.
     * 
     * @return a clone of the Date object represents the start time of the current call
     *         session, or null if there is none.
     */
    public Date getStartDate() {
        // Date is mutable, so a clone is handed out to keep callers from changing the stored start
        // time. A missing start time comes back as null.
        Date toReturn = mData.getStartDate();
        if (toReturn == null) {
            return null;
        }
        return (Date) toReturn.clone();
    }

    /**
     * Return a unique ID of the current call session.
     * 
     * @return a unique ID of the current call session.
     */
    public String getSessionId() {
        return mData.getSessionId();
    }

    /**
     * Return the name of the current application.
     * 
     * @return the name of the current application.
     */
    public String getApplicationName() {
        return mData.getApplicationName();
    }
    /**
     * Return the name of the application that transferred this one if there was one.
     * 
     * @return the name of the application that transferred this one.
     */
    public String getSrcAppName() {
        return mData.getSrcAppName();
    }
    
    /**
     * Return the name of the currently executing Lanrenor element.
     * 
     * @return the name of the currently executing Lanrenor element.
     */
    public String getCurrentElement() {
        return mData.getCurrentElement();
    }

    /**
     * Return an identifer for the currently executing VXML subflow.
     * 
     * @return an identifer for the currently executing VXML subflow.
     */
    public String getCurrentSubflow() {
        return mData.getCurrentSubflow();
    }

    /**
     * Return the history list of visited Lanrenor elements.
     * 
     * @return the history list of visited Lanrenor elements.
     */
    public ReadOnlyList getElementHistory() {
        return mData.getElementHistory();
    }
    
    /**
     * Return the exit state history of visited Lanrenor elements.
     * 
     * @return the exit state history of visited Lanrenor elements.
     */
    public ReadOnlyList getExitStateHistory() {
        return mData.getExitStateHistory();
    }
    
    /**
     * Return true if the associated action was taken for this call.
     *
     * @param actionName the name of a particular action.
     *
     * @return true if the associated action was taken for this call.
     */
    public boolean hasFlag(String actionName) {
        return mData.hasActionFlag(actionName);
    }

    /**
     * Return a HashMap of all the element data for the given Lanrenor element name, NOT
     * logging the value.
     * 
     * @param elementName the name of a particular Lanrenor element.
     * @return a copy of all the element data for the given Lanrenor element name.
     */
    public HashMap<String, String> getAllElementData(String elementName) {
        // Without an explicit choice, the data is fetched with secure logging turned off.
        boolean secureLogging = false;
        return getAllElementData(elementName, secureLogging);
    }

    /**
     * Return a HashMap of all the element data for the given Lanrenor element name, logging
     * the element value.
     * 
     * @param elementName the name of a particular Lanrenor element
     * @param secureLogging controls secure logging, if the variable is logable, it will
     *        be logged
     * @return a copy of all the element data for the given Lanrenor element name.
     */
    public HashMap<String, String> getAllElementData(String elementName, boolean secureLogging) {
        // The entries are copied into a new map, so adding or removing keys in the result leaves
        // the session's element data unchanged.
        return new HashMap<String, String>(mData.getAllElementData(elementName, secureLogging));
    }

    /**
     * Return a HashMap of all the element data and types for the given Lanrenor element.
     * The key is a String representing the element data name. The value is an
     * ElementDataStore Object. This Object holds the element data value as well as the
     * type
     * 
     * @param elementName the name of a particular Lanrenor element
     * @return a copy of all the element data and types for the given Lanrenor element
     *         name.
     */
    public Map<String, ElementDataStore> getAllElementDataAndTypes(String elementName) {
        // The copy is shallow: the ElementDataStore objects are shared with the session, and their
        // public fields can be changed through this map.
        return new HashMap<String, ElementDataStore>(mData
                .getAllElementDataAndTypes(elementName));
    }
    
    /**
     * Return a Map of all the logable element data for the given Lanrenor element name.
     * 
     * @param elementName the name of a particular Lanrenor element
     * @return a copy of all the logable element data for the given Lanrenor element name.
     */
    public Map<String, String> getAllLogableElementData(String elementName) {
        return new HashMap<String, String>(mData.getAllLogableElementData(elementName));
    }
    

    /**
     * 
     * Return the piece of element data specified by the variable name from the element
     * specified.
     * 
     * @param elementName The Lanrenor element name where the element data lives
     * @param variableName The variable name that is being retrieved.
     */
    public String getElementData(String elementName, String variableName) {
        return mData.getElementData(elementName, variableName);
    }

    /**
     * Return the piece of local data specified by the variable name from the controller
     * data object.
     * 
     * @param variableName The variable name that is being retrieved.
     */
    public Object getLocalVariableData(String variableName) {
        return mData.getLocalVariableData(variableName);
    }

    /**
     * Return the datatype for a piece of element data registered with an Lanrenor element
     * name and the variable name.
     * 
     * @param elementName the name of a particular Lanrenor element
     * @param variableName the variable name that is used to access the piece of element
     *        data
     * 
     * @return the datatype for the piece of element data registered with the Lanrenor
     *         element name and variable name.
     * 
     * @throws LanrenorException if the datatype can't be determined.
     */
    public int getElementDataType(String elementName, String variableName) throws LanrenorException {
        return mData.getElementDataType(elementName, variableName);
    }
    
    /**
     * Returns whether the element data variable is to be logged.
     * 
     * @param elementName the name of a particular Lanrenor element
     * @param variableName the variable name that is used to access the piece of element
     *        data
     * @return the value of the log tag if the variable exists.
     */
    public boolean isLogable(String elementName, String variableName) throws LanrenorException {
    	return mData.isLogable(elementName, variableName);
    }

    /**
     * Gets all session data; useful for debugging.
     * 
     * @return The session data from the voice call.
     */
    public HashMap<String, Object> getAllSessionData() {
        return mData.getAllSessionData();
    }
    
    /**
     * Get a shallow clone of all session data.
     * 
     * It is possible that the values in the hashtable are actually
     * nested hashtables.  This method makes getting a version of the
     * sessiondata quick, at the risk of the hashtables stored as values
     * in the returned hashtable being affected of you alter the map
     * afterwards.
     * 
     * @return A shallow clone of the session data from the voice call.
     */
    public HashMap<String, Object> getAllSessionDataShallowClone() {
        HashMap<String, Object> toReturn;
        
        // The clone is taken while holding the map's own monitor, so it is consistent against any
        // writer that locks the same map. Nested maps stored as values are shared, not copied.
        HashMap<String, Object> orig = getAllSessionData();
        synchronized (orig) {
            toReturn = (HashMap<String, Object>)orig.clone();
        }
        
        return toReturn;
    }
    
    /**
     * Get a deep (using serialization) clone of all session data.
     * 
     * @return A deep clone of the session data from the voice call if the 
     *   the Java objects are serializable.  Returns null if there is a
     *   problem performing the deep copy
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("REC_CATCH_EXCEPTION")
    public HashMap<String, Object> getAllSessionDataDeepClone() {
        // This is a deep copy by serialization round trip, with the map's lock held for the whole
        // round trip. Any value that is not Serializable, or any other failure, is caught, its
        // stack trace printed, and null returned.
        HashMap<String, Object> toReturn;
        
        HashMap<String, Object> orig = getAllSessionData();
        synchronized (orig) {
            Object obj = null;
            // The single catch covers IOException, NotSerializableException and
            // ClassNotFoundException alike, which is why the FindBugs catch-Exception warning is
            // suppressed.
            try {
                // Write the object out to a byte array
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bos);
                try {
                    out.writeObject(orig);
                }
                finally {
                    // Closing flushes the object stream's buffered data into bos. toByteArray
                    // below must come after this, or the copy may be cut short.
                    out.close();
                }
                
                // Make an input stream from the byte array and read
                // a copy of the object back in.
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
                        bos.toByteArray()));
                try {
                    obj = in.readObject();
                }
                finally {
                    in.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            
            // obj stays null when the round trip failed, and the cast passes null through.
            toReturn = (HashMap<String, Object>)obj;
        }
        
        return toReturn;
    }
    
    /**
     * Retrieve an Object of session data from the session hashtable that is represented
     * by the key "key".
     * 
     * @param key The key value for the Object being retrieved.
     * 
     * @return An object containing session data for the key name "key".
     */
    public Object getSessionData(String key) {
        return mData.getSessionData(key);
    }
    
    /**
     * Verifies if user management is available
     * 
     * @return Whether user management can be used or not.
     */
    public boolean userManagementExists() {
        return mData.userManagementExists();
    }

    /**
     * Return the Lanrenor home directory.
     * 
     * @return The Lanrenor home directory.
     */
    public String getLanrenorHome() {
        return mData.getLanrenorHome();
    }

    /**
     * Return the name of directory of the current lanrenor application.
     * 
     * @return Current application directory.
     */
    public String getApplicationDirectory() {
        return mData.getApplicationDirectory();
    }

   
    /**
     * Method that tells you if the currently loaded VXML root document is a sub document
     * or not.
     * 
     * @return boolean that tells you if the currently loaded VXML root document is a sub
     *         document.
     */
    public boolean isSubdialog() {
        return mData.isSubdialog();
    }

    /**
     * Returns the application's maintainer
     * 
     * @return The application's maintainer
     */
    public String getMaintainer() {
        return mData.getMaintainer();
    }

    /**
     * Returns the application's generic error message
     * 
     * @return The generic error message
     */
    public String getErrorAudioMessage() {
        return mData.getErrorAudioMessage();
    }

    /**
     * Returns the application's generic error message audio file
     * 
     * @return The generic error message audio file
     */
    public String getErrorAudioFile() {
        return mData.getErrorAudioFile();
    }

    /**
     * Returns the application's suspended audio
     * 
     * @return The audio text to play when the application is suspended
     */
    public String getSuspendedAudioMessage() {
        return mData.getSuspendedAudioMessage();
    }

    /**
     * Returns the application's suspended audio file
     * 
     * @return The audio file to play when the application is suspended
     */
    public String getSuspendedAudioFile() {
        return mData.getSuspendedAudioFile();
    }

    /**
     * Returns the audio file that plays at the start of hold music
     * 
     * @return The audio file that plays at the start of hold music
     */
    public String getInitialOnHoldAudioFile() {
        return mData.getInitialOnHoldAudioFile();
    }

    /**
     * Returns the audio file that plays repeatedly as hold music
     * 
     * @return The audio file that plays repeatedly as hold music
     */
    public String getMainOnHoldAudioFile() {
        return mData.getMainOnHoldAudioFile();
    }

    /**
     * Returns the default audio path of the application
     * 
     * @return The default audio path
     */
    public String getDefaultAudioPath() {
        return mData.getDefaultAudioPath();
    }

    /**
     * Returns the session timeout of the application
     * 
     * @return The session timeout amount
     */
    public int getSessionTimeout() {
        return mData.getSessionTimeout();
    }

    /**
     * Returns the caching setting of the application
     * 
     * @return The caching setting
     */
    public String getCaching() {
        return mData.getCaching();
    }

    /**
     * Returns the Voice Browser of the application.
     * 
     * @return The Voice Browser
     */
    public String getVoiceBrowser() {
        return mData.getVoiceBrowser();
    }

    /**
     * Retrieve the Logging Database, which is the User Management Database.
     * 
     * @return The User Management Database
     */
    public String getLoggingDB() {
        // The logging database and logging JNDI getters return the user management values, so the
        // two settings are always the same.
        return mData.getUserManagementDB();
    }

    /**
     * Retrieve the User Management Database
     * 
     * @return The User Management Database
     */
    public String getUserManagementDB() {
        return mData.getUserManagementDB();
    }

    /**
     * Retrieve the Logging JNDI reference, which is the User Management JNDI reference.
     * 
     * @return The User Management JNDI reference
     */
    public String getLoggingJNDI() {
        return mData.getUserManagementJNDI();
    }

    /**
     * Retrieve the User Management JNDI reference
     * 
     * @return The User Management JNDI reference
     */
    public String getUserManagementJNDI() {
        return mData.getUserManagementJNDI();
    }

    /**
     * Retrieve the class specified in the <onCallStart> element.
     * 
     * @return The class specified in the <onCallStart> element
     */
    public String getOnStartCallClass() {
        return mData.getOnStartCallClass();
    }

    /**
     * Retrieve the vxml uri specified in the <onCallStart> element.
     * 
     * @return The URI specified in the <onCallStart> element
     */
    public String getOnStartCallURI() {
        return mData.getOnStartCallURI();
    }

    /**
     * Retrieve whether the <onCallStart> action runs in the background.
     * 
     * @return the background setting of the <onCallStart> element
     */
    public boolean getOnStartCallBackground() {
        return mData.getOnStartCallBackground();
    }

    /**
     * Retrieve the class specified in the <onCallEnd> element.
     * 
     * @return The class specified in the <onCallEnd> element
     */
    public String getOnEndCallClass() {
        return mData.getOnEndCallClass();
    }

    /**
     * Retrieve the vxml uri specified in the <onCallEnd> element.
     * 
     * @return The URI specified in the <onCallEnd> element
     */
    public String getOnEndCallURI() {
        return mData.getOnEndCallURI();
    }

    /**
     * Retrieve classes specified in the <onAppStart> element.
     * 
     * @return Array of classes specified in the <onAppStart> element
     */
    public String[] getOnStartAppClasses() {
        return mData.getOnStartAppClasses();
    }

    /**
     * Retrieve classes specified in the <onAppEnd> element.
     * 
     * @return Array of classes specified in the <onAppEnd> element
     */
    public String[] getOnEndAppClasses() {
        return mData.getOnEndAppClasses();
    }

    /**
     * Same as getDocumentLanguage().
     * 
     * @return the document language to use.
     */
    public String getMainDocumentLanguage() {
        return getDocumentLanguage();
    }

    /**
     * @return the document language to use.
     */
    public String getDocumentLanguage() {
        return mData.getDocumentLanguage();
    }

    /**
     * @return the document voice name to use.
     */
    public String getDocumentVoiceName() {
        return mData.getDocumentVoiceName();
    }

    /**
     * Same as getDocumentLanguage().
     * 
     * @return the document language to use.
     */
    public String getRootDocumentLanguage() {
        return getDocumentLanguage();
    }

    /**
     * Same as getDocumentEncoding().
     * 
     * @return the document encoding to use.
     */
    public String getMainDocumentEncoding() {
        return getDocumentEncoding();
    }

    /**
     * @return the document encoding to use.
     */
    public String getDocumentEncoding() {
        return mData.getDocumentEncoding();
    }

    /**
     * Same as getDocumentEncoding().
     * 
     * @return the document encoding to use.
     */
    public String getRootDocumentEncoding() {
        return getDocumentEncoding();
    }

    /**
     * @return document variables specified in the <vxml> block of the application, or
     *         null
     */
    public HashMap<String, String> getRootDocumentVariables() {
        return mData.getRootDocumentVariables();
    }

    /**
     * @return document properties specified in the <vxml> block of the application, or
     *         null
     */
    public HashMap<String, String> getRootDocumentProperties() {
        return mData.getRootDocumentProperties();
    }

    /**
     * @return document ArrayList of javascript files URI's specified in the <vxml> block
     *         of the application, or null
     */
    public ArrayList<String> getRootDocumentJavascripts() {
        return mData.getRootDocumentJavascripts();
    }

    /**
     * Returns the application settings in an XML format
     * 
     * @param aNode XML element to create in
     * @param version the version of the settings format
     */
    public void settingsToXML(Element aNode, float version) {
        mData.settingsToXML(aNode, version);
    }

    /******************************************************************************
     * UTILITY
     ******************************************************************************/
    /**
     * Writes the public session data in the XML format defined by the XSD to the
     * Document.
     */
    public void toXML(Element aNode) {
        // Sections are appended in a fixed order: telephony, call, history, user, user_by_ani,
        // data, call_ended. The optional ones are left out entirely rather than written empty.
        Document document = aNode.getOwnerDocument();

        // telephony
        Element telephony = document.createElement("telephony");
        serializeTelephony(telephony, document);
        aNode.appendChild(telephony);

        // call
        Element call = document.createElement("call");
        serializeCall(call, document);
        aNode.appendChild(call);

        // history if more than one visted element
        if (getElementHistory().size() > 1) {
            // serializeHistory leaves out the last history entry, so with one entry or none the
            // section would be empty and is skipped.
            Element history = document.createElement("history");
            serializeHistory(history, document);
            aNode.appendChild(history);
        }

        // user - make sure they have a UID
        UserAPI userAPI = mData.getUserAPI();
        // The user section needs both a user API and a uid; without either it is left out.
        if (userAPI != null) {
            Integer uid = userAPI.getUid();
            if (uid != null) {
                User user = null;
                // A lookup failure is treated like a missing user: the section is simply left out.
                try {
                    user = userAPI.getUser(uid);
                } catch (UserException e) {
                    // skip
                }

                if (user != null) {
                    Element userElement = document.createElement("user");
                    serializeUser(userElement, document, user);
                    aNode.appendChild(userElement);
                }
            }
        }

        // user_by_ani
        String ani = mData.getAni();
        // The ANI-keyed lookup needs an ANI. A UserException or a null result leaves user_by_ani
        // out.
        if (userAPI != null && ani != null) {
            UserByAni userByAni = null;
            try {
                userByAni = userAPI.getUserByAni(ani);
            } catch (UserException e) {
                // skip
            }

            if (userByAni != null) {
                Element userByAniElement = document.createElement("user_by_ani");
                serializeUserByAni(userByAniElement, document, userByAni);
                aNode.appendChild(userByAniElement);
            }
        }

        // data
        if (!(mData.getElementDataKeySet().isEmpty() && mData.getSessionDataKeySet()
                .isEmpty())) {

            // Reached when either element data or session data exists. Each serializer then writes
            // only its own part.
            Element data = document.createElement("data");
            serializeElementData(data, document);
            serializeSessionData(data, document);
            aNode.appendChild(data);
        }

        // call_ended
        String how = mData.getHowCallEnded();
        String result = mData.getCallResult();
        // call_ended appears when either field is set. Its invalidated attribute is always
        // written, and each child only when its value is non-null.
        if (how != null || result != null) {
            Element callEnded = document.createElement("call_ended");
            callEnded.setAttribute("invalidated", Boolean.toString(mData.sessionInvalidated()));
            if (how != null) {
                callEnded.appendChild(document.createElement("how"));
                // getLastChild() is the element appended on the line above. This append-then-fill
                // pattern is used for every child in this class.
                XMLSerialize.serialize((Element) callEnded.getLastChild(), how);
            }
            if (result != null) {
                callEnded.appendChild(document.createElement("result"));
                XMLSerialize.serialize((Element) callEnded.getLastChild(), result);
            }
            aNode.appendChild(callEnded);
        }
    }

    /**
     * ani, dnis, iidigits and uui are written every time, even when a value is null. area_code and
     * exchange are added only for a ten-character ANI that parses as a number.
     */
    protected void serializeTelephony(Element telephony, Document document) {
        String ani = getAni();

        // ani
        telephony.appendChild(document.createElement("ani"));
        XMLSerialize.serialize((Element) telephony.getLastChild(), ani);

        // dnis
        String dnis = getDnis();
        telephony.appendChild(document.createElement("dnis"));
        XMLSerialize.serialize((Element) telephony.getLastChild(), dnis);

        // iidigits
        String iidigits = getIIDigits();
        telephony.appendChild(document.createElement("iidigits"));
        XMLSerialize.serialize((Element) telephony.getLastChild(), iidigits);

        // uui
        String uui = getUui();
        telephony.appendChild(document.createElement("uui"));
        XMLSerialize.serialize((Element) telephony.getLastChild(), uui);

        // area_code and exchange if US
        if (ani != null && ani.length() == 10) {
            try {
                // The parse only checks that the ANI is numeric, and its result is discarded. A
                // NumberFormatException leaves both elements out. For 3125550100, the area code is
                // 312 and the exchange is 555.
                Long.parseLong(ani);

                String areaCode = ani.substring(0, 3);
                String exchange = ani.substring(3, 6);

                telephony.appendChild(document.createElement("area_code"));
                XMLSerialize.serialize((Element) telephony.getLastChild(), areaCode);

                telephony.appendChild(document.createElement("exchange"));
                XMLSerialize.serialize((Element) telephony.getLastChild(), exchange);
            } catch (NumberFormatException e) {
                // skip
            }
        }
    }

    /**
     * session_id, start and application are always written. source is written only when a source
     * application name is set.
     */
    protected void serializeCall(Element call, Document document) {
    	String appName = getApplicationName();
    	
        // session_id
        call.appendChild(document.createElement("session_id"));
        XMLSerialize.serialize((Element) call.getLastChild(), getSessionId());

        // source
        String srcAppName = mData.getSrcAppName();
        if (srcAppName != null) {
            call.appendChild(document.createElement("source"));
            XMLSerialize.serialize((Element) call.getLastChild(), srcAppName);
        }

        // start
        call.appendChild(document.createElement("start"));
        XMLSerialize.serialize((Element) call.getLastChild(), getStartDate());

        // application
        call.appendChild(document.createElement("application"));
        XMLSerialize.serialize((Element) call.getLastChild(), appName);
    }

    /**
     * Writes one visited node per history entry except the last, pairing each element name with
     * the exit state at the same index. For history [A, B, C], only A and B are written, so the
     * exit state list needs at least size minus one entries.
     */
    protected void serializeHistory(Element history, Document document) {
        ReadOnlyList elementHistory = getElementHistory();
        ReadOnlyList exitStateHistory = getExitStateHistory();
        for (int i = 0; i < (elementHistory.size() - 1); i++) {
            String elementName = elementHistory.get(i);
            String exitState = exitStateHistory.get(i);

            Element element = document.createElement("visited");
            history.appendChild(element);
            element.setAttribute("name", elementName);
            element.setAttribute("exit_state", exitState);
        }
    }

    protected void serializeElementData(Element elementData, Document document) {
        Set<String> keys = mData.getElementDataKeySet();
        Map<String, Element> elementNodeMap = new HashMap<String, Element>();

        for (String key : keys) {
            // keys have the form "<element name>_===_<variable name>"
            int index = key.indexOf("_===_");
            // Each key is split at the first separator, so "Menu_===_choice" gives element Menu
            // and variable choice. The index > 0 test skips keys without the separator and keys
            // that start with it, which would have an empty element name.
            if (index > 0) {
                String elementName = key.substring(0, index);
                String variableName = key.substring(index
                        + "_===_".length());

                // find or make the element node
                Element node = elementNodeMap.get(elementName);
                // Variables of the same element are grouped under one element node, created the
                // first time its name appears. Node order follows the key set's iteration order.
                if (node == null) {
                    node = document.createElement("element");
                    elementData.appendChild(node);
                    node.setAttribute("name", elementName);
                    elementNodeMap.put(elementName, node);
                }

                // variable
                Element child = document.createElement("variable");
                node.appendChild(child);
                child.setAttribute("name", variableName);

                // type
                int type = 0;
                // If the type cannot be read, type keeps 0 and is written as string.
                try {
                    type = mData.getElementDataType(elementName, variableName);
                } catch (LanrenorException e) {
                    // skip
                }
                
                String typeStr = null;
                
                // Codes 0, 1 and 2 map to string, int and float. Every other code, including
                // unknown ones, is written as boolean.
                if (type == 0) {
                    typeStr = "string";
                } else if (type == 1) {
                    typeStr = "int";
                } else if (type == 2){
                    typeStr = "float";
                }else {
                	typeStr = "boolean";
                }

                child.setAttribute("type", typeStr);

                // log stays "false" when isLogable throws.
                String logStr = "false";
                
                try {
                    logStr = String.valueOf(mData.isLogable(elementName, variableName));
                } catch (LanrenorException e) {
                    // skip
                }
                
                child.setAttribute("log", logStr);
                
                // data
                XMLSerialize.serialize(child, getElementData(elementName, variableName));
            }
        }
    }

    protected void serializeSessionData(Element sessionData, Document document) {
        Set<String> sessionDataKeys = mData.getSessionDataKeySet();

        // The session node is added only when session data exists, because toXML also creates the
        // data element when only element data is present.
        if (!sessionDataKeys.isEmpty()) {
            Element node = document.createElement("session");
            sessionData.appendChild(node);

            for (String key : sessionDataKeys) {
                Element child = document.createElement("variable");
                node.appendChild(child);
                child.setAttribute("name", key);
                // Each value is written through toString(), so a key whose value is null throws a
                // NullPointerException.
                XMLSerialize.serialize(child, getSessionData(key).toString());
            }
        }
    }

    /**
     * demographics is appended only when at least one of its fields is set, while account is
     * always appended, possibly empty. The four custom fields share the custom tag and are told
     * apart by a count attribute from 1 to 4.
     */
    protected void serializeUser(Element userElement, Document document, User user) {
        boolean addDemographicsTag = false;
        Element demographics = document.createElement("demographics");
        Element account = document.createElement("account");
        Element child = null;

        String name = user.getName();
        String birthday = user.getBirthday();
        String zipCode = user.getZipcode();
        String gender = user.getGender();
        String socialSecurity = user.getSocialSecurity();
        String country = user.getCountry();
        String language = user.getLanguage();
        String custom1 = user.getCustom1();
        String custom2 = user.getCustom2();
        String custom3 = user.getCustom3();
        String custom4 = user.getCustom4();
        String extUid = user.getExternalUid();
        Date acctCreatedDate = user.getCreationDate();
        Date acctModifiedDate = user.getModifiedDate();
        String acctNumber = user.getAccountNumber();
        String pin = user.getPin();

        // uid is always written, so the user must carry a non-null uid.
        userElement.setAttribute("uid", user.getUid().toString());

        if (name != null) {
            addDemographicsTag = true;
            demographics.appendChild(document.createElement("name"));
            XMLSerialize.serialize((Element) demographics.getLastChild(), name);
        }

        if (birthday != null) {
            addDemographicsTag = true;
            demographics.appendChild(document.createElement("birthday"));
            XMLSerialize.serialize((Element) demographics.getLastChild(), birthday);
        }

        if (zipCode != null) {
            addDemographicsTag = true;
            demographics.appendChild(document.createElement("zip_code"));
            XMLSerialize.serialize((Element) demographics.getLastChild(), zipCode);
        }

        if (gender != null) {
            addDemographicsTag = true;
            demographics.appendChild(document.createElement("gender"));
            XMLSerialize.serialize((Element) demographics.getLastChild(), gender);
        }

        if (socialSecurity != null) {
            addDemographicsTag = true;
            demographics.appendChild(document.createElement("social_security"));
            XMLSerialize.serialize((Element) demographics.getLastChild(), socialSecurity);
        }

        if (country != null) {
            addDemographicsTag = true;
            demographics.appendChild(document.createElement("country"));
            XMLSerialize.serialize((Element) demographics.getLastChild(), country);
        }

        if (language != null) {
            addDemographicsTag = true;
            demographics.appendChild(document.createElement("language"));
            XMLSerialize.serialize((Element) demographics.getLastChild(), language);
        }

        if (custom1 != null) {
            addDemographicsTag = true;
            child = document.createElement("custom");
            child.setAttribute("count", "1");
            demographics.appendChild(child);
            XMLSerialize.serialize((Element) demographics.getLastChild(), custom1);
        }

        if (custom2 != null) {
            addDemographicsTag = true;
            child = document.createElement("custom");
            child.setAttribute("count", "2");
            demographics.appendChild(child);
            XMLSerialize.serialize((Element) demographics.getLastChild(), custom2);
        }

        if (custom3 != null) {
            addDemographicsTag = true;
            child = document.createElement("custom");
            child.setAttribute("count", "3");
            demographics.appendChild(child);
            XMLSerialize.serialize((Element) demographics.getLastChild(), custom3);
        }

        if (custom4 != null) {
            addDemographicsTag = true;
            child = document.createElement("custom");
            child.setAttribute("count", "4");
            demographics.appendChild(child);
            XMLSerialize.serialize((Element) demographics.getLastChild(), custom4);
        }

        if (addDemographicsTag) {
            userElement.appendChild(demographics);
        }

        if (extUid != null) {
            account.appendChild(document.createElement("external_uid"));
            XMLSerialize.serialize((Element) account.getLastChild(), extUid);
        }

        if (acctCreatedDate != null) {
            account.appendChild(document.createElement("account_created"));
            XMLSerialize.serialize((Element) account.getLastChild(), acctCreatedDate);
        }

        if (acctModifiedDate != null) {
            account.appendChild(document.createElement("account_modified"));
            XMLSerialize.serialize((Element) account.getLastChild(), acctModifiedDate);
        }

        if (acctNumber != null) {
            account.appendChild(document.createElement("account_number"));
            XMLSerialize.serialize((Element) account.getLastChild(), acctNumber);
        }

        if (pin != null) {
            account.appendChild(document.createElement("pin"));
            XMLSerialize.serialize((Element) account.getLastChild(), pin);
        }

        userElement.appendChild(account);

    }

    /**
     * num_calls and last_called are written in that order. last_called is left out when no date is
     * stored.
     */
    protected void serializeUserByAni(Element userByAniElement, Document document,
            UserByAni userByAni) {

        String numCalls = userByAni.getNumCalls().toString();
        Date lastCalled = userByAni.getLastCalled();

        if (numCalls != null) {
            userByAniElement.appendChild(document.createElement("num_calls"));
            XMLSerialize.serialize((Element) userByAniElement.getLastChild(), numCalls);
        }

        if (lastCalled != null) {
            userByAniElement.appendChild(document.createElement("last_called"));
            XMLSerialize.serialize((Element) userByAniElement.getLastChild(), lastCalled);
        }
    }
}
