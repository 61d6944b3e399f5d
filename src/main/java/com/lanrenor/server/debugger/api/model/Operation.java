/*
 * JAXB maps this class by its fields. The command becomes an attribute of operation, and each list
 * entry becomes a repeated parameter, breakpoint or variable child element, in list order, as in
 * the example. The getters return the stored lists themselves, so changing a returned list changes
 * the operation.
 */
package com.lanrenor.server.debugger.api.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One message of the debugger's REST interface, in both directions: the command
 * with its parameters, breakpoints and variables, or the answer.
 * <pre>
 * &lt;operation command="SET_BREAKPOINT"&gt;
 *     &lt;parameter name="applicationName" value="MyApp"/&gt;
 *     &lt;breakpoint applicationName="MyApp" subflowName="main" elementName="Menu_01"/&gt;
 * &lt;/operation&gt;
 * </pre>
 */
@XmlRootElement(name = "operation")
@XmlAccessorType(XmlAccessType.FIELD)
public class Operation
{
    /**
     * The commands of the debugger.
     */
    public enum COMMAND
    {
        /**
         * JAXB writes each constant by its name, for example command="STEP_OVER". Renaming a
         * constant changes the text on the wire, and the other side of the interface must match
         * that text.
         */
        SET_BREAKPOINT,
        UNSET_BREAKPOINT,
        RESUME_BREAKPOINT,
        STEP_OVER,
        STEP_INTO,
        STEP_RETURN,
        LIST_BREAKPOINT,
        CONSOLE_LOGGING_PREFERENCES,
        POLL,
        SKIP_ALL_BREAKPOINTS,
        READ_VARIABLES,
        MODIFY_VARIABLES
    }

    @XmlAttribute
    private COMMAND command;
    /**
     * Each parameter child of operation becomes one entry of this list, in document order. The
     * same holds for the breakpoint and variable lists below.
     */
    @XmlElement(name = "parameter")
    private List<Parameter> parameters;
    @XmlElement(name = "breakpoint")
    private List<Breakpoint> breakpoints;
    @XmlElement(name = "variable")
    private List<Variable> variables;

    public COMMAND getCommand()
    {
        return command;
    }

    public void setCommand(COMMAND command)
    {
        this.command = command;
    }

    public List<Parameter> getParameters()
    {
        return parameters;
    }

    public void setParameters(List<Parameter> parameters)
    {
        this.parameters = parameters;
    }

    public List<Breakpoint> getBreakpoints()
    {
        return breakpoints;
    }

    public void setBreakpoints(List<Breakpoint> breakpoints)
    {
        this.breakpoints = breakpoints;
    }

    public List<Variable> getVariables()
    {
        return variables;
    }

    public void setVariables(List<Variable> variables)
    {
        this.variables = variables;
    }
}
