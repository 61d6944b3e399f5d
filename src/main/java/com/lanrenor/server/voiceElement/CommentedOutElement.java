package com.lanrenor.server.voiceElement;

import com.lanrenor.server.session.ActionElementData;

/**
 * Stands in for an element that the application designer commented out of
 * the call flow.  It does nothing and the call leaves it through its single
 * standard exit state, as if the element were not there.
 */
public final class CommentedOutElement extends ActionElementBase implements LanrenorElement
{
    private static final String ELEMENT_NAME = "Commented Out";
    private static final String ELEMENT_DESCRIPTION =
        "Stands in for an element that is commented out of the call flow; it does nothing.";

    /**
     * The name and description are constants, so every commented-out instance reports the same
     * ones, whatever element it replaced.
     */
    public String getElementName() {
        return ELEMENT_NAME;
    }

    public String getDescription() {
        return ELEMENT_DESCRIPTION;
    }

    /**
     * Does nothing.
     *
     * @param elementInstanceName  the name of this element in the call flow.
     * @param actionData  the data of the call.
     */
    public void doAction(String elementInstanceName, ActionElementData actionData) {
    }
}
