/*
 * Holds one name/value pair as a JAXB-bound object whose two fields become XML attributes, along
 * with string constants for the parameter names, status values and logger names that code using
 * these pairs can share, so both sides agree on the spelling.
 */
package com.lanrenor.server.debugger.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class Parameter
{
    public final static String PARAM_NAME_APP_NAME       = "applicationName";
    public final static String PARAM_NAME_SUBFLOW_NAME   = "subflowName";
    public final static String PARAM_NAME_ELEMENT_NAME   = "elementName";
    public final static String PARAM_NAME_STATUS         = "status";

    public final static String PARAM_VALUE_STATUS_SUSPENDED = "suspended";
    public final static String PARAM_VALUE_STATUS_RUNNING = "running";

    public final static String PARAM_CON_LOG_ACT = "activityLogger";
    public final static String PARAM_CON_LOG_ERR = "errorLogger";
    public final static String PARAM_CON_LOG_DBG = "debugLogger";

    @XmlAttribute
    private String name;
    @XmlAttribute
    private String value;

    /**
     * JAXB needs this no-argument constructor to create instances while unmarshalling; both fields
     * start as empty strings, so an attribute absent from the XML leaves "" rather than null.
     */
    public Parameter()
    {
        name = "";
        value = "";
    }

    /**
     * Arguments are stored as given with no checks, so a null name or value is kept as null.
     */
    public Parameter(String paramName, String paramValue)
    {
        name = paramName;
        value = paramValue;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
