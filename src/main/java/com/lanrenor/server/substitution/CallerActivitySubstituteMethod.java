package com.lanrenor.server.substitution;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Substitutes a fact from the call history. The kind comes from the tag name of the first child
 * element of caller_activity, not from a type attribute.
 */
public class CallerActivitySubstituteMethod implements SubstituteMethod
{
	// El nombre que tenemos en el script para el tag de caller activity
	public final static String CALLER_ACTIVITY = "caller_activity";
	// El nombre que tenemos en el script para las variables n , element , exit state
	private final static String N = "n";
	private final static String ENTITY = "element";
	private final static String EXIT_STATE = "exit_state";

	// El nombre que tenemos en el script para el tipo
	private final static String NTH_ENTITY = "nth_element";
	private final static String NTH_EXIT_STATE = "nth_exit_state";
	private final static String TIMES_ENTVIS = "times_elemvis";
	private final static String TIMES_ENTVIS_EXIT = "times_elemvis_exit";
	private final static String CALLFLOW = "callflow";

	private final static String NO_SUCH_CALLER_ACTIVITY = "Invalid caller activity specified. Please double check the type attribute and see the documentation";

	private final static String N_MISSING = "n must be specified for call activity.";
	private final static String EXIT_STATE_MISSING = "Exit state is missing in call activity substitution.";
	private final static String ENTITY_MISSING = "Element is missing in call activity substitution.";
	private final static String IMPROPER_INIT =	"A caller activity substitution was improperly initialized. ";


	// Guarda el tag de tipo que estamos utilizando, este lo inicializa con la función init()
	private String type;
	// El numero "n" que contiene el script
	private Integer n;
	private String entity;
	private String exitState;
	private String callflowName;

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//  *********************************** LOS MÉTODOS INVOKE ***********************************		//
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	//
	//	getTagName: Servirá para identificar el tag que estamos invocando
	//
	public String getTagName()
	{
		return CALLER_ACTIVITY;
	}

	//
	//	init: Se llama al inicio para cargar el tipo que utilizaremos
	//
	public void init(Element e) throws LanrenorException
	{
		// Reset first so a failed init keeps no n, element or exit state from an earlier tag.
		type = null;
		n = null;
		entity = null;
		exitState = null;

		// Obtain all the element children of the tag
		ArrayList clist = XmlAccessUtil.getAllElementChildTags(e);

		// Only the first child is used
		Element activity = null;
		String name = null;
		if(clist.size() > 0)
		{
			// Only the first child element is used; any further children are ignored.
			activity = (Element)clist.get(0);
			// Validate the content of the tag
			name = activity.getTagName();
			// Only these four tag names are accepted as the child.
			if(!NTH_ENTITY.equals(name) && !NTH_EXIT_STATE.equals(name) && !TIMES_ENTVIS.equals(name) && !TIMES_ENTVIS_EXIT.equals(name)){
				throw new LanrenorException(NO_SUCH_CALLER_ACTIVITY);
			}
			type = name;

			// Validate the content of contained attribs
			String nStr = activity.getAttribute(N);
			if (nStr !=null && !nStr.equals("")){
				// n is parsed only when it is present. times_elemvis and times_elemvis_exit may
				// leave it null.
				n = new Integer(nStr);
			}

			//Not having N is valid for times_elemvis and times_elemvis_exit
			if(NTH_ENTITY.equals(name) && n == null){
				throw new LanrenorException(N_MISSING);
			}

			if(NTH_EXIT_STATE.equals(name) && n == null){
				throw new LanrenorException(N_MISSING);
			}

			// Element and exit state are read only for the two counting kinds. The nth kinds leave
			// them null.
			setEntityName(activity, name);
		}
		else
		{
			throw new LanrenorException(new StringBuilder().append(IMPROPER_INIT).append(" Type of data must be specified").toString());
		}
	}

	/**
	 * For the counting kinds, reads the element name and prefixes it with callflow when that is
	 * given. For example, element "Menu" with callflow "Main" becomes "Main.Menu". Both kinds
	 * require the element, and only times_elemvis_exit requires exit_state.
	 */
	private void setEntityName(Element activity, String name) throws LanrenorException {
		if(TIMES_ENTVIS.equals(name)){
			entity = activity.getAttribute(ENTITY);
			callflowName = activity.getAttribute(CALLFLOW);

			if (entity.equals("")){
				throw new LanrenorException(ENTITY_MISSING);
			}

			if(callflowName != null && !callflowName.isEmpty()){
				entity = callflowName + "." + entity;
			}
		}

		if(TIMES_ENTVIS_EXIT.equals(name)){
			exitState = activity.getAttribute(EXIT_STATE);

			entity = activity.getAttribute(ENTITY);
			callflowName = activity.getAttribute(CALLFLOW);
			if (entity.equals("")){
				throw new LanrenorException(ENTITY_MISSING);
			}

			if(callflowName != null && !callflowName.isEmpty()){
				entity = callflowName + "." + entity;
			}

			// The exit state is checked after the element, so a tag missing both reports the
			// missing element.
			if (exitState.equals("")){
				throw new LanrenorException(EXIT_STATE_MISSING);
			}
		}
	}

	/**
	 * Each branch checks again that its own values are present. A skipped or failed init then
	 * raises LanrenorException instead of passing null to the session facade.
	 */
	public Object invoke(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf) throws LanrenorException
	{
		// Validate which call activity must be performed
		if (type == null)
			throw new LanrenorException(new StringBuilder().append(IMPROPER_INIT).append(" : ").append(NO_SUCH_CALLER_ACTIVITY).toString());
		if (NTH_ENTITY.equals(type)){
			if(n == null){
				throw new LanrenorException(new StringBuilder().append(IMPROPER_INIT).append(" : ").append(N_MISSING).toString());
			}	
			// n is passed to the facade as given; its valid range is decided by getNthElement.
			return eaf.getNthElement(n.intValue());
		}

		if (NTH_EXIT_STATE.equals(type)){
			if(n == null){
				throw new LanrenorException(new StringBuilder().append(IMPROPER_INIT).append(" : ").append(N_MISSING).toString());
			}
			return eaf.getNthExitState(n.intValue());
		}

		if (TIMES_ENTVIS.equals(type)){
			if (entity == null){
				throw new LanrenorException(new StringBuilder().append(IMPROPER_INIT).append(" : ").append(ENTITY_MISSING).toString());
			}
			return (eaf.getNumTimesElement(entity));
		}

		if (TIMES_ENTVIS_EXIT.equals(type)){
			if (entity == null){
				throw new LanrenorException(new StringBuilder().append(IMPROPER_INIT).append(" : ").append(ENTITY_MISSING).toString());
			}

			if (exitState == null){
				throw new LanrenorException(new StringBuilder().append(IMPROPER_INIT).append(" : ").append(EXIT_STATE_MISSING).toString());
			}
			return new Integer(eaf.getNumTimesElementWithExitState(entity, exitState));
		}

		throw new LanrenorException(new StringBuilder().append(IMPROPER_INIT).append(" : ").append(NO_SUCH_CALLER_ACTIVITY).toString());
	}

	//////////////////// Getters ////////////////////

	public String getCurrentType()
	{
		return type;
	}

	public Integer getCurrentN()
	{
		return n;
	}

	public String getCurrentElement()
	{
		return entity;
	}

	public String getCurrentExitState()
	{
		return exitState;
	}

	//
	//	getDescription: Realiza la descripción del método
	//
	public String getDescription()
	{
		//Compara cual etiqueta se utilizo
		if (type.equals(NTH_ENTITY)) return "the name of the element with the index of \"" + n + "\" in the call history";
		if (type.equals(NTH_EXIT_STATE)) return "the name of the exit state with the index of \"" + n + "\" in the call history";
		if (type.equals(TIMES_ENTVIS)) return "the number of times the element named \"" + entity + "\" was visited";
		// After a successful init only the four kinds reach this method. Anything other than the
		// first three is described as the exit-state count.
		return "the number of times the element named \"" + entity + "\" encountered the exit state \"" + exitState + "\"";
	}

	public String getMaskedSubtitutionName()
	{
		// For example, nth_element with n 3 gives "caller_activity_nth_element_3". Kinds without n
		// end in "_null", and the element name is not part of the result.
		return CallerActivitySubstituteMethod.CALLER_ACTIVITY + "_" + this.type + "_" + this.n;
	}

	public Object invokeForJavaScript(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf) throws LanrenorException
	{
		return invoke(eaf, uaf, cf);
	}
}
