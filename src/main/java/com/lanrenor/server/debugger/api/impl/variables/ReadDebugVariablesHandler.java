/*
 * Builds the debugger's variable view for one element of the current call. handle fills a single
 * Response in a fixed order. First comes either subflow argument and return data, when the
 * element's type code is 10, 9 or 8, or else plain element data. Session data and then settings
 * read through the element's config follow. Element data keeps its stored type. Session and
 * settings values get a type code from their Java class and are kept only when that code is
 * string, integer, real or boolean. A LanrenorException from the first three steps discards the
 * partial response and returns an empty one; settings errors only leave the settings group empty.
 */
package com.lanrenor.server.debugger.api.impl.variables;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.debugger.api.impl.Request;
import com.lanrenor.server.debugger.api.impl.Response;
import com.lanrenor.server.debugger.api.model.Variable;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.session.ElementDataStore;
import com.lanrenor.server.voiceElement.SubflowCallElement;
import com.lanrenor.server.xml.ElementConfig;
import com.lanrenor.server.xml.ElementConfigException;
import com.lanrenor.server.xml.SubflowCallElementConfig;
import com.lanrenor.server.xml.SubstitutionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class ReadDebugVariablesHandler extends DebugVariablesHandler {

    @Override
    public String handle(Request request) {
        try {
            Response response = new Response();
            // Runs before addElementDataToResponse, which skips the same element types, so an
            // element's data is listed under either the subflow groups or Element Data, not both.
            addSubflowArgumentReturnDataToResponse(request, response);
            addElementDataToResponse(request, response);
            addSessionDataToResponse(request, response);
            addSettingsDataToResponse(request, response);
            return response.create();
        } catch (LanrenorException exception) {
            trace("Exception occured while handling read variables: "
                    + exception.getMessage());
            // Anything already added is discarded; the client gets an empty variable list rather
            // than a partial one.
            return emptyResponse();
        }

    }

    private void addSubflowArgumentReturnDataToResponse(Request request,
            Response response) throws ElementConfigException,
            SubstitutionException, LanrenorException {
        // Each isElementType call looks the type up again; if the lookup fails the code is 0,
        // which matches no branch, so nothing is added here.
        if (isElementType(request, 10)) {
            addSubflowCallDataToResponse(request, response);
        } else if (isElementType(request, 9)) {
            // For type 9 every element data entry is reported as Argument Data, and for type 8 as
            // Return Data.
            addSubflowElementDataToResponse(request, response, "Argument Data");
        } else if (isElementType(request, 8)) {
            addSubflowElementDataToResponse(request, response, "Return Data");
        }
    }

    private void addSubflowCallDataToResponse(Request request, Response response)
            throws ElementConfigException, SubstitutionException,
            LanrenorException {
        // For type 10 the stored data mixes both groups: entries named as parameters of the
        // subflow call config count as arguments, all others as return values. For example, data
        // {a, r} with parameters {a} yields a as Argument Data and r as Return Data.
        Map<String, ElementDataStore> subflowCallElementDataMap = getElementDataMapFor(request);
        List<String> subflowCallArgumentNames = getSubflowCallArgumentNames(request);
        for (Map.Entry<String, ElementDataStore> elementDataEntry : subflowCallElementDataMap
                .entrySet()) {
            String argumentName = elementDataEntry.getKey();
            if (subflowCallArgumentNames.contains(argumentName)) {
                setVariableDataContainer(response, "Argument Data",
                        elementDataEntry);
            } else {
                setVariableDataContainer(response, "Return Data",
                        elementDataEntry);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private List<String> getSubflowCallArgumentNames(Request request)
            throws LanrenorException, ElementConfigException,
            SubstitutionException {
        // Only the parameter names are collected; the values from getAllParameters are not used.
        List<String> argumentList = new ArrayList<String>();
        ControllerData data = getDebuggedControllerData();
        SubflowCallElementConfig subflowCallConfig = getSubflowCallElementConfig(
                data, request);
        Map<String, String> subflowCallArgumentData = subflowCallConfig
                .getAllParameters(data.getSubflowCallElementData());
        for (Map.Entry<String, String> entry : subflowCallArgumentData
                .entrySet()) {
            argumentList.add(entry.getKey());
        }
        return argumentList;
    }

    private void addSubflowElementDataToResponse(Request request,
            Response response, String containerType) throws LanrenorException {
        Map<String, ElementDataStore> elementDataMap = getElementDataMapFor(request);
        for (Map.Entry<String, ElementDataStore> entry : elementDataMap
                .entrySet()) {
            setVariableDataContainer(response, containerType, entry);
        }
    }

    private void setVariableDataContainer(Response response,
            String containerType, Map.Entry<String, ElementDataStore> entry) {
        response.addVariable(getDataVariable(entry.getKey(),
                entry.getValue().type, entry.getValue().value, containerType));
    }

    private SubflowCallElementConfig getSubflowCallElementConfig(
            ControllerData data, Request request) throws LanrenorException {
        // Unlike getElementBase, the configuration here is resolved from the HttpSession, and the
        // cast assumes a SubflowCallElement; only the type-10 branch calls this.
        HttpSession session = data.getHttpSession();
        LanrenorServerConfiguration serverConfig = LanrenorServerConfiguration
                .get(session);
        SubflowCallElement base = (SubflowCallElement) serverConfig
                .getElementObject(getSubflowNameFrom(request),
                        getElementNameFrom(request));
        return base.getElementConfig(getElementNameFrom(request), session);
    }

    private boolean isElementType(Request request, int type) {
        // Defaults to 0, so that any exception, including a missing call flow or controller data,
        // makes the check false instead of propagating.
        int elementType = 0;
        LanrenorServerConfiguration serverConfig = null;

        try {
            ControllerData data = getDebuggedControllerData();
            serverConfig = LanrenorServerConfiguration.get(data);
            elementType = serverConfig.getCallFlow(getSubflowNameFrom(request))
                    .getType(getElementNameFrom(request));
        } catch (Exception e) {
            trace("Exception while getting type: " + e.getMessage());
        }

        return elementType == type;
    }

    private void addElementDataToResponse(Request request, Response response)
            throws LanrenorException {
        Map<String, ElementDataStore> elementDataMap = getElementDataMapFor(request);
        for (Map.Entry<String, ElementDataStore> entry : elementDataMap
                .entrySet()) {
            // The test does not depend on the entry, so for type 10, 9 or 8 elements every entry
            // is skipped.
            if (isSubflowElements(request)) {
                continue;
            }
            response.addVariable(getDataVariable(entry.getKey(),
                    entry.getValue().type, entry.getValue().value,
                    "Element Data"));
        }
    }

    private boolean isSubflowElements(Request request) {
        return isElementType(request, 10)
                || isElementType(request, 9)
                || isElementType(request, 8);

    }

    private Map<String, ElementDataStore> getElementDataMapFor(Request request)
            throws LanrenorException {
        ControllerData data = getDebuggedControllerData();
        String elementName = getElementNameFrom(request);
        String subflowName = getSubflowNameFrom(request);
        // Maps each data name to an ElementDataStore carrying its type and string value.
        return data.getAllElementDataAndTypes(elementName, subflowName);
    }

    private Variable getDataVariable(String variableName, int type,
            String value, String container) {
        Variable v = new Variable();
        v.setName(variableName);
        v.setType(type);
        v.setValue(value);
        v.setContainer(container);
        return v;
    }

    private void addSessionDataToResponse(Request request, Response response)
            throws LanrenorException {
        // All of the call's session data keyed by name; values that are not one of the supported
        // types are filtered out below.
        Map<String, Object> dataMap = getDebuggedControllerData()
                .getAllSessionData();
        addDataMapToResponseByContainerType(response, dataMap, "Session Data");
    }

    private void addDataMapToResponseByContainerType(Response response,
            Map<String, Object> dataMap, String container) {
        for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
            Object valueObject = entry.getValue();
            // Values of unsupported classes map to -1 and are left out, as are null values,
            // because instanceof is false for null; so toString is only called on non-null values.
            int primitiveType = getPrimitiveType(valueObject);
            if (isValidPrimitive(primitiveType)) {
                response.addVariable(getDataVariable(entry.getKey(),
                        primitiveType, valueObject.toString(), container));
            }
        }
    }

    // 0 = string, 1 = integer, 2 = real, 3 = boolean, -1 = unsupported
    private int getPrimitiveType(Object valueObject) {
        if (valueObject instanceof Integer) {
            return 1;
        } else if (valueObject instanceof Float
                || valueObject instanceof Double) {
            // Float and Double share code 2; other numeric classes such as Long fall through to
            // -1.
            return 2;
        } else if (valueObject instanceof Boolean) {
            return 3;
        } else if (valueObject instanceof String) {
            return 0;
        }
        return -1;
    }

    private boolean isValidPrimitive(int primitiveType) {
        // Accepts exactly the codes 0 to 3 returned above and rejects -1.
        return 0 <= primitiveType
                && primitiveType <= 3;
    }

    private void addSettingsDataToResponse(Request request, Response response) {
        // Starts as an empty map, so a failed settings lookup adds no Settings Data variables
        // while the rest of the response still goes out.
        Map<String, Object> dataMap = new HashMap<String, Object>();
        try {
            dataMap = getSettingsDataMapFor(request);
        } catch (LanrenorException e) {
        }

        addDataMapToResponseByContainerType(response, dataMap, "Settings Data");
    }

    private Map<String, Object> getSettingsDataMapFor(Request request)
            throws LanrenorException {
        Map<String, Object> settingsDataMap = new HashMap<String, Object>();
        ElementConfig config = getElementConfig(request);
        // May be null, in which case the element has no settings and the map stays empty.
        String[] names = config.getSettingNames();

        if (names != null) {
            updateSettingsOnMap(settingsDataMap, config, names);
        }
        return settingsDataMap;
    }

    private void updateSettingsOnMap(Map<String, Object> settingsDataMap,
            ElementConfig config, String[] names) throws LanrenorException {
        ElementAPI elementAPI = getElementAPI();
        for (String settingsName : names) {
            // Each value is fetched through the call's ElementAPI; being a String, it is later
            // reported with type code 0, and a null value is dropped.
            String settingsValue = config
                    .getSettingValue(settingsName, elementAPI);
            settingsDataMap.put(settingsName, settingsValue);
        }
    }

    private ElementAPI getElementAPI() throws LanrenorException {
        return getDebuggedControllerData().getElementAPI();
    }

}
