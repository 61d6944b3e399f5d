package com.lanrenor.server.voiceElement;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ElementConfig;
import com.lanrenor.server.xml.ElementConfigException;
import com.lanrenor.server.xml.LanrenorErrorHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The handling of element configurations shared by the decision, web
 * services and subflow start elements: loading the static configurations
 * of the instances of an element class, handing out copies of them, and
 * storing the data a configuration creates before and after an element runs.
 */
final class ElementConfigSupport {

    /**
     * Turns the document of a configuration file into the configuration
     * object of the element class.
     */
    interface Parser {
        ElementConfig parse(Document doc) throws ElementConfigException;
    }

    /**
     * Breaks are removed, not turned into spaces, so "a\nb" becomes "ab".
     */
    private static final Pattern LINE_BREAK = Pattern.compile("\r\n|\r|\n");

    /**
     * A match ends at the first '>', so only a DOCTYPE with no '>' inside it is removed whole.
     */
    private static final Pattern DOCTYPE =
        Pattern.compile("<!doctype[^>]*>", Pattern.CASE_INSENSITIVE);

    private ElementConfigSupport() {
    }

    /**
     * Reads the static configuration file of every instance in the element's
     * configurations, which the caller has set, into the element's parsed
     * configurations and its configuration texts (one line, DOCTYPE removed).
     * The file of an element of a subflow is in the subflow's folder.
     *
     * @param element the element whose configurations are read.
     * @param call the call flow the instances are in.
     * @param dir the directory structure of the server.
     * @param appName the name of the application.
     * @param handler the error handler used when parsing.
     * @param parser turns a document into a configuration object.
     * @throws LanrenorException if a file cannot be read or parsed.
     */
    static void read(ElementBase element, CallFlow call, DirectoryStructure dir,
            String appName, LanrenorErrorHandler handler, Parser parser)
            throws LanrenorException {

        // Fresh maps are made on each call, so a second read drops everything from the first.
        element.staticConfigObjects = new HashMap<String, ElementConfig>();
        element.staticConfigsAsStrings = new HashMap<String, String>();
        // For subflow "Sub1" and file "conf.xml" the path looked up is "Sub1/conf.xml" on Unix.
        String subflowName = call.getSubflowName();

        for (Map.Entry<String, CallFlow.ElementConfiguration> entry
                : element.configurations.entrySet()) {
            String file = entry.getValue().getStaticConfigFile();
            // An instance with no static file gets no entry in either map.
            if (file == null) {
                continue;
            }
            if (subflowName != null && !subflowName.isEmpty()) {
                file = subflowName + File.separator + file;
            }
            String path = dir.getElementConfigPath(appName, file);

            try {
                handler.resetFilePath(path);
                Document doc = XmlAccessUtil.getDocument(new File(path), handler);
                // The first file with a parse error stops the loop. Instances read before it stay
                // in the maps.
                if (handler.foundError()) {
                    throw new LanrenorException(handler.getErrorMsg(), false);
                }

                // The file is read a second time as raw text in the platform default charset,
                // whatever encoding its XML declaration names.
                String contents = new String(Files.readAllBytes(Paths.get(path)),
                        Charset.defaultCharset());
                contents = LINE_BREAK.matcher(contents).replaceAll("");
                // The DOCTYPE is removed after the line breaks, so one written over several lines
                // is matched as a single line. Only the first is removed.
                element.staticConfigsAsStrings.put(entry.getKey(),
                        DOCTYPE.matcher(contents).replaceFirst(""));
                // The text is stored before parsing. An ElementConfigException from the parser
                // leaves this instance with text but no object.
                element.staticConfigObjects.put(entry.getKey(), parser.parse(doc));
            } catch (IOException | SAXException e) {
                throw new LanrenorException(ElementBase.COULD_NOT_OPEN_XML_FILE_ERROR
                        + path + ".", e);
            } catch (ParserConfigurationException e) {
                throw new LanrenorException(ElementBase.COULD_NOT_PARSE_XML_FILE_ERROR
                        + path + ".", e);
            }
        }
    }

    /**
     * Returns a copy of the static configuration of an instance, for the
     * elements that take no dynamic configuration.
     *
     * @param element the element.
     * @param elementInstanceName the name of the instance in the call flow.
     * @return the copy, or null if the instance has no configuration.
     * @throws LanrenorException if the configuration is not a static one
     *         or its file was not loaded.
     */
    static ElementConfig copyStaticConfig(ElementBase element, String elementInstanceName)
            throws LanrenorException {

        // The method returns null, not an exception, when the class has no configurations or this
        // instance has none.
        if (element.configurations == null) {
            return null;
        }
        CallFlow.ElementConfiguration theConfig =
            element.configurations.get(elementInstanceName);
        if (theConfig == null) {
            return null;
        }

        ElementConfig staticConfig = element.staticConfigObjects.get(elementInstanceName);
        // A dynamic configuration type gets the same error as a static file that was never loaded.
        if (theConfig.getType() != CallFlow.ElementConfiguration.STATIC
                || staticConfig == null) {
            throw new LanrenorException(ElementBase.NULL_STATIC_CONFIGURATION_EXCEPTION);
        }
        return (ElementConfig) staticConfig.clone();
    }

    /**
     * Determines the configuration of the current element of the call before
     * it runs.  On the first run the configuration's uid, application
     * settings, the element data, session data and custom log data evaluated
     * before the element, and its warnings are stored.  If the configuration
     * was loaded before but is not present now, as after a fail-over, it is
     * determined again and only the uid is stored.
     *
     * @param element the element that runs.
     * @param session the user session associated with this call.
     * @param loaded the configuration the call holds for the element, or null.
     * @param keep stores a determined configuration in the call.
     * @throws LanrenorException if the configuration cannot be determined or stored.
     */
    static void storeBefore(ElementBase element, HttpSession session,
            ElementConfig loaded, Consumer<ElementConfig> keep) throws LanrenorException {

        ControllerData cd = ControllerData.get(session);
        String elementInstanceName = cd.getCurrentElement();

        // This branch is for a call that loaded this element's configuration before.
        if (cd.previouslyLoadedElementConfig(ControllerData.getElementType(element),
                elementInstanceName)) {
            // Only when the loaded configuration is gone, as after a fail-over, is it determined
            // again. Only the uid is stored, so the before data is not applied a second time.
            if (loaded == null) {
                ElementConfig config = element.determineConfig(elementInstanceName, session);
                if (config != null) {
                    element.storeConfigUid(config, cd);
                    keep.accept(config);
                }
            }
        } else {
            // The configuration is kept in the call only after every store succeeded. A store that
            // throws leaves no configuration behind.
            ElementConfig config = element.determineConfig(elementInstanceName, session);
            if (config != null) {
                element.storeConfigUid(config, cd);
                element.storeConfigAppSettings(config, cd);
                element.storeConfigElementData(config, cd, true);
                element.storeConfigSessionData(config, cd, true);
                element.storeConfigCustomData(config, cd, true);
                element.storeWarnings(config, cd);
                keep.accept(config);
            }
        }
    }

    /**
     * Stores the element data, session data and custom log data of a
     * configuration that are evaluated after the element ran.
     *
     * @param element the element that ran.
     * @param cd the data of the call.
     * @param config the configuration the call holds for the element, or null.
     * @throws LanrenorException if a value cannot be evaluated or stored.
     */
    static void storeAfter(ElementBase element, ControllerData cd, ElementConfig config)
            throws LanrenorException {
        // With no configuration, nothing is stored.
        if (config != null) {
            element.storeConfigElementData(config, cd, false);
            element.storeConfigSessionData(config, cd, false);
            element.storeConfigCustomData(config, cd, false);
        }
    }
}
