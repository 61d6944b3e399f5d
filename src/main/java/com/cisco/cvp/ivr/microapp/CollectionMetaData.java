package com.cisco.cvp.ivr.microapp;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Per-collection counters and timing, rendered by toString as a fixed-width, pipe-separated
 * record. The counters are atomic; modality, confidence and the times are plain fields.
 */
public class CollectionMetaData
{

	/**
	 * Creates the metadata for the given script and records the start time.
	 */
	public CollectionMetaData(String scriptName){
		_scriptName = scriptName;
		// Timing starts at construction; setStartTime can restart it later.
		setStartTime();
	}

	private int _modality = 0;
	private int _confidence = 0;
	
	private final AtomicInteger _tries = new AtomicInteger();
	private final AtomicInteger _timeouts = new AtomicInteger();
	private final AtomicInteger _invalids = new AtomicInteger();
	
	private String _scriptName = "";
	private long _startTime = 0;
	private long _endTime = 0;

	public final void setStartTime()
	{
		_startTime = System.currentTimeMillis();
	}
		
	public void setEndTime()
	{
		_endTime = System.currentTimeMillis();
	}
	  	
	/**
	 * set the modality 0 = NONE, 1 = DTMF, 2 = VOICE 
	 * @param modality
	 */
	public void setModality(int modality)
	{
		_modality = modality;
	}
	
	/**
	 * convert the modality string to an integer code 0 = NONE, 1 = DTMF, 2 = VOICE
	 * @param modality
	 */
	public void setModality(String modality)
	{
		// Matching is case-insensitive; "Voice" gives 2, while an unknown value such as "x" gives
		// 0.
		if (modality == null || modality.length() == 0)
		{
			_modality = 0;
		}
		else if ("D".equalsIgnoreCase(modality)||
				"dtmf".equalsIgnoreCase(modality))
		{
			_modality = 1;
		}
		else if ("V".equalsIgnoreCase(modality)||
				"voice".equalsIgnoreCase(modality))
		{
			_modality = 2;
		}
		else
		{
			_modality = 0;		
		}
	}
	
	/**
	 * set the confidence where possible values are 0 - 100
	 * @param confidence
	 */
	public void setConfidence(int confidence)
	{
		// The value is clamped to 0..100; -5 becomes 0 and 150 becomes 100.
		if (confidence < 0)
		{
			_confidence = 0;
		}
		else if (confidence > 100)
		{
			_confidence = 100;
		}
		else
		{
		    _confidence = confidence;
		}
	}
	
	/**
	 * parse a string to obtain the confidence level where possible confidence level values are 0 - 100
	 * @param confidence
	 */
	public void setConfidence(String confidence)
	{
		if (confidence == null || confidence.length() == 0)
		{
			setConfidence(0);
		}
		else
		{
			try 
			{
			    // Text that is not an integer, such as "85.5", is treated as 0.
			    int intConf = Integer.parseInt(confidence);
			    setConfidence(intConf);
			}
			catch (NumberFormatException nfe)
			{
			    setConfidence(0);
			}
		}
	}
	
	/**
	 * preset the number of tries to zero.
	 */
	public void resetTries()
	{
		_tries.set(0);
	}
	
	/**
	 * increment the number of tries.
	 */
	public void incrementTries()
	{
		_tries.incrementAndGet();
	}
	
	/**
	 * get the number of tries.
	 * @return _tries 
	 */
	public int getNumTries()
	{
		return _tries.get();
	}
	
	/**
	 * preset the number of timeouts to zero.
	 */
	public void resetTimeouts()
	{
		_timeouts.set(0);
	}
	
	/**
	 * increment the number of timeouts.
	 */
	public void incrementTimeouts()
	{
		_timeouts.incrementAndGet();
	}
	
	/**
	 * get the number of timeouts.
	 * @return _timeouts 
	 */
	public int getTimeouts()
	{
		return _timeouts.get();
	}
	
	/**
	 * preset the number of invalid entries to zero.
	 */
	public void resetInvalids()
	{
		_invalids.set(0);
	}
	
	/**
	 * increment the number of invalid entries.
	 */
	public void incrementInvalids()
	{
		_invalids.incrementAndGet();
	}
	
	/**
	 * get the number of invalid entries.
	 * @return _invalids 
	 */
	public int getInvalidTries()
	{
		return _invalids.get();
	}
	
	/**
	 * specify the name of the VRU script which is currently active for metadata 
	 * @param vruScript
	 */
	public void setVRUScript(String vruScript)
	{
		_scriptName = vruScript;
	}	
	
	/**
	 * Use two arrays of chars to first construct a base string which represents;
	 *  - modality
	 *  - confidence
	 *  - total number of tries
	 *  - total number of timeouts 
	 *  - total number of invalid entries
	 *  - duration time in ms
	 *  - VRU script name
	 * 
	 * then copy the base string to the string builder
	 */
	@Override
	public String toString()
	{
		// Layout: modality, 3-digit confidence, then 2-digit tries, timeouts and invalids, a
		// 6-digit duration and the script name. DTMF, 85, 2, 1, 0, 1234 ms and "GetDigits" give
		// "D|085|02|01|00|001234|GetDigits".
		char[] array = {'N','|','0','0','0','|','0','0','|','0','0','|','0','0','|'};
		char[] modalities = {'N','D','V'};//None DTMF Voice
		long duration = 0;

		// convert the modality
		if (_modality >= 0 && _modality < modalities.length)
		{
			array[0] = modalities[_modality];
		}

		// convert confidence integer to string.
		int confidence = _confidence;
		array[2] = Character.forDigit((confidence/100) % 10, 10);
		array[3] = Character.forDigit((confidence/10) % 10, 10);
		array[4] = Character.forDigit(confidence % 10, 10); 

		// convert tries integer to string.
		array[6] = Character.forDigit((_tries.get()/10) % 10, 10);
		array[7] = Character.forDigit(_tries.get() % 10, 10);

		// convert timeouts integer to string.
		array[9] = Character.forDigit((_timeouts.get()/10) % 10, 10);
		array[10] = Character.forDigit(_timeouts.get() % 10, 10);
		
		// convert invalids integer to string.
		array[12] = Character.forDigit((_invalids.get()/10) % 10, 10);
		array[13] = Character.forDigit(_invalids.get()% 10, 10);
		
		// perform calculation for the duration
		// if no start time then zero, if no end time get the current time, 
		//   otherwise use the start and end times.
		if (_startTime == 0)
		{
			duration = 0;			
		}
		else if (_endTime == 0)
		{
			duration = System.currentTimeMillis() - _startTime;
		}
		else
		{
			duration = _endTime - _startTime;			
		}
		// Don't go less than zero
		if (duration < 0)
		{
		    duration = 0;
		}
		// Don't exceed maximum.
		if (duration > 999999)
		{
		    duration = 999999;
		}
		// Convert to up to six digit representation
		String val = String.valueOf(duration);
		String pad = "000000";
		StringBuilder sb =
		    new StringBuilder(new String(array));
		sb.append(pad.substring(0, (6 - val.length())));
		sb.append(val);
		sb.append('|').append(_scriptName);
		return sb.toString();
	}
}
