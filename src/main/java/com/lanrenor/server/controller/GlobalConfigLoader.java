/*
 * Reads a server-wide XML configuration file and copies its values into static fields, which the
 * rest of the server reads through public fields and getters. setGlobalConfiguration parses and
 * validates the file, queries each known element with XPath, and passes the element's first child
 * text to a setter for that setting. Each setter trims, parses and range-checks the value;
 * unusable text is logged as a start-up error and the current value is kept. Some settings depend
 * on ones read earlier, so the query order matters: the thread pool minimum before the maximum,
 * ip_redirect before license_depletion_probe_error, and the upper license threshold before the
 * lower. Whatever the outcome, the values in effect are written as a single info log line.
 */
package com.lanrenor.server.controller;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds only static state; nothing here resets the fields, so the values left by the last load
 * stay in force.
 */
public final class GlobalConfigLoader
{
	/**
	 * No-op package-private constructor; every member is static, so no instance is needed.
	 */
	GlobalConfigLoader(){}
	
	/**
	 * Kept when administration_port is absent or is not a positive integer.
	 */
	public static int administrationPort = 10100;
	
	/**
	 * Stays null unless default_browser is non-blank and at least one gateway adapter is deployed.
	 */
	public static String globalDefaultBrowser = null;
	
	/**
	 * Starts as true; setDefaultSubdialog replaces it with the parsed boolean.
	 */
	public static boolean globalDefaultSubdialog = new Boolean("true").booleanValue();
	
	/**
	 * Unlike most integer settings here, zero is accepted for this one; only negative values are
	 * rejected.
	 */
	public static int sessionInvalidationDelay = 30;
	
	// Thread pool parameters
	public static int minThreadPoolSize = 1;
	/**
	 * Must not be below minThreadPoolSize; when it is, setMaxThreadPoolSize resets the minimum
	 * rather than taking the new maximum.
	 */
	public static int maxThreadPoolSize = 500;
	/**
	 * Private and exposed only through getQueueOverflowSize, unlike the public pool fields around
	 * it.
	 */
	private static int queueOverflowSize = 10000;
	private static int taskOverflowSize = 100000;
	public static int keepAliveTime = 30;
	
	// System control - debug port
	public static int debuggerPort = 8099;
	
	// Globals for the Error handling
	protected static String globalErrorClass = null;

	/**
	 * Set from convert_old_apps; any text other than "true" in any case yields false.
	 */
	protected static boolean convertOldApps = false;
	
	/**
	 * When this becomes true while ip_redirect is not active, a start-up warning is logged.
	 */
	protected static boolean licenseDepletionProbeError = false;
	protected static boolean doPromptBlockOnSubdialogInvoke = true;
	
	protected static boolean useIPRedirectPage = false;
	/**
	 * Set only when ip_redirect is active and its ip_to_use attribute is non-empty; otherwise it
	 * keeps its earlier value.
	 */
	protected static String IPToUse = null;
	
	/**
	 * These three collections are keyed by logger instance name and are replaced together by
	 * setGlobalLoggers, never changed one at a time.
	 */
	public static List<String> globalLoggerInstanceNames = new ArrayList<String>();
	public static Map<String,String> globalLoggerClasses = new HashMap<String,String>();
	/**
	 * Holds only the loggers whose configuration attribute was non-empty, so it can have fewer
	 * entries than globalLoggerClasses.
	 */
	protected static Map<String, String> globalLoggerConfigurations = new HashMap<String,String>();
	
	/**
	 * Set first in setGlobalConfiguration so every setter's error message can name the file.
	 */
	private static String globalConfigFile = "";
	/**
	 * Value that minThreadPoolSize falls back to when the configured maximum is smaller than the
	 * configured minimum.
	 */
	private static final int defaultMinThreadPoolSize = 1;
	
	private static boolean audioFilenameExtensionTruncated = false;
	
	// for the on_hold limit (percentage)
	private static boolean onHoldLimitEnable = true;
	/**
	 * Valid range is 10 to 100; values outside it fall back to 10.
	 */
	private static int onHoldPercentage = 10;
	
	// for the License alert
	private static boolean licenseAlertEnable = true;
	/**
	 * Valid range is 50 to 99; values outside it fall back to 95.
	 */
	private static int upperThresholdPercentage = 95;
	/**
	 * Must lie in 10 to 90 and be below the upper threshold; otherwise it becomes the upper
	 * threshold minus 20.
	 */
	private static int lowerThresholdPercentage = 75;
	/**
	 * Measured in seconds; valid range is 180 to 86400, and values outside it fall back to 1800.
	 */
	private static int alertGap = 1800;
	/**
	 * Set when the upper threshold fails its range check, which makes setLowerThresholdPercentage
	 * ignore the configured lower value.
	 */
	private static boolean bBoundaryChkForThresholdFailed = false;
	
	/**
	 * Returns true once the file has parsed and the settings up to and including the global
	 * loggers were applied without an exception. A failure before that point leaves the result
	 * false. A failure in the later queries is still logged, but the result stays true.
	 */
	public static boolean setGlobalConfiguration(String globalConfigFileLocation)
	{
		// Stored before parsing so the error messages logged below can cite the path.
		globalConfigFile = globalConfigFileLocation;
	    // Parse the file
	    	File gcFile = new File(globalConfigFileLocation);
	    	boolean status = false;
	    	try
	    	{
			// Parse the document
				Document globalConfigDoc = parseFile(gcFile);
			// Create an XPath object to query the document
			XPath xpath = XPathFactory.newInstance().newXPath();
			
				// XPathConstants.NODE returns the first matching node, or null when the element is
				// absent, so a missing element leaves its default in place. The setting is read
				// from the element's first child, which must therefore be its text.
				Node adminNode = (Node)xpath.evaluate("/config/administration_port", globalConfigDoc, XPathConstants.NODE);
				
				if ( adminNode != null )
				{
					setAdministrativePort(adminNode.getFirstChild().getNodeValue());
				}
				
				Node errorClassNode = (Node)xpath.evaluate("/config/error_class", globalConfigDoc, XPathConstants.NODE);
				
				if ( errorClassNode != null )
				{
					// A blank error_class is ignored by the setter, so an earlier value stays.
					setGlobalErrorClass(errorClassNode.getFirstChild().getNodeValue());
				}
				
				Node defaultBrowserNode = (Node)xpath.evaluate("/config/default_browser", globalConfigDoc, XPathConstants.NODE);
				
				if ( defaultBrowserNode != null )
				{
					// Depends on the deployed gateway list already being available from
					// DirectoryStructure.
					setDefaultBrowser(defaultBrowserNode.getFirstChild().getNodeValue());
				}
				
				Node subdialogNode = (Node)xpath.evaluate("/config/default_subdialog", globalConfigDoc, XPathConstants.NODE);
				
				if ( subdialogNode != null )
				{
					setDefaultSubdialog(subdialogNode.getFirstChild().getNodeValue());
				}
				
				// Zero is a valid delay here, unlike the other integer settings.
				Node sessionInvalidationDelayNode = (Node)xpath.evaluate("/config/session_invalidation_delay", globalConfigDoc, XPathConstants.NODE);
				
				if ( sessionInvalidationDelayNode != null )
				{
					setSessionInvalidationDelay(sessionInvalidationDelayNode.getFirstChild().getNodeValue());
				}
				
				Node convertOldAppsNode= (Node)xpath.evaluate("/config/convert_old_apps", globalConfigDoc, XPathConstants.NODE);
				
				if ( convertOldAppsNode != null )
				{
					setConvertOldApps(convertOldAppsNode.getFirstChild().getNodeValue());
				}

				Node filenameExtTruncatedNode = (Node)xpath.evaluate("/config/truncate_audio_filename_extension", globalConfigDoc, XPathConstants.NODE);
				
				if ( filenameExtTruncatedNode != null )
				{
					setAudioFilenameExtensionTruncated(filenameExtTruncatedNode.getFirstChild().getNodeValue());
				}
				
				//----------------- Get the Logger nodes in the config file ----------------------------------	
				Node keepAliveTimeNode = (Node)xpath.evaluate("/config/logger/keep_alive_time", globalConfigDoc, XPathConstants.NODE);
				
				// The thread pool settings live under the logger element, not at the top level.
				if ( keepAliveTimeNode != null )
				{
					setKeepAliveTime(keepAliveTimeNode.getFirstChild().getNodeValue());
				}
				
				// Applied before the maximum because setMaxThreadPoolSize compares the new maximum
				// against the current minimum.
				Node minThreadPoolSizeNode = (Node)xpath.evaluate("/config/logger/minimum_thread_pool_size", globalConfigDoc, XPathConstants.NODE);
				
				if ( minThreadPoolSizeNode != null )
				{
					setMinThreadPoolSize(minThreadPoolSizeNode.getFirstChild().getNodeValue());
				}
				
				// If this value is below the minimum just read, the minimum is reset to its
				// default and the maximum keeps its old value.
				Node maxThreadPoolSizeNode = (Node)xpath.evaluate("/config/logger/maximum_thread_pool_size", globalConfigDoc, XPathConstants.NODE);
				
				if ( maxThreadPoolSizeNode != null )
				{
					setMaxThreadPoolSize(maxThreadPoolSizeNode.getFirstChild().getNodeValue());
				}
				
				// In this method the local Node hides the static field of the same name; the
				// setter writes the field through the class name.
				Node queueOverflowSize = (Node)xpath.evaluate("/config/logger/queue_overflow_size", globalConfigDoc, XPathConstants.NODE);
				
				if ( queueOverflowSize != null )
				{
					setQueueOverflowSize(queueOverflowSize.getFirstChild().getNodeValue());
				}

				Node taskOverflowSize = (Node)xpath.evaluate("/config/logger/task_overflow_size", globalConfigDoc, XPathConstants.NODE);

				if ( taskOverflowSize != null )
				{
					setTaskOverflowSize(taskOverflowSize.getFirstChild().getNodeValue());
				}

				// A debugger section puts the server in debug mode
				EventFactory.setDebugMode(xpath.evaluate("/config/debugger", globalConfigDoc, XPathConstants.NODE) != null);
				// The debugger port
				Node debuggerPortNode = (Node)xpath.evaluate("/config/debugger/port", globalConfigDoc, XPathConstants.NODE);
				// Only a positive integer replaces the default port; debug mode itself depends
				// only on whether the debugger element exists.
				if ( debuggerPortNode != null )
				{
					setDebuggerPort(debuggerPortNode.getFirstChild().getNodeValue());
				}
				
				// Get the global loggers
				NodeList globalLoggerNodes = (NodeList)xpath.evaluate("/config/global_loggers/logger_instance", globalConfigDoc, XPathConstants.NODESET);				
				// See if we have any Loggers
				setGlobalLoggers(xpath, globalLoggerNodes);
				
			// Anything that throws after this point is still logged, but the method returns true.
			status = true;
			
				// Must be read before license_depletion_probe_error, because that setter checks
				// useIPRedirectPage when deciding whether to warn.
				Node ipRedirectNode = (Node)xpath.evaluate("/config/ip_redirect", globalConfigDoc, XPathConstants.NODE);
				if ( ipRedirectNode != null )
				{
					setIPRedirect(xpath,ipRedirectNode);
				}
				
				// Setting this to true without an active ip_redirect logs a warning but is still
				// accepted.
				Node licenseDepletionNode = (Node)xpath.evaluate("/config/license_depletion_probe_error", globalConfigDoc, XPathConstants.NODE);
				if ( licenseDepletionNode != null )
				{
					setLicenseDepletionProbeError(licenseDepletionNode.getFirstChild().getNodeValue());
				}
				
				Node doPromptBlockingForSubDialogInvokeNode = (Node)xpath.evaluate("/config/prompt_block_subdialog_invoke", globalConfigDoc, XPathConstants.NODE);
				if ( doPromptBlockingForSubDialogInvokeNode != null )
				{
					setPromptBlockOnSubDialogInvoke(doPromptBlockingForSubDialogInvokeNode.getFirstChild().getNodeValue());
				}
				
				// Any text other than "true" in any case disables the on-hold limit.
				Node limitOnHoldCallsNode = (Node)xpath.evaluate("/config/on_hold_limit_config/on_hold_limit_enable", globalConfigDoc, XPathConstants.NODE);
				if (limitOnHoldCallsNode != null)
				{
					setOnHoldLimitEnable(limitOnHoldCallsNode.getFirstChild().getNodeValue());
				}
				
				Node onHoldPercentageNode = (Node)xpath.evaluate("/config/on_hold_limit_config/on_hold_percentage", globalConfigDoc, XPathConstants.NODE);
				if (onHoldPercentageNode != null) 
				{
					setOnHoldPercentage(onHoldPercentageNode.getFirstChild().getNodeValue());
				}
				
				Node licenseAlertEnableNode = (Node)xpath.evaluate("/config/license_alert_config/license_alert_enable", globalConfigDoc, XPathConstants.NODE);
				if (licenseAlertEnableNode != null)
				{
					setLicenseAlertEnable(licenseAlertEnableNode.getFirstChild().getNodeValue());
				}
				
				// Must come before the lower threshold; a rejected upper value sets the flag that
				// makes the lower threshold derive from it.
				Node upperThresholdPercentageNode = (Node)xpath.evaluate("/config/license_alert_config/upper_threshold_percentage", globalConfigDoc, XPathConstants.NODE);
				if (upperThresholdPercentageNode != null)
				{
					setUpperThresholdPercentage(upperThresholdPercentageNode.getFirstChild().getNodeValue());
				}
				
				Node lowerThresholdPercentageNode = (Node)xpath.evaluate("/config/license_alert_config/lower_threshold_percentage", globalConfigDoc, XPathConstants.NODE);
				if (lowerThresholdPercentageNode != null)
				{
					setLowerThresholdPercentage(lowerThresholdPercentageNode.getFirstChild().getNodeValue());
				}
				
				// Checked against 180 to 86400 seconds after parsing.
				Node alertGapNode = (Node)xpath.evaluate("/config/license_alert_config/alert_gap_in_seconds", globalConfigDoc, XPathConstants.NODE);
				if (alertGapNode != null)
				{
					setAlertGap(alertGapNode.getFirstChild().getNodeValue());
				}
		}
		catch( IOException ioEx )
		{
			// Each catch logs the failure and then falls through to logGlobalConfiguration.
			// Settings applied before the exception keep their new values, and the rest keep what
			// they had.
			StartUpErrorLog.logStartUpError(ioEx,"There was a problem finding or opening the global configuration XML file "+ globalConfigFile +" and so default values will be used for the values set in this file.", false);			
		}
		catch( SAXException saxEx )
		{
			StartUpErrorLog.logStartUpError(saxEx,"There was a problem parsing the global configuration XML file "+ globalConfigFile +" and so default values will be used for the values set in this file.", false);			
		}
		catch( ParserConfigurationException pcEx )
		{
			StartUpErrorLog.logStartUpError(pcEx,"There was a problem parsing the global configuration XML file "+ globalConfigFile +" and so default values will be used for the values set in this file.", false);			
		}
		catch( XPathExpressionException xpathEx )
		{
			StartUpErrorLog.logStartUpError(xpathEx,"There was a problem parsing the global configuration XML file "+ globalConfigFile +" and so default values will be used for the values set in this file.", false);			
		}
		catch( LanrenorException aEx )
		{
			// Raised by parseFile when validation errors were collected, or by setGlobalLoggers on
			// a duplicate instance name; its message is added to the log text.
			StartUpErrorLog.logStartUpError("There was a problem parsing the global configuration XML file "+ globalConfigFile +" and so default values " +
										 		 	 "will be used for the values set in this file. " + aEx.getMessage() );
		}
		// Runs on both the success and the failure paths, so the log always shows the values
		// actually in effect.
		logGlobalConfiguration();
		
		return status;
	}

	/**
	 * XPath string evaluation returns an empty string for a missing attribute. Redirect is turned
	 * on only when active is "true", ignoring case and surrounding whitespace. Any other value
	 * changes neither field, so an earlier activation is never turned off here.
	 */
	private static void setIPRedirect(XPath xpath, Node theNode) throws XPathExpressionException
	{
		String ipRedirect = null;
		String ipToUse = null;
		ipRedirect = xpath.evaluate("@active", theNode);
		ipToUse = xpath.evaluate("@ip_to_use", theNode);
		
		if ( ipRedirect != null && ipRedirect.trim().equalsIgnoreCase("true") )
		{
			useIPRedirectPage = true;
			
			// An empty ip_to_use leaves IPToUse as it was while still activating the redirect.
			if ( (ipToUse != null) && (!"".equals(ipToUse)) )
			{
				IPToUse = ipToUse;
			}
		}		
	}
	
	/**
	 * Builds new collections and assigns them only after every logger_instance is accepted. A
	 * duplicate name therefore throws before the public collections change, and an empty node list
	 * leaves the existing collections in place. Example: two elements both named "A" load the
	 * first, and the second then finds "A" already listed and throws.
	 */
	private static void setGlobalLoggers(XPath xpath, NodeList globalLoggerNodes) throws XPathExpressionException, LanrenorException
	{
		String tempGlobalLoggerInstanceNameValue = null;
		String tempGlobalLoggerClassValue = null;
		String tempConfigurationFilenameValue = null;
		
		Node aGlobalLoggerNode = null;
		int globalLoggersCount = globalLoggerNodes.getLength();
		if ( globalLoggersCount > 0 )
		{
			List<String> tempGlobalLoggerInstanceNames = new ArrayList<String>(0);
			Map<String,String> tempGlobalLoggerClasses = new HashMap<String,String>(0);
			Map<String,String> tempGlobalLoggerConfigurations = new HashMap<String,String>(0);
			
			for (int i = 0; i < globalLoggersCount; i++)
			{
				aGlobalLoggerNode = globalLoggerNodes.item(i);
				// A missing name attribute gives an empty string, which is stored as a name; a
				// second nameless logger counts as a duplicate.
				tempGlobalLoggerInstanceNameValue = xpath.evaluate("@name", aGlobalLoggerNode);
				tempGlobalLoggerClassValue = xpath.evaluate("@class", aGlobalLoggerNode);
				tempConfigurationFilenameValue = xpath.evaluate("@configuration", aGlobalLoggerNode);
				
				if ( tempGlobalLoggerInstanceNames != null && tempGlobalLoggerInstanceNames.contains(tempGlobalLoggerInstanceNameValue) )
				{
					throw new LanrenorException("There are multiple logger instances named \""+ tempGlobalLoggerInstanceNameValue +"\". All logger instance names must be unique.");
				}
				
				tempGlobalLoggerInstanceNames.add(tempGlobalLoggerInstanceNameValue);
				// The class attribute is stored even when it is empty; only the configuration map
				// filters empty values.
				tempGlobalLoggerClasses.put(tempGlobalLoggerInstanceNameValue, tempGlobalLoggerClassValue);
				
				// Loggers with no configuration attribute get no entry here, so lookups by name
				// can return null.
				if ( ! (tempConfigurationFilenameValue == null || ("".equals(tempConfigurationFilenameValue))) )
				{
					tempGlobalLoggerConfigurations.put(tempGlobalLoggerInstanceNameValue, tempConfigurationFilenameValue);
				}
			}
			
			globalLoggerInstanceNames = tempGlobalLoggerInstanceNames;
			
			globalLoggerClasses = tempGlobalLoggerClasses;
			
			globalLoggerConfigurations = tempGlobalLoggerConfigurations;
		}	
	}
	
    /**
     * Non-positive values are routed into the NumberFormatException handler, so one message covers
     * both bad text and out-of-range numbers. The message reports the current value, which is
     * kept.
     */
    private static void setMinThreadPoolSize(String minThreadPoolSize)
    {
        try
        {
            int tempValue = Integer.parseInt(minThreadPoolSize.trim());

            // Rejects zero as well as negatives, since a pool needs at least one thread.
            if ( tempValue <= 0 )
            {
                throw new NumberFormatException();
            }
            
            GlobalConfigLoader.minThreadPoolSize = tempValue;
        }
        catch( NumberFormatException nfe )
        {
            StartUpErrorLog.logStartUpError("There was a problem parsing the global configuration XML file "+ globalConfigFile + 
                    								".  The minimum_thread_pool_size tag must be an integer greater than 0. " +
                    								"The value supplied was \'" + minThreadPoolSize +
                    								"\'. The default value of "+GlobalConfigLoader.minThreadPoolSize+" " +
                    								"will therefore be used.");         
        }
    }
    
    /**
     * Example: with the minimum at 10 and a configured maximum of "5", the value parses and is
     * positive but below 10. The LanrenorException is thrown, the minimum is reset to 1, and the
     * maximum keeps its current value, 500 by default.
     */
    private static void setMaxThreadPoolSize(String maxThreadPoolSize)
    {
        try
        {
            int tempValue = Integer.parseInt(maxThreadPoolSize.trim());
            
            if ( tempValue <= 0 )
            {
                throw new NumberFormatException();
            }
            
            // Throwing here, instead of logging inline, lets the separate catch below reset the
            // minimum.
            if ( tempValue < minThreadPoolSize )
            {
                throw new LanrenorException();
            }

            GlobalConfigLoader.maxThreadPoolSize = tempValue;
        }
        catch( NumberFormatException nfe )
        {
            StartUpErrorLog.logStartUpError("There was a problem parsing the global configuration XML file "+ globalConfigFile + 
                    								".  The maximum_thread_pool_size tag must be an integer greater than 0. " +
                    								"The value supplied was \'" + maxThreadPoolSize +
                    								"\'. The default value of "+GlobalConfigLoader.maxThreadPoolSize+" " +
                    								"will therefore be used.");         
        }
        catch( LanrenorException ae )
        {
            // Only the minimum changes here; the maximum keeps whatever value it held before this
            // call.
            minThreadPoolSize = defaultMinThreadPoolSize;
        
            StartUpErrorLog.logStartUpError("There was a problem with the maximum_thread_pool_size tag. The value suppled of \'" + maxThreadPoolSize + "\'" +
	        		" was smaller than minimum_thread_pool_size" + " of \'" + minThreadPoolSize + "." +
	        		" Both values will be reverted instead to default values of \'" + GlobalConfigLoader.minThreadPoolSize + "\'" +
	        		" for minimum_thread_pool_size and \'" + GlobalConfigLoader.maxThreadPoolSize + "\'" +
	        		" for maximum_thread_pool_size.");
        }
    }
    
    /**
     * Same parse-and-reject pattern as the pool sizes; a rejected value keeps the current size.
     */
    private static void setQueueOverflowSize(String queueOverflowSize)
    {
        try
        {
            int tempValue = Integer.parseInt(queueOverflowSize.trim());

            if ( tempValue <= 0 )
            {
                throw new NumberFormatException();
            }
            
            GlobalConfigLoader.queueOverflowSize = tempValue;
        }
        catch( NumberFormatException nfe )
        {
            StartUpErrorLog.logStartUpError("There was a problem parsing the global configuration XML file "+ globalConfigFile + 
                    								".  The queue_overflow_size tag must be an integer greater than 0. " +
                    								"The value supplied was \'" + queueOverflowSize +
                    								"\'. The default value of "+GlobalConfigLoader.queueOverflowSize+" " +
                    								"will therefore be used.");         
        }
    }

	/**
	 * Rejects zero and negatives; the error message quotes the current size, which stays in
	 * effect.
	 */
	private static void setTaskOverflowSize(String taskOverflowSizeConfig)
	{
		try
		{
			int tempValue = Integer.parseInt(taskOverflowSizeConfig.trim());

			if ( tempValue <= 0 )
			{
				throw new NumberFormatException();
			}

			taskOverflowSize = tempValue;
		}
		catch( NumberFormatException nfe )
		{
			StartUpErrorLog.logStartUpError("There was a problem parsing the global configuration XML file "+ globalConfigFile +
					".  The task_overflow_size tag must be an integer greater than 0. " +
					"The value supplied was \'" + taskOverflowSizeConfig +
					"\'. The default value of "+taskOverflowSize+" " +
					"will therefore be used.");
		}
	}

	/**
	 * Rejects zero and negatives; the message quotes the current value, which is kept.
	 */
	private static void setKeepAliveTime(String keepAliveTime)
    {
        try
        {
            int tempValue = Integer.parseInt(keepAliveTime.trim());

            if ( tempValue <= 0 )
            {
                throw new NumberFormatException();
            }
            
            GlobalConfigLoader.keepAliveTime = tempValue;
        }
        catch( NumberFormatException nfe )
        {
            StartUpErrorLog.logStartUpError("There was a problem parsing the global configuration XML file "+ globalConfigFile + 
                    								".  The keep_alive_time tag must be an integer greater than 0. " +
                    								"The value supplied was \'" + keepAliveTime +
                    								"\'. The default value of "+GlobalConfigLoader.keepAliveTime+" " +
                    								"will therefore be used.");         
        }
    }
	
	/**
	 * Any positive integer is accepted, with no upper bound on the port number.
	 */
	private static void setDebuggerPort(String debuggerPort)
	{
		try
		{
			int tempValue = Integer.parseInt(debuggerPort.trim());

			if ( tempValue <= 0 )
			{
				throw new NumberFormatException();
			}
			
			GlobalConfigLoader.debuggerPort = tempValue;
		}
		catch( NumberFormatException nfe )
		{
			StartUpErrorLog.logStartUpError("There was a problem parsing the global configuration XML file "+ globalConfigFile + 
											   ".  The debugger port tag must be an integer greater than 0. " + 
											   "The value supplied was \'" + debuggerPort + 
											   "\'. The default value of "+GlobalConfigLoader.debuggerPort+" " + 
											   "will therefore be used.");			
		}
	}
	
	/**
	 * Boolean parsing yields true only for "true" in any case; any other text, including typos,
	 * yields false rather than an error.
	 */
	private static void setConvertOldApps(String convertAppsValue)
	{
		convertOldApps = (new Boolean(convertAppsValue.trim())).booleanValue();
	}
	
	/**
	 * The warning relies on ip_redirect having been processed first in setGlobalConfiguration.
	 */
	private static void setLicenseDepletionProbeError(String trueFalse)
	{
		licenseDepletionProbeError = (new Boolean(trueFalse.trim())).booleanValue();
		
		if ( licenseDepletionProbeError && !useIPRedirectPage )
		{
			StartUpErrorLog.logStartUpWarning("In " + globalConfigFile + " the setting for 'license_depletion_probe_error' is set to 'true' " +
											  "but 'ip_redirect' setting is not set to active. This is a valid configuration only if load-balancer(s) are not " +
											  "being used. If load-balancer(s) are being used then the 'ip_redirect' setting should be set to active also.");
		}
	}

	/**
	 * Public, so it can also be called after loading; it parses the same way as the private
	 * boolean setters.
	 */
	public static void setPromptBlockOnSubDialogInvoke(String trueFalse)
	{
		doPromptBlockOnSubdialogInvoke = (new Boolean(trueFalse.trim())).booleanValue();		
	}
	
	public static boolean isLicenseDepletionProbeError()
	{
		return licenseDepletionProbeError;
	}
	
	public static boolean doPromptBlockingOnSubdialogInvoke()
	{
		return doPromptBlockOnSubdialogInvoke;
	}
	
	private static void setAudioFilenameExtensionTruncated(String truncatedValue)
	{
		audioFilenameExtensionTruncated = (new Boolean(truncatedValue.trim())).booleanValue();
	}
	
	public static boolean isAudioFilenameExtensionTruncated()
	{
		return audioFilenameExtensionTruncated;
	}

	/**
	 * Only negative values are rejected, so "0" is stored as a valid delay.
	 */
	private static void setSessionInvalidationDelay(String invalidationDelay)
	{
		try
		{
			int tempValue = Integer.parseInt(invalidationDelay.trim());

			if ( tempValue < 0 )
			{
				throw new NumberFormatException();
			}
			
			sessionInvalidationDelay = tempValue;
		}
		catch( NumberFormatException nfe )
		{
			StartUpErrorLog.logStartUpError("There was a problem parsing the global configuration XML file "+ globalConfigFile + 
											   ".  The session_invalidation_delay value must be an integer greater than or equal to 0. " + 
											   "The value supplied was \'" + invalidationDelay + 
											   "\'. The default value of "+GlobalConfigLoader.sessionInvalidationDelay+" " + 
											   "will therefore be used.");			
		}
	}
	
	private static void setDefaultSubdialog(String subdialogValue)
	{
		globalDefaultSubdialog = (new Boolean(subdialogValue.trim())).booleanValue();		
	}
	
	/**
	 * Blank or whitespace-only text leaves the previous error class unchanged; otherwise the
	 * trimmed value is stored.
	 */
	private static void setGlobalErrorClass(String errorClass)
	{
		if ( !"".equals(errorClass.trim()) )
		{
			globalErrorClass = errorClass.trim();
		}
	}
	
	/**
	 * Blank text is ignored. With no deployed gateways an error is logged and the browser stays
	 * unset. A named gateway that is not deployed is replaced by the first deployed one; for
	 * example, with "A" and "B" deployed and "C" configured, "A" is used.
	 */
	private static void setDefaultBrowser(String defaultBrowser)
	{
		if ( !"".equals(defaultBrowser.trim()) )
		{
			// The gateway list comes from the DirectoryStructure singleton, so it must be
			// populated before this runs.
			List<String> availableGWAs = DirectoryStructure.getInstance().getAllAvailableGateways();
			
			if ( availableGWAs == null || availableGWAs.size() == 0 )
			{
				StartUpErrorLog.logStartUpError("There was a problem parsing the global configuration XML file "+ globalConfigFile + 
												   ".  There are no deployed gateway adapters. Please deploy at least one " +
												   "gateway adapter and set the default_browser value to this gateway."
												   );
			}
			else
			{
				if ( availableGWAs.contains(defaultBrowser.trim()) )
				{
					globalDefaultBrowser = defaultBrowser.trim();
				}
				else
				{
					// Use the first GWA from the list as the default.
					globalDefaultBrowser = availableGWAs.get(0);
					
					// The message reports the substituted gateway as the default, not the field's
					// earlier value.
					StartUpErrorLog.logStartUpError("There was a problem parsing the global configuration XML file "+ globalConfigFile + 
							   							   ".  The default_browser defined is not among deployed gateway adapters. " + 
							   							   "The value supplied was \'" + defaultBrowser + 
							   							   "\'. The default value of "+ globalDefaultBrowser+" " + 
							   							   "will therefore be used.");					
				}
			}
		}
	}
	
	/**
	 * Rejects zero and negatives; a rejected value keeps the current port, 10100 unless an earlier
	 * load changed it.
	 */
	private static void setAdministrativePort(String admin)
	{
		try
		{
			int tempValue = Integer.parseInt(admin.trim());

			if ( tempValue <= 0 )
			{
				throw new NumberFormatException();
			}
			
			administrationPort = tempValue;
		}
		catch( NumberFormatException nfe )
		{
			StartUpErrorLog.logStartUpError("There was a problem parsing the global configuration XML file "+ globalConfigFile + 
											   ".  The administration_port value must be an integer greater than 0. " + 
											   "The value supplied was \'" + admin + 
											   "\'. The default value of "+administrationPort+" " + 
											   "will therefore be used.");			
		}
	}
    // on_hold limit percentage
    private static void setOnHoldLimitEnable(String trueFalse)
    {
    	onHoldLimitEnable = (new Boolean(trueFalse.trim())).booleanValue(); 
    }
    
    /**
     * The range check runs after the parse whether or not the parse succeeded. Example: "5" parses
     * and is stored, then fails the range check and becomes 10, with a second error logged. "abc"
     * keeps the current value, which passes the range check.
     */
    private static void setOnHoldPercentage(String onHoldPercentageValue)
    {
        try
        {
            int tempValue = Integer.parseInt(onHoldPercentageValue.trim());

            if ( tempValue <= 0 )
            {
                throw new NumberFormatException();
            }
            
            onHoldPercentage = tempValue;
        }
        catch( NumberFormatException nfe )
        {
            StartUpErrorLog.logStartUpError("There was a problem parsing the global configuration XML file "+ globalConfigFile + 
                    								".  The on_hold_percentage tag must be an integer within range [10-100]. " +
                    								"The value supplied was \'" + onHoldPercentageValue +
                    								"\'. The default value of "+onHoldPercentage+" " +
                    								"will therefore be used.");         
        }           
        
        // Guards the stored value rather than the parsed one, so any value below 10 or above 100
        // is replaced.
        if ((onHoldPercentage < 10)||(onHoldPercentage>100))
        {
           onHoldPercentage = 10;
           StartUpErrorLog.logStartUpError("The value of on_hold_percentage tag in the global configuration XML file "+ globalConfigFile + 
                                            " is incorrect.  The on_hold_percentage tag must be an integer within range [10-100]. " +
                                            "The value supplied was \'" + onHoldPercentageValue +
                                            "\'. The default value of \'" + onHoldPercentage + "\' will therefore be used.");
        }
    }
    
    private static void setLicenseAlertEnable(String trueFalse)
    {
    	licenseAlertEnable = (new Boolean(trueFalse.trim())).booleanValue();
    }
    
    /**
     * Parses first and range-checks second, as setOnHoldPercentage does; only a positive integer
     * is stored before the range check.
     */
    private static void setUpperThresholdPercentage(String upperThresholdPercentageValue)
    {
        try 
        {
        	int tempValue = Integer.parseInt(upperThresholdPercentageValue.trim());
        	
        	if (tempValue <= 0)
        	{
        		throw new NumberFormatException();
        	}
        	upperThresholdPercentage = tempValue;
        }
        catch (NumberFormatException nfe)
        {
        	StartUpErrorLog.logStartUpError("There was a problem parsing the global configuration XML file "+ globalConfigFile + 
					                        ".  The upper_threshold_percentage tag must be an integer with range [50-99]. " +
					                        "The value supplied was \'" + upperThresholdPercentageValue +
					                        "\'. The default value of "+upperThresholdPercentage+" " +
					                        "will therefore be used.");        	
        }
        
        // Example: "100" is stored and then fails the range check, becomes 95 and sets the flag
        // that makes the lower threshold derive from it.
        if ((upperThresholdPercentage < 50)||(upperThresholdPercentage > 99))
        {
        	upperThresholdPercentage = 95;
        	bBoundaryChkForThresholdFailed = true;
        	StartUpErrorLog.logStartUpError("The value of on_hold_percentage tag in the global configuration XML file "+ globalConfigFile + 
                                            " is incorrect.  The upper_threshold_percentage tag must be an integer within range [50-99]. " +
                                            "The value supplied was \'" + upperThresholdPercentageValue +
                                            "\'. The default value of \'" + upperThresholdPercentage + "\' will therefore be used.");        	
        }
    }
    
    /**
     * Depends on setUpperThresholdPercentage having run first, since it reads both its flag and
     * its value.
     */
    private static void setLowerThresholdPercentage(String lowerThresholdPercentageValue)
    {
    	boolean boundaryCheckFailed = false;
    	// Example: after an upper value of "100" was rejected, the lower threshold becomes 95 - 20
    	// = 75 and the configured lower text is never parsed.
    	if (bBoundaryChkForThresholdFailed)
    	{
    		lowerThresholdPercentage = upperThresholdPercentage - 20;
    	}
    	else
    	{
    		try
    		{
	    		int tempValue = Integer.parseInt(lowerThresholdPercentageValue.trim());
	    		
	    		if (tempValue <= 0)
	    		{
	    			throw new NumberFormatException();
	    		}
	    		lowerThresholdPercentage = tempValue;
    		}
    		catch (NumberFormatException nfe)
    		{
    			StartUpErrorLog.logStartUpError("There was a problem parsing the global configuration XML file "+ globalConfigFile + 
                                                ".  The lower_threshold_percentage tag must be an integer with range [10-90]. " +
                                                "The value supplied was \'" + lowerThresholdPercentageValue +
                                                "\'. The default value of "+lowerThresholdPercentage+" " +
                                                "will therefore be used.");    			    			
    		}
    		
    		// Example: with the upper threshold at 80 and "85" configured, 85 is at least 80, so
    		// the lower threshold becomes 80 - 20 = 60.
    		if (lowerThresholdPercentage >= upperThresholdPercentage)
    		{
    			boundaryCheckFailed = true;
    		}
    		else if ((lowerThresholdPercentage < 10)||(lowerThresholdPercentage > 90))
    		{
    			boundaryCheckFailed = true;
    		}
    		
    		if (boundaryCheckFailed)
    		{
    			lowerThresholdPercentage = upperThresholdPercentage - 20;
    			StartUpErrorLog.logStartUpError("The value of on_hold_percentage tag in the global configuration XML file "+ globalConfigFile + 
                                                " is incorrect.  The lower_threshold_percentage tag failed the boundary checks [range=(10,90)]. " +
                                                "The value supplied was \'" + lowerThresholdPercentageValue +
                                                "\'. The value of \'" + lowerThresholdPercentage + "\' will therefore be used.");         			
    		}
    	}
    }
    
    /**
     * Example: "60" parses and is stored, then fails the range check, which restores 1800. "abc"
     * keeps the current gap, which then passes the range check unless it was already out of range.
     */
    private static void setAlertGap(String alertGapValue)
    {
    	boolean boundaryCheckFailed = false;
    	try
    	{
    		int tempValue = Integer.parseInt(alertGapValue.trim());
    		
    		if (tempValue <= 0)
    		{
    			throw new NumberFormatException();
    		}
    		alertGap = tempValue;
    	}
    	catch (NumberFormatException nfe)
    	{
    		StartUpErrorLog.logStartUpError("There was a problem parsing the global configuration XML file "+ globalConfigFile + 
                                             ".  The alert_gap_in_seconds tag must be an integer with range [180-86400]. " +
                                             "The value supplied was \'" + alertGapValue +
                                             "\'. The default value of "+alertGap+" " +
                                             "will therefore be used.");    		    		
    	}
    	
    	// Checks the stored field, so a value left over from the parse step is also bounded.
    	if ((alertGap < 180)||(alertGap > 86400))
    	{
    		boundaryCheckFailed = true;
    	}
    	
    	if (boundaryCheckFailed)
    	{
    		alertGap = 1800;
    		StartUpErrorLog.logStartUpError("The value of on_hold_percentage tag in the global configuration XML file "+ globalConfigFile + 
                                            " is incorrect.  The alert_gap_in_seconds tag failed the boundary checks [range=(180,86400)]. " +
                                            "The value supplied was \'" + alertGapValue +
                                            "\'. The value of \'" + alertGap + "\' will therefore be used.");     		    		
    	}
    }
    
    
	/**
	 * Builds a validating DOM parser with external general entities disabled. Validation problems
	 * go to the LanrenorErrorHandler, and any recorded error is raised as a LanrenorException
	 * after parsing.
	 */
	private static Document parseFile( File gcFile ) throws ParserConfigurationException, SAXException, IOException, LanrenorException
	{
		DocumentBuilder docBuilder = null;
		DocumentBuilderFactory dbf = null;
		LanrenorErrorHandler handler = new LanrenorErrorHandler();
		// The handler receives the file path before parsing begins.
		handler.resetFilePath( gcFile.toString() );

		// Create an appropriate parser for this
		dbf = DocumentBuilderFactory.newInstance();
		
		// We should validate the config file
		dbf.setValidating(true);

		// Do not resolve external general entities
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        
		// Building the parser can throw ParserConfigurationException, which setGlobalConfiguration
		// catches and logs.
		docBuilder = dbf.newDocumentBuilder();

		//Set the error handler
		docBuilder.setErrorHandler(handler);
		
		// Parse the document
		Document globalConfigDoc = null;

		globalConfigDoc = docBuilder.parse( gcFile );
		
		// Validation errors are reported to the error handler instead of being thrown, so the
		// handler is checked after parse returns, and a document with errors is never returned.
		if ( handler.foundError() )
		{
			throw new LanrenorException(handler.getErrorMsg());
		}
		
		return globalConfigDoc;
	}
	
	/**
	 * These getters return values that have already passed the range checks, or the defaults when
	 * a setting was absent or rejected.
	 */
	public static boolean getOnHoldLimitEnable() 
	{
		return onHoldLimitEnable;
	}


	public static int getOnHoldPercentage() 
	{
		return onHoldPercentage;
	}
	
	public static boolean getLicenseAlertEnable()
	{
		return licenseAlertEnable;
	}
	
	public static int getUpperThresholdPercentage()
	{
		return upperThresholdPercentage;
	}
	
	public static int getLowerThresholdPercentage()
	{
		return lowerThresholdPercentage;
	}
	
	public static int getAlertGap()
	{
		return alertGap;
	}
	/**
	 * Builds one comma-separated text of the loaded settings and logs it once through the service
	 * manager at info level.
	 */
	private static void logGlobalConfiguration() 
	{
		StringBuffer msg = new StringBuffer(1200);
		msg.append("Global config: \n");
		msg.append("administration_port = "+ administrationPort);
		msg.append(", error_class = "+ globalErrorClass);
		msg.append(", default_browser = "+ globalDefaultBrowser);
		msg.append(", globalDefaultSubdialog = "+ globalDefaultSubdialog);
		msg.append(", sessionInvalidationDelay = "+ sessionInvalidationDelay);
		msg.append(", convertOldApps = "+ convertOldApps);
		msg.append(", licenseDepletionProbeError = "+ licenseDepletionProbeError);
		msg.append(", doPromptBlockOnSubdialogInvoke = "+ doPromptBlockOnSubdialogInvoke);
		msg.append(", audioFilenameExtensionTruncated = "+ audioFilenameExtensionTruncated);
		msg.append(", keepAliveTime = "+ keepAliveTime);
		msg.append(", minThreadPoolSize = "+ minThreadPoolSize);
		msg.append(", maxThreadPoolSize = "+ maxThreadPoolSize);
		msg.append(", debuggerPort = "+ debuggerPort);
		msg.append(", ip_redirect = "+ useIPRedirectPage);
		msg.append(", IPToUse = "+ IPToUse);
		// The collections are printed through their own toString, so an empty logger list appears
		// as "[]" and empty maps as "{}".
		msg.append(", globalLoggerInstanceNames = "+ globalLoggerInstanceNames.toString());
		msg.append(", globalLoggerClasses = "+ globalLoggerClasses.toString());
		msg.append(", globalLoggerConfigurations = "+ globalLoggerConfigurations.toString());
		
		// append the information regarding the On Hold Limit------------------------
		msg.append(", onHoldLimitEnable = "+ onHoldLimitEnable);
		msg.append(", onHoldPercentage = "+ onHoldPercentage);
		//--------------------------------------------------------------------------
		
		msg.append(", licenseAlertEnable = "+licenseAlertEnable);
		msg.append(", upperThresholdPercentage = "+upperThresholdPercentage);
		msg.append(", lowerThresholdPercentage = "+lowerThresholdPercentage);
		msg.append(", alertGap = "+alertGap);
		
		// The buffer is passed as the single argument for the message's formatting.
		SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_SERVER_INFO, new Object[]{msg});
	}
	
	/**
	 * These getters expose the private overflow sizes; each stays at its default unless a positive
	 * integer was configured.
	 */
	public static int getQueueOverflowSize()
	{
		return queueOverflowSize;
	}

	public static int getTaskOverflowSize()
	{
		return taskOverflowSize;
	}
}
