package com.lanrenor.server.voiceElement.internal;

/**
 * Marks the elements built into the server that the call flow names by a
 * fixed class (subdialog, throw, XML decision and web service elements).
 * The server never uses an instance of such a class as the generic
 * substitute for an element of that class missing from the call flow.
 */
public interface InternalElement {
}
