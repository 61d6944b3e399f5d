/*
 * Builds an outgoing debugger message. Parameters, breakpoints and variables are gathered into
 * lists that are created on first add or supplied by a setter. create() then copies whichever
 * lists exist into a new Operation and marshals it to a string, or returns null if marshalling
 * fails.
 */
package com.lanrenor.server.debugger.api.impl;

import com.lanrenor.server.debugger.api.model.Breakpoint;
import com.lanrenor.server.debugger.api.model.Operation;
import com.lanrenor.server.debugger.api.model.Parameter;
import com.lanrenor.server.debugger.api.model.Variable;
import com.lanrenor.server.debugger.api.util.APIUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents server response.
 * Response class.
 *
 */
public class Response {

    /**
     * Each list stays null until it is set or added to, and create() leaves a null list out of the
     * Operation.
     */
    private List<Parameter> parameters = null;
    private List<Breakpoint> breakpoints = null;
    private List<Variable> variables = null;

    /**
     * Adds breakpoint.
     * @param breakpoint
     *          Breakpoint
     */
    public void addBreakpoint(Breakpoint breakpoint) {
        // The list is created lazily so that a response with no breakpoints leaves them out of the
        // message.
        if (breakpoints == null) {
            breakpoints = new ArrayList<Breakpoint>();
        }
        breakpoints.add(breakpoint);
    }

    /**
     * Adds variable.
     * @param v
     *          Variable
     */
    public void addVariable(Variable v) {

        if (variables == null) {
            variables = new ArrayList<Variable>();
        }

        variables.add(v);
    }

    /**
     * Sets breakpoints.
     * @param breakpoints
     *            List<Breakpoint>
     */
    public void setBreakpoints(List<Breakpoint> breakpoints) {
        // This stores the caller's list itself, so later addBreakpoint calls append to that same
        // list.
        this.breakpoints = breakpoints;
    }

    /**
     * Adds parameters.
     * @param parameter
     *            Parameter
     */
    public void addParameter(Parameter parameter) {
        if (parameters == null) {
            parameters = new ArrayList<Parameter>();
        }
        parameters.add(parameter);
    }

    /**
     * Adds parameter creating new instance.
     * @param name
     *            String name
     * @param value
     *            String value
     * @return Parameter
     */
    public Parameter addParameter(String name, String value) {
        Parameter param = new Parameter();
        param.setName(name);
        param.setValue(value);
        // This goes through addParameter(Parameter), so the list is created on first use.
        addParameter(param);
        return param;
    }

    /**
     * Sets parameters.
     * @param parameters
     *            List<Parameter>
     */
    public void setParameters(List<Parameter> parameters) {
        this.parameters = parameters;
    }

    /**
     * Creates operation.
     * @return operation in string format.
     */
    public String create() {
        String result = null;
        Operation operation = new Operation();
        // Only lists that were filled are set, and anything else keeps whatever the new Operation
        // holds by default.
        if (breakpoints != null) {
            operation.setBreakpoints(breakpoints);
        }
        if (parameters != null) {
            operation.setParameters(parameters);
        }
        if(variables != null) {
            operation.setVariables(variables);
        }
        try {
            // The output is always marshalled as XML, whichever format the request used.
            String jsonString = APIUtilities.marshall(operation, Operation.class,
                    "application/xml");
            result = jsonString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
