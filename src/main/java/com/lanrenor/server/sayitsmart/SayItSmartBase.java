package com.lanrenor.server.sayitsmart;

import com.lanrenor.server.voiceElement.ElementException;

/**
 * All Say It Smart plugins must extend this class. A plugin turns a value
 * (a date, a number, ...) given in an input format into the audio files or
 * the text that say it in an output format, with the files of a fileset.
 * Plugins are loaded by name from the application's class loader and need a
 * public constructor without arguments.
 */
public abstract class SayItSmartBase {

	/**
	 * Returns the input formats of the plugin and, for each, the output
	 * formats it can be said in.
	 *
	 * @return the format dependencies, the first entries being the defaults.
	 * @throws ElementException if the plugin cannot give them.
	 */
	public abstract SayItSmartDependency getFormatDependencies() throws ElementException;

	/**
	 * Returns the output formats of the plugin and, for each, the filesets
	 * that can say it.
	 *
	 * @return the fileset dependencies, the first entries being the defaults.
	 * @throws ElementException if the plugin cannot give them.
	 */
	public abstract SayItSmartDependency getFilesetDependencies() throws ElementException;

	/**
	 * Turns a value into the audio files that say it.
	 *
	 * @param data the value to say.
	 * @param inputFormat the format of the value.
	 * @param outputFormat the format to say it in.
	 * @param fileset the set of audio files to use.
	 * @return the audio files, each with its transcript, and pauses.
	 * @throws ElementException if the value cannot be said that way.
	 */
	public abstract SayItSmartContent convertToFiles(Object data, String inputFormat,
			String outputFormat, String fileset) throws ElementException;

	/**
	 * Turns a value into the text that says it.
	 *
	 * @param data the value to say.
	 * @param inputFormat the format of the value.
	 * @param outputFormat the format to say it in.
	 * @param fileset the fileset that would say it with audio files.
	 * @return the text parts and pauses.
	 * @throws ElementException if the value cannot be said that way.
	 */
	public abstract SayItSmartContent convertToTTS(Object data, String inputFormat,
			String outputFormat, String fileset) throws ElementException;
}
