/*
 * Fetches a voice element's configuration from a remote URL as XML and wraps it in a
 * VoiceElementConfig. getConfig first serializes the element's inputs and its application settings
 * into XML strings. It puts them, with the element name and optional defaults, into a parameter
 * table, then asks XMLManager for the document at the URL with those parameters. Errors in either
 * phase surface as the same LanrenorException naming the URL and the element.
 */
package com.lanrenor.server.controller;

import com.lanrenor.core.xml.XMLManager;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.xml.VoiceElementConfig;

import java.io.StringWriter;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HttpVoiceElementConfig
{
    /**
     * Target URL; since the no-argument constructor is private, every instance is built with one.
     */
    String mUrl;

    private static final String CONNECT_ERROR_MSG_1 = "An error occurred while trying to connect to the URI '";

    private static final String CONNECT_ERROR_MSG_2 = "' to obtain the dynamic voice element configuration for '";

    private HttpVoiceElementConfig()
    {
    }

    public HttpVoiceElementConfig(String aUrl)
    {
        mUrl = aUrl;
    }

    /**
     * This retrieves the configuration for this element from the external server in the form of XML then populates an instance of VoiceElementConfig
     * with the results.
     * 
     * @param name
     * @throws LanrenorException
     */
    public VoiceElementConfig getConfig(String name, ElementAPI elementAPI, String defaults) throws LanrenorException
    {
        // retrieve the XML containing this element's configuration from the URI
        // and return an instance of VoiceElementConfig which contains the retrieved values
        StringWriter elementInputWriter = null;
        StringWriter settingsWriter = null;
        // Request parameters: name, inputs and settings, plus defaults only when given.
        Hashtable args = new Hashtable();
        args.put("name", name);
        DocumentBuilderFactory documentBuilderFactory;
        DocumentBuilder db;
        Document document;
        try
        {
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
            db = documentBuilderFactory.newDocumentBuilder();
            document = db.newDocument();
            Element e = document.createElement("input");
            // The element writes its inputs under this detached input element, which is then
            // serialized on its own into a string.
            elementAPI.toXML(e);
            elementInputWriter = new StringWriter();
            DOMSource source = new DOMSource(e);
            StreamResult result = new StreamResult(elementInputWriter);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.transform(source, result);
            args.put("inputs", elementInputWriter.toString());

            Element settingsElem = document.createElement("application");
            Object whichVersion = elementAPI.getSessionData(ControllerData.XML_API_VERSION_SESSON_DATA_KEY);

            // The settings version defaults to 1.2 when the session has no version value or the
            // value does not parse as a float.
            float version = 1.2F;
            if( whichVersion != null )
            {
                try
                {
                    // A non-string session value throws ClassCastException here, which this catch
                    // does not handle, so it reaches the outer catch and becomes a
                    // LanrenorException.
                    version = Float.parseFloat((String) whichVersion);
                }
                catch (NumberFormatException nfe)
                {
                    // ignore
                }
            }

            // Uses Float.toString form: a session value of "2" becomes version 2.0 and the
            // attribute "2.0". The same float is passed to settingsToXML.
            settingsElem.setAttribute("version", "" + version);
            elementAPI.settingsToXML(settingsElem, version);
            settingsWriter = new StringWriter();
            source = new DOMSource(settingsElem);
            result = new StreamResult(settingsWriter);
            // The transformer created for the input step is reused for the settings element.
            transformer.transform(source, result);
            args.put("settings", settingsWriter.toString());

            if (defaults != null)
            {
                args.put("defaults", defaults);
            }
        }
        catch (Exception e)
        {
            throw new LanrenorException(CONNECT_ERROR_MSG_1 + mUrl + CONNECT_ERROR_MSG_2 + name + "'.", e);
        }
        Document doc = null;
        try
        {
            // Wrapped separately, so failures while contacting the URL give the same message as
            // failures while building the parameters.
            doc = XMLManager.getDocument(mUrl, args);
        }
        catch (Exception e)
        {
            throw new LanrenorException(CONNECT_ERROR_MSG_1 + mUrl + CONNECT_ERROR_MSG_2 + name + "'.", e);
        }
        return new VoiceElementConfig(doc, null);
    }
}
