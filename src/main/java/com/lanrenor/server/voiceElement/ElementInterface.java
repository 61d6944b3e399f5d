package com.lanrenor.server.voiceElement;

/**
 * Marks a custom element class that describes itself to the application
 * designer (name, folder, settings, exit states and element data).  The
 * server never uses an instance of such a class as the generic substitute
 * for an element of that class missing from the call flow.
 */
public interface ElementInterface {
}
