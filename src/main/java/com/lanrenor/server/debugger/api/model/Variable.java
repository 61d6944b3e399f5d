package com.lanrenor.server.debugger.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A variable of the suspended call that the debugger reads or changes: its
 * name, its value, its type (0 = string, 1 = integer, 2 = real, 3 = boolean) and
 * the container it lives in ("Element Data", "Argument Data", "Return Data",
 * "Session Data" or "Settings Data").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Variable
{
    @XmlAttribute
    private String name;
    /**
     * This is a primitive, so a variable without a type attribute reads as 0, which is string.
     */
    @XmlAttribute
    private int type;
    @XmlAttribute
    private String value;
    /**
     * The container must be one of the five names listed above.
     */
    @XmlAttribute
    private String container;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getContainer()
    {
        return container;
    }

    public void setContainer(String container)
    {
        this.container = container;
    }
}
