package com.lanrenor.server.sayitsmart;

import java.util.ArrayList;

/**
 * The content a Say It Smart plugin makes of a value: an ordered list of
 * parts, each an audio file with its transcript, a text to speak (plain or
 * SSML) or a pause.
 */
public class SayItSmartContent {

	private final ArrayList<Part> parts = new ArrayList<Part>();

	/**
	 * Adds an audio file, or a text to speak when the filename is null.
	 *
	 * @param filename the audio file, relative to the audio path; null for text only.
	 * @param transcript the text of the file, spoken when the file cannot be played.
	 * @param containsSSML whether the transcript holds SSML.
	 */
	public void add(String filename, String transcript, boolean containsSSML) {
		// A pause length of -1 marks a part that is not a pause, since isPause tests for a length
		// of zero or more.
		parts.add(new Part(filename, transcript, containsSSML, -1));
	}

	/**
	 * Adds a pause.
	 *
	 * @param length the length of the pause in milliseconds.
	 */
	public void addPause(int length) {
		// A length of 0 still counts as a pause. A negative length would make a part with no file
		// and no transcript that isPause reports as no pause.
		parts.add(new Part(null, null, false, length));
	}

	/**
	 * @return the number of parts.
	 */
	public int size() {
		return parts.size();
	}

	/**
	 * @return the audio file of a part, null if it has none.
	 */
	public String getFilename(int index) {
		// An index out of range throws ArrayList's IndexOutOfBoundsException; valid indexes run
		// from 0 to size() - 1.
		return parts.get(index).filename;
	}

	/**
	 * @return the transcript of a part, null for a pause.
	 */
	public String getTranscript(int index) {
		return parts.get(index).transcript;
	}

	/**
	 * @return whether the transcript of a part holds SSML.
	 */
	public boolean containsSSML(int index) {
		return parts.get(index).ssml;
	}

	/**
	 * @return whether a part is a pause.
	 */
	public boolean isPause(int index) {
		return parts.get(index).pauseLength >= 0;
	}

	/**
	 * @return the length in milliseconds of a pause, -1 for other parts.
	 */
	public int getPauseLength(int index) {
		return parts.get(index).pauseLength;
	}

	private static final class Part {
		private final String filename;
		private final String transcript;
		private final boolean ssml;
		private final int pauseLength;

		private Part(String filename, String transcript, boolean ssml, int pauseLength) {
			this.filename = filename;
			this.transcript = transcript;
			this.ssml = ssml;
			this.pauseLength = pauseLength;
		}
	}
}
