package com.lanrenor.server.debugger.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A breakpoint of the debugger: the element of an application's call flow (or
 * of one of its subflows) where a call is to stop.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Breakpoint
{
    /**
     * With field access and no names given, JAXB names each XML attribute after its field, so
     * renaming a field changes the wire format.
     */
    @XmlAttribute
    private String applicationName;
    @XmlAttribute
    private String subflowName;
    @XmlAttribute
    private String elementName;

    public String getApplicationName()
    {
        return applicationName;
    }

    public void setApplicationName(String applicationName)
    {
        this.applicationName = applicationName;
    }

    /**
     * @return the subflow of the element; null or "main" for the main call flow
     */
    public String getSubflowName()
    {
        return subflowName;
    }

    public void setSubflowName(String subflowName)
    {
        this.subflowName = subflowName;
    }

    public String getElementName()
    {
        return elementName;
    }

    public void setElementName(String elementName)
    {
        this.elementName = elementName;
    }
}
