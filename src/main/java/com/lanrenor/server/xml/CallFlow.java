/*
 * Parses a call-flow XML document into lookup tables of named parts, then answers runtime
 * questions about them, such as where an exit state leads, which class or URI an element uses, and
 * which exit state handles a raised event. The Document constructor calls init and then
 * parseCallFlow. parseCallFlow reads the root attributes, the substitution tags, the single events
 * block (into FlowRoot), the element definitions, the hotlinks, the hotevents and the error
 * target, in that order. Each element definition is stored in its kind-specific map and also in
 * the shared entities map, which branch navigation and event matching use. Element sources,
 * configuration sources and next-application names are parsed once through the shared
 * SubstitutionConfig and evaluated later against an APIBase. Breakpoints, subflows, decision rules
 * and webservice configurations are added by callers after parsing.
 */
package com.lanrenor.server.xml;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.ThrowableException;
import com.lanrenor.server.debugger.api.model.Breakpoint;
import com.lanrenor.server.rules.Rule;
import com.lanrenor.server.session.APIBase;
import com.lanrenor.server.voiceElement.VxmlEventException;
import com.lanrenor.server.webservices.ServicesConfiguration;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Contains the callflow for an Lanrenor application.  Parses the XML representing the call flow and
 * stores all the information about the call flow.
 */
public class CallFlow {

	/**
	 * Kind codes returned by getType and chosen by parseElement to pick a parser. HOTLINK only
	 * selects the hotlink map in the getNextElement and getNextApplication overloads that take an
	 * int, and HOTEVENT is never tested by name.
	 */
	public static final int VOICE_ELEMENT = 1;
	public static final int VXML = 2;
	public static final int DECISION = 3;
	public static final int ACTION = 4;
	public static final int HOTLINK = 5;
	public static final int HOTEVENT = 6;
	public static final int WEBSERVICES = 7;
	public static final int SUBFLOW_RETURN = 8;
	public static final int SUBFLOW_START = 9;
	public static final int SUBFLOW_CALL = 10;
    public static final int THROW_ELEMENT = 11;
	public static final int UNKNOWN = -1;

	/**
	 * Message suffixes that are appended after a quote and the offending name, e.g. "'" + "menu" +
	 * INVALID_ELEMENT_ERROR gives "'menu' is not a valid element name." The VXML URI message is
	 * built from its two parts around the insert name and the bad URI.
	 */
	private static final String
		INVALID_ELEMENT_ERROR =
			"' is not a valid element name.",
		INVALID_VOICE_ELEMENT_ERROR =
			"' is not a valid voice element name.",
		INVALID_DECISION_ERROR =
			"' is not a valid decision name.",
		INVALID_ACTION_ERROR =
			"' is not a valid action name.",
        INVALID_WEBSERVICES_ERROR =
                "' is not a valid webservices name.",
        INVALID_THROW_ELEMENT_ERROR =
            "' is not a valid throw element name.",
		INVALID_VXML_ERROR =
			"' is not a valid vxml page name.",
		INVALID_VXML_URI_ERROR_PART1 =
			"The VoiceXML insert element named '",
		INVALID_VXML_URI_ERROR_PART2 =
			"' refers to an invalid URI: '",
		INVALID_HOTLINK_ERROR =
			"' is not a valid hotlink name.",
		MISSING_HOTLINK_SPEECH_OR_KEYPAD_ERROR =
			"' must have either a speech tag, a keypad tag, or one of each.",
		INVALID_HOTEVENT_ERROR =
			"' is not a valid hotevent name.",
		INVALID_HOTEVENT_EVENT_ERROR =
			"' references an invalid event name. Hotevents cannot catch the VoiceXML " +
			"events 'telephone.disconnect', 'connection.disconnect', nor are they allowed " +
			"to catch events starting with 'com.lanrenor'.",
		MISSING_HOTEVENT_EVENT_ERROR =
			"' must specify an event to catch.",
		INVALID_SUBFLOW_START_ELEMENT_ERROR =
			"' is not a valid subflow start element name.",
		INVALID_SUBFLOW_RETURN_ELEMENT_ERROR =
			"' is not a valid subflow return element name.",
		INVALID_SUBFLOW_CALL_ELEMENT_ERROR =
			"' is not a valid subflow call element name.";

	/**
	 * Every element definition by name, whatever its kind. The kind-specific maps below index the
	 * same objects, so each parse step puts into both; if two definitions share a name, the later
	 * one replaces the earlier one here.
	 */
	private HashMap<String, Element> entities;
	private HashMap<String, VoiceElement> voiceElements;
	private HashMap<String, VxmlInsert> vxmls;
	private HashMap<String, Decision> decisions;
	private HashMap<String, Webservices> webservices;
    private HashMap<String, CustomThrow> throwElements;
	private HashMap<String, Action> actions;
	private HashMap<String, Hotlink> hotlinks;
	private HashMap<String, Hotevent> hotevents;
	/**
	 * Shared by all inner element classes: they call parseSubstitution while being built and
	 * evaluateSubstitution on each lookup. It is created in init, and its tags are parsed before
	 * any element is built.
	 */
	private SubstitutionConfig substitute = null;
	private String firstElement;
	private String errorElement;
	/**
	 * Schema version from the root attribute; 1 when the attribute is empty. At 1.1 or above,
	 * parsing reads substitution tags, element_def tags and the richer VXML insert format.
	 */
	private float version;
	/**
	 * Breakpoints keyed by the element name each Breakpoint reports; at most one per element.
	 */
	private HashMap<String, Breakpoint> breakPoints = null;
	private HashMap<String, SubflowReturn> subflowReturnElements = null;
	private HashMap<String, SubflowStart> subflowStartElements = null;
	private HashMap<String, SubflowCall> subflowCallElements = null;
	/**
	 * Child call flows keyed by the name given to addSubflow.
	 */
	private HashMap<String, CallFlow> subFlows = null;
	private String subflowName;	
	/**
	 * Decision rules stored by callers under a rule name; parsing never fills this map.
	 */
	private HashMap<String,Rule> ruleCache = new HashMap<String, Rule>();
	private final HashMap<String, ServicesConfiguration> wsConfigs = new HashMap<>(0);
	private FlowRoot flowRoot = null;
	/**
	 * Results of compareEvents: a value below zero makes getBestMatchingHandler replace its
	 * current best entry, and 0 or 1 keep it.
	 */
	private static int bestMatchStringFound = -1;
	private static int noNewBestMatch = 1;
	private static int equalStrings = 0;
	/**
	 * Result slot written by checkForExactJavaExp and getBestMatchingHandler and read by
	 * getExitStateName. Because it is an instance field, it keeps its value between calls on the
	 * same CallFlow.
	 */
	private String exitName = "";

	/**
	 * Builds empty maps only; nothing is parsed, so firstElement and errorElement stay null until
	 * set some other way.
	 */
	public CallFlow() {

		init();
	}

	/**
	 * Builds the maps and then parses the document; any parse failure propagates out of the
	 * constructor, so no half-built instance is returned.
	 */
	public CallFlow(String appName, Document doc)
		throws
			SAXException,
			IOException,
			ParserConfigurationException,
			TransformerException,
			LanrenorException,
			XPathExpressionException {

		init();
		parseCallFlow(doc);
	}

	/**
	 * Creates every map, the substitution config and the FlowRoot. This has to run before parsing
	 * because every parse step writes into these fields and every element constructor uses
	 * substitute.
	 */
	private void init() {

		entities = new HashMap<String, Element>();
		voiceElements = new HashMap<String, VoiceElement>();
		vxmls = new HashMap<String, VxmlInsert>();
		decisions = new HashMap<String, Decision>();
		webservices = new HashMap<>(16);
		actions = new HashMap<String, Action>();
		hotlinks = new HashMap<String, Hotlink>();
		hotevents = new HashMap<String, Hotevent>();
		breakPoints = new HashMap<>();
		throwElements = new HashMap<String, CustomThrow>();
		substitute = new SubstitutionConfig();
		subflowReturnElements = new HashMap<String, SubflowReturn>();
		subflowStartElements = new HashMap<String, SubflowStart>();
		subflowCallElements = new HashMap<String, SubflowCall>();
		subFlows = new HashMap<String, CallFlow>();
		subflowName = "";
		flowRoot = new FlowRoot();
	}

	/**
	 * Reads the whole flow in a fixed order: root attributes, substitution tags, the events block,
	 * element definitions, hotlinks, hotevents, and then the error target. Substitution tags come
	 * before elements because element constructors parse their sources against them.
	 */
	private void parseCallFlow(Document doc)
		throws
			TransformerException,
			LanrenorException,
			XPathExpressionException {

		Node callFlowNode;

		Node root = doc.getDocumentElement();
		callFlowNode = root;
		// The DOM getAttribute returns "" rather than null when the attribute is absent, so a
		// missing first_element leaves an empty string, not null.
		firstElement = ((org.w3c.dom.Element) root).getAttribute("first_element");
		// An empty version string counts as 1; otherwise the text is parsed as a float, e.g. "1.1"
		// gives 1.1f, and non-numeric text throws NumberFormatException out of the constructor.
		Object versionAttribute = ((org.w3c.dom.Element) root).getAttribute("version");
		if (versionAttribute != null)  {
			String versionString = versionAttribute.toString();
			if ("".equals(versionString)) {
				version = 1;
			}
			else {
				version = Float.parseFloat(versionString);
			}
		}
		else {
			version = 1;
		}

		// Parse the substitution tags before we take any action on them.
		if (version >= 1.1)
			substitute.parseSubstituteTags(doc.getDocumentElement());

		// One XPath object serves all the queries below, each evaluated relative to the root
		// element.
		XPath xpath = XPathFactory.newInstance().newXPath();
		
		// getElementsByTagName searches the whole document at any depth, not only the root's
		// children; parseFlowRoot acts only when exactly one match is found.
		NodeList eventsList = doc.getElementsByTagName("events");
		parseFlowRoot(eventsList);

		NodeList entities = null;

		// The float 1.1f widens to about 1.100000024 as a double, so a version of "1.1" passes
		// this >= 1.1 test and uses element_def tags; a version of "1" uses plain element tags.
		if (version >= 1.1) {
			entities = (NodeList)xpath.evaluate("element_def", callFlowNode, XPathConstants.NODESET);
		} else {
			entities = (NodeList)xpath.evaluate("element", callFlowNode, XPathConstants.NODESET);
		}

		// Elements are parsed before hotlinks and hotevents, and each is registered under its name
		// in entities as it is read.
		parseEntities(entities);

		// NodeList used to parse the XML node tree
		NodeList hotlinks;
		// Hotlinks and hotevents are direct children of the root and are kept in their own maps,
		// not in entities.
		NodeList hotevents;

		// Each hotlink is validated while it is parsed, so a hotlink with neither speech nor
		// keypad text aborts the whole parse with LanrenorException.
		hotlinks = (NodeList)xpath.evaluate("hotlink", callFlowNode, XPathConstants.NODESET);
		parseHotLinks(hotlinks);
		hotevents = (NodeList)xpath.evaluate("hotevent", callFlowNode, XPathConstants.NODESET);
		parseHotEvents(hotevents);
		// A string XPath result is "" when there is no error/next_element node, and that is turned
		// into null so getErrorElement reports absence as null.
		errorElement = xpath.evaluate("error/next_element", callFlowNode);
		if ("".equals(errorElement))
			errorElement = null;
	}

	/**
	 * Parses each hotevent node in document order; a later hotevent with the same name replaces
	 * the earlier one in the map.
	 */
	private void parseHotEvents(NodeList hotevents)
		throws XPathExpressionException,
			TransformerException,
			LanrenorException {

		if (hotevents != null) {
			int sizeHE = hotevents.getLength();
			for (int indexHE = 0; indexHE < sizeHE; indexHE++) {
				Node aHotevent = hotevents.item(indexHE);
				parseHotevent(aHotevent);
			}
		}
	}

	/**
	 * Parses each hotlink node in document order; duplicate names keep only the last definition.
	 */
	private void parseHotLinks(NodeList hotlinks)
		throws XPathExpressionException,
			TransformerException,
			LanrenorException {

		if (hotlinks != null) {
			int sizeHL = hotlinks.getLength();
			for (int indexHL = 0; indexHL < sizeHL; indexHL++) {
				Node aHotlink = hotlinks.item(indexHL);
				parseHotlink(aHotlink);
			}
		}
	}

	/**
	 * Parses each element definition in document order; a null list means there is nothing to
	 * parse.
	 */
	private void parseEntities(NodeList entities)
		throws SubstitutionException,
			XPathExpressionException,
			TransformerException {

		if (entities != null) {
			int sizeEnt = entities.getLength();
			for (int indexEnt = 0; indexEnt < sizeEnt; indexEnt++) {
				Node anElement = entities.item(indexEnt);
				parseElement(anElement);
			}
		}
	}
	
	/**
	 * Holds the handlers from the flow's events block; ExitState.matchReflection also calls it to
	 * match class names that have no dot.
	 */
	public FlowRoot getFlowRoot() {
		return flowRoot;
	}

	/**
	 * Scans the direct children of one element definition. type and mElement are overwritten by
	 * each recognised kind child, so the last one wins, e.g. a voice child followed by a decision
	 * child gives DECISION. exit_state children are gathered in any position and attached after
	 * the element is built. A definition without a name attribute throws NullPointerException at
	 * the first step.
	 */
	private void parseElement(Node anElement)
		throws
			TransformerException,
			SubstitutionException,
			XPathExpressionException {

		Node mElement = null;
		Node flag = null;
        String name = anElement.getAttributes().getNamedItem("name").getNodeValue();
		NodeList children = anElement.getChildNodes();
		ArrayList<Node> exit_list = new ArrayList<Node>();
		int len = children.getLength();
		int type = UNKNOWN;

		Node node;
		String nodeName;

		for (int i=0; i<len; i++) {
			node = children.item(i);
			nodeName = node.getNodeName();

			if (nodeName.equals("exit_state")) {
				// Exit states are added once the element itself has been created.
				exit_list.add(node);
			}
			else if (nodeName.equals("voice")) { 
				type = VOICE_ELEMENT;
				mElement = node;
			}
			else if (nodeName.equals("decision")) {
				type = DECISION;
				mElement = node;
			}
			else if ("webservices".equals(nodeName)) {
				type = WEBSERVICES;
				mElement = node;
			}
			else if (nodeName.equals("vxml")) {
				type = VXML;
				mElement = node;
			}
			else if (nodeName.equals("action")) {
				type = ACTION;
				mElement = node;
			}
            else if (nodeName.equals("throw")) {
                type = THROW_ELEMENT;
                mElement = node;
            }
			else if (nodeName.equals("flag") ||
					 nodeName.equals("flag_element")) {
				flag = node;
			}
			else if (nodeName.equals("subflowreturn")) {
				type = SUBFLOW_RETURN;
				mElement = node;
			}
			else if (nodeName.equals("subflow_start")) {
				type = SUBFLOW_START;
				mElement = node;
			}
			else if (nodeName.equals("subflowcall")) {
				type = SUBFLOW_CALL;
				mElement = node;
			}
		}

		// When a kind was recognised, any flag child is ignored. Otherwise a flag child yields a
		// FLAG action, and a definition with neither is dropped, leaving its name in no map.
		if (parseElementByType(type, name, mElement, exit_list.iterator()))
			return;

		if (flag != null) {
			addFlag(name, exit_list.iterator());
		}
	}

	/**
	 * Dispatches to the parser for the recognised kind and returns false only for UNKNOWN, so the
	 * caller can fall back to the flag case. The subflow return and throw parsers are not given
	 * the exit iterator, so those elements end up with no exit states and isValidCallFlowBranch is
	 * false for every exit name on them.
	 */
	private boolean parseElementByType(int type, String name, Node mElement,
			Iterator<Node> exitItr) throws SubstitutionException,
			XPathExpressionException, TransformerException {
		boolean done = true;
		switch (type) {
		case VOICE_ELEMENT:
			parseVoiceElement(name, mElement, exitItr);
			break;
		case VXML:
			parseVxml(name, mElement, exitItr);
			break;
		case DECISION:
			parseDecision(name, mElement, exitItr);
			break;
		case ACTION:
			parseAction(name, mElement, exitItr);
			break;
		case WEBSERVICES:
			parseWebservices(name, mElement, exitItr);
			break;
		case SUBFLOW_RETURN:
			parseSubflowReturn(name, mElement);
			break;
		case SUBFLOW_START:
			parseSubflowStartElement(name, mElement, exitItr);
			break;
		case SUBFLOW_CALL:
			parseSubflowCallElement(name, mElement, exitItr);
			break;
        case THROW_ELEMENT:
            parseThrowElement(name, mElement);
            break;
		default:
			done = false;
			break;
		}
		return done;
	}

	/**
	 * Reads the class attribute and the text of the static child, which is kept as the static
	 * configuration file name, then attaches exit states and registers the element in both maps.
	 */
	private void parseSubflowStartElement(String name, Node aSubflowStart,
			Iterator<Node> exitIter) throws SubstitutionException, XPathExpressionException, TransformerException {
		SubflowStart m;
		String definitionClass = aSubflowStart.getAttributes().getNamedItem("class").getNodeValue();
		Node child;
		child = XmlAccessUtil.getChildTag("static", aSubflowStart);
			
		String staticConfig = child.getFirstChild().getNodeValue();
		
		m = new SubflowStart(name, definitionClass, staticConfig);
		m.addExitStates(exitIter);

		subflowStartElements.put(name, m);
		entities.put(name, m);
	}

	/**
	 * Only the static configuration text is read here; the source class is fixed by the
	 * SubflowReturn constructor.
	 */
	private void parseSubflowReturn(String name, Node mElement)
			throws SubstitutionException {
		Element m = null;
		Node child;
		child = XmlAccessUtil.getChildTag("static", mElement);

		String staticConfig = child.getFirstChild().getNodeValue();

		m = new SubflowReturn(name, staticConfig);
		subflowReturnElements.put(name, (SubflowReturn)m);
		entities.put(name, m);
	}

	/**
	 * Like the subflow start, but an optional invoke child names the subflow to call; without it,
	 * subFlowName stays null and getSubflowName on the element returns null.
	 */
	private void parseSubflowCallElement(String name, Node aSubflow,
			Iterator<Node> exitIter) throws SubstitutionException, XPathExpressionException, TransformerException {
		SubflowCall m;
		String definitionClass = aSubflow.getAttributes().getNamedItem("class").getNodeValue();
		String staticConfig = null;
		Node child;
		child = XmlAccessUtil.getChildTag("static", aSubflow);
		staticConfig = child.getFirstChild().getNodeValue();
		
		String subFlowName = null;
		Node invoke = XmlAccessUtil.getChildTag("invoke", aSubflow);
		if (invoke != null) {
			subFlowName = invoke.getFirstChild().getNodeValue();
		}
				
		m = new SubflowCall(name, definitionClass, staticConfig, subFlowName);
		m.addExitStates(exitIter);

		subflowCallElements.put(name, m);
		entities.put(name, m);
	}

	/**
	 * A dynamic child takes precedence over static. In the dynamic case an empty default attribute
	 * becomes a null static config, and a source type of "class" in any case, e.g. "Class",
	 * selects CLASS while any other value, e.g. "uri", selects URI. Without a dynamic child, the
	 * static child's text is the configuration file.
	 */
	private void parseVoiceElement(String name, Node aVoiceElement,
			Iterator<Node> exitIter) throws TransformerException,
			SubstitutionException, XPathExpressionException {
		VoiceElement m;
		String definitionClass = aVoiceElement.getAttributes().getNamedItem("class").getNodeValue();
		String staticConfig = null;
		int dynamicType = ElementConfiguration.STATIC;
		Node voice_child = null;

		// The default attribute is only looked up when the dynamic tag has at least one attribute,
		// so a bare dynamic tag keeps staticConfig null.
		if ((voice_child = XmlAccessUtil.getChildTag("dynamic", aVoiceElement)) != null) {
			NamedNodeMap nnm = voice_child.getAttributes();
			if (nnm.getLength() > 0) {
				staticConfig = voice_child.getAttributes().getNamedItem("default").getNodeValue();
				if ("".equals(staticConfig))
						staticConfig = null;
			}
			Node source_node = XmlAccessUtil.getChildTag("source", voice_child);
			String source = XmlAccessUtil.getTagValue(source_node);
			String type = source_node.getAttributes().getNamedItem("type").getNodeValue();
			
			if ("class".equalsIgnoreCase(type)) {
				dynamicType = ElementConfiguration.CLASS;
			} else {
				dynamicType = ElementConfiguration.URI;
			}
			
			m = new VoiceElement(name, definitionClass, staticConfig, dynamicType, source);
		}
		else {
			voice_child = XmlAccessUtil.getChildTag("static", aVoiceElement);

			staticConfig = voice_child.getFirstChild().getNodeValue();

			m = new VoiceElement(name, definitionClass, staticConfig);
		}
		m.addExitStates(exitIter);

		voiceElements.put(name, m);
		entities.put(name, m);
	}

	/**
	 * A class child gives a decision with a source class, in one of three forms: dynamic config,
	 * static config, or no config. Without a class child, a uri child gives a GENERIC_URI decision
	 * whose source is the src attribute.
	 */
	private void parseDecision(String name, Node aDecision,
			Iterator<Node> exitIter) throws TransformerException,
			SubstitutionException, XPathExpressionException {
		Decision d = null;
		Node decisionTypeNode = null, sdNode;

		if ((decisionTypeNode = XmlAccessUtil.getChildTag("class", aDecision)) != null) {
			int dynamicType = ElementConfiguration.STATIC;
			if ((sdNode = XmlAccessUtil.getChildTag("dynamic", decisionTypeNode)) != null) {
				String staticConfigFile = null;
				NamedNodeMap nnm = sdNode.getAttributes();
				if (nnm.getLength() > 0) {
					staticConfigFile = sdNode.getAttributes().getNamedItem("default").getNodeValue();
					if ("".equals(staticConfigFile))
						staticConfigFile = null;
				}
				Node srcNode = XmlAccessUtil.getChildTag("source", sdNode);
				String source = XmlAccessUtil.getTagValue(srcNode);
				String type = srcNode.getAttributes().getNamedItem("type").getNodeValue();
				// Case-insensitive match, so "CLASS" and "class" both choose CLASS; every other
				// source type value is treated as a URI.
				if ("class".equalsIgnoreCase(type)) {
					dynamicType = ElementConfiguration.CLASS;
				} else {
					dynamicType = ElementConfiguration.URI;
				}
				d = new Decision(name, decisionTypeNode.getAttributes().getNamedItem("src").getNodeValue(), staticConfigFile, dynamicType, source);
			}
			else if ((sdNode = XmlAccessUtil.getChildTag("static", decisionTypeNode)) != null) {
				d = new Decision(name, decisionTypeNode.getAttributes().getNamedItem("src").getNodeValue(),
								XmlAccessUtil.getTagValue(sdNode));
			} else {
				// ElementConfiguration.CLASS is 2, the same value as Element.GENERIC_CLASS, so a
				// class tag with no config yields a generic-class decision; this is the form
				// getXMLDecisionNames looks for.
				d = new Decision(name, ElementConfiguration.CLASS, decisionTypeNode.getAttributes().getNamedItem("src").getNodeValue());
			}
		}
		else {
			decisionTypeNode = XmlAccessUtil.getChildTag("uri", aDecision);
			d = new Decision(name, Element.GENERIC_URI,
						decisionTypeNode.getAttributes().getNamedItem("src").getNodeValue());
		}
		d.addExitStates(exitIter);
		decisions.put(name, d);
		entities.put(name, d);
	}

	/**
	 * The webservices node's content is not read. Every webservices element is GENERIC_CLASS with
	 * the fixed webservices class as its source, because that constructor ignores the source
	 * argument.
	 */
	private void parseWebservices(String name, Node aWebservices,
			Iterator<Node> exitIter) throws TransformerException,
			SubstitutionException, XPathExpressionException {
		Webservices d = null;
		d = new Webservices(name, Element.GENERIC_CLASS, null);
		d.addExitStates(exitIter);
		webservices.put(name, d);
		entities.put(name, d);
	}


	/**
	 * At version 1.1 and above, reads the src attribute, the include_all_data flag, the include
	 * names and, unless all data is included, the from_element and from_session lists. Below 1.1,
	 * the node's text is the source, and the insert keeps the class defaults that include
	 * everything.
	 */
	private void parseVxml(String name, Node aVxml, Iterator<Node> exitIter)
		throws
			TransformerException,
			SubstitutionException,
			XPathExpressionException {

		XPath xpath = XPathFactory.newInstance().newXPath();
		String src = null;

		VxmlInsert insert = null;

		// Compared with 1.1f, a float against a float, so a version parsed from "1.1" qualifies
		// here exactly as it does in parseCallFlow.
		if (version >= 1.1f) {
			boolean includeTelephony = false,
				includeCallInfo = false,
				includeHistory = false,
				includeUserInfo = false,
				allData = false;

			src = xpath.evaluate("@src", aVxml);
			String allDataString = xpath.evaluate("@include_all_data", aVxml);
			// compareTo returning 0 means an exact, case-sensitive match, so only "true" turns
			// allData on; "TRUE" or a missing attribute leave it false.
			if ("true".compareTo(allDataString) == 0) {
				allData = true;
			}

			NodeList includeNodes = (NodeList)xpath.evaluate("include", aVxml, XPathConstants.NODESET);
			if (includeNodes != null) {
				int sizeIncludeNodes = includeNodes.getLength();
				for (int indexIncNode = 0; indexIncNode < sizeIncludeNodes; indexIncNode++) {
					Node anIncludeNode = includeNodes.item(indexIncNode);
					String includeName = xpath.evaluate("@name", anIncludeNode);
					// Include names match case-insensitively, and names other than the four known
					// ones are ignored.
					if ("telephony".equalsIgnoreCase(includeName))
						includeTelephony = true;
					else if ("call".equalsIgnoreCase(includeName))
						includeCallInfo = true;
					else if ("history".equalsIgnoreCase(includeName))
						includeHistory = true;
					else if ("user".equalsIgnoreCase(includeName))
						includeUserInfo = true;
				}
			}

			// When allData is set, these stay empty and are passed as they are, since the specific
			// lists are not needed.
			HashMap<String, HashSet<String>> elementData = new HashMap<String, HashSet<String>>();
			HashSet<String> sessionData = new HashSet<String>();
			if (!allData) {
				addElementDataToVxml(xpath, aVxml, elementData);
				addSessionDataToVxml(aVxml, xpath, sessionData);
			}

			insert = new VxmlInsert(name, src, allData, includeTelephony, includeCallInfo, includeHistory, includeUserInfo, elementData, sessionData);
		} else {
			src = xpath.evaluate(".", aVxml);
			insert = new VxmlInsert(name, src);
		}

		insert.addExitStates(exitIter);

		vxmls.put(name, insert);
		entities.put(name, insert);
	}

	/**
	 * Adds the var_name of every from_session child to the set; duplicates collapse, and a child
	 * without var_name adds "".
	 */
	private void addSessionDataToVxml(Node aVxml, XPath xpath,
			HashSet<String> sessionData) throws XPathExpressionException {
		NodeList sessionDataNodes = (NodeList)xpath.evaluate("from_session", aVxml, XPathConstants.NODESET);
		if (sessionDataNodes != null) {
			int sizeSDNodes = sessionDataNodes.getLength();
			for (int indexSDNodes = 0; indexSDNodes < sizeSDNodes; indexSDNodes++) {
				Node aSessionDataNode = sessionDataNodes.item(indexSDNodes);
				sessionData.add(xpath.evaluate("@var_name", aSessionDataNode));
			}
		}
	}

	/**
	 * Groups var_name values by element name, e.g. two from_element nodes with name "A" and
	 * var_name "x" and "y" give {A=[x, y]}.
	 */
	private void addElementDataToVxml(XPath xpath, Node aVxml,
			HashMap<String, HashSet<String>> elementData)
			throws XPathExpressionException {
		NodeList elementDataNodes = null;

		elementDataNodes = (NodeList)xpath.evaluate("from_element", aVxml, XPathConstants.NODESET);
		if (elementDataNodes != null) {
			int sizeEDNodes = elementDataNodes.getLength();
			for (int indexEDNode = 0; indexEDNode < sizeEDNodes; indexEDNode++) {
				Node anElementDataNode = elementDataNodes.item(indexEDNode);
				String elementName = xpath.evaluate("@name", anElementDataNode);
				String elementDataName = xpath.evaluate("@var_name", anElementDataNode);
				HashSet<String> vars = elementData.get(elementName);
				if (vars == null) {
					vars = new HashSet<String>();
				}
				vars.add(elementDataName);
				elementData.put(elementName, vars);
			}
		}
	}

	/**
	 * Built like a decision, with a class child in dynamic, static or plain form, or else a uri
	 * child, followed by an optional remote child whose url attribute sets the remote URL.
	 */
	private void parseAction(String name, Node aAction,
			Iterator<Node> exitIter) throws TransformerException,
			SubstitutionException, XPathExpressionException {
		Action a = null;
		Node actionTypeNode = null, remoteTypeNode = null, sdNode;

		if ((actionTypeNode = XmlAccessUtil.getChildTag("class", aAction)) != null) {
			int dynamicType = ElementConfiguration.STATIC;
			if ((sdNode = XmlAccessUtil.getChildTag("dynamic", actionTypeNode)) != null) {
				String staticConfigFile = null;
				NamedNodeMap nnm = sdNode.getAttributes();
				if (nnm.getLength() > 0) {
					staticConfigFile = sdNode.getAttributes().getNamedItem("default").getNodeValue();
					if ("".equals(staticConfigFile))
						staticConfigFile = null;
				}
				Node srcNode = XmlAccessUtil.getChildTag("source", sdNode);
				String source = XmlAccessUtil.getTagValue(srcNode);
				String type = srcNode.getAttributes().getNamedItem("type").getNodeValue();
				if ("class".equalsIgnoreCase(type)) {
					dynamicType = ElementConfiguration.CLASS;
				} else {
					dynamicType = ElementConfiguration.URI;
				}
				a = new Action(name, actionTypeNode.getAttributes().getNamedItem("src").getNodeValue(), staticConfigFile, dynamicType, source);
			}
			else if ((sdNode = XmlAccessUtil.getChildTag("static", actionTypeNode)) != null) {
				a = new Action(name, actionTypeNode.getAttributes().getNamedItem("src").getNodeValue(),
							XmlAccessUtil.getTagValue(sdNode));
			} else {
				a = new Action(name, ElementConfiguration.CLASS, actionTypeNode.getAttributes().getNamedItem("src").getNodeValue());
			}
		}
		else {
			actionTypeNode = XmlAccessUtil.getChildTag("uri", aAction);
			a = new Action(name, Element.GENERIC_URI,
						actionTypeNode.getAttributes().getNamedItem("src").getNodeValue());
		}

		
		// The remote URL is applied only when the url attribute exists. Element.setRemoteUrl also
		// forwards it to the configuration, which the constructors above have already created.
		if ((remoteTypeNode = XmlAccessUtil.getChildTag("remote", aAction)) != null) {
			if (remoteTypeNode.getAttributes().getNamedItem("url") != null){
				String remoteurl = remoteTypeNode.getAttributes().getNamedItem("url").getNodeValue();
				if (remoteurl != null){
					a.setRemoteUrl(remoteurl);
				}
			}
		}
		 
		
		a.addExitStates(exitIter);
		actions.put(name, a);
		entities.put(name, a);
	}

    /**
     * Reads only the static configuration text; the source is the fixed throw element class set by
     * the CustomThrow constructor, and exit states are not attached.
     */
    private void parseThrowElement(String name, Node aThrow) throws TransformerException,
            SubstitutionException, XPathExpressionException
    {
        String staticConfig = null;
        CustomThrow throwElement = null;

        Node throwChild = XmlAccessUtil.getChildTag("static", aThrow);

        staticConfig = throwChild.getFirstChild().getNodeValue();
        throwElement = new CustomThrow(name, staticConfig);

        throwElements.put(name, throwElement);
        entities.put(name, throwElement);
    }

	/**
	 * A FLAG action has no source and no configuration, so callers that read its source must check
	 * for FLAG first, as addActionInstances does.
	 */
	private void addFlag(String name, Iterator<Node> exitIter) 
		throws TransformerException, SubstitutionException, XPathExpressionException {
		Action a = new Action(name);
		a.addExitStates(exitIter);
		actions.put(name, a);
		entities.put(name, a);
	}


	/**
	 * speech and keypad are read as the string values of those children, and at least one must be
	 * non-empty. Empty next_element and throw_event text become null. The hotlink is stored under
	 * its name attribute, replacing any earlier one with that name.
	 */
	private void parseHotlink(Node aHotlink)
		throws
			TransformerException,
			LanrenorException,
			XPathExpressionException {

		Hotlink hotlink = null;
		XPath xpath = XPathFactory.newInstance().newXPath();
		String name = xpath.evaluate("@name", aHotlink);
		String speech = xpath.evaluate("speech", aHotlink);
		String keypad = xpath.evaluate("keypad", aHotlink);

		// A hotlink with only <keypad>1</keypad> passes this check; one with neither child, or
		// with both empty, is rejected.
		if (("".equals(speech)) && ("".equals(keypad))) {
			throw new LanrenorException(
				"Hotlink '" +
				name +
				MISSING_HOTLINK_SPEECH_OR_KEYPAD_ERROR);
		}

		String nextElement = xpath.evaluate("next_element", aHotlink);
		if ("".equals(nextElement))
			nextElement = null;

		String throwElement = xpath.evaluate("throw_event", aHotlink);

		if ("".equals(throwElement))
			throwElement = null;

		NextApp nextApp = null;
		Node nextApplication = (Node)xpath.evaluate("next_application", aHotlink, XPathConstants.NODE);		
		if (nextApplication != null) {
			nextApp = new NextApp(nextApplication);
		}

		hotlink = new Hotlink(nextElement, nextApp, throwElement);

		// External grammars are set only when non-empty, so the getters return null for a hotlink
		// that has none.
		String speechExternalGrammar = xpath.evaluate("speech/external", aHotlink);
		if (!"".equals(speechExternalGrammar)) 
			hotlink.setSpeechExternalGrammar(speechExternalGrammar);

		String keypadExternalGrammar = xpath.evaluate("keypad/external", aHotlink);
		if (!"".equals(keypadExternalGrammar))
			hotlink.setKeypadExternalGrammar(keypadExternalGrammar);

		addSpeechInlineGrammars(aHotlink, hotlink, xpath);

		addDtmfInlineGrammar(aHotlink, hotlink, xpath);

		hotlinks.put(name, hotlink);
	}

	/**
	 * Appends the string value of each keypad/inline_component in document order, so
	 * getKeypadInlineGrammar returns them in that order.
	 */
	private void addDtmfInlineGrammar(Node aHotlink, Hotlink hotlink,
			XPath xpath) throws XPathExpressionException {
		NodeList keypadInlineNodes;
		keypadInlineNodes = (NodeList)xpath.evaluate("keypad/inline_component", aHotlink, XPathConstants.NODESET);
		if (keypadInlineNodes != null) {
			int sizeKeyPad = keypadInlineNodes.getLength();
			for (int indexKeyPad = 0; indexKeyPad < sizeKeyPad; indexKeyPad++) {
				Node anInlineNode = keypadInlineNodes.item(indexKeyPad);
				hotlink.addKeypadInlineComponent(xpath.evaluate(".", anInlineNode));
			}
		}
	}

	/**
	 * Appends the string value of each speech/inline_component in document order.
	 */
	private void addSpeechInlineGrammars(Node aHotlink, Hotlink hotlink,
			XPath xpath) throws XPathExpressionException {
		NodeList speechInlineNodes;
		speechInlineNodes = (NodeList)xpath.evaluate("speech/inline_component", aHotlink, XPathConstants.NODESET);
		if (speechInlineNodes != null) {
			int sizeSpeech = speechInlineNodes.getLength();
			for (int indexSpeech = 0; indexSpeech < sizeSpeech; indexSpeech++) {
				Node anInlineNode = speechInlineNodes.item(indexSpeech);
				hotlink.addSpeechInlineComponent(xpath.evaluate(".", anInlineNode));
			}
		}
	}

	/**
	 * Requires an event child with non-empty text. Without an event child, the "." query runs on a
	 * null context, which the XPath API evaluates against an empty document, so the text is "" and
	 * the missing-event error is raised.
	 */
	private void parseHotevent(Node aHotevent)
		throws
			TransformerException,
			LanrenorException,
			XPathExpressionException {

		Hotevent hotevent = null;
		XPath xpath = XPathFactory.newInstance().newXPath();
		String name = xpath.evaluate("@name", aHotevent);
		Node aEvent = (Node)xpath.evaluate("event", aHotevent, XPathConstants.NODE);
		String event = xpath.evaluate(".", aEvent);

		if ("".equals(event)) {
			throw new LanrenorException(
				"Hotevent '" +
				name +
				MISSING_HOTEVENT_EVENT_ERROR);

		} else if (("telephone.disconnect".equals(event)) ||
				   ("connection.disconnect".equals(event)) ||
				   (event.startsWith("com.lanrenor"))) {
			throw new LanrenorException(
				"The Hotevent '" +
				name +
				INVALID_HOTEVENT_EVENT_ERROR);
		}

		String className = xpath.evaluate("@class", aEvent);
		if ("".equals(className)) className = null;

		// Boolean.parseBoolean is true only for "true" in any case, so a missing link attribute
		// ("") gives false.
		String tempLink = xpath.evaluate("@link", aEvent);
		boolean link;
		link = Boolean.parseBoolean(tempLink);

		String nextElement = xpath.evaluate("next_element", aHotevent);
		if ("".equals(nextElement))
			nextElement = null;

		Node nextApplication = (Node) xpath.evaluate("next_application", aHotevent, XPathConstants.NODE);
		if (nextApplication == null) {
			hotevent = new Hotevent(nextElement, null);
		} else {
			hotevent = new Hotevent(nextElement, new NextApp(nextApplication));
		}

		hotevent.setEvent(event);
		hotevent.setClassName(className);
		hotevent.setLink(link);

		hotevents.put(name, hotevent);
	}

	/**
	 * Copies the voice element names; the order follows HashMap iteration and is not document
	 * order.
	 */
	public ArrayList<String> getAllVoiceElementNames() {
		ArrayList<String> voiceElementNames = new ArrayList<String>();
		Iterator<String> iter = voiceElements.keySet().iterator();
		String name;

		while (iter.hasNext()) {
			name = (String) iter.next();
			voiceElementNames.add(name);
		}

		return voiceElementNames;
	}

	/**
	 * Collects the raw, unevaluated source class name of every voice element; duplicates collapse
	 * in the set.
	 */
	public HashSet<String> getAllFoundationVoiceElementClasses() {
		HashSet<String> prebuiltClasses = new HashSet<String>();
		Iterator<VoiceElement> iter = voiceElements.values().iterator();
		VoiceElement voiceElement;

		while (iter.hasNext()) {
			voiceElement = iter.next();
			prebuiltClasses.add(voiceElement.getSource());
		}

		return prebuiltClasses;
	} 

	/**
	 * Collects the names of elements whose raw source equals className, grouped by kind in the
	 * order below. Throw elements are gathered inside addDecisionInstances, and VXML inserts,
	 * hotlinks and hotevents are never included.
	 */
	public ArrayList<String> getInstancesOfElement(String className) {
		ArrayList<String> instances = new ArrayList<String>();
		
		addVoiceElementInstances(className, instances);
		addActionInstances(className, instances);
		addDecisionInstances(className, instances);
		addWebServicesInstances(className, instances);
		addSubflowCallInstances(className, instances);
		addSubflowStartInstances(className, instances);
		addSubflowReturnInstances(className, instances);

		return instances;
	}

	private void addVoiceElementInstances(String className,
			ArrayList<String> instances) {
		Iterator<VoiceElement> it = voiceElements.values().iterator();
		while (it.hasNext()) {
			VoiceElement ve = it.next();
			// Every voice element constructor sets PREBUILT, so in practice this test passes for
			// all voice elements.
			if (ve.getType() == Element.PREBUILT && className.equals(ve.getSource())) {
				instances.add(ve.name);
			}
		}
	}

	private void addSubflowReturnInstances(String className,
			ArrayList<String> instances) {
		Iterator<SubflowReturn> it = subflowReturnElements.values().iterator();
		while (it.hasNext()) {
			SubflowReturn ret = it.next();
			// Subflow return sources are always the fixed return class, so only that class name
			// matches here.
			if (className.equals(ret.getSource())) {
				instances.add(ret.name);
			}
		}
	}

	private void addSubflowStartInstances(String className,
			ArrayList<String> instances) {
		Iterator<SubflowStart> it = subflowStartElements.values().iterator();
		while (it.hasNext()) {
			SubflowStart start = it.next();
			if (className.equals(start.getSource())) {
				instances.add(start.name);
			}
		}
	}

	private void addSubflowCallInstances(String className,
			ArrayList<String> instances) {
		Iterator<SubflowCall> it = subflowCallElements.values().iterator();
		while (it.hasNext()) {
			SubflowCall call = it.next();
			if (className.equals(call.getSource())) {
				instances.add(call.name);
			}
		}
	}

	private void addWebServicesInstances(String className,
			ArrayList<String> instances) {
		Iterator<Webservices> it = webservices.values().iterator();
		while (it.hasNext()) {
			Webservices ws = it.next();
			// Every webservices element has the fixed webservices class as its source, so only
			// that name can match.
			if (className.equals(ws.getSource())) {
				instances.add(ws.name);
			}
		}
	}

	private void addActionInstances(String className, ArrayList<String> instances) {
		Iterator<Action> it = actions.values().iterator();
		while (it.hasNext()) {
			Action action = it.next();
			// FLAG actions have no source, and getSource reads fields of it, so the type test has
			// to come before the source comparison.
			if (action.getType() != Action.FLAG && className.equals(action.getSource())) {
				instances.add(action.name);
			}
		}
	}

	private void addDecisionInstances(String className,
			ArrayList<String> instances) {
		Iterator<Decision> it = decisions.values().iterator();
		while (it.hasNext()) {
			Decision decision = it.next();
			if (className.equals(decision.getSource())) {
				instances.add(decision.name);
			}
		}
        // Throw elements are matched here too, so their names follow the decision names in the
        // result.
        Iterator<CustomThrow> iter8 = throwElements.values().iterator();
        
        while(iter8.hasNext())
        {
            CustomThrow element = iter8.next();
            if(className.equals(element.getSource()))
            {
               instances.add(element.name);
            }
        }
	}

	/**
	 * Maps element name to configuration for each PREBUILT voice element whose raw source equals
	 * definitionClass; elements without a configuration are left out.
	 */
	public HashMap<String, ElementConfiguration> getVoiceElementConfigs(String definitionClass) {
		HashMap<String, ElementConfiguration> files = new HashMap<String, ElementConfiguration>();
		Iterator<VoiceElement> iter = voiceElements.values().iterator();
		VoiceElement voiceElement;
		ElementConfiguration config;


		while (iter.hasNext()) {
			voiceElement = iter.next();
			if (voiceElement.getType() == Element.PREBUILT && voiceElement.getSource().equals(definitionClass)) {
				config = voiceElement.config;
				if (config != null) {
					files.put(voiceElement.name, config);
				}
			}
		}

		return files;
	}

	/**
	 * Same selection for actions. The PREBUILT test also keeps out FLAG and generic actions, which
	 * have no configuration.
	 */
	public HashMap<String, ElementConfiguration> getActionElementConfigs(String definitionClass) {
		HashMap<String, ElementConfiguration> files = new HashMap<String, ElementConfiguration>();
		Iterator<Action> iter = actions.values().iterator();
		Action actionElement;
		ElementConfiguration config;


		while (iter.hasNext()) {
			actionElement = iter.next();
			if (actionElement.getType() == Element.PREBUILT && actionElement.getSource().equals(definitionClass)) {
				config = actionElement.config;
				if (config != null) {
					files.put(actionElement.name, config);
				}
			}
		}


		return files;
	}

	/**
	 * Same selection for subflow start elements, all of which are built as PREBUILT with a static
	 * configuration.
	 */
	public HashMap<String, ElementConfiguration> getSubflowStartConfigs(String definitionClass) {
		HashMap<String, ElementConfiguration> files = new HashMap<String, ElementConfiguration>();
		Iterator<SubflowStart> iter = subflowStartElements.values().iterator();
		SubflowStart element;
		ElementConfiguration config;


		while (iter.hasNext()) {
			element = iter.next();
			if (element.getType() == Element.PREBUILT && element.getSource().equals(definitionClass)) {
				config = element.config;
				if (config != null) {
					files.put(element.name, config);
				}
			}
		}

		return files;
	}

	/**
	 * Same selection for subflow returns; since their source is fixed, only the return class name
	 * returns anything.
	 */
	public HashMap<String, ElementConfiguration> getSubflowReturnConfigs(String definitionClass) {
		HashMap<String, ElementConfiguration> files = new HashMap<String, ElementConfiguration>();
		Iterator<SubflowReturn> iter = subflowReturnElements.values().iterator();
		SubflowReturn element;
		ElementConfiguration config;


		while (iter.hasNext()) {
			element = iter.next();
			if (element.getType() == Element.PREBUILT && element.getSource().equals(definitionClass)) {
				config = element.config;
				if (config != null) {
					files.put(element.name, config);
				}
			}
		}

		return files;
	}

	/**
	 * Same selection for subflow calls.
	 */
	public HashMap<String, ElementConfiguration> getSubflowCallConfigs(String definitionClass) {
		HashMap<String, ElementConfiguration> files = new HashMap<String, ElementConfiguration>();
		Iterator<SubflowCall> iter = subflowCallElements.values().iterator();
		SubflowCall subflowCall;
		ElementConfiguration config;


		while (iter.hasNext()) {
			subflowCall = iter.next();
			if (subflowCall.getType() == Element.PREBUILT && subflowCall.getSource().equals(definitionClass)) {
				config = subflowCall.config;
				if (config != null) {
					files.put(subflowCall.name, config);
				}
			}
		}

		return files;
	}

	/**
	 * Same selection for decisions; only the class forms with dynamic or static config are
	 * PREBUILT, so generic and URI decisions are never returned.
	 */
	public HashMap<String, ElementConfiguration> getDecisionElementConfigs(String definitionClass) {
		HashMap<String, ElementConfiguration> files = new HashMap<String, ElementConfiguration>();
		Iterator<Decision> iter = decisions.values().iterator();
		Decision decisionElement;
		ElementConfiguration config;


		while (iter.hasNext()) {
			decisionElement = iter.next();
			if (decisionElement.getType() == Element.PREBUILT && decisionElement.getSource().equals(definitionClass)) {
				config = decisionElement.getConfiguration();
				if (config != null) {
					files.put(decisionElement.name, config);
				}
			}
		}

		return files;
	}

	/**
	 * Webservices elements are built as GENERIC_CLASS with no configuration, so this returns an
	 * empty map for them.
	 */
	public HashMap<String, ElementConfiguration> getWebservicesElementConfigs(String definitionClass) {
		HashMap<String, ElementConfiguration> files = new HashMap<>(16);
		Iterator<Webservices> iter = webservices.values().iterator();
		Webservices webservicesElement;
		ElementConfiguration config;
		
        while (iter.hasNext()) {
        	webservicesElement = iter.next();
            if (webservicesElement.getType() == Element.PREBUILT && webservicesElement.getSource().equals(definitionClass)) {
            	config = webservicesElement.getConfiguration();
                if (config != null) {
                	files.put(webservicesElement.name, config);
                }
            }
        }
        
        return files;
	}

    /**
     * Same selection for throw elements, whose source is the fixed throw class.
     */
    public HashMap<String, ElementConfiguration> getThrowElementConfigs(String definitionClass)
    {
        HashMap<String, ElementConfiguration> files = new HashMap<String, ElementConfiguration>();
        Iterator<CustomThrow> iter = throwElements.values().iterator();
        CustomThrow throwElement;
        ElementConfiguration config;

        while (iter.hasNext()) {
            throwElement = iter.next();
            if (throwElement.getType() == Element.PREBUILT &&
                    throwElement.getSource().equals(definitionClass)) {
                config = throwElement.config;
                if (config != null) {
                    files.put(throwElement.name, config);
                }
            }
        }

        return files;
    }

	/**
	 * Returns decisions of the generic-class form whose source is the new decision class. The
	 * constructor rewrites the old class name to the new one, so flows written with either name
	 * are listed.
	 */
	public ArrayList<String> getXMLDecisionNames(){
		ArrayList<String> toReturn = new ArrayList<String>();
		Iterator<String> iter = decisions.keySet().iterator();
		Decision decisionElement = null;
		String name = null;
		
		while (iter.hasNext()) {
			name = iter.next();
			decisionElement = decisions.get(name);
			
			if (decisionElement.getType() == Element.GENERIC_CLASS &&
					Decision.NEW_DECISION_CLASS_NAME.equals(decisionElement.getSource())) {
				toReturn.add(name);
			}
		}
		return toReturn;
	}

	/**
	 * Every element built by parseWebservices is GENERIC_CLASS with this exact source, so this
	 * lists all webservices element names.
	 */
	public ArrayList<String> getWebServicesNames() {
		ArrayList<String> toReturn = new ArrayList<String>(16);
		Iterator<String> iter = webservices.keySet().iterator();
		Webservices wsElement = null;
		String name = null;
        
		while (iter.hasNext()) {
            name = iter.next();
            wsElement = webservices.get(name);
            
            if (wsElement.getType() == Element.GENERIC_CLASS &&
                    Webservices.WEBSERVICES_ELEMENT_CLASS_NAME.equals(wsElement.getSource())) {
                toReturn.add(name);
            }
        }
        

		return toReturn;
	}

	/**
	 * Checks the kind maps in a fixed order and returns the first hit, then tries the subflow
	 * kinds. Hotlink and hotevent names are not element names here and raise LanrenorException
	 * like any unknown name.
	 */
	public int getType(String elementName) throws LanrenorException {
		Object obj = voiceElements.get(elementName);

		if (obj != null)
			return VOICE_ELEMENT;
		obj = vxmls.get(elementName);

		if (obj != null)
			return VXML;
		obj = decisions.get(elementName);

		if (obj != null)
			return DECISION;
        
        obj = webservices.get(elementName);

        if (obj != null)
            return WEBSERVICES;
		obj = actions.get(elementName);

		if (obj != null)
			return ACTION;

        obj = throwElements.get(elementName);

        if (obj != null)
            return THROW_ELEMENT;

		int type = getSubflowElementType(elementName);
		if (type != UNKNOWN)
			return type;
		throw new LanrenorException("'" + elementName + INVALID_ELEMENT_ERROR);
	}

	/**
	 * Start and call elements are found through their own maps. Subflow returns are recognised
	 * through entities by their fixed source class, and any other name gives UNKNOWN.
	 */
	private int getSubflowElementType(String elementName) {
		Object obj = subflowCallElements.get(elementName);
		if (obj != null)
			return SUBFLOW_CALL;
		obj = subflowStartElements.get(elementName);
		if (obj != null)
			return SUBFLOW_START;
		obj = entities.get(elementName);
		if (obj != null) {
			Element e = (Element) obj;
			if (e.getSource().equals(SubflowReturn.SUBFLOW_RETURN_SOURCE)) {
				return SUBFLOW_RETURN;
			}
				
		}
		return UNKNOWN;
	}

	public String getFirstElement() {

		return firstElement;
	}

	public String getErrorElement() {

		return errorElement;
	}

	/**
	 * True for the name of any element definition, hotlink or hotevent.
	 */
	public boolean isValidElement(String name) {

		if ((entities.containsKey(name)) ||
			(hotlinks.containsKey(name)) ||
			(hotevents.containsKey(name))) {

			return true;
		}

		return false;
	}

	/**
	 * A null exit state name is treated as "next". An unknown element gives false, as does an
	 * element with no exit state of that name.
	 */
	public boolean isValidCallFlowBranch(
		String elementName, 
		String exitStateName) {

		if (exitStateName == null) {
			exitStateName = "next";
		}
		Element elementObj = entities.get(elementName);
		if (elementObj == null) {
			return false;
		}
		return elementObj.exitStates.containsKey(exitStateName);
	}

	/**
	 * Expects an element and exit state that isValidCallFlowBranch accepts; otherwise a lookup
	 * yields null and the dereference throws NullPointerException. Returns null when the exit
	 * state has no non-empty next_element.
	 */
	public String getNextElement(
		String elementName, 
		String exitStateName) {

		Element elementObj = entities.get(elementName);
		Element.ExitState exitStateObj = (Element.ExitState)elementObj.exitStates.get(exitStateName);
		return exitStateObj.nextElement;
	}

	/**
	 * True when any exit state of the element has a handler for the event type and exception. An
	 * exception thrown while matching one exit state is caught, and the loop moves on to the next
	 * exit state.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("unchecked")
	public boolean hasEventHandler(String subDialog, String elementName, String type, Throwable exception) {
		
		Element elementObj = entities.get(elementName);
		
		if (elementObj == null) {
			return false;
		}
		
		Iterator<?> it = elementObj.exitStates.entrySet().iterator();
		
		while (it.hasNext()) {
			Map.Entry<String, Element.ExitState>entry = (Map.Entry<String, Element.ExitState>)it.next();
			Element.ExitState exitState = entry.getValue();
			try {
				if (exitState.hasEventHandler(type,exception)) {
					return true;
				}
			} catch (Exception ex) {
				continue;
			}
		}
		
		return false;
	}

	/**
	 * Every exit state whose type and event list match contributes an EventEntry for each of its
	 * events, not only the one that matched. For a "Java Exception", an event naming the exact
	 * exception class wins; otherwise the most specific pattern is chosen. An empty result, an
	 * unknown element or an error while matching raises ExitStateNotFoundException.
	 */
	@SuppressWarnings("unchecked")
	public String getExitStateName(String subFlow, String elementName, String eventType, Throwable exception) throws ExitStateNotFoundException {
		
		boolean check = false;
		Element elementObj = entities.get(elementName);
		List<EventEntry>matchingHandlers = new ArrayList<EventEntry>();
		if (elementObj == null) {
			throw new ExitStateNotFoundException("Element name " + elementName + " is not valid for the given call flow");
		}
		Iterator<?> it = elementObj.exitStates.entrySet().iterator();
		
		while (it.hasNext()) {
			Map.Entry<String, Element.ExitState>entry = (Map.Entry<String, Element.ExitState>)it.next();
			String name = entry.getKey();
			// The event list is copied before matching, so all of this exit state's events are
			// added when any one of them matches.
			String []events = (entry.getValue().events.toArray(new String[entry.getValue().events.size()]));
			Element.ExitState exitState = entry.getValue();
			try {
				if (exitState.hasEventHandler(eventType,exception)) {
					for (int indx = 0 ; indx < events.length ; indx++) {
						String event = events[indx];
						matchingHandlers.add(new EventEntry(event, name));
					}
				}
			} catch (Exception ex) {
				throw new ExitStateNotFoundException("Exit state not found for the element " + elementName + " for event type: " + eventType + " and Event Name : " +exception.getClass().getName() );
			}
		}
		
		// With handlers java.lang.Exception on "err" and java.io.IOException on "io", a thrown
		// IOException selects "io" here, and the best-match search is skipped.
		check = checkForExactJavaExp(eventType, matchingHandlers, exception);
		
		if (!check) {
			exitName = getBestMatchingHandler(matchingHandlers);
		}
		
		// exitName is an instance field, so this test sees whichever value the exact check or the
		// best-match search stored last.
		if (exitName.isEmpty()) {
			throw new ExitStateNotFoundException("Exit state not found for the element " + elementName + " for event type: " + eventType + " and Event Name : " +exception.getClass().getName() );
		}
		
		return exitName;
	}

	/**
	 * Applies only to the "Java Exception" event type. It scans every entry, so when several
	 * events name the thrown class exactly, the last one in list order sets exitName.
	 */
	private boolean checkForExactJavaExp(String eventType,
			List<EventEntry> matchingHandlers, Throwable exception) {
		
		boolean check = false;
		if (eventType.equals("Java Exception")) {
			Iterator<EventEntry>itCheck = matchingHandlers.iterator();
			while(itCheck.hasNext()) {
				EventEntry entry = itCheck.next();
				if (entry.eventName.equals(exception.getClass().getName())) {
					exitName = entry.exitState;
					check = true;
				}
			}
		}
		return check;
	}

	/**
	 * Same precondition as getNextElement; returns null when the exit state has no
	 * next_application.
	 */
	public NextApp getNextApplication(
		String elementName, 
		String exitStateName) {

		Element elementObj = entities.get(elementName);
		Element.ExitState exitStateObj = (Element.ExitState) elementObj.exitStates.get(exitStateName);
		return exitStateObj.nextApplication;
	}

	/**
	 * HOTLINK reads the hotlink map, and every other code reads the hotevent map. An unknown name
	 * throws NullPointerException.
	 */
	public String getNextElement(String elementName, int elementType) {
		
		if (elementType == HOTLINK) {
			Hotlink hotlinkObj = (Hotlink)hotlinks.get(elementName);
			return hotlinkObj.nextElement;
		}
		
		Hotevent hoteventObj = (Hotevent)hotevents.get(elementName);
		return hoteventObj.nextElement;
	}
	
	/**
	 * Returns null for any name that is not a throw element.
	 */
	public Element getThrowElement(String elementName)
	{
        Element throwElementObj = throwElements.get(elementName);
        return throwElementObj;
	}

	/**
	 * Same map choice as the getNextElement overload above; null when no next_application was
	 * given.
	 */
	public NextApp getNextApplication(String elementName, int elementType) {
		
		if (elementType == HOTLINK) {
			Hotlink hotlinkObj = (Hotlink)hotlinks.get(elementName);
			return hotlinkObj.nextApplication;
		}
		
		Hotevent hoteventObj = (Hotevent)hotevents.get(elementName);
		return hoteventObj.nextApplication;
	}

	/**
	 * Returns the raw, unevaluated source class, or raises LanrenorException for names that are
	 * not voice elements.
	 */
	public String getVoiceElementClass(String voiceElementName)
		throws LanrenorException {

		Object obj = (Object)voiceElements.get(voiceElementName);

		if (obj != null) {
			return ((VoiceElement)obj).getSource();
		}
		throw new LanrenorException(
			"'" +
			voiceElementName +
			INVALID_VOICE_ELEMENT_ERROR);
	}

    /**
     * Always the fixed throw element class for a known name.
     */
    public String getThrowElementClass(String throwElementName)
            throws LanrenorException
    {
        Object obj = (Object)throwElements.get(throwElementName);

        if (obj != null) {
            return ((CustomThrow)obj).getSource();
        }
        throw new LanrenorException(
                "'" +
                throwElementName +
                INVALID_THROW_ELEMENT_ERROR);
    }

	/**
	 * Raw source class of a subflow start element; unknown names raise LanrenorException.
	 */
	public String getSubflowStartElementClass(String subflowStartElementName)
		throws LanrenorException {

		Object obj = (Object)subflowStartElements.get(subflowStartElementName);

		if (obj != null) {
			return ((SubflowStart)obj).getSource();
		}
		throw new LanrenorException(
			"'" +
			subflowStartElementName +
			INVALID_SUBFLOW_START_ELEMENT_ERROR);
	}

	/**
	 * Always the fixed subflow return class for a known name.
	 */
	public String getSubflowReturnElementClass(String subflowReturnElementName)
		throws LanrenorException {

		Object obj = (Object)subflowReturnElements.get(subflowReturnElementName);

		if (obj != null) {
			return ((SubflowReturn)obj).getSource();
		}
		throw new LanrenorException(
			"'" +
			subflowReturnElementName +
			INVALID_SUBFLOW_RETURN_ELEMENT_ERROR);
	}

	/**
	 * Raw source class of a subflow call element; unknown names raise LanrenorException.
	 */
	public String getSubflowCallElementClass(String subflowCallElementName)
		throws LanrenorException {

		Object obj = (Object)subflowCallElements.get(subflowCallElementName);

		if (obj != null) {
			return ((SubflowCall)obj).getSource();
		}
		throw new LanrenorException(
			"'" +
			subflowCallElementName +
			INVALID_SUBFLOW_CALL_ELEMENT_ERROR);
	}

	/**
	 * Unlike the raw getters, this evaluates substitutions against componentAPI, so the result can
	 * differ between calls.
	 */
	public String getDecisionSource(String decisionName, APIBase componentAPI)
		throws LanrenorException {

		Object obj = (Object)decisions.get(decisionName);

		if (obj != null) {
			return ((Decision)obj).getSource(componentAPI);
		}
		throw new LanrenorException("'" +
											decisionName +
											INVALID_DECISION_ERROR);
	}

	/**
	 * Returns the decision's Element type code, e.g. PREBUILT, GENERIC_CLASS or GENERIC_URI.
	 */
	public int getDecisionType(String decisionName)
		throws LanrenorException {

		Object obj = (Object)decisions.get(decisionName);

		if (obj != null) {
			return ((Decision)obj).getType();
		}
		throw new LanrenorException("'" +
											decisionName +
											INVALID_DECISION_ERROR);
	}
	
	/**
	 * Evaluates the fixed webservices class through substitution; unknown names raise
	 * LanrenorException.
	 */
	public String getWebservicesSource(String webservicesName, APIBase componentAPI)
		throws LanrenorException {

		Object obj = (Object)webservices.get(webservicesName);

		if (obj != null) {
			return ((Webservices)obj).getSource(componentAPI);
		}
		throw new LanrenorException('\'' +
												webservicesName +
												INVALID_WEBSERVICES_ERROR);
	}

	/**
	 * Every webservices element built here reports GENERIC_CLASS.
	 */
	public int getWebservicesType(String webservicesName)
		throws LanrenorException {

		Object obj = (Object)webservices.get(webservicesName);

		if (obj != null) {
			return ((Webservices)obj).getType();
		}
		throw new LanrenorException('\'' +
												webservicesName +
												INVALID_WEBSERVICES_ERROR);
	}	
	
	/**
	 * Evaluated source of the action. Callers should check for FLAG first, since a FLAG action has
	 * no source.
	 */
	public String getActionSource(String actionName, APIBase componentAPI)
		throws LanrenorException {

		Object obj = (Object)actions.get(actionName);

		if (obj != null) {
			return ((Action)obj).getSource(componentAPI);
		}
		throw new LanrenorException("'" +
											actionName +
											INVALID_ACTION_ERROR);
	}

	/**
	 * Evaluated remote URL, or null when the action had no remote url attribute.
	 */
	public String getRemoteSource(String actionName, APIBase componentAPI) throws LanrenorException {
		
		Object obj = (Object)actions.get(actionName);

		if (obj != null) {
			return ((Action)obj).getRemoteSource(componentAPI);
		}
		throw new LanrenorException("'" +
											actionName +
											INVALID_ACTION_ERROR);
	}

	/**
	 * Includes Action.FLAG (5) for flag-only actions.
	 */
	public int getActionType(String actionName) throws LanrenorException {
		Object obj = (Object)actions.get(actionName);

		if (obj != null) {
			return ((Action)obj).getType();
		}
		throw new LanrenorException("'" +
											actionName +
											INVALID_ACTION_ERROR);
	}

	/**
	 * Evaluates the insert's source, and an empty result is an error. For an insert named "intro"
	 * the message reads: The VoiceXML insert element named 'intro' refers to an invalid URI: ''.
	 */
	public String getVxmlSrc(String vxmlName, APIBase componentAPI)
		throws LanrenorException {

		Object obj = (Object)vxmls.get(vxmlName);

		if (obj != null) {
			String toReturn = ((VxmlInsert)obj).getSource(componentAPI);
			if (toReturn.equals("")) {
				throw new LanrenorException(
					INVALID_VXML_URI_ERROR_PART1 +
					vxmlName +
					INVALID_VXML_URI_ERROR_PART2 +
					toReturn +
					"'.");
			}
			return toReturn;
		}
		throw new LanrenorException(
			"'" +
			vxmlName +
			INVALID_VXML_ERROR);
	}
	
	/**
	 * Gives callers the include flags and the data lists of the insert; unknown names raise
	 * LanrenorException.
	 */
	public VxmlInsert getVxmlInsert(String vxmlName) throws LanrenorException {
		Object obj = vxmls.get(vxmlName);
		
		if (obj != null) return (VxmlInsert) obj;
		
		throw new LanrenorException(
				"'" +
				vxmlName +
				INVALID_VXML_ERROR);
	}

	/**
	 * The array is sized to the map first and then filled in HashMap iteration order.
	 */
	public String[] getAllHotlinkNames() {

		String[] hotlinkArray = new String[hotlinks.size()];
		Iterator<String> iter = hotlinks.keySet().iterator();
		int i = 0;

		while (iter.hasNext()) {
			hotlinkArray[i++] = (String) iter.next();
		}

		return hotlinkArray;
	}

	/**
	 * Same as the hotlink names, taken from the hotevent map.
	 */
	public String[] getAllHoteventNames() {

		String[] hoteventArray = new String[hotevents.size()];
		Iterator<String> iter = hotevents.keySet().iterator();
		int i = 0;

		while (iter.hasNext()) {
			hoteventArray[i++] = (String) iter.next();
		}

		return hoteventArray;
	}

	/**
	 * The throw_event text of the hotlink, or null when it has none.
	 */
	public String getHotlinkEvent(Object hotlinkName)
		throws LanrenorException {
		Object obj = (Object)hotlinks.get(hotlinkName);

		if (obj != null) {
			return hotlinks.get(hotlinkName).event;
		}
		throw new LanrenorException(
			"'" +
			hotlinkName +
			INVALID_HOTLINK_ERROR);
	}

	/**
	 * True exactly when the hotlink had a non-empty throw_event.
	 */
	public boolean doesHotlinkThrowEvent(Object hotlinkName)
		throws LanrenorException {
		Object obj = (Object)hotlinks.get(hotlinkName);

		if (obj != null) {
			return hotlinks.get(hotlinkName).event != null;
		}
		throw new LanrenorException(
			"'" +
			hotlinkName +
			INVALID_HOTLINK_ERROR);
	}


	/**
	 * Null when the hotlink had no non-empty speech/external text.
	 */
	public String getSpeechExternalGrammar(Object hotlinkName)
			throws LanrenorException {
			Object obj = (Object)hotlinks.get(hotlinkName);

			if (obj != null) {
				return hotlinks.get(hotlinkName).speechExternalGrammar;
			}
			throw new LanrenorException(
				"'" +
				hotlinkName +
				INVALID_HOTLINK_ERROR);
		}

	/**
	 * Null when the hotlink had no non-empty keypad/external text.
	 */
	public String getKeypadExternalGrammar(Object hotlinkName)
			throws LanrenorException {
			Object obj = (Object)hotlinks.get(hotlinkName);

			if (obj != null) {
				return hotlinks.get(hotlinkName).keypadExternalGrammar;
			}
			throw new LanrenorException(
				"'" +
				hotlinkName +
				INVALID_HOTLINK_ERROR);
		}


	/**
	 * Copies the speech inline components into an array in document order; the array is empty when
	 * there are none.
	 */
	public String[] getSpeechInlineGrammar(Object hotlinkName)
		throws LanrenorException {

		Object obj = (Object)hotlinks.get(hotlinkName);

		if (obj != null) {
			ArrayList<String> componentsArray = hotlinks.get(hotlinkName).speechInlineComponents;
			int numComponents = componentsArray.size();
			String[] componentsStrArray = new String[numComponents];
			for (int i=0; i<numComponents; i++) {
				componentsStrArray[i] = (String) componentsArray.get(i);
			}
			return componentsStrArray;
		}
		throw new LanrenorException(
			"'" +
			hotlinkName +
			INVALID_HOTLINK_ERROR);
	}

	/**
	 * Copies the keypad inline components into an array in document order.
	 */
	public String[] getKeypadInlineGrammar(Object hotlinkName)
		throws LanrenorException {

		Object obj = (Object)hotlinks.get(hotlinkName);

		if (obj != null) {
			ArrayList<String> componentsArray = hotlinks.get(hotlinkName).keypadInlineComponents;
			int numComponents = componentsArray.size();
			String[] componentsStrArray = new String[numComponents];
			for (int i=0; i<numComponents; i++) {
				componentsStrArray[i] = (String) componentsArray.get(i);
			}
			return componentsStrArray;
		}
		throw new LanrenorException(
			"'" +
			hotlinkName +
			INVALID_HOTLINK_ERROR);
	}

	/**
	 * The event text the hotevent catches, already checked during parsing.
	 */
	public String getHoteventEvent(Object hoteventName)
		throws LanrenorException {
		Object obj = (Object)hotevents.get(hoteventName);

		if (obj != null) {
			return hotevents.get(hoteventName).event;
		}
		throw new LanrenorException(
			"'" +
			hoteventName +
			INVALID_HOTEVENT_ERROR);
	}

	/**
	 * Null when the event child had no non-empty class attribute.
	 */
	public String getHoteventClassName(Object hoteventName)
		throws LanrenorException {
		Object obj = (Object)hotevents.get(hoteventName);

		if (obj != null) {
			return hotevents.get(hoteventName).className;
		}
		throw new LanrenorException(
			"'" +
			hoteventName +
			INVALID_HOTEVENT_ERROR);
	}

	/**
	 * The parsed link attribute, false unless it was "true" in any case.
	 */
	public boolean isHoteventLink(Object hoteventName)
			throws LanrenorException {
			Object obj = (Object)hotevents.get(hoteventName);

			if (obj != null) {
				return hotevents.get(hoteventName).link;
			}
			throw new LanrenorException(
				"'" +
				hoteventName +
				INVALID_HOTEVENT_ERROR);
		}

	//
	//DEBUGGING METHODS
	//

	public boolean setBreakpoint(Breakpoint bp) {
		// Stores or replaces the breakpoint under its element name; only a null argument reports
		// false.
		boolean success = true;
		if (bp != null) {
			breakPoints.put(bp.getElementName(), bp);
		}
		else {
			success = false;
		}
		return success;
	}
	
	public boolean updateBreakpoint(Breakpoint bp) {
		// Replaces a breakpoint only if one already exists for that element, and reports false
		// otherwise.
		boolean success = true;
		if (bp != null) {
			if (breakPoints.get(bp.getElementName()) == null) {
				success = false;
			} else {
				breakPoints.put(bp.getElementName(), bp);
			}
		}
		else {
			success = false;
		}
		return success;
	}

	public boolean unsetBreakpoint(Breakpoint bp) {
		// Removes the breakpoint for that element; false when bp is null or none was set.
		boolean success = true;
		if (bp != null) {
			if (breakPoints.get(bp.getElementName()) == null)
				success = false;
			else
				breakPoints.remove(bp.getElementName());
		}
		else {
			success = false;
		}
		return success;
	}

	/**
	 * Returns the breakpoint stored under exactly this element name, or null; matching uses the
	 * element name alone.
	 */
	public Breakpoint getBreakpoint(String element, String subflow) {
		if (subflow == null) subflow = "";
		Breakpoint bp = null;
		String key = "";
		
		for (Map.Entry<String, Breakpoint> entry : breakPoints.entrySet()) {
			key = entry.getKey();
			bp = entry.getValue();
			if (key.equals(element)) {
				return bp;
			}
		}
		return null;
	}

	/**
	 * Returns the map field itself, so changes made by the caller change this flow's breakpoints.
	 */
	public HashMap<String, Breakpoint> getBreakpoints() {
		return breakPoints;
	}
	
	/**
	 * Stores the child flow; a second call with the same name replaces the first.
	 */
	public void addSubflow(String name, CallFlow subflow) {
		subFlows.put(name, subflow);
	}
	
	/**
	 * Scans the entries for an exact name match and returns null when none is found.
	 */
	public CallFlow getSubflow(String subflowName) {
		String name = "";
		for (Map.Entry<String, CallFlow> entry : subFlows.entrySet()) {
			name = entry.getKey();
			if (name.equals(subflowName)) {
				return entry.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Builds a new list, so changing the list does not change the stored subflows.
	 */
	public List<CallFlow> getSubflows() {
		List<CallFlow> list = new ArrayList<CallFlow>();
		for (Map.Entry<String, CallFlow> entry : subFlows.entrySet()) {
			list.add(entry.getValue());
		}
		return list;
	}
	
	/**
	 * A HashMap key set is a view, so removing a name through it removes that subflow.
	 */
	public Set<String> getSubflowNames() {
		return subFlows.keySet();
	}

	/**
	 * Per-element configuration: a static file name, and optionally a dynamic source (CLASS or
	 * URI) and a remote URL, both parsed through the outer flow's substitution config. As an inner
	 * class, it needs the enclosing CallFlow's substitute.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_BAD_FIELD_INNER_CLASS")
	public class ElementConfiguration implements Serializable {

		private static final long serialVersionUID = 1L;

		// Config source types
		private int type = 0;
		public static final int STATIC = 1;
		public static final int CLASS = 2;
		public static final int URI = 3;
		public static final int EVENT = 4;		

		private String staticConfigFile = null;
		private SubstitutionContent dynamicConfigSource = null;
		private SubstitutionContent remoteUrl = null;

		/**
		 * Static-only form; the dynamic source stays null, so getDynamicConfigSource returns null.
		 */
		ElementConfiguration(String staticConfigFile)
			throws SubstitutionException {

			type = STATIC;
			this.staticConfigFile = staticConfigFile;
		}

		/**
		 * Dynamic form; the static file may be null and serves as the default.
		 */
		ElementConfiguration(String staticConfigFile, int type, String dynamicConfigSource ) 
			throws SubstitutionException {

			this.staticConfigFile = staticConfigFile;
			this.type = type;
			// Parsed once here and evaluated on each getDynamicConfigSource call.
			this.dynamicConfigSource = substitute.parseSubstitution(dynamicConfigSource);
		}

		/**
		 * Dynamic form that also parses a remote URL.
		 */
		ElementConfiguration(String staticConfigFile, int type, String dynamicConfigSource, String remoteUrl ) 
		throws SubstitutionException {

			this.staticConfigFile = staticConfigFile;
			this.type = type;
			this.dynamicConfigSource = substitute.parseSubstitution(dynamicConfigSource);
			this.remoteUrl = substitute.parseSubstitution(remoteUrl);
		}
		
		
		
		/**
		 * Parses the raw URL so it can be evaluated later in getremoteUrl.
		 */
		public void setRemoteUrl(String remoteUrl) throws SubstitutionException {
			this.remoteUrl = substitute.parseSubstitution(remoteUrl);
		}
			
		public String getStaticConfigFile() {
			return staticConfigFile;
		}

		public int getType() {
			return type;
		}

		/**
		 * Null for static-only configurations; otherwise the source evaluated against
		 * componentAPI.
		 */
		public String getDynamicConfigSource(APIBase componentAPI)
			throws SubstitutionException {
			if (dynamicConfigSource == null)
				return null;
			return substitute.evaluateSubstitution(dynamicConfigSource, componentAPI).toString();
		}

		/**
		 * Null when no remote URL was set; otherwise evaluated against componentAPI.
		 */
		public String getremoteUrl(APIBase componentAPI) throws SubstitutionException {
			if (remoteUrl == null)
				return null;
			return substitute.evaluateSubstitution(remoteUrl,componentAPI).toString();
		}
	}

	/**
	 * Base of every element kind, holding the type code, name, parsed source, optional
	 * configuration, optional remote URL and exit states keyed by exit name.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_BAD_FIELD_INNER_CLASS")
	private class Element implements Serializable {

		private static final long serialVersionUID = 1L;

		// All element types
		protected int type = 0;
		public static final int PREBUILT = 1;
		public static final int GENERIC_CLASS = 2;
		public static final int GENERIC_URI = 3;
		public static final int VXML_INSERT = 4;

		// Configuration name
		protected String name = null;

		// Configuration source (class, element in decision)
		protected SubstitutionContent source = null;
		
		protected SubstitutionContent remoteUrl = null;
		
		public SubstitutionContent getRemoteUrl() {
			return remoteUrl;
		}
	
		/**
		 * Keeps its own parsed copy and forwards the raw string to the configuration, but only
		 * when a configuration already exists, so it has to be called after the constructor has
		 * built one.
		 */
		public void setRemoteUrl(String remoteUrl) throws SubstitutionException {
			this.remoteUrl = substitute.parseSubstitution(remoteUrl);
			if (config != null)
				config.setRemoteUrl(remoteUrl);
		}

		protected ElementConfiguration config = null;

		// Exit states
		protected HashMap<String, ExitState> exitStates = new HashMap<String, ExitState>();
		/**
		 * One exit of an element. It holds where the exit leads, the events it handles, and the
		 * type attribute, which must equal the event type exactly for any of its events to match.
		 */
		class ExitState implements Serializable {

			private static final long serialVersionUID = 1L;
			private static final String DOT = ".";

			String nextElement = null;
			NextApp nextApplication = null;
			ArrayList<String> events = new ArrayList<String>();
			String type;

			ExitState(String nextElement, NextApp nextApplication, List<String> events, String type) {
				this.nextElement = nextElement;
				this.nextApplication = nextApplication;
				this.events.addAll(events);
				this.type = type;				
			}
			
			public boolean hasEventHandler(String eventType, Throwable exception) throws Exception
			{
				// An exit state with no type attribute has type "", so it never matches a named
				// event type such as "Java Exception".
				if (!eventType.equals(type)) return false;
				
				for (int indx = 0; indx < events.size() ; indx++) {
					String event = events.get(indx);
					if(checkForMatchingEvents(event,eventType, exception)) { 
						return true; 
					}
				}				
				return false;
			}
			
			/**
			 * Works out the raised event's name, which is the VXML event name only for the "VXML
			 * Event" type, the code for a ThrowableException, and the class name otherwise. It
			 * then tries a pattern match, then class hierarchy matching for Java exceptions, and
			 * finally treats ".", "*" and "*.*" as catch-all events.
			 */
			private boolean checkForMatchingEvents(String event, String eventType, Throwable exception) throws Exception {
				
				boolean hasMatch = false;
				String eventName = "";
				
				if (exception instanceof VxmlEventException && eventType.equals("VXML Event"))
					eventName = ((VxmlEventException)exception).getEventName();
				else if (exception instanceof ThrowableException)
					eventName = ((ThrowableException)exception).getCode();
				else
					eventName = exception.getClass().getName();
				
				hasMatch = checkForMatch(event, eventName);	

				if (!hasMatch && eventType.equals("Java Exception")) {
					hasMatch = matchReflection(event, exception);
				}
					
				if (!hasMatch && ((event.equals(DOT)) || (event.equals("*")) || (event.equals("*.*")))) 
					hasMatch = true;
				
				return hasMatch;
			}
			
			/**
			 * A trailing * makes the event a prefix pattern, e.g. "error.*" becomes "error." and
			 * matches "error.badfetch". A trailing * on the raised name is stripped before
			 * comparing. Events without * use checkForSameEvent.
			 */
			private boolean checkForMatch(String event, String eventName) {
				
				boolean hasMatch = false;
				String subEventName = eventName;
				
				if (event.endsWith("*")) {
					String subEvent = event.substring(0, event.length()-1);
					if (eventName.endsWith("*")) {
						subEventName = eventName.substring(0, eventName.length()-1);
						if (subEventName.equals(subEvent) || 
								subEventName.startsWith(subEvent)) 
							hasMatch = true;
					} else if ((subEventName.equals(subEvent))) {
						hasMatch = true;
					} else if (subEventName.startsWith(subEvent)) 
						hasMatch = true;
				} else {
					hasMatch = checkForSameEvent(event, eventName);
				}
				
				return hasMatch;
			}
			
			/**
			 * Exact comparison, except that a trailing * on the raised name is ignored, so event
			 * "foo" matches raised "foo*".
			 */
			private boolean checkForSameEvent(String event, String eventName) {
				
				boolean hasMatch = false;
				String subEventName = eventName;
				String subEvent = event;
				
				if (eventName.endsWith("*")) {
					subEventName = eventName.substring(0, eventName.length()-1);
					if (subEventName.equals(subEvent)) {
						hasMatch = true;
					}
				} else if ((subEventName.equals(subEvent))) {
					hasMatch = true;
				}
				return hasMatch;
			}
			
			/**
			 * Wildcard names cannot be loaded as classes, so they never match here. A name without
			 * a dot is handed to FlowRoot.matchSimpleClassName. A dotted name matches when it
			 * loads to a supertype of the exception's class, e.g. java.io.IOException matches a
			 * thrown java.io.FileNotFoundException. Names that fail to load give no match.
			 */
			private boolean matchReflection(String event, Throwable exception) {
				
				String eventName = exception.getClass().getName();
				boolean hasMatch = false;
				
				if (event.endsWith("*")) return hasMatch;
				if (eventName.endsWith("*")) return hasMatch;
					try {
						if (event.indexOf(DOT) == -1) {
							hasMatch = getFlowRoot().matchSimpleClassName(event, eventName);
						}else {
							Class<?> base = Class.forName(event);
							Class<?> derived = Class.forName(eventName);
							if (base.isAssignableFrom(derived)) {
								hasMatch = true;
							}
						}
					} catch (ClassNotFoundException ce) { 
					}
				return hasMatch;
			}
		}
				
		/**
		 * Each exit_state needs a name attribute; type and eventlist are optional and default to
		 * "". A later exit state with the same name replaces an earlier one. The iterator is used
		 * up, so each element gets its exit states only once.
		 */
		void addExitStates(Iterator<Node> exitIter)
			throws TransformerException, SubstitutionException, XPathExpressionException {

			Node exitNode = null;
			String name = null;
			String nextElement = null;
			Node nextApplication = null;

			while (exitIter.hasNext()) {
				String type = "";
				String events = "";
				exitNode = exitIter.next();
				name = exitNode.getAttributes().getNamedItem("name").getNodeValue();
				
				Node aNode = exitNode.getAttributes().getNamedItem("type");
				if (aNode != null) {
					type = aNode.getNodeValue();
				}
				
				aNode = exitNode.getAttributes().getNamedItem("eventlist");
				if (aNode != null) {
					events = aNode.getNodeValue();
				}
				
				List<String> eventList = getEventList(events);				
				
				NodeList nl3 = exitNode.getChildNodes();
				nextElement = null;
				nextApplication = null;

				for (int i=0; i<nl3.getLength(); i++) {
					Node nextNode = nl3.item(i);
					String tempNext = nextNode.getNodeName();
					if (tempNext.equals("next_element")) {
						// An empty <next_element/> has no child, so "" is used, and it is turned
						// into null below.
						nextElement = nextNode.getFirstChild() == null ? "" : nextNode.getFirstChild().getNodeValue();
					}
					else if (tempNext.equals("next_application")) {
						nextApplication = nextNode;
					}
				}
				if ("".equals(nextElement)) nextElement = null;
				if (nextApplication == null) {
					exitStates.put(name, new ExitState(nextElement, null,eventList,type));
				}
				else
					exitStates.put(name,
						new ExitState(
							nextElement,
						new NextApp(nextApplication), eventList,type));
			}
		}

		/**
		 * Splits a comma separated event list into trimmed event names.
		 */
		public List<String> getEventList(String events) {
			// A null or empty list gives an empty list. Splitting " a , b" gives ["a", "b"],
			// "a,,b" gives ["a", "", "b"], and "a," gives ["a"] because split drops trailing empty
			// strings.
			ArrayList<String>list = new ArrayList<String>();
			if (StringUtils.isEmpty(events)) return list;
			String []tokens = events.split(",");
			for (int indx = 0; indx < tokens.length; indx++) {
				list.add(tokens[indx].trim());
			}
			return list;
		}

		/**
		 * Evaluates substitutions in the source against componentAPI on each call; null when the
		 * element has no source.
		 */
		public String getSource(APIBase componentAPI) throws SubstitutionException {

			if (source == null)
				return null;
			
			return substitute.evaluateSubstitution(source, componentAPI).toString();
		}

		public String getRemoteSource(APIBase componentAPI) throws SubstitutionException {

			if (remoteUrl == null)
				return null;
			
			return substitute.evaluateSubstitution(remoteUrl, componentAPI).toString();
		}
		
		/**
		 * Returns the source without evaluation: wholeValue when the parsed content's dataType is
		 * 1, otherwise its rawContent text, or null. The source must be non-null, which is why
		 * FLAG actions are filtered out before this is called.
		 */
		public String getSource() {
			if (source.dataType == 1) {
				return source.wholeValue;
			}
			if (source.rawContent != null) {
				return source.rawContent.toString();
			}
			return null;
		}

		/**
		 * Same raw reading for the remote URL; only meaningful when a remote URL was set.
		 */
		public String getRemoteSource() {
			if (remoteUrl.dataType == 1) {
				return remoteUrl.wholeValue;
			}
			if (remoteUrl.rawContent != null) {
				return remoteUrl.rawContent.toString();
			}
			return null;
		}

		/**
		 * Element kind code, or Action.FLAG for flag-only actions.
		 */
		public int getType() {

			return type;
		}

		public ElementConfiguration getConfiguration() {
			return config;
		}
	}

	/**
	 * Always PREBUILT, with either a static-only or a dynamic configuration.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_BAD_FIELD_INNER_CLASS")
	private class VoiceElement extends Element {

		private static final long serialVersionUID = 1L;

		VoiceElement(String name, String source, String staticConfigFile)
			throws SubstitutionException {

			type = PREBUILT;
			this.name = name;
			this.source = substitute.parseSubstitution(source);
			config = new ElementConfiguration(staticConfigFile);
		}

		VoiceElement(String name, String source, String staticConfigFile, int dynamicType, String dynamicConfigSource) 
			throws SubstitutionException {
			type = PREBUILT;
			this.name = name;
			this.source = substitute.parseSubstitution(source);
			config = new ElementConfiguration(staticConfigFile, dynamicType, dynamicConfigSource);
		}
	}

	/**
	 * Decision element. The int-type constructor is used for the generic class and URI forms, and
	 * the two PREBUILT constructors are used for class tags with static or dynamic config.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_BAD_FIELD_INNER_CLASS")
	public class Decision extends Element {

		private static final long serialVersionUID = 1L;
		public static final String OLD_DECISION_CLASS_NAME = "com.lanrenor.server.rulesengine.mandarax.MandaraxDecision";
		public static final String NEW_DECISION_CLASS_NAME = "com.lanrenor.server.rules.XMLDecision";
		

		Decision(String name, int type, String source)
			throws SubstitutionException {
			// Only this constructor renames the old decision class to the new one, so PREBUILT
			// decisions keep whatever class name the flow gave.
			if (OLD_DECISION_CLASS_NAME.equals(source)) source = NEW_DECISION_CLASS_NAME;
			this.type = type;
			this.name = name;
			this.source = substitute.parseSubstitution(source);
		}

		Decision(String name, String source, String staticConfigFile)
			throws SubstitutionException {

			type = PREBUILT;
			this.name = name;
			this.source = substitute.parseSubstitution(source);
			config = new ElementConfiguration(staticConfigFile);
		}

		Decision(String name, String source, String staticConfigFile, int dynamicType, String dynamicConfigSource) 
			throws SubstitutionException {
			type = PREBUILT;
			this.name = name;
			this.source = substitute.parseSubstitution(source);
			config = new ElementConfiguration(staticConfigFile, dynamicType, dynamicConfigSource );
		}
	}

	/**
	 * Webservices element. Its source is always the fixed class, whatever source is passed.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_BAD_FIELD_INNER_CLASS")
	public class Webservices extends Element {

		private static final long serialVersionUID = -6631700674293122600L;
		public static final String WEBSERVICES_ELEMENT_CLASS_NAME = "com.lanrenor.server.webservices.WebservicesElement";


		Webservices(String name, int type, String source)
			throws SubstitutionException {
			this.type = type;
			this.name = name;
			this.source = substitute.parseSubstitution(WEBSERVICES_ELEMENT_CLASS_NAME);
		}
}


	/**
	 * Action element. FLAG (5) sits outside the Element codes 1 to 4, so PREBUILT, GENERIC_CLASS
	 * and GENERIC_URI tests all exclude flag actions.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_BAD_FIELD_INNER_CLASS")
	public class Action extends Element {

		private static final long serialVersionUID = 1L;
		public static final int FLAG = 5;

		/**
		 * Flag-only action, with no source, configuration or remote URL.
		 */
		Action(String name) {
			super();
			type = FLAG;
			this.name = name;
		}

		/**
		 * PREBUILT action with a dynamic configuration; the remote URL is parsed into the element
		 * only, not into the configuration.
		 */
		Action(String name, String source, String staticConfigFile, int dynamicType, String dynamicConfigSource, String remoteUrl) 
		throws SubstitutionException{
			super();
			type = PREBUILT;
			this.name = name;
			this.source = substitute.parseSubstitution(source);
			config = new ElementConfiguration(staticConfigFile, dynamicType, dynamicConfigSource);
			this.remoteUrl = substitute.parseSubstitution(remoteUrl);
		}

		/**
		 * Generic action whose source is a class or URI; it has no configuration.
		 */
		Action(String name, int type, String source) throws SubstitutionException {
			super();
			this.type = type;
			this.name = name;
			this.source = substitute.parseSubstitution(source);
		}

		Action(String name, String source, String staticConfigFile)
			throws SubstitutionException {

			super();
			type = PREBUILT;
			this.name = name;
			this.source = substitute.parseSubstitution(source);
			config = new ElementConfiguration(staticConfigFile);
		}

		/**
		 * PREBUILT action with a static configuration and a remote URL stored on the element.
		 */
		Action(String name, String source, String staticConfigFile, String remoteUrl)
				throws SubstitutionException {
				super();
				type = PREBUILT;
				this.name = name;
				this.source = substitute.parseSubstitution(source);
				config = new ElementConfiguration(staticConfigFile);
				this.remoteUrl = substitute.parseSubstitution(remoteUrl);
			}
		
		Action(String name, String source, String staticConfigFile, int dynamicType, String dynamicConfigSource) 
			throws SubstitutionException {
			super();
			type = PREBUILT;
			this.name = name;
			this.source = substitute.parseSubstitution(source);
			config = new ElementConfiguration(staticConfigFile, dynamicType, dynamicConfigSource);
		}
	}

    /**
     * Throw element with the fixed throw class as its source and a static configuration.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_BAD_FIELD_INNER_CLASS")
    public class CustomThrow extends Element
    {

        private static final long serialVersionUID = 1L;
        public static final String THROW_ELEMENT_CLASS_NAME = "com.lanrenor.server.voiceElement.internal.ThrowElement";

        CustomThrow(String name, String staticConfigFile)
                throws SubstitutionException
        {
            super();
            this.source = substitute.parseSubstitution(THROW_ELEMENT_CLASS_NAME);


            type = PREBUILT;
            this.name = name;

            config = new ElementConfiguration(staticConfigFile);
        }
    }

	/**
	 * getSubflowName on a subflow start returns the element's own name.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_BAD_FIELD_INNER_CLASS")
	public class SubflowStart extends Element {

		private static final long serialVersionUID = 1L;
		public static final String SUBFLOW_START_SOURCE = "com.lanrenor.server.voiceElement.SubflowStartElement";
		
		String subflowName = null;

		SubflowStart(String name, String source, String staticConfigFile)
			throws SubstitutionException {

			super();
			this.source = substitute.parseSubstitution(source);
			type = PREBUILT;
			this.name = name;
			config = new ElementConfiguration(staticConfigFile);
		}

		public String getSubflowName() {
			return name;
		}

	}

	/**
	 * getSubflowElementType relies on SUBFLOW_RETURN_SOURCE as this element's source to recognise
	 * it.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_BAD_FIELD_INNER_CLASS")
	public class SubflowReturn extends Element {

		private static final long serialVersionUID = 1L;
		public static final String SUBFLOW_RETURN_SOURCE = "com.lanrenor.server.voiceElement.SubflowReturnElement";

		SubflowReturn(String name, String staticConfigFile)
				throws SubstitutionException {

			super();
			this.source = substitute.parseSubstitution(SUBFLOW_RETURN_SOURCE);
			type = PREBUILT;
			this.name = name;
			config = new ElementConfiguration(staticConfigFile);
		}
		
	}
	
	/**
	 * subflowName comes from the optional invoke child and is null without one.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_BAD_FIELD_INNER_CLASS")
	public class SubflowCall extends Element {

		private static final long serialVersionUID = 1L;
		public static final String SUBFLOW_CALL_SOURCE = "com.lanrenor.server.voiceElement.SubflowCallElement";
		
		String subflowName = null;

		SubflowCall(String name, String source, String staticConfigFile, String subflowName)
			throws SubstitutionException {

			super();
			this.source = substitute.parseSubstitution(source);
			type = PREBUILT;
			this.name = name;
			config = new ElementConfiguration(staticConfigFile);
			this.subflowName = subflowName;
		}

		public String getSubflowName() {
			return subflowName;
		}

	}
	
	/**
	 * Defaults are all true, so a pre-1.1 insert built with the two-argument constructor includes
	 * every kind of data. The newer constructor stores the caller's collections, and the getters
	 * return those same objects.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_BAD_FIELD_INNER_CLASS")
	public class VxmlInsert extends Element {
		private static final long serialVersionUID = 1L;
		private boolean allData = true,
			includeTelephony = true,
			includeCallInfo = true,
			includeHistory = true,
			includeUserInfo = true;
		private HashMap<String, HashSet<String>> elementData = new HashMap<String, HashSet<String>>();
		private HashSet<String> sessionData = new HashSet<String>();

		VxmlInsert(String name, String source) throws SubstitutionException {
			super();
			type = VXML_INSERT;
			this.name = name;
			this.source = substitute.parseSubstitution(source);
		}

		VxmlInsert(
			String name,
			String source,
			boolean allData,
			boolean includeTelephony,
			boolean includeCallInfo,
			boolean includeHistory,
			boolean includeUserInfo,
			HashMap<String, HashSet<String>> elementData,
			HashSet<String> sessionData)
			throws TransformerException, SubstitutionException {

			super();
			type = VXML_INSERT;
			this.name = name;
			this.source = substitute.parseSubstitution(source);
			this.allData = allData;
			this.includeTelephony = includeTelephony;
			this.includeCallInfo = includeCallInfo;
			this.includeHistory = includeHistory;
			this.includeUserInfo = includeUserInfo;
			this.elementData = elementData;
			this.sessionData = sessionData;
		}

		public boolean includesAllData() {
			return allData;
		}

		public boolean includesTelephony() {
			return includeTelephony;
		}

		public boolean includesCallInfo() {
			return includeCallInfo;
		}

		public boolean includesHistory() {
			return includeHistory;
		}

		public boolean includesUserInfo() {
			return includeUserInfo;
		}

		public HashMap<String,HashSet<String>> getElementData() {
			return elementData;
		}

		public HashSet<String> getSessionData() {
			return sessionData;
		}
	}

	/**
	 * Hotlink data filled in by parseHotlink. event holds the throw_event text, and the inline
	 * component lists keep document order.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_BAD_FIELD_INNER_CLASS")
	private static class Hotlink implements Serializable {

		private static final long serialVersionUID = 1L;
		String speechExternalGrammar = null;
		ArrayList<String> speechInlineComponents = new ArrayList<String>();
		String keypadExternalGrammar = null;
		ArrayList<String> keypadInlineComponents = new ArrayList<String>();
		String nextElement = null;
		NextApp nextApplication = null;
		String event = null;

		Hotlink(String nextElement, NextApp nextApplication, String event) {

			this.nextElement = nextElement;
			this.nextApplication = nextApplication;
			this.event = event;
		}

		void setSpeechExternalGrammar( String speechExternalGrammar ){
			this.speechExternalGrammar = speechExternalGrammar;
		}

		void setKeypadExternalGrammar( String keypadExternalGrammar ){
			this.keypadExternalGrammar = keypadExternalGrammar;
		}

		void addSpeechInlineComponent( String speechInlineComponent ){
			speechInlineComponents.add( speechInlineComponent );
		}

		void addKeypadInlineComponent( String keypadInlineComponent ){
			keypadInlineComponents.add( keypadInlineComponent );
		}
	}

	/**
	 * Hotevent data filled in by parseHotevent; event, className and link are set after
	 * construction.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_BAD_FIELD_INNER_CLASS")
	private static class Hotevent implements Serializable {

		private static final long serialVersionUID = 1L;
		String event = null;
		String className = null;
		boolean link = false;
		String nextElement = null;
		NextApp nextApplication = null;

		Hotevent(String nextElement, NextApp nextApplication) {

			this.nextElement = nextElement;
			this.nextApplication = nextApplication;
		}

		void setEvent( String event ){
			this.event = event;
		}

		void setClassName( String className ){
			this.className = className;
		}

		void setLink( boolean link ){
			this.link = link;
		}
	}

	/**
	 * Next application target, holding a name parsed for substitution and the element and session
	 * variables to pass along, read from from_element and from_session children.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_BAD_FIELD_INNER_CLASS") 
	public class NextApp implements Serializable {

		private static final long serialVersionUID = 1L;

		private SubstitutionContent appName = null;
		private HashMap<String,HashSet<String>> elementData = new HashMap<String , HashSet<String>>();
		private HashSet<String> sessionData = new HashSet<String>();

		public NextApp(Node nextAppNode)
			throws
				TransformerException,
				SubstitutionException,
				XPathExpressionException {

			XPath xpath = XPathFactory.newInstance().newXPath();
			appName = substitute.parseSubstitution(xpath.evaluate("@name", nextAppNode));

			NodeList elementDataNodes, sessionDataNodes;
			elementDataNodes = (NodeList)xpath.evaluate("from_element", nextAppNode, XPathConstants.NODESET);
			if (elementDataNodes != null) {
				int sizeEDN = elementDataNodes.getLength();
				for (int indexEDN = 0; indexEDN < sizeEDN; indexEDN++) {
					Node anElementDataNode = elementDataNodes.item(indexEDN);
					String elementName = xpath.evaluate("@name", anElementDataNode);
					String elementDataName = xpath.evaluate("@var_name", anElementDataNode);
					HashSet<String> vars = elementData.get(elementName);
					// Groups var_name values by element name, as in addElementDataToVxml.
					if (vars == null) vars = new HashSet<String>();
					vars.add(elementDataName);
					elementData.put(elementName, vars);
				}
			}

			sessionDataNodes = (NodeList)xpath.evaluate("from_session", nextAppNode, XPathConstants.NODESET);
			if (sessionDataNodes != null) {
				int sizeSDN = sessionDataNodes.getLength();
				for (int indexSDN = 0 ; indexSDN < sizeSDN; indexSDN++) {
					Node aSessionDataNode = sessionDataNodes.item(indexSDN);
					sessionData.add(xpath.evaluate("@var_name", aSessionDataNode));
				}
			}			
		}

		/**
		 * Evaluates the application name against componentAPI on each call.
		 */
		public String getAppName(APIBase componentAPI) throws SubstitutionException {

			if (appName == null)
				return null;
			return substitute.evaluateSubstitution(appName, componentAPI).toString();
		}

		public HashMap<String, HashSet<String>> getElementData() {

			return elementData;
		}

		public HashSet<String> getSessionData() {
			return sessionData;
		}
	}
	
	/**
	 * "" after init, until setSubflowName is called.
	 */
	public String getSubflowName() {
		return subflowName;
	}
	
	public void setSubflowName(String subflowName) {
		this.subflowName = subflowName;
	}
	
	/**
	 * Replaces any rule already stored under that name.
	 */
	public void addDecisionRule(String name, Rule rule) {
		ruleCache.put(name, rule);
	}
	
	public Rule getDecisionRule(String ruleName) {
		return ruleCache.get(ruleName);
	}

    /**
     * Webservice configurations supplied by callers, keyed by element name; getWebServicesConfig
     * returns null for names never added.
     */
    public void addWebServicesConfig(String elementName, ServicesConfiguration config) {
        wsConfigs.put(elementName, config);
    }

    public ServicesConfiguration getWebServicesConfig(String elementName) {
        return wsConfigs.get(elementName);
    }

	/**
	 * Acts only when the document has exactly one events element, and passes only its exit_state
	 * children to the FlowRoot; with zero or several events elements nothing is added.
	 */
	private void parseFlowRoot(NodeList eventsList) {

		if (eventsList != null && eventsList.getLength() == 1) {
			Node eventsNode = eventsList.item(0);
			NodeList children = eventsNode.getChildNodes();
			int len = children.getLength();
			for (int indx = 0; indx < len; indx++) {
				Node exitState = children.item(indx);
				if (exitState.getNodeName().equals("exit_state")) {
					flowRoot.addExitStateToFlowRoot(exitState);
				}
			}
		}
	}
	
	/**
	 * Walks the entries in order, keeping the most specific pattern as best. A java.lang.Exception
	 * entry is skipped by taking the next entry instead, unless it is the only handler or the last
	 * one. With [error.* to a, error.badfetch.* to b], compareEvents returns -1 for the second
	 * entry, so "b" is chosen.
	 */
	public String getBestMatchingHandler(List<EventEntry> matchingHandlers) {
		
		String exitStateName = "";
		
		if (matchingHandlers.size() == 0) 		
			return exitStateName;
	
		ArrayList<EventEntry> entryList = new ArrayList<EventEntry>();
		entryList.addAll(matchingHandlers);
		
		Iterator<EventEntry> it = entryList.iterator();
		EventEntry bestMatch = null;
		
		while (it.hasNext()) {
			EventEntry entry = it.next();
			
			if (entry.eventName.equals("java.lang.Exception") && matchingHandlers.size() > 1) {
				if (it.hasNext())
					entry = it.next();
			}
			if (bestMatch == null) {
				bestMatch = entry;
			} else {
				if (compareEvents(bestMatch.eventName,entry.eventName) < 0) {
					bestMatch = entry;
				}			
			}
		}
		
		if (bestMatch != null) 
			exitStateName = bestMatch.exitState;
		
		return exitStateName;
	}

	/**
	 * When the current best starts with * or ".", the new entry always wins (-1). A best without a
	 * trailing * is kept (1). Otherwise both are stripped of * and compared: equal gives 0, and an
	 * entry that extends the best gives -1, e.g. "error.*" versus "error.badfetch.*".
	 */
	private int compareEvents(String bestMatch, String entryString) {
		String firstString = null;
		String secondString = entryString;
		if (bestMatch.startsWith("*") || bestMatch.startsWith(".")) {
			return bestMatchStringFound;
		}
		if (bestMatch.endsWith("*")) {
			firstString = bestMatch.substring(0,bestMatch.length()-1);
			if (entryString.endsWith("*")) {
				secondString = entryString.substring(0, entryString.length()-1);
			}			
			if (secondString.equals(firstString))
				return equalStrings;
			else if (secondString.startsWith(firstString))
				return bestMatchStringFound;
			else if (firstString.startsWith(secondString))
				return noNewBestMatch;
		}
		return noNewBestMatch;
	}

	/**
	 * One event pattern paired with the exit state that lists it; getExitStateName creates one per
	 * event of each matching exit state.
	 */
	static class EventEntry {
		
		String exitState;
		String eventName;
		
		public EventEntry(String eventName, String exitState) {
			
			this.eventName = eventName;
			this.exitState = exitState;
		}
	}

}
