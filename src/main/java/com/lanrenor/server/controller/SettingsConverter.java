/*
 * Brings each application's settings XML up to the 1.2 layout and moves built-in audio paths from
 * the old prefix to the new one. start walks every application name from DirectoryStructure and
 * passes each to processSettingXmlFile. For any version other than 1.2, that method writes a
 * settings_old.xml backup, strips the root_doc language and encoding, and rewrites logging through
 * doConversion, which also writes logger config files into the application data directory. It then
 * saves the file. A second, independent pass backs up and rewrites audio paths that still use the
 * old prefix. The error handler and the two first-time flags are instance state shared across
 * calls.
 */
package com.lanrenor.server.controller;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.xml.LanrenorErrorHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This converts settings xml files to the latest xml format.
 * 
 */
public class SettingsConverter
{
    // This defines the latest version the settings xml should be converted
    // to.
    private static final String NEWEST_SETTINGS_DTD = "Settings_1-2.dtd";
    private static final String COULD_NOT_OPEN_XML_FILE_ERROR = "There was a problem finding or opening the XML file ";
    private static final String COULD_NOT_PARSE_XML_FILE_ERROR = "There was a problem parsing the XML file ";
    
    /**
     * Replaced with a new handler on every processSettingXmlFile call, so foundError and
     * getErrorMsg only reflect the file being processed in that call.
     */
    private LanrenorErrorHandler handler = null;
    // determines whether the first conversion has started
    private boolean firstTimeConversion = true;
    // determines whether the audio path conversion has started
    private boolean firstAudioTimeConversion = true;
    static boolean doConverting = false;

	/**
	 * Package-private, so instances can only be created from within this package.
	 */
	SettingsConverter()
	{}

    /**
     * Starts the conversion
     */
    public void start()
    {
        // Applications are processed one at a time in the set's order. Any Throwable from one of
        // them is swallowed, including a LanrenorException or an unchecked parse error, so the
        // remaining applications are still processed.
        TreeSet appNames = DirectoryStructure.getInstance().getAllAppNames();
        Iterator iter = appNames.iterator();
        String appName = null;
        while(iter.hasNext())
        {
            appName = (String)iter.next();
            try
            {
                processSettingXmlFile(appName);
            }
            catch(Throwable t) {}
        }
    }
    
    /**
     * Reads the settings xml file of the given application and converts it
     * if it is in an older format or still uses the old audio paths.
     *
     */
    public void processSettingXmlFile(String mAppName) throws LanrenorException
    {
        String xmlFile = null;
        DirectoryStructure dirStruct = DirectoryStructure.getInstance();
        // The handler must be set up and pointed at the file before getDocument, because
        // getDocument reports problems to it.
        handler = new LanrenorErrorHandler(mAppName);
        try
        {
            xmlFile = dirStruct.getSettingsPath(mAppName);
            handler.resetFilePath(xmlFile);
            Document settingsDoc = XmlAccessUtil.getDocument(new File(xmlFile),
                                                             handler);
            // Parser problems reach the handler instead of being thrown, so they must be checked
            // here before the document is read.
            if (handler.foundError())
            {
                throw new LanrenorException(handler.getErrorMsg(), false);
            }

            // For example, a version attribute of "1.1" parses to exactly 1.1f, so the equality
            // tests below match it and the backup is written against Settings_1-1.dtd.
            float ver = getVersion(settingsDoc);
            // Names the DTD written into the backup so the backup keeps its original format; it
            // stays empty for any version other than 1.0 or 1.1.
            String verStr = "";
            if(ver == 1.0f)
                verStr = "Settings_1-0.dtd";
            else if(ver == 1.1f)
                verStr = "Settings_1-1.dtd";

            // Any version other than 1.2 triggers conversion, including a missing or empty
            // attribute read as 1.0. A file already at 1.2 goes straight to the audio path check.
            if (ver != 1.2f)
            {
                // Prints a blank separator only before the first conversion done by this instance,
                // so a whole start run gets one leading break.
                if(firstTimeConversion)
                {
                    System.out.println("\n");
                    firstTimeConversion = false;
                }
                System.out.print("Converting settings for application '" + mAppName + "'");
                // The untouched document is saved as settings_old.xml before any change.
                // removeRootLang and doConversion must run after this write, or the backup would
                // hold converted content.
                XmlAccessUtil.outputXml(settingsDoc,
                    dirStruct.getSettingsDtdPath().replaceFirst("Settings.dtd", verStr),
                    new FileWriter(dirStruct.getSettingsPath(mAppName).
                        replaceFirst("settings.xml", "settings_old.xml"), false));

                // These calls edit only the in-memory DOM. The settings file changes only when the
                // following outputXml overwrites it with the 1.2 DTD named in its doctype.
                removeRootLang(settingsDoc);
                doConversion(settingsDoc, dirStruct, mAppName);
                XmlAccessUtil.outputXml(settingsDoc,
                    dirStruct.getSettingsDtdPath().replaceFirst("Settings.dtd", "Settings_1-2.dtd"),
                    new FileWriter(xmlFile, false));
                
                System.out.println("... Completed");
            }

            // Runs on the document as it stands after any version conversion above. One call can
            // therefore both convert a file and rewrite its audio paths, leaving two separate
            // backups.
            if (isOldAudioPathPresent(settingsDoc))
            {
                if (firstAudioTimeConversion)
                {
                    System.out.println(System.getProperty("line.separator"));
                    firstAudioTimeConversion = false;
                }
                System.out.print("Converting built-in audio paths for application '" + mAppName + '\'');
                // The audio backup reuses the system identifier from the document's own doctype,
                // while the rewritten file below always names the 1.2 DTD.
                XmlAccessUtil.outputXml(settingsDoc, settingsDoc.getDoctype().getSystemId(), 
                    new FileWriter(dirStruct.getSettingsPath(mAppName).
                        replaceFirst("settings.xml", "settings_old_audio_paths.xml"), false));
                
                // Like the version conversion, this only changes the DOM; the next write saves it
                // over the settings file.
                changeDefaultAudioFilesPath(settingsDoc);
                XmlAccessUtil.outputXml(settingsDoc,
                    dirStruct.getSettingsDtdPath().replaceFirst("Settings.dtd", "Settings_1-2.dtd"),
                    new FileWriter(xmlFile, false));

                System.out.println("... Completed");
            }
        }
        catch(IOException io)
        {
            // Each checked failure is wrapped in a LanrenorException that names the settings file
            // path.
            throw new LanrenorException(COULD_NOT_OPEN_XML_FILE_ERROR + xmlFile + '.', io);
        }
        catch(SAXException s)
        {
            throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + xmlFile + '.', s);
        }
        catch(ParserConfigurationException p)
        {
            throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + xmlFile + '.', p);
        }
        catch(TransformerException t)
        {
            // Transformer and XPath failures get the same parse message as SAX and
            // parser-configuration failures.
            throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + xmlFile + '.', t);
        }
        catch(XPathExpressionException xpathEE)
        {
            throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + xmlFile + '.', xpathEE);
        }
    }


    /*
     * Gets the version as a float
     */
    private float getVersion(Document doc) throws TransformerException,XPathExpressionException
    {
        XPath xpath = XPathFactory.newInstance().newXPath();

        Node versionAttribute = (Node)xpath.evaluate(
            "/application/@version", doc, XPathConstants.NODE);

        // A missing version attribute and an empty one both mean 1.0. Any other text goes through
        // Float.parseFloat, so a non-numeric value throws NumberFormatException, which is
        // unchecked and passes through processSettingXmlFile uncaught.
        float version = 0.0f;
        if (versionAttribute != null)
        {
            String versionString = versionAttribute.getNodeValue();
            if ("".equals(versionString))
            {
                version = 1.0f;
            }
            else
            {
                version = Float.parseFloat(versionString);
            }
        }
        else
        {
            version = 1.0f;
        }

        return version;
    }

    //Checks if old audio path is used
    private boolean isOldAudioPathPresent(Document doc) throws TransformerException,XPathExpressionException
    {
        // The src attributes of error, suspended, initial_on_hold and main_on_hold count only if
        // they begin with the old prefix, while default_path counts if its text contains the
        // prefix anywhere. The method returns true at the first match and false if none match or
        // all are absent.
        XPath xpath = XPathFactory.newInstance().newXPath();
        Node errorSrcPath = (Node)xpath.evaluate("/application/audio/error/@src", doc, XPathConstants.NODE);
        if(errorSrcPath!=null && errorSrcPath.getNodeValue().startsWith("/Lanrenor/"))
            return true;
        Node suspendedSrcPath = (Node)xpath.evaluate("/application/audio/suspended/@src", doc, XPathConstants.NODE);
        if(suspendedSrcPath!=null && suspendedSrcPath.getNodeValue().startsWith("/Lanrenor/"))
            return true;
        Node initialOnHoldSrcPath = (Node)xpath.evaluate("/application/audio/initial_on_hold/@src", doc, XPathConstants.NODE);
        if(initialOnHoldSrcPath!=null && initialOnHoldSrcPath.getNodeValue().startsWith("/Lanrenor/"))
            return true;
        Node mainOnHoldSrcPath = (Node)xpath.evaluate("/application/audio/main_on_hold/@src", doc, XPathConstants.NODE);
        if(mainOnHoldSrcPath!=null && mainOnHoldSrcPath.getNodeValue().startsWith("/Lanrenor/"))
            return true;
        Node defaultPath = (Node)xpath.evaluate("/application/audio/default_path", doc, XPathConstants.NODE);
        // The text of default_path is read from its first child node, so the element is expected
        // to hold a text node.
        if(defaultPath!=null && defaultPath.getFirstChild().getNodeValue().contains("/Lanrenor/"))
            return true;

        return false;
    }

    //Change the audio path to /CallServices
    private void changeDefaultAudioFilesPath(Document doc) throws TransformerException,XPathExpressionException
    {
        // Uses the same four attribute tests as isOldAudioPathPresent. String.replace swaps every
        // occurrence of the old prefix in a matching value, not just the leading one.
        XPath xpath = XPathFactory.newInstance().newXPath();
        Node errorSrcPath = (Node)xpath.evaluate("/application/audio/error/@src", doc, XPathConstants.NODE);
        if(errorSrcPath!=null && errorSrcPath.getNodeValue().startsWith("/Lanrenor/"))
        {
            String tempSrcPath =errorSrcPath.getNodeValue();
            errorSrcPath.setNodeValue(tempSrcPath.replace("/Lanrenor/", "/CallServices/"));
        }
        Node suspendedSrcPath = (Node)xpath.evaluate("/application/audio/suspended/@src", doc, XPathConstants.NODE);
        if(suspendedSrcPath!=null && suspendedSrcPath.getNodeValue().startsWith("/Lanrenor/"))
        {
            String tempSrcPath =suspendedSrcPath.getNodeValue();
            suspendedSrcPath.setNodeValue(tempSrcPath.replace("/Lanrenor/", "/CallServices/"));
        }
        Node initialOnHoldSrcPath = (Node)xpath.evaluate("/application/audio/initial_on_hold/@src", doc, XPathConstants.NODE);
        if(initialOnHoldSrcPath!=null && initialOnHoldSrcPath.getNodeValue().startsWith("/Lanrenor/"))
        {
            String tempSrcPath =initialOnHoldSrcPath.getNodeValue();
            initialOnHoldSrcPath.setNodeValue(tempSrcPath.replace("/Lanrenor/", "/CallServices/"));
        }
        Node mainOnHoldSrcPath = (Node)xpath.evaluate("/application/audio/main_on_hold/@src", doc, XPathConstants.NODE);
        if(mainOnHoldSrcPath!=null && mainOnHoldSrcPath.getNodeValue().startsWith("/Lanrenor/"))
        {
            String tempSrcPath =mainOnHoldSrcPath.getNodeValue();
            mainOnHoldSrcPath.setNodeValue(tempSrcPath.replace("/Lanrenor/", "/CallServices/"));
        }
        Node defaultPath = (Node)xpath.evaluate("/application/audio/default_path", doc, XPathConstants.NODE);
        if(defaultPath!=null)
        {
            try
            {
                Node defaultPathValue = defaultPath.getFirstChild();
                // default_path is parsed as a URI and only its path component is tested, so a
                // value with a scheme and host matches on the path after the host. A value that is
                // not a valid URI is left unchanged by the empty catch.
                URI tempURI = new URI(defaultPathValue.getNodeValue());
                if(tempURI.getPath().startsWith("/Lanrenor/"))
                {
                    // The prefix is swapped across the whole URI string, and the result is parsed
                    // again before it is stored. If that parse fails, setNodeValue is never
                    // reached and the node keeps its old value.
                    tempURI = new URI(tempURI.toString().replace("/Lanrenor/", "/CallServices/"));
                    defaultPathValue.setNodeValue(tempURI.toString());
                }
            }
            catch(URISyntaxException e){}
        }
    }

    /*
     * The root_doc language and encoding elements are removed, and root_doc
     * itself is removed when nothing is left in it.
     */
    private void removeRootLang(Document doc) throws TransformerException,
        XPathExpressionException
    {
        XPath xpath = XPathFactory.newInstance().newXPath();
        Node parent = (Node)xpath.evaluate(
            "/application/root_doc", doc, XPathConstants.NODE);
	    // if there is no root_doc then there is nothing to remove
	    if (parent == null)
	    {
	        // Without root_doc there is nothing to remove, and the later lookups would find
	        // nothing either.
	        return;
	    }

        Node lang = (Node)xpath.evaluate(
            "/application/root_doc/language", doc, XPathConstants.NODE);
	    Node encoding = (Node)xpath.evaluate(
	        "/application/root_doc/encoding", doc, XPathConstants.NODE);
	    if (lang != null)
	    {
		    // remove child
		    parent.removeChild(lang);
	    }
	    if (encoding != null)
	    {
		    // remove child
		    parent.removeChild(encoding);
	    }
     	// hasChildNodes also counts whitespace text and comment nodes. root_doc is therefore
     	// dropped only when language and encoding were its only children, with no text between
     	// them.
     	if (!parent.hasChildNodes())
	    {
			Node root = (Node) xpath.evaluate(
		        "/application", doc, XPathConstants.NODE);
            // remove parent
            root.removeChild(parent);
	    }
    }

    /*
     * This method creates the logging elements and makes the changes needed
     * for the v1.2 dtd.
     * 
     * <pre>
     *     <version> changes to 1.2
     *     <activate_default_lang_audio> element is added, value to true
     *     <logging_level> element is removed, but new elements are created
     *         from the information in this removed element
     *         <loggers>
     *             <logger_instance name='ErrorLog'
     *                              class='com.lanrenor.logger.application.error.ApplicationErrorLogger'
     *                              configuration='default_error_logger_config.xml' />
     *             <logger_instance name='AdminLog'
     *                              class='com.lanrenor.logger.application.admin.ApplicationAdminLogger' />
     *             // here we vary if the activity log is created or not.
     *             // If the level of the log is NONE then there is NO
     *             // activity log created, meaning NO auto logging is done.
     *             // If the level is not NONE then an activity logger
     *             // element is placed in the list with the appropriate
     *             // config name
     * </pre>
     */
    private void doConversion(Document doc, DirectoryStructure ds, String appName)
        throws LanrenorException, IOException, SAXException,
        ParserConfigurationException, TransformerException,
        XPathExpressionException
    {
        XPath xpath = XPathFactory.newInstance().newXPath();
        // Assumes the document root is application; the new elements are attached directly to it.
        Node application = (Node) xpath.evaluate(
            "/application", doc, XPathConstants.NODE);
        // change version number to 1.2
        Node versionNode = (Node) xpath.evaluate(
            "/application/@version", doc, XPathConstants.NODE);
        // Files read as version 1.0 may have no version attribute at all, so one is added instead
        // of changed.
        if (versionNode != null)
            versionNode.setNodeValue("1.2");
        else
            ((Element) application).setAttribute("version", "1.2");

        // create new node activate_default_lang_audio and set to true
        Element activate_default_lang_audio =
            doc.createElement("activate_default_lang_audio");
        activate_default_lang_audio.appendChild(doc.createTextNode("true"));
        // Appended after the existing children, so in the output activate_default_lang_audio comes
        // right before loggers, at the end of application.
        application.appendChild(activate_default_lang_audio);

        // here we create the new loggers element
        Node ll = (Node) xpath.evaluate(
            "/application/logging_level", doc, XPathConstants.NODE);

        Element loggers = doc.createElement("loggers");

        // always create error logger
        Element errorLog = doc.createElement("logger_instance");
        errorLog.setAttribute("name", "ErrorLog");
        errorLog.setAttribute("class",
            "com.lanrenor.logger.application.error.ApplicationErrorLogger");
        errorLog.setAttribute("configuration",
            "default_error_logger_config.xml");
        // Writes the error logger's config file during conversion, so the configuration name set
        // just above refers to a file that now exists.
        createDefaultErrorLoggerConfig(ds, appName);
        loggers.appendChild(errorLog);

        // activity log is based on whether the level is set to NONE
        String lowerCaseVal = xpath.evaluate(
            "/application/logging_level", doc).toLowerCase();
        if (!"none".equals(lowerCaseVal))
        {
            Element activityLog = doc.createElement("logger_instance");
            activityLog.setAttribute("name", "ActivityLog");
            activityLog.setAttribute("class",
                "com.lanrenor.logger.application.activity.ActivityLogger");
            // Each recognised level sets a configuration name that matches the file
            // createActivityLoggerConfig writes. That file name is built from the lower-cased form
            // of the level string passed here.
            if ("minimal".equals(lowerCaseVal))
            {
                activityLog.setAttribute("configuration",
                    "minimal_activity_logger_config.xml");
                createActivityLoggerConfig(ds, appName, "Minimal");
            }
            else if ("moderate".equals(lowerCaseVal))
            {
                activityLog.setAttribute("configuration",
                    "moderate_activity_logger_config.xml");
                createActivityLoggerConfig(ds, appName, "Moderate");
            }
            else if ("complete".equals(lowerCaseVal))
            {
                activityLog.setAttribute("configuration",
                    "complete_activity_logger_config.xml");
                createActivityLoggerConfig(ds, appName, "Complete");
            }
            // Set for every ActivityLog entry, whichever level branch was taken or even when none
            // was.
            activityLog.setAttribute("enforce_call_event_order", "true");
            loggers.appendChild(activityLog);
        }

        // always create admin logger
        Element adminLog = doc.createElement("logger_instance");
        adminLog.setAttribute("name", "AdminLog");
        adminLog.setAttribute("class",
            "com.lanrenor.logger.application.admin.ApplicationAdminLogger");
        // The loggers element ends up holding ErrorLog, then ActivityLog when present, then
        // AdminLog.
        loggers.appendChild(adminLog);

        // now the <logging_level> element can be removed since it is not
        // used anymore.
        application.removeChild(ll);

        // now append the logger
        application.appendChild(loggers);
    }

    /*
     * Only called in conversion process, it creates the default_error_logger_config.xml.
     * For simplicity this is done via a String.
     */
    private void createDefaultErrorLoggerConfig(DirectoryStructure ds,
       String appName) throws IOException
    {
        // Writes into the application's data directory and overwrites any existing file of that
        // name.
        String file = ds.getApplicationDataAppDirectory(appName) +
            File.separator + "default_error_logger_config.xml";
        FileWriter w = new FileWriter(file);
        try
        {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE configuration SYSTEM \"../../../../dtds/ApplicationErrorLoggerConfig.dtd\">\n"
				+ "<configuration version=\"1.0\" name=\"default_error_logger_config\">\n"
				+ "\t<format delimiter=\",\" remove_delimiter_from_content=\"true\" "
				+ "date_format=\"standard\" date_granularity=\"milliseconds\" "
				+ "print_stack_traces=\"true\"/>\n"
				+ "</configuration>");
            w.flush();
        }
        finally
        {
            // Closing in finally releases the file handle even if the write throws.
            w.close();
        }
    }

    /*
     * Only called in conversion process, it creates the *_activity_logger_config.xml.
     * For simplicity this is done via a String.
     */
    private void createActivityLoggerConfig(DirectoryStructure ds,
        String appName, String level) throws IOException
    {
        String capI = level;
        // For example, level "Moderate" produces moderate_activity_logger_config.xml, matching the
        // name doConversion set. The capitalised form goes into the scope logging_level attribute.
        String file = ds.getApplicationDataAppDirectory(appName) +
            File.separator +
            level.toLowerCase() +
            "_activity_logger_config.xml";
        FileWriter w = new FileWriter(file);
        try
        {
            // The definitions always list all three levels, whichever level is chosen; only the
            // scope attribute picks one of them.
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE configuration SYSTEM \"../../../../dtds/ActivityLoggerConfig.dtd\">\n"
				+ "<configuration version=\"1.0\" name=\"ActivityLog\">\n"
				+ "\t<format delimiter=\",\" remove_delimiter_from_content=\"true\" "
				+ "date_format=\"standard\" date_granularity=\"milliseconds\"/>\n"
				+ "\t<scope logging_level=\""
				+ capI
				+ "\">\n"
                + "\t\t<definitions>\n"
                + "\t\t\t<level name=\"Minimal\">\n"
                + "\t\t\t\t<event id=\"start\"/>\n"
                + "\t\t\t\t<event id=\"end\"/>\n"
                + "\t\t\t\t<event id=\"systemError\"/>\n"
				+ "\t\t\t\t<event id=\"javaApiError\"/>\n"
				+ "\t\t\t\t<event id=\"xmlApiError\"/>\n"
				+ "\t\t\t\t<event id=\"vxmlError\"/>\n"
                + "\t\t\t</level>\n"
                + "\t\t\t<level name=\"Moderate\">\n"
                + "\t\t\t\t<event id=\"start\"/>\n"
                + "\t\t\t\t<event id=\"end\"/>\n"
				+ "\t\t\t\t<event id=\"elementEnter\"/>\n"
				+ "\t\t\t\t<event id=\"elementExit\"/>\n"
				+ "\t\t\t\t<event id=\"elementFlag\"/>\n"
                + "\t\t\t\t<event id=\"hotlink\"/>\n"
                + "\t\t\t\t<event id=\"hotevent\"/>\n"
                + "\t\t\t\t<event id=\"warning\"/>\n"
                + "\t\t\t\t<event id=\"systemError\"/>\n"
				+ "\t\t\t\t<event id=\"javaApiError\"/>\n"
				+ "\t\t\t\t<event id=\"xmlApiError\"/>\n"
				+ "\t\t\t\t<event id=\"vxmlError\"/>\n"
                + "\t\t\t</level>\n"
                + "\t\t\t<level name=\"Complete\">\n"
                + "\t\t\t\t<event id=\"start\"/>\n"
                + "\t\t\t\t<event id=\"end\"/>\n"
                + "\t\t\t\t<event id=\"elementEnter\"/>\n"
                + "\t\t\t\t<event id=\"elementExit\"/>\n"
                + "\t\t\t\t<event id=\"elementFlag\"/>\n"
                + "\t\t\t\t<event id=\"defaultInteraction\"/>\n"
                + "\t\t\t\t<event id=\"elementData\"/>\n"
                + "\t\t\t\t<event id=\"custom\"/>\n"
                + "\t\t\t\t<event id=\"hotlink\"/>\n"
                + "\t\t\t\t<event id=\"hotevent\"/>\n"
                + "\t\t\t\t<event id=\"warning\"/>\n"
                + "\t\t\t\t<event id=\"systemError\"/>\n"
				+ "\t\t\t\t<event id=\"javaApiError\"/>\n"
				+ "\t\t\t\t<event id=\"xmlApiError\"/>\n"
				+ "\t\t\t\t<event id=\"vxmlError\"/>\n"
                + "\t\t\t</level>\n"
				+ "\t</definitions>\n"
				+ "\t</scope>\n"
				+ "\t<rotation>\n"
				+ "\t\t<by_size mb_limit=\"100\"/>"
				+ "\n"
				+ "\t</rotation>\n"
                + "\t<cache>\n"
 				+ "\t\t<per_call kb_limit=\"50\" allocate=\"once\"/>\n"
				+ "\t</cache>\n"
				+ "</configuration>");
            w.flush();
        }
        finally
        {
            w.close();
        }
    }
}
