package com.lanrenor.core.voiceelement;

/**
 * The helper that names the settings and audio groups of a voice element's events,
 * as the voice browser plug-ins are handed it.
 */
public interface ConfigHelperInterface {

}
