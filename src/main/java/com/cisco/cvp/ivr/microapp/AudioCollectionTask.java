/*
 * Shared base for collection micro-apps that play audio and gather caller input. init adds two ECC
 * variables to the inherited setup: the inline TTS text and the input preference, normalized to
 * 'B' or 'D'. processFileName turns the media file name into a base name, a full name and a URL,
 * and its FileNameInfo is the input setInvalidAndNoEntryOverrideURLs uses to put the invalid-entry
 * and no-entry prompt URLs on a CollectionResponse. The parsing helpers reject bad configuration
 * with MicroAppFormatException.
 */
package com.cisco.cvp.ivr.microapp;

import com.cisco.cvp.callserver.client.event.ClientBaseMessage;
import com.cisco.cvp.callserver.ged125.ECCVarType;
import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.IVRCall;
import com.cisco.cvp.ivr.IVRException;

import javax.jms.JMSException;

abstract class AudioCollectionTask extends CollectionTask
{
	/**
	 * Base names of the system error prompts; when a prompt is overridden they are prefixed by the
	 * media file's base name and an underscore.
	 */
	private static final String INVALID_ENTRY_FILENAME = "invalid_entry_error.wav";
	private static final String NO_ENTRY_FILENAME = "no_entry_error.wav";

	/**
	 * Accepted input-preference codes; lowercase forms are accepted on input but normalized to the
	 * uppercase constant.
	 */
	public static final char INPUT_ASR_OR_DTMF = 'B';
	public static final char INPUT_ASR_OR_DTMF_LOWER_CASE = 'b';
	public static final char INPUT_DTMF_ONLY = 'D';
	public static final char INPUT_DTMF_ONLY_LOWER_CASE = 'd';

	protected String _inlineTTS;
	protected char _inputPreference = INPUT_ASR_OR_DTMF;

	AudioCollectionTask(MicroAppMgr maMgr, ScriptType name,
			String callID, String dnis, ClientBaseMessage msg,
			int configParamBargeInIndex, IVRCall call)
	{
		super(maMgr, name, callID, dnis, msg, configParamBargeInIndex, call);
	}

	@Override
	protected void init() throws JMSException, IVRException
	{
		super.init();
		// A missing inline TTS variable becomes an empty string, and a missing input type defaults
		// to 'B'.
		_inlineTTS = getEccVariable(ECCVarType.USER_MICROAPP_INLINE_TTS, "");
		// An invalid input preference throws an exception.
		_inputPreference = parseInputPreference(getEccVariable(
				ECCVarType.USER_MICROAPP_INPUT_TYPE, "B"));
	}

	int parseASRIncompleteTimeout(String strTimeout)
			throws MicroAppFormatException
	{
		// Null or empty means the default of 3; otherwise the value must parse as an integer from
		// 0 to 99, so "5" returns 5 while "120" throws and "abc" becomes -1 and throws.
		if (strTimeout == null || strTimeout.length() == 0)
		{
			return 3;
		}

		int iTimeOut = -1;
		try
		{
			iTimeOut = Integer.parseInt(strTimeout);
		}
		catch (NumberFormatException e)
		{
			iTimeOut = -1;
		}
		if (iTimeOut < 0 || iTimeOut > 99)
		{
			throw new MicroAppFormatException(ErrCode.CONFIG_PARAM,
					" Invalid Incomplete Timeout value: '" + strTimeout + "' ",
					this);
		}

		return iTimeOut;
	}

	char parseInputPreference(String strInputPref)
			throws MicroAppFormatException
	{
		if (strInputPref == null || strInputPref.length() == 0)
		{
			return INPUT_ASR_OR_DTMF;
		}

		// Only a single character B, b, D or d is accepted; a longer value such as "dtmf" falls
		// through to the exception.
		if (strInputPref.length() == 1)
		{
			char theChar = strInputPref.charAt(0);
			switch (theChar)
			{
			case INPUT_ASR_OR_DTMF:
			case INPUT_ASR_OR_DTMF_LOWER_CASE:
				return INPUT_ASR_OR_DTMF;
			case INPUT_DTMF_ONLY:
			case INPUT_DTMF_ONLY_LOWER_CASE:
				return INPUT_DTMF_ONLY;
			}
		}

		throw new MicroAppFormatException(ErrCode.CONFIG_PARAM,
				" Invalid type of input: '" + strInputPref
						+ "' (Specify either 'D' or 'B') ", this);
	}

	String getInLineTTS()
	{
		return _inlineTTS;
	}

	public char getInputPreference()
	{
		return _inputPreference;
	}

	void setInvalidAndNoEntryOverrideURLs(CollectionResponse resp,
			FileNameInfo fileNameInfo) throws MicroAppFormatException
	{
		// For the external VXML library both URLs are left unset on the response.
		if (_mediaLibraryType == MediaLibraryType.ExtVXML) return;
		// Formulate URL for invalid & No Entry messages.
		String invalidMsgUrl = "";

		if (!isOverrideSystemInvalidEntryMessage())
		{
			invalidMsgUrl = formUrl(INVALID_ENTRY_FILENAME,
					MediaLibraryType.System);
		}
		else
		{
			// get fileName and use it to form the appName + audioFilename;
			String invalidEntryFileName = INVALID_ENTRY_FILENAME;
			// With an override and media base name "menu", the URL points at
			// "menu_invalid_entry_error.wav" in the application library; with no base name the
			// plain file name is used there.
			if (fileNameInfo.getNameSansExtension().length() > 0)
			{
				invalidEntryFileName = fileNameInfo.getNameSansExtension()
						+ '_' + INVALID_ENTRY_FILENAME;
			}
			invalidMsgUrl = formUrl(invalidEntryFileName,
					MediaLibraryType.Application);
		}
		resp.setInvalidEntryMsgUrl(invalidMsgUrl);

		String noEntryMsgUrl = "";
		if (!isOverrideSystemTimeoutMessage())
		{
			noEntryMsgUrl = formUrl(NO_ENTRY_FILENAME, MediaLibraryType.System);
		}
		else
		{
			// get fileName and use it to form the appName + audioFilename;
			String noEntryMsgFileName = NO_ENTRY_FILENAME;
			// Same rule as for the invalid-entry prompt, giving for example
			// "menu_no_entry_error.wav".
			if (fileNameInfo.getNameSansExtension().length() > 0)
			{
				noEntryMsgFileName = fileNameInfo.getNameSansExtension() + '_'
						+ NO_ENTRY_FILENAME;
			}
			noEntryMsgUrl = formUrl(noEntryMsgFileName,
					MediaLibraryType.Application);
		}
		resp.setNoEntryMsgUrl(noEntryMsgUrl);
	}

	FileNameInfo processFileName() throws MicroAppFormatException
	{
		return processFileName(false);
	}

   /**
    * Set up the file with proper extension and create the complete URL.
    * 
    * @param useVxmlParams
    * @return the file name information
    * @throws MicroAppFormatException
    */
    FileNameInfo processFileName(boolean useVxmlParams) throws MicroAppFormatException
    {
        FileNameInfo fileNameInfo = new FileNameInfo();
        // An empty media name is an error only for the external VXML library; otherwise the
        // returned FileNameInfo keeps its empty names and URL.
        if (_mediaFileName.length() == 0)
        {
            if (_mediaLibraryType == MediaLibraryType.ExtVXML)
            {
                // The external VXML library needs the name of the file.
                throw new MicroAppFormatException(ErrCode.SCRIPT_NAME,
                        "Media fileName must be specified when Media Library Type is set to: " 
                        + _mediaLibraryType, this);
            }
            // Nothing to specify; the TTS or LTTS has to be played.
            return fileNameInfo;
        }

        // Figure the file extension. Let the user override it!
        String fileName = _mediaFileName;
        // The first dot splits the name: "menu.v2.wav" keeps its full name and gets base name
        // "menu", and no extension is added whenever a dot is present.
        int iDot = fileName.indexOf(".");
        if (iDot > -1)
        {
            fileNameInfo.setNameSansExtension(fileName.substring(0, iDot));
        }
        else
        {            	
            //Append extension is dependent on the type of library.
            if (_mediaLibraryType == MediaLibraryType.ExtVXML)
            {
                // For the external VXML library the configured external extension is appended only
                // when useVxmlParams is true; otherwise the bare name is used unchanged.
                if (useVxmlParams)
                {
                    fileName = _mediaFileName + 
                        getPropertyManager().getExternalVXMLFileExtension();
                }
                else
                {
                    fileName = _mediaFileName;
                }
            }
            else
            {
                // Every other library always gets the configured media file extension appended.
                fileName = _mediaFileName + 
                    getPropertyManager().getMediaFileExtension();
            }
            fileNameInfo.setNameSansExtension(_mediaFileName);
        }
        fileNameInfo.setNameWithExtension(fileName);
        fileNameInfo.setUrl(formUrl(fileName, _mediaLibraryType));
        return fileNameInfo;
    }

	/**
	 * Result holder for processFileName; every field starts as an empty string, so callers can
	 * test lengths without null checks.
	 */
	static class FileNameInfo
	{
		String _name;
		String _nameSansExtension;
		String _url = "";

		FileNameInfo()
		{
			_nameSansExtension = "";
			_name = "";
		}

		void setNameWithExtension(String name)
		{
			_name = name;
		}

		String getNameWithExtension()
		{
			return _name;
		}

		void setNameSansExtension(String name)
		{
			_nameSansExtension = name;
		}

		String getNameSansExtension()
		{
			return _nameSansExtension;
		}

		void setUrl(String url)
		{
			_url = url;
		}

		String getUrl()
		{
			return _url;
		}
	}

}
