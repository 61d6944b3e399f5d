package com.lanrenor.server.voiceElement;

import java.io.Serializable;

/**
 * Describes an element data variable that an element creates: its name and
 * a description for the application designer.
 */
public class ElementData implements Serializable {

    static final long serialVersionUID = 1L;

    private final String name;
    private final String description;

    /**
     * @param name the name of the variable; neither null nor empty.
     * @param description the description of the variable.
     * @throws ElementException if the name is null or empty.
     */
    public ElementData(String name, String description) throws ElementException {
        // A name of spaces only passes, and the description may be null.
        if (name == null || name.length() == 0) {
            throw new ElementException("An element data variable cannot have "
                    + "a null or empty name.");
        }
        this.name = name;
        this.description = description;
    }

    /**
     * @return the name of the variable.
     */
    public String getName() {
        return name;
    }

    /**
     * @return the description of the variable.
     */
    public String getDescription() {
        return description;
    }
}
