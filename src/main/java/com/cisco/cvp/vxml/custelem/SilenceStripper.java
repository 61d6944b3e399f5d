package com.cisco.cvp.vxml.custelem;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.ActionElementData;
import com.lanrenor.server.voiceElement.ActionElementBase;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.Setting;
import com.lanrenor.server.xml.ActionElementConfig;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.ccbu.infra.serviceability.logging.CCBULevel;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * This custom element strips the begining and ending silence
 * from a WAV file. It is typically used after capturing caller
 * input via a recording element.
 */
public class SilenceStripper extends ActionElementBase
{
	/**
	 * One trace/log manager is shared by every instance and by the Worker threads' code paths.
	 */
	static final ServiceabilityManager svcMgr = ServiceabilityManager.getManager("VXML");
	
	static final String ELEMENT_NAME = "Silence Stripper";
	static final String DESCRIPTION = "Strips the beginning and ending silence from a WAV file. Typically used after a Recording Element.";
	static final String DISPLAY_FOLDER_NAME = "Integration";
	static final String FILENAME_TO_EDIT = "filename";
	
	public String getElementName()
	{
		return ELEMENT_NAME;
	}
	public String getDescription()
	{
		return DESCRIPTION;
	}
	public String getDisplayFolderName()
	{
		return DISPLAY_FOLDER_NAME;
	}
	public Setting[] getSettings() throws ElementException
	{
		//varName, displayName, tips, required, allowsVars, allowsMultiple, inputType
		Setting[] settings =
		{
			new Setting(FILENAME_TO_EDIT,
				"Name of file to be edited",
				"Full path of file to be edited.",
				true, true, true, 3),
		};
		return settings;
	}
	
	/**
	 * Runs the Worker directly on the calling thread, so the element returns only after the file
	 * has been rewritten. Any exception is logged and swallowed, so the element never fails the
	 * call flow.
	 */
	public void doAction( String name, ActionElementData actionData ) throws LanrenorException
	{
		ActionElementConfig cfg = actionData.getActionElementConfig();
		
		try {
			String localFileName = cfg.getSettingValue(FILENAME_TO_EDIT, actionData);
			File inputFile = validateInputFile(actionData, localFileName);

			if (inputFile != null) {
				Worker w = new Worker(inputFile, actionData);
				w.run();
			}
		} catch (Exception e) {
			actionData.logError("Exception during stipping operation: " + e.getMessage());
		}
	}
	
	/**
	 * Returns null, after logging a warning, when the path is null, does not exist or names a
	 * directory. The caller skips all work on null.
	 */
	static File validateInputFile(ActionElementData elemData, String filePath) {
		File file;
		if ( filePath == null ) {
			elemData.logWarning("No input file specified");
			return null;
		}
		
		file = new File(filePath);		
		
		if ( file.exists() == false ) {
			elemData.logWarning("Input file: " + filePath + " does not exist");
			return null;
		}
		
		if ( file.isDirectory() == true ) {
			elemData.logWarning("Input file: " + filePath + " cannot be a directory");
			return null;
		}
		return file;
	}
	
	/**
	 * Per-file worker whose fields change as it runs. The order in run() matters. input, format
	 * and fileType are loaded first. inputToByteArray() then switches input and format to signed
	 * PCM. byteArrayToWav() then switches format to mu-law. One instance handles one file.
	 */
	static class Worker implements Runnable {
		File file = null;
		AudioInputStream input = null;
		AudioFormat format = null;
		AudioFileFormat.Type fileType = null;
		ActionElementData elemData = null;
		
		/**
		 * soundThreshold is derived from maxAmp: a maxAmp of 80 with soundConstant 0.25 gives a
		 * threshold of 20.
		 */
		float soundThreshold = 0;
		/**
		 * Scan window size in bytes, used by both sound searches.
		 */
		final long segmentSize = 256;
		final long startDataChunkPosition = 46;
		double soundConstant = 0.25;  //fraction of the maximum amplitude that counts as sound
		float maxAmp = 0;
		float avgAmp = 0;
		
		Worker (File f, ActionElementData e) {
			file = f;
			elemData = e;
		}
		
		public void run() {
			try {
				long firstSoundSegmentPosition;
				long lastSoundSegmentPosition;
				double lengthInSec;
				byte[] finalData;
				if (file == null) {
					return;
				}

				input = AudioSystem.getAudioInputStream(file);
				format = input.getFormat();
				fileType = AudioSystem.getAudioFileFormat(file).getType();
				// The byte array includes the file header, so offsets below are file offsets and
				// the scans start at startDataChunkPosition.
				byte[] rawData = inputToByteArray();

				// Must run before the two searches, which compare every window against
				// soundThreshold.
				initializeSoundThreshold(rawData);

				firstSoundSegmentPosition = findFirstSoundSegment(rawData);
				lastSoundSegmentPosition = findLastSoundSegment(rawData);

				//if the end position is not after the start position
				//just cut the end off the input
				if(lastSoundSegmentPosition <= firstSoundSegmentPosition)
					finalData = clipArray(rawData, firstSoundSegmentPosition, rawData.length-1);
				else
					finalData = clipArray(rawData, firstSoundSegmentPosition, lastSoundSegmentPosition);

				// Overwrites the input file in place with the trimmed audio.
				byteArrayToWav(file.getPath(), finalData);
				
				// Reads the rewritten file with the mu-law format set by byteArrayToWav. For
				// example, 16000 bytes at frame size 1 and 8000 Hz gives 2.0 seconds.
				lengthInSec = file.length() / (format.getFrameSize() * format.getFrameRate());

				// Only used for tracing. Halving the byte offset gives a 16-bit frame index. For
				// example, offset 16000 is frame 8000, which is 1.0 s of a 16000-frame, 2 s clip.
				double pos = (double)(firstSoundSegmentPosition/2) / input.getFrameLength() * lengthInSec;
				
				// The message is built only when tracing is enabled, to avoid the string
				// concatenation otherwise.
				if (svcMgr.willTrace(8)) {
					svcMgr.trace("LOW", "\nsoundThreshold = "  + soundThreshold +
							"\nmaxAmp = "  + maxAmp +
							"\firstSoundSegmentPosition = "  + firstSoundSegmentPosition +
							"\ntotalBytes = "  +  input.getFrameLength() +
							"\nfront sound position in file(secs) = "  + pos +
							"\nfirstSoundSegmentPosition = "  + firstSoundSegmentPosition +
							"\nlastSoundSegmentPosition = "  + lastSoundSegmentPosition +
							"\ntotalTime(secs) = "  + lengthInSec);
				}
						
			} catch (Exception e) {
				// Errors end here and are not rethrown, so doAction's own catch does not see them.
				svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {e.getMessage()} );
			}
		}

		/*
		 * initializeSoundThreshold(byte[] audioData)
		 * Description: Sets the minimum amplitude of a
		 * 				sound segment
		 */
		private void initializeSoundThreshold(byte[] audioData)
		{
			// Both values skip the first startDataChunkPosition bytes so header bytes are not
			// treated as audio.
			maxAmp = findMaxAmp(audioData, startDataChunkPosition, audioData.length);
			avgAmp = calculateAmplitude(audioData, startDataChunkPosition, audioData.length);
			soundThreshold = (float)(maxAmp * soundConstant);
		}

		/*
		 * convertToPCM()
		 * Description: Converts from audio to PCM format if not
		 * 				already in that format.
		 */
		private void convertToPCM()
		{
			// Non-PCM input is converted to signed PCM. format is refreshed so later frame-size
			// arithmetic matches the converted data.
			input = (format.getEncoding() == AudioFormat.Encoding.PCM_SIGNED)?
			input : AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, input);
			format = input.getFormat();
		}

		/*
		 * byte[] inputToByteArray()
		 * Description: Converts the input to PCM and writes it,
		 * 				including the file header, into a byte array.
		 */
		private byte[] inputToByteArray()
		{
			convertToPCM();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				// Writing with the original file type puts a header ahead of the samples in the
				// array.
				AudioSystem.write(input, fileType, baos);
			} catch (IOException e) {
				svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {e.getMessage()} );
				// Rethrown unchecked so the catch in run() logs it and stops processing.
				throw new IllegalStateException(e);
			}
			byte[] rawData = baos.toByteArray();
			return rawData;
		}

		/*
		 * long findFirstSoundSegment(byte[] audioData)
		 * Description: Finds the location and signficant amount
		 * 				of energy in the beginning of the file
		 * Returns: The beginning of the clip
		 */
		private long findFirstSoundSegment(byte[] audioData)
		{
			long soundSamplePosition = -1;
			float avgAmplitudeSoFar = calculateAmplitude(audioData, 0, audioData.length);

			// The upper bound keeps i + 2 * segmentSize within the array, so the look-ahead window
			// always fits.
			for(int i=(int)(startDataChunkPosition + segmentSize); i<audioData.length - segmentSize*2 + 1; i+=segmentSize)
			{
				float amplitude = calculateAmplitude(audioData, i, i + segmentSize);
				float nextAmplitude = calculateAmplitude(audioData, i + segmentSize, i + segmentSize*2);
				
				if(amplitude > soundThreshold && amplitude > avgAmplitudeSoFar && amplitude < nextAmplitude)
				{
					for(int j=i; j<i + segmentSize - 1; j++)
					{
						if(Math.abs(audioData[j]) > soundThreshold)
						{
							soundSamplePosition = j - (j % format.getFrameSize());
							return soundSamplePosition;
						}
					}
					return soundSamplePosition;
				}
				// The running average weights the newest window by half: an average of 10 and a
				// window of 30 give 20.
				avgAmplitudeSoFar = (amplitude + avgAmplitudeSoFar)/2;
			}
			return soundSamplePosition;
		}

		/*
		 * long findLastSoundSegment(byte[] audioData)
		 * Description: Finds the location and signficant amount
		 * 				of energy in the end of the file
		 * Returns: The end of the clip
		 */
		private long findLastSoundSegment(byte[] audioData)
		{
			long soundSamplePosition = -1;
			float avgAmplitudeSoFar = calculateAmplitude(audioData, 0, audioData.length);

			for(int i=(int)(audioData.length - 1 - segmentSize); i>557; i-=segmentSize)
			{
				float amplitude = calculateAmplitude(audioData, i - segmentSize, i);
				float nextAmplitude = calculateAmplitude(audioData, i - segmentSize*2, i - segmentSize);
				
				if(amplitude > soundThreshold && amplitude > avgAmplitudeSoFar && amplitude < nextAmplitude)
				{
					for(int j=i; j>i - segmentSize - 1; j--)
					{
						if(Math.abs(audioData[j]) > soundThreshold )
						{
							soundSamplePosition = j;
							return soundSamplePosition;
						}
					}
					return soundSamplePosition;
				}
				avgAmplitudeSoFar = (amplitude + avgAmplitudeSoFar)/2;
			}
			return soundSamplePosition;
		}

		/*
		 * byte[] clipArray(byte[] audioData, long start, long end)
		 * Description: Returns the clipped array after removing the extra white space
		 * Returns: The clipped clip
		 */
		
		private byte[] clipArray(byte[] audioData, long start, long end)
		{	
			byte[] clippedAudioData = new byte [(int)(end - start)];
						
			for(int i = (int)start, j = 0; i<end; i++, j++)
			{
				clippedAudioData[j] = audioData[i];	
			}
	       	return clippedAudioData;
		}

		/*
		 * boolean byteArrayToWav(String name, byte[] audioData)
		 * Description: Writes the clipped audio array to a wav file
		 * Returns: true if successfully written 
		 */
		private boolean byteArrayToWav(String name, byte[] audioData)
		{
			try 
			{
				//convert to mu-law before writing
				ByteArrayInputStream bais = new ByteArrayInputStream(audioData);
				// The frame count is bytes divided by frame size: 1000 bytes at frame size 2 gives
				// 500 frames.
				AudioInputStream audioInputStreamTemp = new AudioInputStream(bais, format, audioData.length / format.getFrameSize());
				audioInputStreamTemp = (format.getEncoding() == AudioFormat.Encoding.ULAW)?
						audioInputStreamTemp : AudioSystem.getAudioInputStream(AudioFormat.Encoding.ULAW, audioInputStreamTemp);
				// This replaces the worker's format with the mu-law one, which run() then uses for
				// its length calculation.
				format = audioInputStreamTemp.getFormat();
				File fileOut = new File(name);
				if (AudioSystem.isFileTypeSupported(fileType, audioInputStreamTemp))
				{
					if (svcMgr.willTrace(8))
						svcMgr.trace("LOW", "Trying to write " + name);
					AudioSystem.write(audioInputStreamTemp, fileType, fileOut);
					if (svcMgr.willTrace(8))
						svcMgr.trace("LOW", "Written successfully");
				}
				
				// Also returns true when the file type is not supported and nothing is written.
				return true;
			} 
			catch (Exception e) 
			{
				svcMgr.log(CCBULevel.ERROR, CVPLogMessages.VXML_INTERNAL_ERROR, new Object[] {e.getMessage()} );
				return false;
			}   
		}

		/*
		 * private float findMaxAmp(byte[] audioData, long start, long end) 
		 * Description: Finds the highest amplitude in the given sound segment
		 * Returns: The maximum amplitude for this segment
		 */
		private float findMaxAmp(byte[] audioData, long start, long end) 
		{
			float maxAmp = 0;
			for(int i=(int)start; i<end-1; i+=2)
			{
				//16-bit samples: take the average of the two bytes
				if((Math.abs(audioData[i]) + Math.abs(audioData[(i+1)]))/2 > maxAmp)
				{
					maxAmp = (Math.abs(audioData[i]) + Math.abs(audioData[(i+1)]))/2;
				}
			}
			return maxAmp;
		}

		/*
		 * private float calculateAmplitude(byte[] audioData, long start, long end)
		 * Description: Calculates the Amplitude of the sound segment to determine if there is energy in the segment
		 * Returns: The average amplitude of this segment
		 */
		private float calculateAmplitude(byte[] audioData, long start, long end)
		{
			float sum  = 0;
			long size = end - start;
		
			for(int i=(int)start; i<end; i++)
			{
				sum += Math.abs(audioData[i]);
			}
			float AVG = (float)(sum/size);
			if (svcMgr.willTrace(8)) {
				svcMgr.trace("LOW", "START = " + start + " END = " + end + " AVG = " + AVG);
			}
		
			return AVG;
		}
	}
}
