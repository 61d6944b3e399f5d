package com.lanrenor.core.voiceelement;

/**
 * The view of a voice element's call data that the voice browser plug-ins are handed.
 * Implemented by com.lanrenor.server.session.VoiceElementData.
 */
public interface VoiceElementDataInterface {

}
