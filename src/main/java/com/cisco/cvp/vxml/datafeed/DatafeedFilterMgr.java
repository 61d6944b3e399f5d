package com.cisco.cvp.vxml.datafeed;

import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.cvp.vxml.DatafeedMgr;
import com.cisco.cvp.vxml.VXMLStatisticsMgr;
import com.cisco.cvp.vxml.VXMLSubsystem;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.Destination;

/*
 * Manages the filters for datafeed: an inclusive and an exclusive filter, each
 * optionally followed by a post-inclusion ("POSTINCLUDE:") or post-exclusion
 * ("POSTEXCLUDE:") part. Each filter is a ';' separated list of expressions in
 * the format app_name.element_type.element_name.variable_name, where one or
 * more wildcard characters '*' may be used.
 *
 * The filters are applied sequentially: inclusion, exclusion, post-inclusion
 * and post-exclusion.
 */

public class DatafeedFilterMgr implements Serializable {

	private static final long serialVersionUID = 1L;
	Destination _requestTopic = null;

	transient VXMLSubsystem _vxmlSS = null;
	transient DatafeedMgr _dfMgr = null;
	transient VXMLStatisticsMgr _statMgr = null;

	transient ServiceabilityManager m_svcMgr = null;
	
	/**
	 * A null pattern matches no expression. With inclusivePattern null every item is filtered out;
	 * a null later pattern simply never matches.
	 */
	Pattern inclusivePattern = null;
	Pattern exclusivePattern = null;
	Pattern postInclPattern = null;
	Pattern postExclPattern = null;

	/**
	 * Keyed by Pattern, which compares by identity, so adding the same pattern string twice makes
	 * two entries.
	 */
	Map<Pattern, Integer> typePattenMap = null;
	/**
	 * Cache from element name to element type, filled by getElemType. setElemType replaces it with
	 * the caller's map.
	 */
	Map<String, Integer> _elemTypesMap = null;
	Map<String, Integer> _elemSubTypesMap = null;

	public DatafeedFilterMgr(VXMLSubsystem vxmlSS, DatafeedMgr dfMgr,
			VXMLStatisticsMgr statMgr, ServiceabilityManager s) {
		_vxmlSS = vxmlSS;
		_dfMgr = dfMgr;
		_statMgr = statMgr;
		m_svcMgr = s;

		if (m_svcMgr.willTrace(2L)) {
			m_svcMgr.trace("METHOD",
					"In DatafeedFilterMgr constructor: vxmlSS = " + vxmlSS
							+ " statMgr = " + statMgr);
		}

		// Initialize the pattern map
		typePattenMap = new ConcurrentHashMap<Pattern, Integer>();

		// Initialize the ElemTypes Map
		_elemTypesMap = new ConcurrentHashMap<String, Integer>();

		// Initialize the ElemSubTypes Map
		_elemSubTypesMap = new ConcurrentHashMap<String, Integer>();
	}

	// Set inclusive or exclusive filter, depending on the the bIsInclusive flag
	public short setFilter(String filter, boolean bIsInclusive) {
		// Returns 0, or -1 for a null or malformed filter. On -1, a pattern compiled before the
		// failure stays set and the others keep their previous values.
		try {
			if (m_svcMgr.willTrace(2L)) {
				m_svcMgr.trace("METHOD",
						"In setFilter method: filter = " + filter);
			}

			String[] subFilters;

			if (filter == null) {
				throw new Exception("Filter is null.");
			}

			// Now do the follwoing processing:
			// * translates each of the sub expressions into one single regular
			// expression; the seperator is '|'
			// * replace the '*' with ".*"
			// * substitute the '.' with "\."
			// Be careful of Include and Exclude are case sensitive
			filter = filter.replaceAll("\\.", "\\\\."); // the first is java
			// expression, the second
			// pattern regular
			// expression
			filter = filter.replaceAll("\\*", ".*");

			// The marker words hold no '.' or '*', so the rewrite above leaves them intact. Text
			// after a second marker is ignored.
			if (bIsInclusive) {
				subFilters = filter.split("POSTINCLUDE:");
			} else {
				subFilters = filter.split("POSTEXCLUDE:");
			}

			if (subFilters[0] != null) {
				String newPattern = null;
				// Sub-expressions are joined into one alternation, "a;b" giving "a|b". matches()
				// must cover the whole expression, so each alternative has to match all of it.
				String[] subExpressions = subFilters[0].split(";");
				if (subExpressions != null) {
					for (String subExpression : subExpressions) {
						if (newPattern != null) {
							newPattern += ('|' + subExpression.trim());
						} else {
							newPattern = subExpression.trim();
						}
					}

					if (bIsInclusive) {
						inclusivePattern = Pattern.compile(newPattern);
					} else {
						exclusivePattern = Pattern.compile(newPattern);
					}
				}
			}

			if (subFilters.length > 1 && subFilters[1] != null) {
				String newPattern = null;
				String[] subExpressions = subFilters[1].split(";");
				if (subExpressions != null) {
					for (String subExpression : subExpressions) {
						if (newPattern != null) {
							newPattern += ('|' + subExpression.trim());
						} else {
							newPattern = subExpression.trim();
						}
					}

					if (bIsInclusive) {
						postInclPattern = Pattern.compile(newPattern);
					} else {
						postExclPattern = Pattern.compile(newPattern);
					}
				}
			} else if (bIsInclusive) {
				postInclPattern = null;
			} else {
				postExclPattern = null;
			}
		} catch (Exception exception) {
			if (m_svcMgr.willTrace(64L)) {
				m_svcMgr.trace("MESSAGE",
						"Malformed filter expression. Exception =  "
								+ exception.getMessage());
			}
			return -1;
		}

		return 0;
	}

	private boolean isInFilter(String expression, Pattern pattern) {
		if (m_svcMgr.willTrace(2L)) {
			m_svcMgr.trace("METHOD",
					"In isInFilter method: expression = " + expression);
		}

		if (pattern == null) {
			return false;
		}

		Matcher matcher = pattern.matcher(expression);

		return (matcher != null && matcher.matches());
	}

	// Match the expression to the four filters
	private boolean isFilterItem(String expression) {
		if (m_svcMgr.willTrace(2L)) {
			m_svcMgr.trace("METHOD",
					"In isFilterItem method: expression = " + expression);
		}

		// True means filter out. An item is kept only when it is included and either not excluded,
		// or post-included and not post-excluded. Example: include "A.*", exclude "A.voice.*",
		// post-include "A.voice.v1.*": "A.voice.v1.x" is kept, "A.voice.v2.x" is dropped.
		if (isInFilter(expression, inclusivePattern)) {
			if (isInFilter(expression, exclusivePattern)) {
				if (isInFilter(expression, postInclPattern)) {
					if (isInFilter(expression, postExclPattern)) {
						return true;
					} else {
						return false;
					}
				} else {
					return true;
				}
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	// Filter the DatafeedElement object
	public synchronized boolean filter(DatafeedElement dfElem) {
		// Returns true if the element goes into the data feed. Each item set present is replaced
		// by the items that pass. The element itself is matched only when no item passed, as
		// "app.type.name." with an empty variable part. Only patterns whose variable part may be
		// empty, such as a trailing '*', keep it.
		boolean bValueSet = false;
		String appName = dfElem.getAppName();
		String elementName = dfElem.getElemName();
		String elemType = dfElem.getElemTypeString();

		Vector<DatafeedDataItem> elemDataSet = dfElem.getElemDataSet();
		Vector<DatafeedInteractionItem> interactionSet = dfElem
				.getInteractionSet();
		Vector<DatafeedDataItem> eccDataSet = dfElem.getEccDataSet();

		// The following are filtered out sets that are to be saved in the
		// datafeed
		Vector<DatafeedDataItem> resultElemDataSet = new Vector<DatafeedDataItem>(
				10);
		Vector<DatafeedInteractionItem> resultInteractionSet = new Vector<DatafeedInteractionItem>(
				10);
		Vector<DatafeedDataItem> resultEccDataSet = new Vector<DatafeedDataItem>(
				10);

		// First, filter the individual data items of the element
		if (elemDataSet != null) {
			int iSize = elemDataSet.size();
			for (int i = 0; i < iSize; i++) {
				if (filter(appName, elementName, elemType, elemDataSet
						.elementAt(i).getVarName()) == true) {
					bValueSet = true;
					resultElemDataSet.add(elemDataSet.elementAt(i));
				}
			}
			// Set back even when empty, so the caller sees only the items that passed.
			dfElem.setElemDataSet(resultElemDataSet);
		}

		// Next, filter the interaction items of the element
		if (interactionSet != null) {
			int iSize = interactionSet.size();
			for (int i = 0; i < iSize; i++) {
				if (filter(appName, elementName, elemType, interactionSet
						.elementAt(i).getAction()) == true) {
					bValueSet = true;
					resultInteractionSet.add(interactionSet.elementAt(i));
				}
			}
			dfElem.setInteractionSet(resultInteractionSet);
		}

		// Finally, filter the ECC data items of the element
		if (eccDataSet != null) {
			int iSize = eccDataSet.size();
			for (int i = 0; i < iSize; i++) {
				if (filter(appName, elementName, elemType, eccDataSet
						.elementAt(i).getVarName()) == true) {
					bValueSet = true;
					resultEccDataSet.add(eccDataSet.elementAt(i));
				}
			}
			dfElem.setEccDataSet(resultEccDataSet);
		}

		// If no item of the element passed, match the element itself against
		// the filters
		if (!bValueSet) {
			String filterExp = appName + (char) 0x2E + elemType + (char) 0x2E
					+ elementName + (char) 0x2E;

			if (m_svcMgr.willTrace(2L)) {
				m_svcMgr.trace("METHOD",
						"In filter(DatafeedElement dfElem) method: filter expression = "
								+ filterExp);
			}

			if (!isFilterItem(filterExp)) {
				bValueSet = true;
			}

			// For debugging
			if (m_svcMgr.willTrace(16L)) {
				if (bValueSet == false) {
					m_svcMgr.trace("LOW", "Filter the item out: "
							+ filterExp, this, "filter");
				} else {
					m_svcMgr.trace("LOW", "Do not filter the item out: "
							+ filterExp, this, "filter");
				}
			}
		}

		return bValueSet;
	}

	// Filter the data and message items
	public synchronized boolean filter(String appName, String elementName,
			String elemType, Map<String, Boolean> fieldMap) {
		// Marks every field true or false in place and returns true if any field passed. A null
		// map or any exception gives false, and fields marked before the exception stay marked.
		boolean bValueSet = false;

		try {
			if (m_svcMgr.willTrace(2L)) {
				m_svcMgr.trace("METHOD",
						"In filter(String appName, String elementName, String elemType, HashMap fields) method.");
			}

			Set<String> fieldNames = fieldMap.keySet();

			for (String fieldName : fieldNames) {
				boolean bIsAllow = filter(appName, elementName, elemType,
						fieldName);

				if (bIsAllow) {
					fieldMap.put(fieldName, true);
					bValueSet = true;
				} else {
					fieldMap.put(fieldName, false);
				}
			}
		} catch (Exception ex) {
			if (m_svcMgr.willTrace(64L)) {
				m_svcMgr.trace(
						"METHOD",
						"Exception in filter(String appName, String elementName, String elemType, HashMap fields) method: "
								+ ex.getMessage());
			}

			bValueSet = false;
		}

		return bValueSet;
	}

	// Filter the individual item
	public synchronized boolean filter(String appName, String elementName,
			String elemType, String fieldName) {
		// For session variable the field Name needs to start with "SESSION:" in
		// order to differentiate it
		// from element variables
		if ("*".compareTo(elementName) == 0 && "*".compareTo(elemType) == 0) {
			// Example: app "A" with variable "x" gives "A.*.*.SESSION:x". A filter aimed at
			// session variables must include this prefix.
			fieldName = "SESSION:" + fieldName;
		}

		String filterExp = appName + (char) 0x2E + elemType + (char) 0x2E
				+ elementName + (char) 0x2E + fieldName;

		if (m_svcMgr.willTrace(2L)) {
			m_svcMgr.trace("METHOD",
					"In filter(String appName, String elementName, String elemType, String fieldName) method: filter expression = "
							+ filterExp);
		}

		Boolean bIsFilter = isFilterItem(filterExp);

		// For debugging
		if (m_svcMgr.willTrace(16L)) {
			if (bIsFilter == true) {
				m_svcMgr.trace("LOW", "Filter the item out: " + filterExp, this,
						"filter");
			} else {
				m_svcMgr.trace("LOW", "Do not filter the item out: "
						+ filterExp, this, "filter");
			}
		}

		// Inverted: true here means the item passes.
		return (!bIsFilter);
	}

	/**
	 * @param type
	 *            - element type
	 * @param patternString
	 *            - pattern string, this is the element name pattern
	 * @return 0 on success, -1 if the pattern could not be added
	 */
	public int addElemPattern(int type, String patternString) {
		if (m_svcMgr.willTrace(2L)) {
			m_svcMgr.trace("METHOD",
					"In addElemPattern method: type = " + type);
		}

		try {
			if (patternString == null) {
				return -1;
			}

			String newPattern = null;

			// Patterns use the filter syntax: ';' separates them, '*' matches any run and '.' is
			// literal. Example: "Menu*;Get.Digits" becomes Menu.*|Get\.Digits.
			patternString = patternString.replaceAll("\\.", "\\\\."); // the
																		// first
																		// is
																		// java
			// expression, the
			// second pattern
			// regular
			// expression
			patternString = patternString.replaceAll("\\*", ".*");

			String[] subExpressions = patternString.split(";");

			if (subExpressions == null) {
				return -1;
			}

			for (String subExpression : subExpressions) {
				subExpression = subExpression.trim();

				if (newPattern != null) {
					newPattern += ('|' + subExpression);
				} else {
					newPattern = subExpression;
				}
			}

			Pattern pattern = Pattern.compile(newPattern);

			if (typePattenMap == null) {
				return -1;
			}

			typePattenMap.put(pattern, type);

		} catch (Exception exception) {
			if (m_svcMgr.willTrace(64L)) {
				m_svcMgr.trace("MESSAGE",
						"Malformed pattern string. Exception =  "
								+ exception.getMessage());
			}

			return -1;
		}

		return 0;
	}

	public synchronized int getElemType(String elemName) {
		Integer elemType = null;

		if (m_svcMgr.willTrace(2L)) {
			m_svcMgr.trace("METHOD",
					"In getElemType method: Element Name = " + elemName);
		}

		// First of all, check in the Elemet name map
		if (_elemTypesMap != null && typePattenMap != null) {
			if (_elemTypesMap.isEmpty()
					|| ((elemType = _elemTypesMap.get(elemName)) == null)) {
				Set<Pattern> keySet = typePattenMap.keySet();
				Iterator<Pattern> patternIterator = keySet.iterator();

				// The map's iteration order is unspecified, so a name matched by patterns of
				// several types may get any one of them.
				while (patternIterator.hasNext()) {
					Pattern pattern = patternIterator.next();

					if (isInFilter(elemName, pattern)) {
						elemType = typePattenMap.get(pattern);
						_elemTypesMap.put(elemName, elemType);
						break;
					}
				}
			}
		}

		// For element type not found, return the undefined type
		if (elemType == null) {
			return 13;
		}

		return elemType;
	}

	public synchronized int getElemSubType(String elemName) {
		// Only the map given to setElemSubType is consulted; nothing is derived from patterns, and
		// an unknown name gives -1.
		int returnSubType = -1;

		if (m_svcMgr.willTrace(2L)) {
			m_svcMgr.trace("METHOD",
					"In getElemSubType method: Element Name = " + elemName);
		}

		// First of all, check in the Element name map
		if (_elemSubTypesMap != null && _elemSubTypesMap.size() > 0) {
			Integer subTypeInteger = _elemSubTypesMap.get(elemName);
			if (subTypeInteger != null) {
				returnSubType = subTypeInteger.intValue();
			}
		}

		if (m_svcMgr.willTrace(2L)) {
			m_svcMgr.trace("METHOD",
					"Exit getElemSubType method: Element Name = " + elemName
							+ ", elemSubType=" + returnSubType);
		}

		return returnSubType;
	}

	public synchronized void setElemType(ConcurrentHashMap map) {
		// The given map is used itself, not copied. Later changes by its owner are seen here, and
		// getElemType adds its finds to it.
		this._elemTypesMap = map;
	}

	public synchronized void setElemSubType(ConcurrentHashMap map) {
		// Used itself, not copied, like the element type map.
		this._elemSubTypesMap = map;
	}
}
