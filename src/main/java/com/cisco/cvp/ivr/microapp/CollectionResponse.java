/*
 * Response to a collection micro-app that carries its prompt settings, retry limits and
 * error-prompt URLs, plus running retry counters and a CollectionMetaData record. init copies the
 * settings from an AudioCollectionTask, while the prompt and error URLs are set through their own
 * setters. The counters are compared with the configured limits by the hasReachedMax methods.
 */
package com.cisco.cvp.ivr.microapp;

import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.Response;
import com.cisco.cvp.ivr.util.Logging;

import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicInteger;

public class CollectionResponse extends RunScriptResponse
{
	protected String _mediaFileName = "";
	protected String _mediaFileNameSansExt = "";

	protected char _inputPreference = 'B';
	protected int _initialTimeout = 0;

	protected int _noEntryTries = 0;
	protected int _invalidTries = 0;

	protected boolean _overrideSystemTimeoutMsg = false;
	protected boolean _overrideSystemInvalidEntryMsg = false;

	/**
	 * Counters start at 1, counting the current attempt: with a limit of 3, two increments bring
	 * the count to 3 and hasReachedMax returns true.
	 */
	protected AtomicInteger _noEntryTriesCount = new AtomicInteger(1);
	protected AtomicInteger _invalidTriesCount = new AtomicInteger(1);

	protected String _noEntryMsgUrl = "";
	protected String _invalidEntryMsgUrl = "";
	protected String _promptUrl = "";

	//For collecting meta data during the life cycle of a call 
	protected CollectionMetaData _metaData;

	CollectionResponse(Response.Type type, ScriptType scriptType, IVRCall call, String locale, boolean isBargeInAllowed)
	{
		super(type, scriptType.name(), call, locale, isBargeInAllowed);
		// The metadata clock starts here; initMetaData later restarts it and sets the script name.
		_metaData = new CollectionMetaData(_scriptName);
	}

	void init(AudioCollectionTask task)
	{
		// The base init runs first; then the task's media file name, library type, inline TTS,
		// input preference, timeout, retry limits and override flags are copied.
		super.init(task);
		_mediaFileName = task.getMediaFileName();

		setMediaLibraryType(task.getMediaLibraryType());
		setInLineTTS(task.getInLineTTS());

		setInputPreference(task.getInputPreference());

		setInitialNoEntryTimeout(task.getInitialNoEntryTimeout());
		setNumberOfNoEntryTries(task.getNumberOfNoEntryTries());
		setNumberOfInvalidTries(task.getNumberOfInvalidTries());
		setOverrideSystemTimeoutMessage(task.isOverrideSystemTimeoutMessage());
		setOverrideSystemInvalidEntryMessage(task.isOverrideSystemInvalidEntryMessage());
	}
	
	/**
	 * Restarts the clock and names the metadata after the given VRU script, since the constructor
	 * only had the script type name.
	 */
	void initMetaData(String vruScriptName)
	{
		_metaData.setVRUScript(vruScriptName);
		_metaData.setStartTime();
	}
	
	public CollectionMetaData getMetaData(){
		return _metaData;
	}
	
	void setPromptUrl(String promptUrl){
		_promptUrl = promptUrl;
	}

	public String getPromptUrl(){
		return _promptUrl;
	}
	
	void setInitialNoEntryTimeout(int initialTimeout)
	{
		_initialTimeout = initialTimeout;
	}

	void setNumberOfNoEntryTries(int noEntryTries)
	{
		_noEntryTries = noEntryTries;
	}

	public int getNumberOfNoEntryTries()
	{
		return _noEntryTries;
	}

	/**
	 * The counters are atomic, so increments from different threads are not lost.
	 */
	public void incrmentNoEntryTriesCount()
	{
		_noEntryTriesCount.incrementAndGet();
	}

	public int getNoEntryTriesCount()
	{
		return _noEntryTriesCount.get();
	}

	void setNoEntryMsgUrl(String strUrl)
	{
		_noEntryMsgUrl = strUrl;
	}

	public String getNoEntryMsgUrl()
	{
		return _noEntryMsgUrl;
	}

	/**
	 * A limit of 0 or 1 counts as reached before any increment, since the count starts at 1.
	 */
	public boolean hasReachedMaxNoEntryTries()
	{
		return (getNoEntryTriesCount() >= getNumberOfNoEntryTries());
	}

	void setNumberOfInvalidTries(int invalidTries)
	{
		_invalidTries = invalidTries;
	}

	public int getNumberOfInvalidTries()
	{
		return _invalidTries;
	}

	public void incrementInvalidTriesCount()
	{
		_invalidTriesCount.incrementAndGet();
	}

	public int getInvalidTriesCount()
	{
		return _invalidTriesCount.get();
	}

	void setInvalidEntryMsgUrl(String strUrl)
	{
		_invalidEntryMsgUrl = strUrl;
	}

	public String getInvalidEntryMsgUrl()
	{
		return _invalidEntryMsgUrl;
	}

	public boolean hasReachedMaxInvalidTries()
	{
		return (getInvalidTriesCount() >= getNumberOfInvalidTries());
	}

	void setOverrideSystemTimeoutMessage(boolean overrideSystemTimeoutMsg)
	{
		_overrideSystemTimeoutMsg = overrideSystemTimeoutMsg;
	}

	public boolean isOverrideSystemTimeoutMessage()
	{
		return _overrideSystemTimeoutMsg;
	}

	void setOverrideSystemInvalidEntryMessage(boolean overrideSystemInvalidEntryMsg)
	{
		_overrideSystemInvalidEntryMsg = overrideSystemInvalidEntryMsg;
	}

	public boolean isOverrideSystemInvalidEntryMessage()
	{
		return _overrideSystemInvalidEntryMsg;
	}

	public void setInputPreference(char inputPref)
	{
		_inputPreference = inputPref;
	}

	/**
	 * The base name is set only through this setter; init does not fill it.
	 */
	void setFileNameSansExtension(String name)
	{
		_mediaFileNameSansExt = name;
	}

	String getFileNameSansExtension()
	{
		return _mediaFileNameSansExt;
	}

	public String getFileName()
	{
		return _mediaFileName;
	}

	@Override
	protected boolean doRemoveVxmlPromptElement()
	{
		// Remove the vxml prompt element if both the _URLList and _inlineTTS are empty.
		return _URLList.isEmpty()
				&& _inlineTTS.length() == 0;
	}

	/**
	 * Only uppercase 'D' maps to "dtmf"; every other value, including 'B' and lowercase 'd', maps
	 * to "voice dtmf", and values copied from the task are already normalized to uppercase.
	 */
	static String getInputPreferenceString(char inputPrefChar)
	{
		String str = null;
		switch (inputPrefChar)
		{
		case 'D':
			str = "dtmf";
			break;
		default:
			str = "voice dtmf";
			break;
		}
		return str;
	}

	@Override
	public void dump(PrintStream os, int level)
	{
		super.dump(os, level);

		// Fields of this class are printed one indent level deeper than the base fields.
		++level;

		Logging.indent(os, level);
		os.println("mediaFileName: " + _mediaFileName);

		Logging.indent(os, level);
		os.println("mediaFileNameSansExt: " + _mediaFileNameSansExt);

		Logging.indent(os, level);
		os.println("inputPreference: " + _inputPreference);

		Logging.indent(os, level);
		os.println("initialTimeout: " + _initialTimeout);

		Logging.indent(os, level);
		os.println("noEntryTries: " + _noEntryTries);

		Logging.indent(os, level);
		os.println("invalidTries: " + _invalidTries);

		Logging.indent(os, level);
		os.println("overrideSystemTimeoutMsg: " + _overrideSystemTimeoutMsg);

		Logging.indent(os, level);
		os.println("overrideSystemInvalidEntryMsg: " + _overrideSystemInvalidEntryMsg);

	}

}
