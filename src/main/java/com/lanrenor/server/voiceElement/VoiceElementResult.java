package com.lanrenor.server.voiceElement;

/**
 * The result of one visit of a voice element: the exit state it took, if it
 * has finished, and whether its VoiceXML page holds content to be printed.
 */
public class VoiceElementResult {

    /**
     * Null while the element has not finished, so a null here marks an unfinished visit rather
     * than an error.
     */
    private final String exitState;
    /**
     * Says only whether the page holds content to print; it says nothing about whether the element
     * finished.
     */
    private final boolean vxmlToPrint;

    /**
     * @param exitState the exit state the element took; null if it has not finished.
     * @param vxmlToPrint whether the page holds VoiceXML to be printed (for
     *        VoiceElementBase.service, the page has already been written).
     */
    public VoiceElementResult(String exitState, boolean vxmlToPrint) {
        this.exitState = exitState;
        this.vxmlToPrint = vxmlToPrint;
    }

    /**
     * @return the exit state the element took; null if it has not finished.
     */
    public String getExitState() {
        return exitState;
    }

    /**
     * @return whether the page holds VoiceXML to be printed.
     */
    public boolean isVxmlToPrint() {
        return vxmlToPrint;
    }
}
