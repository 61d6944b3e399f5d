/*
 * Applies a debugger client's variable edits to the live call. Each posted Variable is routed by
 * its container label. Element, argument and return data are written to the element's data in the
 * controller data, and session data to the session. Settings data goes to the element's resolved
 * ElementConfig, which is then put back into the element's static config map. The three passes run
 * in that order, each over the whole list, and each catches and traces its own LanrenorException,
 * so one failing pass does not stop the later ones.
 */
package com.lanrenor.server.debugger.api.impl.variables;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.debugger.api.impl.Request;
import com.lanrenor.server.debugger.api.model.Variable;
import com.lanrenor.server.debugger.api.util.APIUtilities;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.voiceElement.ElementBase;
import com.lanrenor.server.xml.ElementConfig;

import java.util.HashMap;
import java.util.List;

public class ModifyDebugVariablesHandler extends DebugVariablesHandler {

    @Override
    public String handle(Request request) {
        // Variables whose container matches none of the recognised labels are ignored by every
        // pass.
        List<Variable> variables = request.getVariables();
        modifyElementData(request, variables);
        modifySessionData(request, variables);
        modifySettingsData(request, variables);
        return emptyResponse();
    }

    private void modifyElementData(Request request, List<Variable> variables) {
        try {
            // Fetched once before the loop; if the debug session has no controller data, the whole
            // pass is skipped and only traced.
            ControllerData inMemoryCallData = getDebuggedControllerData();
            String elementName = getElementNameFrom(request);
            String subflowName = getSubflowNameFrom(request);

            for (Variable var : variables) {
                if (!isElementData(var)) {
                    continue;
                }

                // Argument and return data are stored as element data of the requested element,
                // together with the variable's own type.
                inMemoryCallData.setElementData(elementName, subflowName,
                        var.getName(), var.getValue(), var.getType(), false);
            }
        } catch (LanrenorException exception) {
            trace("Exception while modifying element data: "
                    + exception.getMessage());
        }
    }

    private boolean isElementData(Variable var) {
        // Labels are matched exactly and case-sensitively; a null container matches none, because
        // equals is called on the literal.
        return "Element Data".equals(var.getContainer())
                || "Argument Data".equals(var.getContainer())
                || "Return Data".equals(var.getContainer());
    }

    private void modifySessionData(Request request, List<Variable> variables) {
        try {
            ControllerData inMemoryCallData = getDebuggedControllerData();
            for (Variable var : variables) {
                if (!isSessionData(var)) {
                    continue;
                }

                // Unlike element data, the variable's type is not passed for session data, only
                // its name and value.
                inMemoryCallData.setSessionData(var.getName(), var.getValue());
            }
        } catch (LanrenorException exception) {
            trace("Exception while modifying session data: "
                    + exception.getMessage());
        }

    }

    private boolean isSessionData(Variable var) {
        return "Session Data".equals(var.getContainer());
    }

    private void modifySettingsData(Request request, List<Variable> variables) {
        try {
            // Runs even when no variable targets settings, so this pass still resolves the element
            // and session and rewrites the static map entry.
            ElementConfig config = getElementConfig(request);
            modifyElementConfig(variables, config);
            // Must follow modifyElementConfig, so that the cached map receives the config already
            // holding the new values.
            updateStaticElementConfig(request, config);
        } catch (LanrenorException exception) {
            trace("Exception while modifying settings data: "
                    + exception.getMessage());
        }
    }

    private void modifyElementConfig(List<Variable> variables,
            ElementConfig config) throws LanrenorException {
        for (Variable var : variables) {
            if (!isSettingsData(var)) {
                continue;
            }

            // Settings are overwritten by name on the config object resolved for this element and
            // session.
            config.setSettingValue(var.getName(), var.getValue());
        }
    }

    private boolean isSettingsData(Variable var) {
        return "Settings Data".equals(var.getContainer());
    }

    /*
     * Stores the modified config in the element's cached static config map.
     */
    private void updateStaticElementConfig(Request request, ElementConfig config)
            throws LanrenorException {
        // The element object is looked up again, and its map entry is keyed by the request's
        // element name, replacing any earlier config stored for that name.
        ElementBase elementBase = getElementBase(request);
        HashMap<String, ElementConfig> map = getStaticElementConfigMap(elementBase);
        map.put(getElementNameFrom(request), config);
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, ElementConfig> getStaticElementConfigMap(
            ElementBase elementBase) {
        HashMap<String, ElementConfig> map = null;
        try {
            // staticConfigObjects is read reflectively; on failure the exception is traced with
            // the settings message and null is returned.
            map = (HashMap<String, ElementConfig>) APIUtilities
                    .forceGetMemberVar(elementBase, "staticConfigObjects");
        } catch (Exception exception) {
            trace("Exception while modifying settings data: "
                    + exception.getMessage());
        }
        return map;
    }

}
