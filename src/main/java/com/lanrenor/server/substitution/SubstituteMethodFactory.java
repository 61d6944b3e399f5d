package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 *  The substitute method factory will store methods for data.
 *
 */


public class SubstituteMethodFactory {

    /**
     * Maps tag name to class. It is written only from the static block during class
     * initialization.
     */
    private static HashMap classByTagName = new HashMap();
    
    private static final String NO_SUCH_SUBSTITUTE_METHOD = "No substitute method for tagname: ";
    

    static {

        // Install all SubstituteMethods.
        install(CallDataSubstituteMethod.class);
        // Each class is instantiated once just to read its tag name. A later class with the same
        // tag replaces the earlier one.
        install(CallerActivitySubstituteMethod.class);
        install(GeneralANIInfoSubstituteMethod.class);
        install(GeneralDateTimeSubstituteMethod.class);
        install(HistoricalDataSubstituteMethod.class);
        install(SessionDataSubstituteMethod.class);
        install(UserInfoSubstituteMethod.class);
        install(ConstantStringSubstituteMethod.class);
        install(ConstantNumberSubstituteMethod.class);
        install(LocalVariableSubstituteMethod.class);
    }

    /**
     *  Creates and initializes the substitute method registered for the
     *  element's tag name.
     * 
     *  @param element The tag element that contains initialization data.
     */
    public static SubstituteMethod getSubstituteMethod(Element element) throws LanrenorException {
    	try {
            // Lookup uses the exact, case-sensitive tag name.
            Class smClass = (Class)classByTagName.get(element.getTagName());
            if(smClass == null){
                throw new LanrenorException(NO_SUCH_SUBSTITUTE_METHOD+element.getTagName());
            }
            // A fresh instance per call keeps each substitution's init state separate. Each class
            // needs an accessible no-argument constructor.
            SubstituteMethod sm =  (SubstituteMethod)smClass.newInstance();
            sm.init(element);
            return sm;
    	} catch (InstantiationException e) {
            throw new LanrenorException(e.getMessage());
    	} catch (IllegalAccessException e) {
            throw new LanrenorException(e.getMessage());
    	}
    }
    
    /**
     *  This stores the substitute method class provided, keyed by the
     *  substitute method's tag name.
     * 
     *  @param smClass The SubstituteMethod Class object for storage.
     */
    private static void install(Class smClass) {
	// Instantiation failures are ignored, so that class is not registered and its tag later fails
	// with NO_SUCH_SUBSTITUTE_METHOD.
	try {
	    SubstituteMethod sm = (SubstituteMethod)smClass.newInstance();
	    classByTagName.put(sm.getTagName(), smClass);
	} catch (InstantiationException e) {
	} catch (IllegalAccessException e) {
	}
    }
}
