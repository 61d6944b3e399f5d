/*
 * Maps locale strings to pluggable Localizer objects named in a properties file, and forwards
 * spoken-audio and overlay-text requests to them. init reads the file from conf/customgrammar,
 * where each key is a locale and each value is a class name. It loads and initializes one
 * Localizer per key and stores each one whose init returns true in a concurrent map. Callers then
 * fetch a Localizer with getLocalizer and pass it to localizeAudio or localizeText. Those methods
 * pick the Localizer method by PlayDataType, time the call, warn on slow calls and turn any
 * Throwable into a GrammarFormatException; shutdown notifies every stored Localizer.
 */
package com.cisco.cvp.ivr.microapp.customgrammar;

import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.cvp.ivr.ErrCode;
import com.cisco.cvp.ivr.microapp.PlayDataType;
import com.cisco.cvp.ivr.microapp.grammar.GrammarFormatException;
import com.cisco.cvp.ivr.util.ILoggable;
import com.cisco.cvp.ivr.util.Logging;
import com.cisco.cvp.ivr.util.ServiceMgrUtils;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

// Custom Localizer (CustomGrammar) Manager class.
// Loads properties for the Custom Localizer,
// instantiates a Custom Localizer for each locale defined in the properties.
public class CustomGrammarMgr implements ILoggable
{
    // Properties file name for Custom Localizers. Relative to the conf/customgrammar directory.
    public static final String CUSTOM_GRAMMAR_MAPFILE = "customGrammar.properties";

    // The root Serviceability Manager, passed on to the CustomLogger.
    private final ServiceabilityManager _svcMgr;

    // locale2LocalizerMap: ConcurrentHashMap for multi-thread access
    // locale:Localizer instance put into cache
    private final Map<String, Localizer> locale2LocalizerMap = new ConcurrentHashMap<>();

    /**
     * Logger handed to every Localizer's init; it wraps the same Serviceability Manager as
     * _svcMgr.
     */
    private final CustomLogger _cli;

    /**
     * Name of the properties file read by initGrammarMap; getProperties resolves it under the
     * conf/customgrammar directory.
     */
    private String _propFileName = CUSTOM_GRAMMAR_MAPFILE;

    // Default time limit for any Localizer method to return.
    // Overridden through the CustomGrammarMgr constructor.
    // Overruns are logged.
    private int _localizerMethodTimeoutMsecs = 500; // 0.5 sec


    // Constructor.
    public CustomGrammarMgr(ServiceabilityManager servMgr)
    {
        this(servMgr, CUSTOM_GRAMMAR_MAPFILE);
    }

    // Constructor, with timeout for Localizer methods.
    public CustomGrammarMgr(ServiceabilityManager servMgr, int localizerMethodTimeout)
    {
        this(servMgr, CUSTOM_GRAMMAR_MAPFILE);
        // The chained constructor runs first, so this assignment replaces the 500 ms default after
        // all other fields are set.
        _localizerMethodTimeoutMsecs = localizerMethodTimeout;
    }

    /**
     * Constructor with a custom properties file name; the Localizer timeout keeps its 500 ms
     * default. The other constructors chain to this one, so it is the only place _svcMgr and _cli
     * are assigned.
     */
    public CustomGrammarMgr(ServiceabilityManager servMgr, String propFileName)
    {
        _svcMgr = servMgr;
        _cli = new CustomLoggerImpl(_svcMgr);
        _propFileName = propFileName;
    }

    // Initialize Custom Localizer manager.
    public synchronized void init()
    {
        // Read localizer properties, instantiate localizers
        initGrammarMap();
    }

    // Shutdown Custom Localizer manager.
    public synchronized void shutdown()
    {
        // Each stored Localizer gets shutdownNotice in turn; the map is not cleared, so
        // getLocalizer still returns the same objects afterwards.
        for (Map.Entry<String, Localizer> entry : locale2LocalizerMap.entrySet())
        {
            Localizer localizer = null;
            try
            {
                localizer = entry.getValue();
                localizer.shutdownNotice();
            }
            catch (Throwable t) // Catches Errors (e.g. OutOfMemoryError), and Exceptions
            {
                // A Throwable from one Localizer is logged and the loop moves on, so a failing
                // Localizer does not keep the others from being notified.
                ServiceMgrUtils.logUnknownException(_svcMgr, "Exception encoutered from localizer '" +
                        localizer.getClass().getName() + "'on shutdownNotice", t,  this, "shutdown");
            }

        }

    }

    /**
     * Loads the named file from <conf dir>/customgrammar into a Properties object. If the file is
     * missing or unreadable, or loading fails, an alert naming the file is raised and the
     * IOException is rethrown; the stream is closed in every case.
     */
    private synchronized Properties getProperties(String fileName) throws IOException
    {

        FileInputStream inFileStream = null;
       	File inputFile = null;

        try
        {
            inputFile = new File(PropertyManager.getConfDirAbsPath() + File.separator + "customgrammar" + File.separator + fileName);
    		if (inputFile == null || !inputFile.exists() || !inputFile.canRead())
    		{
    			throw new IOException("File: " + inputFile.getName() + " does not exist or cannot be read");
    		}
            inFileStream = new FileInputStream(inputFile);
            Properties props = new Properties();
            props.load(inFileStream); // may throw IOException
            return props;
        }
		catch (IOException e)
		{
            _svcMgr.alert(CVPLogMessages.IVR_CUSTOM_LOCALIZER_FILE_MISSING_OR_UNREADABLE, new Object[] {inputFile.getName()});
			throw e;
        }
        finally
        {
            if (inFileStream != null)
            {
                // A close failure is ignored so it cannot replace the returned properties or the
                // exception already being thrown.
                try { inFileStream.close(); } catch (IOException e) { ; }
            }
        }
    }

    // Invokes the Localizer based on the passed in data type and converts the passed in data to a list of
    // filenames of audio files which make up the spoken text.
    public List<String> localizeAudio(Localizer localizer, String locale, String data, TimeFormat tf,
                                      PlayDataType dataType, String callid, String currType)
            throws GrammarFormatException
    {
        List<String> results = null;
        try
        {
            long timeStarted = System.currentTimeMillis();
            // Each PlayDataType maps to one Localizer audio method; only the three time types
            // receive the TimeFormat and only TCurrency receives currType.
            switch (dataType)
            {
                case TNumber:
                    results = localizer.localizeAudioNumber(callid, data);
                    break;
                case TChar:
                    results = localizer.localizeAudioChar(callid, data);
                    break;
                case TEtime:
                    results = localizer.localizeAudioElapsedTime(callid, data, tf);
                    break;
                case TTOD:
                    results = localizer.localizeAudioTOD(callid, data, tf);
                    break;
                case T24TOD:
                    results = localizer.localizeAudio24TOD(callid, data, tf);
                    break;
                case TDOW:
                    results = localizer.localizeAudioDOW(callid, data);
                    break;
                case TDate:
                    results = localizer.localizeAudioDate(callid, data);
                    break;
                case TCurrency:
                    results = localizer.localizeAudioCurrency(callid, data, currType);
                    break;
                default:
                    // Any other data type throws here, and the catch below turns it into a
                    // GrammarFormatException the same way as a Localizer failure.
                    throw new IllegalArgumentException("Unhandled VideoPlayData type: " +
                            dataType);
            }
            // The duration is measured after the call returns, so a slow Localizer is reported,
            // not interrupted. With the default 500 ms limit, a call taking 620 ms still returns
            // its result and logs one warning.
            long duration = System.currentTimeMillis() - timeStarted;
            if (duration > _localizerMethodTimeoutMsecs)
            {
                _svcMgr.warn(CVPLogMessages.IVR_LOCALIZER_OPERATION_TOO_LONG,
                        new Object[] {"CALLGUID=" + callid, localizer.getClass().getName(), duration,
                        "localizeAudio for " + dataType + " data: " + data});
            }
            return results;
        }
        catch (Throwable t) // Catches Errors (e.g. OutOfMemoryError), and Exceptions
        {
            // Every Throwable, Errors included, is logged and rethrown as GrammarFormatException
            // with UNSUPPORTED_LANGUAGE, so callers see only that checked type from this method.
            ServiceMgrUtils.logUnknownException(_svcMgr, "Exception encountered from localizer", t,
                    this, "localizeAudio");
            throw new GrammarFormatException(ErrCode.UNSUPPORTED_LANGUAGE, "Exception thrown from custom grammar" +
                    " class '" + localizer.getClass().getName() + "' for locale: " + locale + " dataType: " +
                    dataType + " data: " + data + " Exception: "+ t + " (for text overlay)");
        }
    }

    // Invokes the Localizer to convert the passed in data to text which will be used in the
    // overlay string for the video.
    public String localizeText(Localizer localizer, String locale, String data, TimeFormat tf,
                               PlayDataType dataType, String callid, String currType)
            throws GrammarFormatException
    {
        String result = null;
        try
        {
            long timeStarted = System.currentTimeMillis();
            // Same dispatch as localizeAudio, but to the Localizer's text methods, giving one
            // overlay string instead of a list of audio file names.
            switch (dataType)
            {
                case TNumber:
                    result = localizer.localizeTextNumber(callid, data);
                    break;
                case TChar:
                    result = localizer.localizeTextChar(callid, data);
                    break;
                case TEtime:
                    result = localizer.localizeTextElapsedTime(callid, data, tf);
                    break;
                case TTOD:
                    result = localizer.localizeTextTOD(callid, data, tf);
                    break;
                case T24TOD:
                    result = localizer.localizeText24TOD(callid, data, tf);
                    break;
                case TDOW:
                    result = localizer.localizeTextDOW(callid, data);
                    break;
                case TDate:
                    result = localizer.localizeTextDate(callid, data);
                    break;
                case TCurrency:
                    result = localizer.localizeTextCurrency(callid, data, currType);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled VideoPlayData type: " +
                            dataType);
            }
            // Same after-the-fact timing check as localizeAudio; the warning names the operation
            // as localizeText.
            long duration = System.currentTimeMillis() - timeStarted;
            if (duration > _localizerMethodTimeoutMsecs)
            {
                _svcMgr.warn(CVPLogMessages.IVR_LOCALIZER_OPERATION_TOO_LONG,
                        new Object[] {"CALLGUID=" + callid, localizer.getClass().getName(), duration,
                        "localizeText for " + dataType + " data: " + data});
            }
            return result;
        }
        catch (Throwable t) // Catches Errors (e.g. OutOfMemoryError), and Exceptions
        {
            ServiceMgrUtils.logUnknownException(_svcMgr, "Exception encountered from localizer", t,
                    this, "localizeText");
            throw new GrammarFormatException(ErrCode.UNSUPPORTED_LANGUAGE, "Exception thrown from custom grammar" +
                    " class '" + localizer.getClass().getName() + "' for locale: " + locale + " dataType: " +
                    dataType + " data: " + data + " Exception: "+ t + " (for text overlay)");
        }
    }

    // Read properties file, and instantiate Custom Localizer for each locale listed in the properties file.
    private synchronized void initGrammarMap()
    {
        // If the properties file cannot be loaded, getProperties has already raised an alert and
        // the outer catch returns with the map unchanged.
        try
        {
            Properties grammarProp = this.getProperties(_propFileName);

            String localeKey;
            Class clazz;
            String className;
            // Properties keys come back in no set order, so the order in which Localizers are
            // created can differ between runs.
            for (Enumeration e = grammarProp.keys(); e.hasMoreElements();) // for each property line
            {
                // These are reset for each key so the alert in the catch reports only the current
                // entry's locale and class name.
                clazz = null;
                className = "";
                localeKey = "";
                try
                {
                    // Keys that already have a Localizer are skipped below, so a second init call
                    // only adds locales that were missing before.
                    localeKey = (String) e.nextElement();

                    // Skip locales that already have a localizer.
                    if (locale2LocalizerMap.get(localeKey) == null)
                    {
                        className = grammarProp.getProperty(localeKey);
                        // The class is loaded by name and built with its no-argument constructor;
                        // a missing class or constructor throws, and the per-entry catch handles
                        // it.
                        clazz = Class.forName(className); // Throws ClassNotFoundException
                        Object obj = clazz.newInstance(); // class must have a no-argument constructor
                        // An object of the wrong type is rejected here, before the cast, with a
                        // message naming the class.
                        if (!(obj instanceof Localizer))
                        {
                            throw new IllegalArgumentException("Error: " + className + " does not implement " +
                                    "Localizer interface");
                        }
                        Localizer localizer = (Localizer) obj;
                        long timeStarted = System.currentTimeMillis();
                        boolean inited = localizer.init(localeKey, _cli, PropertyManager.getConfDirAbsPath());
                        long duration = System.currentTimeMillis() - timeStarted;
                        // init gets 200 ms beyond the per-call limit before a warning is logged.
                        // With the default 500 ms limit, an init taking 650 ms passes silently and
                        // one taking 750 ms is logged.
                        if (duration > (_localizerMethodTimeoutMsecs+200))
                        {
                            _svcMgr.warn(CVPLogMessages.IVR_LOCALIZER_OPERATION_TOO_LONG, new Object[] {"",
                                    localizer.getClass().getName(), duration, "init()"});
                        }

                        // Only a Localizer whose init returns true is stored. A false result
                        // leaves the locale unmapped, so getLocalizer throws for it, and raises an
                        // alert naming the locale and class.
                        if (inited)
                            locale2LocalizerMap.put(localeKey, localizer);
                        else
                            _svcMgr.alert(CVPLogMessages.IVR_LOCALIZER_INITIALIZATION_FAILED, new Object[] {localeKey, className});
                    }
                }
                catch (Throwable t)
                {
                    // A failure for one entry raises an alert, adds a stack trace when
                    // willTrace(64L) is true, and the loop continues with the next key.
                    _svcMgr.alert(CVPLogMessages.IVR_CANNOT_INSTANTIATE_CUSTOM_LOCALIZER_CLASS, new Object[] {localeKey, className, _propFileName, t});
                    if (_svcMgr.willTrace(64L))
                        _svcMgr.trace("HANDLED_EXCEPTION", String.format("Exception: %s%n", Logging.stackTrace(t)));
                }
            }
        }
        catch (Exception x)
        {
            // No usable mapping file
            return;
        }

    }

    /**
     * Returns the same CustomLogger instance that each Localizer received in init.
     */
    public CustomLogger getCustomLogger()
    {
        return _cli;
    }
    // Return Custom Localizer for a given locale.
    public Localizer getLocalizer(String locale) throws GrammarFormatException
    {
        // A null or empty locale falls back to en-us. Any other value must equal a properties key
        // exactly, because the map lookup does no case folding or language fallback.
        if (locale == null || locale.length() == 0)
            locale = "en-us"; // default locale
        Localizer localizer = locale2LocalizerMap.get(locale);
        if (localizer == null)
        {
            throw new GrammarFormatException(ErrCode.UNSUPPORTED_LANGUAGE, "No localizer class found for locale: " +
                locale);
        }

        return localizer;
    }

    // Get the number of localizers we've instantiated and initialized (at init time)
    public int getLocalizerCount()
    {
        // Counts only Localizers that loaded and returned true from init.
        return locale2LocalizerMap.size();
    }

    // Return the (root) Serviceability Manager
    public ServiceabilityManager getServiceabilityManager()
    {
        return _svcMgr;
    }

    @Override
    public void dump(PrintStream os, int level)
    {
        // Writes a header with the localizer count, then one line per locale in key=class form,
        // indented below the header.
        Logging.indent(os, level);
        os.println("CustomGrammarMgr: localizer count: " + locale2LocalizerMap.size());
        level++;
        for (Map.Entry<String, Localizer> entry : locale2LocalizerMap.entrySet())
        {
            Logging.indent(os, level+1);
            os.println(entry.getKey() + '=' + entry.getValue().getClass().getName());
        }
    }
}
