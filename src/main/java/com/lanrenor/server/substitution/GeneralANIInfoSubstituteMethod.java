/*
 * Resolves a substitution about the caller's ANI by reading the first child of the tag. That child
 * decides whether the result is a call count or a date-time. Call counts come straight from
 * UserAPIFacade, with or without an explicit ANI. Date-time requests go to a nested substitute
 * method, chosen by whether the child has an ani attribute. init must run before invoke,
 * getDescription or getMaskedSubtitutionName, because all of them read the fields it sets.
 */
package com.lanrenor.server.substitution;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class GeneralANIInfoSubstituteMethod implements SubstituteMethod{

	private static final String GENERAL_ANI_INFO = "general_ani_info";
	private static final String ANI_NUM_CALLS = "ani_num_calls";
	private static final String ANI_DATE_TIME = "ani_date_time";
	
	private static final String ANI = "ani";
	
	private static final String NO_SUCH_ANIINFO = "Invalid user ani info specified. Please double check the type attribute and see the documentation";
	private static final String IMPROPER_INIT = "A session data substitution was improperly initialized. ";
	
	//TypeOfData can only be ani_num_calls OR ani_date_time
	private String typeOfData;
	/**
	 * For call counts, null means counting for the current caller; for date-time it keeps the raw
	 * attribute, possibly empty, which getDescription quotes.
	 */
	private String ani;
	private SubstituteMethod sm;
	
	public String getTagName(){
		return GENERAL_ANI_INFO;
	}

	public void init(Element e) throws LanrenorException{
		// The fields are cleared first, so an init that throws leaves typeOfData null and invoke
		// then refuses to run.
		typeOfData = null;
		ani = null;
		sm = null;
		ArrayList clist;
        Element child = null;
        clist = XmlAccessUtil.getAllElementChildTags(e);
		if (clist.size() > 0) {
			child = (Element)clist.get(0);
			if(child.getTagName().equals(ANI_NUM_CALLS)){
				typeOfData = ANI_NUM_CALLS;
				ani = child.getAttribute(ANI);
				// An empty ani attribute becomes null, which makes invoke call the no-argument
				// count for the current caller.
				if(ani.equals("")){
					ani = null;
				}
			} else if(child.getTagName().equals(ANI_DATE_TIME)){
				typeOfData = ANI_DATE_TIME;
				ani = child.getAttribute(ANI);
				
				// With no ani, the current-ANI date-time method is used; any value selects the
				// given-ANI one, and the same child element is passed to its init.
				if(ani == null || "".equals(ani)){
					sm = new CurrentANIDateTimeSubstituteMethod();
				}else{
					sm = new GivenANIDateTimeSubstituteMethod();
				}
				sm.init(child);
			} else {
				throw new LanrenorException (NO_SUCH_ANIINFO);
			}
		} else {
			throw new LanrenorException (IMPROPER_INIT);
		}
	}
	
	public Object invoke(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf) throws LanrenorException{
		if(typeOfData == null){
			throw new LanrenorException(IMPROPER_INIT + " : " + NO_SUCH_ANIINFO);
		}
		if(typeOfData.equals(ANI_NUM_CALLS)){
			
			if(ani == null){
				return uaf.getNumCallsFromANI();
			}
			return uaf.getNumCallsFromANI(ani);
			
		}else if(typeOfData.equals(ANI_DATE_TIME)){
		
			if(sm == null){
				throw new LanrenorException(IMPROPER_INIT + " : " + NO_SUCH_ANIINFO);
			}
			return sm.invoke(eaf, uaf, cf);
			
		}
		throw new LanrenorException(IMPROPER_INIT + " : " + NO_SUCH_ANIINFO);
	}

	public String getCurrentTypeOfData(){
		return typeOfData;
	}
	
	public String getCurrentAni(){
		return ani;
	}
	
	public Object getCurrentSM(){
		return sm;
	}
	
	public String getDescription(){
		if(typeOfData.equals(ANI_NUM_CALLS)){
			return "the number of calls this user has made from the ANI \"" + ani + "\"";
		}
		return sm.getDescription() + " the latest call came in from the ANI \"" + ani + "\"";
	}
	
	public String getMaskedSubtitutionName() {
		// For example, an ani_num_calls child gives general_ani_info_ani_num_calls.
		return GENERAL_ANI_INFO + "_" + typeOfData;
	}
	
	public Object invokeForJavaScript(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf) throws LanrenorException 
	{ 
		return invoke(eaf, uaf, cf);
	}
}
