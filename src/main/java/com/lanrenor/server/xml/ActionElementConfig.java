package com.lanrenor.server.xml;

import com.lanrenor.server.session.ElementDataTypes;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class stores settings, data variables, and warnings that pertain to
 * action element parameters stored in an action element XML config file.
 * It also processes requests for settings substitution, which replaces setting
 * values that use data variables with data that comes from the session.
 * This is an extension of the ElementConfig class that adds support for
 * the session variable parameters required by action elements, as opposed
 * to voice elements.
 */
public class ActionElementConfig extends ElementConfig
        implements Cloneable, ElementDataTypes
{
    /**
     * Used by clone() to get an empty instance that is then filled field by field.
     */
    public ActionElementConfig() {
    }

    /**
     * Constructor that gives an element access to its information stored
     * in XML.
     *
     * @param appName   The name of the user application the element config
     *                  belongs to.
     * @param fileName  The name of the xml file that we will looking in to
     *                  find our settings.
     */
    public ActionElementConfig(String appName, String fileName)
            throws SAXException, IOException, ParserConfigurationException,
            TransformerException, ElementConfigException {
        super(appName, fileName);
    }

    /**
     * Builds the config from an already parsed document instead of loading a file.
     */
    public ActionElementConfig(Document doc, String defaultLanguage)
            throws ElementConfigException {
        super(doc, defaultLanguage);
    }


    /**
     * This method makes a deep copy of an action element config.
     *
     * @return The cloned action element config.
     */
    public Object clone() {
        // The copy starts from the no-argument constructor, so no XML is read again. Every field
        // is then copied by hand, which means a field added to ElementConfig stays at its default
        // in clones unless it is also copied here.
        ActionElementConfig ANLXMLClone = new ActionElementConfig();
        ANLXMLClone.settingsHash = cloneMap(settingsHash);
        ANLXMLClone.elementVarHash = cloneMap(elementVarHash);
        ANLXMLClone.sessionVarHash = cloneMap(sessionVarHash);
        ANLXMLClone.logDataHash = cloneMap(logDataHash);
        // ArrayList.clone is shallow, but these lists hold only Strings, so the copy and the
        // original can be changed independently.
        ANLXMLClone.warningArray = (ArrayList<String>) warningArray.clone();
        ANLXMLClone.substitute = (SubstitutionConfig) substitute.clone();
        ANLXMLClone.elementVarOrder = (ArrayList<String>) elementVarOrder.clone();
        ANLXMLClone.sessionVarOrder = (ArrayList<String>) sessionVarOrder.clone();
        ANLXMLClone.logElementVarList = (ArrayList<String>) logElementVarList.clone();

        // The substitution fields may be null. They are only cloned when set, so a null field
        // keeps whatever default the new instance already has.
        if (uid != null) {
            ANLXMLClone.uid = (SubstitutionContent) uid.clone();
        }

        if (defaultPath != null) {
            ANLXMLClone.defaultPath = (SubstitutionContent) defaultPath.clone();
        }

        if (maintainer != null) {
            ANLXMLClone.maintainer = (SubstitutionContent) maintainer.clone();
        }

        if (timeout != null) {
            ANLXMLClone.timeout = (SubstitutionContent) timeout.clone();
        }
        if (encoding != null) {
            ANLXMLClone.encoding = (SubstitutionContent) encoding.clone();
        }

        if (language != null) {
            ANLXMLClone.language = (SubstitutionContent) language.clone();
        }
        // remoteurl is assigned, not cloned, so both configs refer to the same object.
        if (remoteurl != null) {
            ANLXMLClone.remoteurl = remoteurl;
        }

        ANLXMLClone.invalidateSession = invalidateSession;
        return ANLXMLClone;
    }

}
