package com.lanrenor.server.voicexml;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.SpecialCaseHandler;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.core.voicebrowser.PluginManager;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ExtraData;
import com.lanrenor.server.session.ReadOnlyList;
import com.lanrenor.server.session.user.User;
import com.lanrenor.server.session.user.UserAPI;
import com.lanrenor.server.session.user.UserByAni;
import com.lanrenor.server.session.user.UserException;
import com.lanrenor.server.util.ParameterMap;
import com.lanrenor.server.xml.CallFlow;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class handles the Voice XML insert element.
 *
 * The functionality for the voice xml insert element are handled in three parts
 *
 * 1. gathering the data to pass in
 *      and determining the vxml document source
 * 2. creating the document that invokes the inserted vxml document
 * 3. parsing the returned variables into element data, session data and the log
 *
 */
public class VxmlInsertElement implements Serializable {
    private String name;
    
    //This is the path to the vxml document to invoke
    private String mSrc;
    
    //the controller data of the current call
    private transient ControllerData mData;

    private transient CallFlow.VxmlInsert insert;
    private transient CallFlow callFlow;
    
    //this is the list of variable names the inserted vxml document returns
    private String[] mNamelist;
    
    //the variables passed into the inserted document
    private HashMap mInputs = new HashMap();
    
    /**
     * The three parts are joined around the element name and the variable name.
     */
    private static final String BAD_ELEMENT_DATA_WARNING_PART1 = "WARNING: The VoiceXML Insert element was passed element data that does not exist. The element name was \"";

    private static final String BAD_ELEMENT_DATA_WARNING_PART2 = "\" and the variable name was \"";
    
    private static final String BAD_ELEMENT_DATA_WARNING_PART3 = "\". The insert element will not declare a variable with this name.";

    private static final String BAD_SESSION_DATA_WARNING_PART1 = "WARNING: The VoiceXML Insert element was passed session data named \"";
    
    private static final String BAD_SESSION_DATA_WARNING_PART2 = "\" that does not exist. The insert element will not declare a variable with this name.";

    /**
     * The three parts are joined around the offending value and the character found.
     */
    private static final String BAD_DATA_WARNING_PART1 = "WARNING: The VoiceXML Insert element was passed a variable with a name or value of \"";

    private static final String BAD_DATA_WARNING_PART2 = "\". The use of the character \"";

    private static final String BAD_DATA_WARNING_PART3 = "\" may cause the voice browser to encounter a parsing or ECMA script problem when the insert element is visited.";

    /**
     * The same name is given to the generated subdialog and used as the prefix when reading
     * returned parameters in parseResponse, so the two must stay equal.
     */
    private static final String SUBDIALOG_NAME = "sub";

    private VxmlInsertElement() {
        // no default constructor
    }
    
    /**
     * Create VxmlInsertElement with a text name, the call flow and the data of the session.
     * @param aName the name of the insert element
     * @param aCallFlow the call flow containing the insert element
     * @param aData the raw session data
     */
    public VxmlInsertElement(String aName, CallFlow aCallFlow, ControllerData aData) 
        throws LanrenorException {

        name = aName;
        // The document source is resolved once, at construction, with the action API of the data
        // given here.
        mSrc = aCallFlow.getVxmlSrc(aName, aData.getActionAPI());

        mData = aData;
        callFlow = aCallFlow;
        insert = aCallFlow.getVxmlInsert(aName);

    }
    
    public void setControllerData(ControllerData aData) {
        mData = aData;
    }

    /**
     * Determine and return the document to fetch as part of the insert element
     * @return the document that is the pointer to the vxml document for the given
     * application element
     */
    public VMain createDocument(HttpServletRequest req, HttpServletResponse resp, 
                              VPreference pref) throws VException, LanrenorException {
        //get inputs from required data

        assembleInputs();

        String browserType = pref.getBrowserType();


        SpecialCaseHandler handler = PluginManager.getInstance()
           .getPlugin(browserType)
           .getSpecialCaseHandler();

        DirectoryStructure dir = DirectoryStructure.getInstance();

        String[] hotEventNames = callFlow.getAllHoteventNames();
        // These arrays are indexed like hotEventNames; only the events and link flags go to the
        // handler, not the names.
        boolean[] hotEventLinks = new boolean[hotEventNames.length];
        String[] hotEventEvents = new String[hotEventNames.length];
        for(int i = 0; i < hotEventNames.length; i++) {
            hotEventLinks[i] = callFlow.isHoteventLink(hotEventNames[i]);
            hotEventEvents[i] = callFlow.getHoteventEvent(hotEventNames[i]);
        }
        String[] hotLinkNames = callFlow.getAllHotlinkNames();
        boolean[] hotLinkLinks = new boolean[hotLinkNames.length];
        for(int i = 0; i < hotLinkNames.length; i++) {
            // Negated: true marks a hotlink that does not throw an event. Both arrays run parallel
            // to hotLinkNames by index.
            hotLinkLinks[i] = !callFlow.doesHotlinkThrowEvent(hotLinkNames[i]);
        }


        VMain vxml = handler.getVXMLInsertDocument(
            pref, 
            mSrc, 
            dir.getRootDocURL(
                mData.getApplicationName(), 
                mData.getSessionId(),
                browserType
                ), 
            dir.getControllerURL(), 
            mData.getDocumentEncoding(), 
            mData.getDocumentLanguage(),
            SUBDIALOG_NAME,
            hotLinkNames,
            hotLinkLinks,
            hotEventEvents,
            hotEventLinks,
            new ExtraData(req, resp, mData)
            );
        
        return vxml;
    }
    
    /**
     * Set the names of the variables the inserted voice xml document returns.
     *
     * @param aNamelist the variable names, separated by '|'
     */
    public void setNamelist(String aNamelist) {
        // Empty tokens are dropped, so "a||b" yields two names and an empty string yields an empty
        // array.
        StringTokenizer st = new StringTokenizer(aNamelist, "|");
        String[] temp = new String[st.countTokens()];
        for(int i = 0; i < temp.length; i++) {
            temp[i] = st.nextToken();
        }
        mNamelist = temp;
    }

    /**
     * supporting getter
     * @return namelist the list of variables that the document should send back
     */
    public String[] getNamelist() {
        return mNamelist;
    }

    /**
     * supporting getter
     * this method is not recommended for standard usage.
     */
    public HashMap getInputs() {
        return mInputs;
    }


    /**
     * This method handle the transitions of the input data from the vxml response page
     * as part of coming back from the insert element.
     */
    public String parseResponse(HttpServletRequest request ) throws LanrenorException {

        String exitState = ParameterMap.getParameterWithDot(request, SUBDIALOG_NAME, "lanrenor_exit_state");

        //check to see if the uid has been set from the dialog
        String setUID = ParameterMap.getParameterWithDot(request, SUBDIALOG_NAME,"set_uid");
        if(setUID != null && !setUID.equals("")) {
        }

        String vxmlLog = ParameterMap.getParameterWithDot(request, SUBDIALOG_NAME, "lanrenor_vxmlLog");
        
        // The log text is added to the voice XML history before the interaction event is raised,
        // and the history is cleared afterwards so that the next element does not report it again.
        if(vxmlLog != null && !vxmlLog.equals("")) {
            mData.addToVoiceXMLHistory(vxmlLog);

            EventFactory.handleElementInteraction(mData);

            mData.clearVoiceXMLHistory();
        }

        
        String name;
        String value;
        
        // With no namelist set, only the log is handled and no variables are read back.
        if (mNamelist == null) {            
            return exitState;
        }

        StringTokenizer theTokenizer = null;

        String tokenPrefix = null;
        String token1 = null;
        String token2 = null;
        for(int i = 0; i < mNamelist.length; i++) {
            token1 = null;
            token2 = null;
            name = mNamelist[i];
            value = ParameterMap.getParameterWithDot(request, SUBDIALOG_NAME, name);
            
            // StringTokenizer drops empty tokens, so repeated, leading or trailing underscores are
            // lost. "element_log_my_var" sets element data "my_var" with logging, and
            // "session__a__b" sets session data "a_b".
            theTokenizer = new StringTokenizer(name, "_");
            if(theTokenizer.hasMoreTokens()) {
                tokenPrefix = theTokenizer.nextToken();
                if("element".equals(tokenPrefix)) {
                    if(theTokenizer.hasMoreTokens()) {
                        token1 = theTokenizer.nextToken();
                        while(theTokenizer.hasMoreTokens()) {
                            if(token2 == null) {
                                token2 = theTokenizer.nextToken();
                            } else {
                                token2 = token2+theTokenizer.nextToken();
                            }
                            if(theTokenizer.hasMoreTokens()) {
                                token2 += "_";
                            }
                        }
                    }
                
                    // A name needs at least three parts under "element", and the second part must
                    // be "log" or "nolog"; otherwise the value is ignored.
                    if(token2 != null) {
                        if("log".equals(token1)) {
                            mData.setElementData(token2, value, 0, true);
                        } else if("nolog".equals(token1)) {
                            mData.setElementData(token2, value, 0, false);
                        }
                    }
                } else if("session".equals(tokenPrefix)) {
                    while(theTokenizer.hasMoreTokens()) {
                        if(token1 == null) {
                            token1 = theTokenizer.nextToken();
                        } else {
                            token1 = token1+theTokenizer.nextToken();
                        }
                        if(theTokenizer.hasMoreTokens()) {
                            token1 += "_";
                        }
                    }
                
                    if(token1 != null) {
                        mData.setSessionData(token1, value);
                    }
                } else if("custom".equals(tokenPrefix)) {
                    while(theTokenizer.hasMoreTokens()) {
                        if(token1 == null) {
                            token1 = theTokenizer.nextToken();
                        } else {
                            token1 = token1+theTokenizer.nextToken();
                        }
                        if(theTokenizer.hasMoreTokens()) {
                            token1 += "_";
                        }
                    }
                
                    if(token1 != null) {
                        mData.addToLog(token1, value);
                    }
                }
            }
        }         
        return exitState;
    }         
       
    /**
     * Collect the variables that will be passed into the inserted document,
     * according to the configuration of the insert element.
     *
     */
    private void assembleInputs() {
        
        if (insert.includesTelephony()) {
            addTelephonyInputs();
        }
        if (insert.includesCallInfo()) {
            addCallInputs();
        }
        if (insert.includesHistory()) {
            addElementHistoryInput();
        }
        // With all data included, every stored element data key and every session data key is
        // sent; otherwise only the ones configured on the insert element are.
        if(insert.includesAllData()) {
            addAllElementDataInputs();
            addSessionDataInputs(mData.getSessionDataKeySet());
        } else {
            addElementDataInputs();
            addSessionDataInputs(insert.getSessionData());
        }
        if (insert.includesUserInfo()) {
            UserAPI userAPI = mData.getUserAPI();
            
            // User and user-by-ani inputs are skipped entirely when no user API is available.
            if (userAPI != null) {
                addUserInputs(userAPI);
                addUserByAniInputs(userAPI);
            }
        }
    }
    
    /**
     *  Called by assembleInputs to handle the telephony data for the application.
     */
    private void addTelephonyInputs() {
        
        String ani = mData.getAni();
        
        mInputs.put("lanrenor_telephony_ani", checkForIllegalCharacters(ani));
        mInputs.put("lanrenor_telephony_dnis", checkForIllegalCharacters(mData.getDnis()));
        mInputs.put("lanrenor_telephony_iidigits", checkForIllegalCharacters(mData.getIIDigits()));
        mInputs.put("lanrenor_telephony_uui", checkForIllegalCharacters(mData.getUui()));
        // Area code and exchange are only derived from a ten-character ani that Long.parseLong
        // accepts. "6175551234" gives area code "617" and exchange "555"; any other ani leaves
        // both keys out.
        if (ani != null && ani.length() == 10) {
            try {
                Long.parseLong(ani);
                String areaCode = ani.substring(0, 3);
                String exchange = ani.substring(3, 6);
                mInputs.put("lanrenor_telephony_area_code", checkForIllegalCharacters(areaCode));
                mInputs.put("lanrenor_telephony_exchange", checkForIllegalCharacters(exchange));
            } catch (NumberFormatException e) {
                // no-op
            }
        }
    }   
    
    /**
     *  Called by assembleInputs to handle the call info data for the application.
     */
    private void addCallInputs() {
        
        String value = null;
        
        // Session id, application name and start are always sent, empty when missing; the source
        // application is sent only when present.
        value = mData.getSessionId();
        
        // if the session id is null, replace it with
        // an empty string.
        if (value == null) {
            value = "";
        }
        
        mInputs.put("lanrenor_call_session_id", checkForIllegalCharacters(value));
        value = mData.getApplicationName();
        
        // if the application name is null, replace it with
        // an empty string.
        if (value == null) {
            value = "";
        }
        
        mInputs.put("lanrenor_call_application", checkForIllegalCharacters(value));
        value = mData.getSrcAppName();
        
        if (value != null) {
            mInputs.put("lanrenor_call_source", checkForIllegalCharacters(value));
        }
        
        Date start = mData.getStartDate();
        value = null;
        
        // if the start date is null, replace it with
        // an empty string otherwise call toString().
        if (start == null) {
            value = "";
        } else {
            // Date.toString gives the JVM default time zone format, not an ISO form.
            value = start.toString();
        }
        
        mInputs.put("lanrenor_call_start", checkForIllegalCharacters(value));
    }
    
    /**
     *  Called by assembleInputs to handle the element history info for the
     *  application.
     */
    private void addElementHistoryInput() {
        ReadOnlyList elementHistory = mData.getElementHistory();
        ReadOnlyList exitStateHistory = mData.getExitStateHistory();
        StringBuffer history = new StringBuffer();
        
        // Element i is paired with exit state i, giving for example "start:done|menu:option1". The
        // loop runs over the exit-state history, so the element history must be at least as long.
        for (int i = 0; i < exitStateHistory.size(); i++) {
            history.append(elementHistory.get(i));
            history.append(':');
            history.append(exitStateHistory.get(i));
            
            if (i + 1 < exitStateHistory.size()) {
                history.append('|');
            }
        }
        
        // An empty history leaves the key out rather than sending an empty value.
        if (history.length() > 0) {
            mInputs.put("lanrenor_history", checkForIllegalCharacters(history.toString()));
        }
    }
    
    /**
     *  Called by assembleInputs to handle the element data info for the application.
     */
    private void addElementDataInputs() {
        
        HashMap elementDataMap = insert.getElementData();
        Set s = elementDataMap.keySet();
        Iterator i = s.iterator();
        String elementName = null; // the name of the element the data comes from
        String variableName = null; // the name of the variable passed from the element
        HashSet variableList = null;
        String variableValue = null;
        
        while (i.hasNext()) {
            elementName = i.next().toString();
            // Each element name maps to a HashSet of variable names; any other value type fails
            // this cast.
            variableList = (HashSet)elementDataMap.get(elementName);
            
            Iterator j = variableList.iterator();
            
            while (j.hasNext()) {
                variableName = j.next().toString();
                variableValue = mData.getElementData(elementName, variableName);
                
                // if variableValue is null we don't let the variable
                // be declared.  Instead we send back a warning.
                if (variableValue != null) {
                    // Both name and value are scanned, so names can raise warnings too. Element
                    // "Get_Zip" with variable "value" becomes "lanrenor_Get_Zip_value".
                    mInputs.put(checkForIllegalCharacters("lanrenor_" + elementName + '_' + variableName), checkForIllegalCharacters(variableValue));
                } else {
                    String message = BAD_ELEMENT_DATA_WARNING_PART1 + elementName + 
                        BAD_ELEMENT_DATA_WARNING_PART2 + variableName + 
                        BAD_ELEMENT_DATA_WARNING_PART3;
                    EventFactory.handleWarning(mData, mData.getCurrentElement(), message);
                }
            }
        }
    } // end addElementDataInputs()
    
    /**
     *  Called by assembleInputs to handle element data for the application.
     */
    private void addAllElementDataInputs() {
    
        //    the element data keys join the element name and the variable name
        //    with the separator "_===_", so that variable names may contain
        //    underscores without colliding with the element name
        Set s = mData.getElementDataKeySet();
        Iterator i = s.iterator();
        String separator = "_===_";
        String key = null;
        int separatorLoc = 0;
        String elementName = null; // the name of the element the data comes from
        String variableName = null; // the name of the variable passed from the element
        String variableValue = null;
        
        while (i.hasNext()) {
        
            key = i.next().toString();
            // "Get_Zip_===_value" splits into element "Get_Zip" and variable "value"; splitting at
            // the first separator keeps underscores in either part.
            separatorLoc = key.indexOf(separator);
            elementName = key.substring(0, separatorLoc);
            variableName = key.substring(separatorLoc + separator.length());
            variableValue = mData.getElementData(elementName, variableName);
            
            // if variableValue is null we don't let the variable
            // be declared.  Instead we send back a warning.
            if (variableValue != null) {
                mInputs.put(checkForIllegalCharacters("lanrenor_" + elementName + '_' + variableName), checkForIllegalCharacters(variableValue));
            } else {
                    String message = BAD_ELEMENT_DATA_WARNING_PART1 + elementName + 
                        BAD_ELEMENT_DATA_WARNING_PART2 + variableName + 
                        BAD_ELEMENT_DATA_WARNING_PART3;
                    EventFactory.handleWarning(mData, mData.getCurrentElement(), message);
            }
        }
    } // end addAllElementDataInputs()
    
    /**
     *  Called by assembleInputs to handle the session data info for the application.
     */
    private void addSessionDataInputs(Set s) {
        Iterator i = s.iterator();
        String key = null;
        Object value = null;
        
        while  (i.hasNext()) {
            key = i.next().toString();
            value = mData.getSessionData(key);
            
            // if value is null we don't let the variable
            // be declared.  Instead we send back a warning.
            if (value != null) {
                // Session values of any type are sent as their toString form, under
                // "lanrenor_session_" plus the key.
                mInputs.put(checkForIllegalCharacters("lanrenor_session_" + key), checkForIllegalCharacters(value.toString()));
            } else {
               String message = BAD_SESSION_DATA_WARNING_PART1 + key +
                   BAD_SESSION_DATA_WARNING_PART2;
                EventFactory.handleWarning(mData, mData.getCurrentElement(), message);
            }
        }
    } // end addSessionDataInputs()
    
    /**
     *  Called by assembleInputs to handle the user info for the application.
     */
    private void addUserInputs(UserAPI userAPI) {
        
        String value = null;
        Integer uid = userAPI.getUid();
        
        // If the uid is null there's no point in continuing so we just
        // return.
        if (uid != null) {
            value = uid.toString();
            // The uid is sent even when the user lookup fails; the remaining user keys are only
            // sent when a user record is found.
            mInputs.put("user_uid", checkForIllegalCharacters(value));
            
            User user = null;
            
            try {
                user = userAPI.getUser(uid);
                
                if (user == null) {
                    // A null user is turned into a UserException so that both failure paths end in
                    // the same early return.
                    throw new UserException();
                }
            } catch (UserException ue) {
                // There's no point in accessing the returned user if one wasn't
                // returned so we just exit in this case.
                return;
            }
            value = user.getName();
            
            if (value != null) {
                mInputs.put("user_demographics_name", checkForIllegalCharacters(value));
            }
            value = user.getBirthday();
            
            if (value != null) {
                mInputs.put("user_demographics_birthday", checkForIllegalCharacters(value));
            }
            value = user.getZipcode();
            
            if (value != null) {
                mInputs.put("user_demographics_zip_code", checkForIllegalCharacters(value));
            }
            value = user.getGender();
            
            if (value != null) {
                mInputs.put("user_demographics_gender", checkForIllegalCharacters(value));
            }
            value = user.getSocialSecurity();
            
            if (value != null) {
                mInputs.put("user_demographics_social_security", checkForIllegalCharacters(value));
            }
            value = user.getCountry();
            
            if (value != null) {
                mInputs.put("user_demographics_country", checkForIllegalCharacters(value));
            }
            value = user.getLanguage();
            
            if (value != null) {
                mInputs.put("user_demographics_language", checkForIllegalCharacters(value));
            }
            value = user.getCustom1();
            
            if (value != null) {
                mInputs.put("user_demographics_custom1", checkForIllegalCharacters(value));
            }
            value = user.getCustom2();
            
            if (value != null) {
                mInputs.put("user_demographics_custom2", checkForIllegalCharacters(value));
            }
            value = user.getCustom3();
            
            if (value != null) {
                mInputs.put("user_demographics_custom3", checkForIllegalCharacters(value));
            }
            value = user.getCustom4();
            
            if (value != null) {
                mInputs.put("user_demographics_custom4", checkForIllegalCharacters(value));
            }
            value = user.getExternalUid();
            
            if (value != null) {
                mInputs.put("user_account_external_uid", checkForIllegalCharacters(value));
            }
            
            // Dates use Date.toString, like the call start time.
            Date creationDate = user.getCreationDate();
            
            if (creationDate != null) {
                value = creationDate.toString();
                mInputs.put("user_account_created", checkForIllegalCharacters(value));
            }
            
            Date modifiedDate = user.getModifiedDate();
            
            if (modifiedDate != null) {
                value = modifiedDate.toString();
                mInputs.put("user_account_modified", checkForIllegalCharacters(value));
            }
            value = user.getAccountNumber();
            
            if (value != null) {
                mInputs.put("user_account_number", checkForIllegalCharacters(value));
            }
            value = user.getPin();
            
            if (value != null) {
                mInputs.put("user_account_pin", checkForIllegalCharacters(value));
            }
        }
    } // end addUserInputs()
    
    /**
     *  Called by assembleInputs to handle the "user by ani" info for the application.
     */
    private void addUserByAniInputs(UserAPI userAPI) {
        
        Integer numCalls = null;
        Date lastCalled = null;
        String value = null;
        String ani = mData.getAni();
        
        try {
            UserByAni u = userAPI.getUserByAni(ani);
            numCalls = u.getNumCalls();
            
            if (numCalls != null) {
                value = numCalls.toString();
                mInputs.put("user_by_ani_num_calls", checkForIllegalCharacters(value));
            }
            lastCalled = u.getLastCalled();
            
            if (lastCalled != null) {
                value = lastCalled.toString();
                mInputs.put("user_by_ani_last_called", checkForIllegalCharacters(value));
            }
        } catch (UserException ue) {
        }
    }
    
    /**
     *  Called by various methods in this class to scan for illegal characters in
     *  element and session data names and values and to warn the user if any are found.
     */
    private String checkForIllegalCharacters(String value) {
        
        // This only warns; the value is always returned unchanged. A null value throws inside the
        // try, is swallowed, and comes back as null with no warning.
        try {
            int index1 = value.indexOf('\'');
            int index2 = value.indexOf('"');
            int index3 = value.indexOf('&');
            
            // indexOf never returns less than -1, so the sum is -3 only when none of the three
            // characters occurs.
            if (index1 + index2 + index3 == -3) {
                return value;
            }
            
            if (index1 != -1) {
                String message = BAD_DATA_WARNING_PART1 + value +
                    BAD_DATA_WARNING_PART2 + "\'"+ 
                    BAD_DATA_WARNING_PART3;
                EventFactory.handleWarning(mData, mData.getCurrentElement(), message);
            }
            if (index2 != -1) {
                String message = BAD_DATA_WARNING_PART1 + value +
                    BAD_DATA_WARNING_PART2 + '"' + 
                    BAD_DATA_WARNING_PART3;
                EventFactory.handleWarning(mData, mData.getCurrentElement(), message);
            }
            if (index3 != -1) {
                int index4 = value.indexOf(';');
                boolean ampersandOK = false;
                
                // Each '&' must have a ';' after it before the next '&' is searched for. For
                // "a&b;c&d;" the first '&' is at 1 and the first ';' at 3; the next '&' at 5 has
                // its ';' at 7, and no '&' follows, so no warning. "a&b" warns because no ';'
                // exists, and so does a value whose first ';' comes before its first '&'.
                while (index4 > index3) {
                    index3 = value.indexOf('&', index4);
                    
                    if (index3 == -1) {
                        ampersandOK = true;
                        break;
                    } else {
                        index4 = value.indexOf(';', index3);
                    }
                }
                
                // if all ampersands have their semicolons, we don't send
                // a warning.  Otherwise, we do.
                if (!ampersandOK) {
                    String message = BAD_DATA_WARNING_PART1 + value +
                        BAD_DATA_WARNING_PART2 + '&' + 
                        BAD_DATA_WARNING_PART3;
                    EventFactory.handleWarning(mData, mData.getCurrentElement(), message);
                }
            }
        } catch (Throwable e) {
            // no op;
        }
        return value;
    }
}
