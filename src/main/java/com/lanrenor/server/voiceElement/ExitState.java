package com.lanrenor.server.voiceElement;

import java.io.Serializable;

/**
 * Describes an exit state of an element: the real name that the element
 * returns and that the call flow branches on, the name shown to the
 * application designer and a description.
 */
public class ExitState implements Serializable {

    /**
     * Changing this makes exit states serialized under the old value fail to deserialize.
     */
    static final long serialVersionUID = 1L;

    /**
     * The standard exit state "done", taken when the element has finished.
     */
    public static final int DONE = 1;

    private String realName;
    private String displayName;
    private String description;

    /**
     * Creates a standard exit state.
     *
     * @param standardType the standard exit state type: DONE.
     * @throws ElementException if the type is not a standard one.
     */
    public ExitState(int standardType) throws ElementException {
        // Only DONE (1) is accepted. 0 or 2, for example, throws.
        if (standardType != DONE) {
            throw new ElementException("The standard exit state type "
                    + "specified was not recognized.");
        }
        // The real name and the display name are both "done".
        init("done", "done", "The element execution is complete.");
    }

    /**
     * Creates a custom exit state.
     *
     * @param realName the name the element returns; neither null nor empty.
     * @param displayName the name shown to the designer; neither null nor empty.
     * @param description the description of the exit state.
     * @throws ElementException if a name is null or empty.
     */
    public ExitState(String realName, String displayName, String description)
            throws ElementException {
        init(realName, displayName, description);
    }

    private void init(String realName, String displayName, String description)
            throws ElementException {
        // The real name is checked first, so when both names are bad the message names the real
        // name. The description may be null, and names of spaces only pass.
        if (realName == null || realName.length() == 0) {
            throw new ElementException("An element exit state cannot have a "
                    + "null or empty real name.");
        }
        if (displayName == null || displayName.length() == 0) {
            throw new ElementException("An element exit state cannot have a "
                    + "null or empty display name.");
        }
        this.realName = realName;
        this.displayName = displayName;
        this.description = description;
    }

    /**
     * @return the name the element returns.
     */
    public String getRealName() {
        return realName;
    }

    /**
     * @return the name shown to the designer.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the description of the exit state.
     */
    public String getDescription() {
        return description;
    }
}
