package com.lanrenor.server.voiceElement;

/**
 * Marks the elements that come with the server, as opposed to the custom
 * elements of an application.  An exception thrown by such an element is
 * reported as coming from a built-in element.
 */
public interface LanrenorElement {
}
