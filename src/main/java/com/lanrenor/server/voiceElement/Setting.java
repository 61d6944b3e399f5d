package com.lanrenor.server.voiceElement;

import java.io.Serializable;

/**
 * A setting represents data that needs to be 
 * specified in order for the element to "run".
 */
public class Setting implements Serializable
{
	static final long serialVersionUID = -4330310191718294168L;

	/**
	 * Uses the platform line separator, so descriptions that embed NEW_LINE differ in length and
	 * content between platforms.
	 */
	public static final String NEW_LINE =
		System.getProperty( "line.separator" );

	/**
	 * Codes 1 to 7 are the value types that initSetting accepts and that getType can return.
	 */
	public static final int INT = 1;

	public static final int FLOAT = 2;

	public static final int STRING = 3;

	public static final int BOOLEAN = 4;

	public static final int ENUM = 5;
	
	public static final int TEXTFIELD = 6;
	
	public static final int NAME_VALUE_TABLE = 7;
	
	/**
	 * Codes 10 to 19 only select a preset in Setting(int). initSetting rejects them as a type, so
	 * getType never returns them.
	 */
	public static final int INPUTMODE = 10;
	public static final int BARGEINTYPE = 11;
	public static final int CONFIDENCE = 12;
	public static final int MAX_NOMATCH_COUNT = 13;
	public static final int MAX_NOINPUT_COUNT = 14;
	public static final int NOINPUT_TIMEOUT = 15;
	/**
	 * INPUTMODE, INPUT_MODE and INPUT_MODE_VOICE all create a setting named "inputmode". They
	 * differ only in the allowed enum values and the description.
	 */
	public static final int INPUT_MODE = 16;
	public static final int INPUT_MODE_VOICE = 17;
	public static final int MAX_INPUT = 18;
	public static final int FINAL_SILENCE = 19;

	/**
	 * REPEATABLE/SINGLE go to the single argument, REQUIRED/OPTIONAL to required, and the
	 * SUBSTITUTION pair to substitution. Since all are plain booleans, a mix-up still compiles.
	 */
	public static final boolean REPEATABLE = false;

	public static final boolean SINGLE = true;

	public static final boolean REQUIRED = true;

	public static final boolean OPTIONAL = false;

	public static final boolean SUBSTITUTION_ALLOWED = true;

	public static final boolean SUBSTITUTION_NOT_ALLOWED = false;

	/**
	 * Matches the name given to the MAX_INPUT preset below, so code can look that setting up by
	 * key.
	 */
	public static final String MAX_INPUT_KEY = "max_input";
	
	public static final String FINAL_SILENCE_KEY = "final_silence";

	/** 
	 * Name of the setting.
	 */
	private String name;

	/** 
	 * Display name of the setting.
	 */
	private String displayName;

	/** 
	 * Description of the setting.
	 */
	private String description;

	/**
	 * Is the setting is required? 
	 */
	private boolean required;

	/** 
	 * True if setting is single, false if it is repeatable
	 */
	private boolean single;

	/**
	 * Can the setting contain a substitution pattern ${}?
	 * Ex., Value is searchword${Variable1}
	 */
	private boolean substitution;

	/**
	 * Type of setting.
	 */
	private int type;

	/**
	 * Minimum value, if this is an INT.
	 */
	private Integer minInt;

	/**
	 * Maximum value, if this is an INT.
	 */
	private Integer maxInt;

	/**
	 * Minimum value, if this is a FLOAT.
	 */
	private Float minFloat;

	/**
	 * Maximum value, if this is a FLOAT.
	 */
	private Float maxFloat;

	/**
	 * Values, if this is an ENUM.
	 */
	private String[] enumValues;

	/**
	 * Default value.
	 */
	private String defaultValue;

	/**
	 * Dependencies of this setting.
	 */
	private Dependency[] dependencies;

	/**
	 * Specifies a custom setting validator.
	 */
	private SettingValidator customValidator;
	
    /**
     * No constructor sets this. Every setting starts active until setActive(false) is called.
     */
    private boolean active = true;
    

	/**
	 * The encrypted property of this setting, which is 
	 * initialized to false.
	 */
	private boolean isEncrypted;
	


	/**
	 * Creates a new Setting of one of the standard setting types.
	 */
	public Setting(int standardSettingType) throws ElementException
	{
		// Any code outside the ten presets throws. The "Default =" text in each description only
		// documents a default; defaultValue stays null unless setDefaultValue is called.
		switch(standardSettingType){
		case INPUTMODE:
			initSetting("inputmode", "Input Mode",
					"The type of entry allowed for caller input. " +
					"Possible values are: voice, dtmf or both. Default = both.",
					REQUIRED, SINGLE, SUBSTITUTION_NOT_ALLOWED, ENUM,
					null, null, null, null, new String[] {"voice", "dtmf", "both"}, false);
			break;
		case INPUT_MODE:
			initSetting("inputmode", "Input Mode",
					"The type of entry allowed for caller input. " +
					"Possible values are: voice,  or dtmf+voice. Default = voice.",
					REQUIRED, SINGLE, SUBSTITUTION_NOT_ALLOWED, ENUM,
					null, null, null, null, new String[] {"voice", "dtmf+voice"}, false);
			break;
		case INPUT_MODE_VOICE:
			initSetting("inputmode", "Input Mode",
					"The type of entry allowed for caller input. " +
					"Possible value is only voice. Default = voice.",
					REQUIRED, SINGLE, SUBSTITUTION_NOT_ALLOWED, ENUM,
					null, null, null, null, new String[] {"voice"}, false);
			break;		
		case BARGEINTYPE:
			initSetting("bargeintype", "Bargein Type",
					"This setting specifies the means by which a user can interrupt a prompt.",
					REQUIRED, SINGLE, SUBSTITUTION_NOT_ALLOWED, ENUM,
					null, null, null, null, new String[] {"voice", "dtmf", "both"}, false);
			break;
		case CONFIDENCE:
			// Range bounds go through the float slots. The preset therefore limits values to 0 to
			// 1 inclusive, e.g. 0.40 fits and 1.5 does not.
			initSetting("confidence_level", "Confidence Level",
					"The confidence level threshold to use during input capture. " +
					"Possible values: decimal (0.0 - 1.0). Default = 0.40.",
					REQUIRED, SINGLE, SUBSTITUTION_ALLOWED, FLOAT,
					null, null, new Float(0), new Float(1), null, false);
			break;
		// Lower bound 0 with no upper bound. Negative counts fall outside the declared range.
		case MAX_NOMATCH_COUNT:
			initSetting("max_nomatch_count", "Max NoMatch Count",
					"The maximum number of nomatch events allowed. " +
					"Possible values: int >= 0. 0 = infinite nomatches. Default = 3.",
					REQUIRED, SINGLE, SUBSTITUTION_ALLOWED, INT,
					new Integer(0), null, null, null, null, false);
			break;
		case MAX_NOINPUT_COUNT:
			initSetting("max_noinput_count", "Max NoInput Count",
					"The maximum number of noinput events allowed. " +
					"Possible values: int >= 0. 0 = infinite noinputs. Default = 3.",
					REQUIRED, SINGLE, SUBSTITUTION_ALLOWED, INT,
					new Integer(0), null, null, null, null, false);
			break;
		case NOINPUT_TIMEOUT:
			// A STRING type with no bounds. The "3s"/"300ms" format is described here but not
			// checked by this class.
			initSetting("noinput_timeout", "NoInput Timeout",
					"The maximum time length allowed for silence or no keypress " +
					"before a noinput event is thrown." + NEW_LINE +
					"Possible values are standard time designations including both " +
					"a non-negative number and a time unit," + NEW_LINE +
					"for example, 3s (for seconds) or 300ms (for milliseconds). Default = 5s.",
					REQUIRED, SINGLE, SUBSTITUTION_ALLOWED, STRING,
					null, null, null, null, null, false);
			break;
		case MAX_INPUT:
			initSetting("max_input", "Max Input Time",
					"The maximum time (in seconds) the recording is allowed to last. " +
					"Possible values are positive integer values followed by s, " +
					"for example, 50s. Default = 30s.",
					REQUIRED, SINGLE, SUBSTITUTION_ALLOWED, STRING,
					null, null, null, null, null, false);
			break;
		case FINAL_SILENCE:
			initSetting("final_silence", "Final Silence",
					"The interval of silence (in seconds or milliseconds) " +
					"that indicates the end of speech. " +
					"Possible values are positive integer values followed by either s or ms, " +
					"for example, 3s and 3000ms. Default = 1s.",
					REQUIRED, SINGLE, SUBSTITUTION_ALLOWED, STRING,
					null, null, null, null, null, false);
			break;
		default:
			throw new ElementException("The standard setting type specified was not recognized.");
		}
	}

	/**
	 * Creates a new Setting.
	 */
	public Setting(String realName, String displayName, String description,
		boolean required, boolean single, boolean substitution, int type)
		throws ElementException
	{
		// Only allow calling this constructor with the single
		// data type.
		// 3 = String, 4 = boolean, 6 = text field, 7 = Name-Value Table
		if (((type != 3) && (type != 4) && (type != 6) && (type != 1) && (type != 2) && (type != 7))){
			// ENUM is excluded because this constructor has no way to pass enum values. The
			// numeric literals in the test are STRING, BOOLEAN, TEXTFIELD, INT, FLOAT and
			// NAME_VALUE_TABLE.
			throw new ElementException("Constructor Setting(String, String, String, boolean, boolean, boolean, int) is to be used only for STRING, BOOLEAN, TEXTFIELD, NAME_VALUE_TABLE, INT and FLOAT types.");
		}

		// INT and FLOAT settings created here get no min/max bounds. Use the Integer or Float
		// constructors for ranges.
		initSetting(realName, displayName, description, required, single, substitution,
			type, null, null, null, null, null, false);
	}

	public Setting(String realName, String displayName, String description,
			boolean required, boolean single, boolean substitution, Integer minInt, Integer maxInt)
	{
		try {
			initSetting(realName, displayName, description, required, single, substitution,
				INT, minInt, maxInt, null, null, null, false);
		} catch (ElementException ee) {}
	}
	
	/**
	 * Creates a new Setting.
	 */
	public Setting( String setRealName, String setDisplayName, String setDescription,
		boolean setRequired, boolean setSingle, boolean setSubstitution,
		int setType, boolean setIsEncrypted ) throws ElementException
	{
		// Only allow calling this constructor with the single
		// data type.
		// 3 = String, 4 = boolean, 6 = text field, 
		if ( ( setType != STRING ) && ( setType != BOOLEAN )
			&& ( setType != TEXTFIELD ) && ( setType != INT )
			&& ( setType != FLOAT ) && ( setType != NAME_VALUE_TABLE ) ) {
			// Same type whitelist as the seven-argument constructor. The only addition is the
			// encrypted flag, which no other constructor can set to true.
			throw new ElementException(
				"Constructor Setting(String, String, String, boolean, " +
				"boolean, boolean, int, boolean) is to be used only " +
				"for STRING, BOOLEAN, TEXTFIELD, NAME_VALUE_TABLE, " +
				"INT and FLOAT types.");
		} // end_if

		initSetting( setRealName, setDisplayName, setDescription, setRequired, setSingle, setSubstitution,
			setType, null, null, null, null, null, setIsEncrypted );
	} // end Setting()

	/**
	 * Creates a new Setting for a FLOAT type.
	 */
	public Setting(String realName, String displayName, String description,
		boolean required, boolean single, boolean substitution, Float minFloat,
		Float maxFloat)
	{
		try {
			initSetting(realName, displayName, description, required, single, substitution,
				FLOAT, null, null, minFloat, maxFloat, null, false);
		} catch (ElementException ee) {}

	}

	/**
	 * Creates a new setting of type ENUM.
	 */
	public Setting(String realName, String displayName, String description,
		boolean required, boolean single, boolean substitution, String[] enumValues)
		throws ElementException
	{
		// The array is stored as given and returned as is by getEnumValues. Later changes to the
		// caller's array are seen by this setting.
		initSetting(realName, displayName, description, required, single, substitution,
			ENUM, null, null, null, null, enumValues, false);
	}

	/**
	 * Initializes the setting and throws an exception if the settings
	 * values are invalid.
	 */
	private void initSetting(String realName, String displayName, String description,
		boolean required, boolean single, boolean substitution, int type,
		Integer minInt, Integer maxInt, Float minFloat, Float maxFloat,
		String[] enumValues, boolean setIsEncrypted) throws ElementException
	{
		// Check arguments
		if (type != INT && type != FLOAT && type != STRING && type != TEXTFIELD
			&& type != BOOLEAN && type != ENUM && type != NAME_VALUE_TABLE ) {
			// Type is checked first, so a preset code passed here fails before the name checks
			// run.
			throw new ElementException(
				"Invalid type. Valid types include INT, FLOAT, STRING, " +
				"TEXTFIELD, NAME_VALUE_TABLE, BOOLEAN and ENUM.");
		}

		// compareTo("") == 0 means empty. Description is not checked and may be null.
		if ((realName == null) || (realName.compareTo("") == 0)){
			throw new ElementException("An element setting cannot have a null or empty real name.");
		}

		if ((displayName == null) || (displayName.compareTo("") == 0)){
			throw new ElementException("An element setting cannot have a null or empty display name.");
		}

		if (type == ENUM) {
			// Other types ignore enumValues. ENUM needs at least one value.
			if ((enumValues == null) || (enumValues.length < 1)) {
				throw new ElementException("An element setting of type ENUM must specify a String array of at least one value.");
			}

			// Don't allow for any null or empty string values in the array
			for (int i = 0; i < enumValues.length; i++) {
				// Each value must be non-null and non-empty. Duplicate values are not rejected.
				if ((enumValues[i] == null) || (enumValues[i].compareTo("") == 0))
				{
					throw new ElementException(
						"An element setting of type ENUM cannot " +
						"contain any null or empty string values.");
				}
			}
		}

		// Fields are assigned only after every check has passed.
		this.name = realName;
		this.displayName = displayName;
		this.description = description;
		this.required = required;
		this.single = single;
		this.substitution = substitution;
		this.type = type;
		this.minInt = minInt;
		this.maxInt = maxInt;
		this.minFloat = minFloat;
		this.maxFloat = maxFloat;
		this.enumValues = enumValues;
		this.isEncrypted = setIsEncrypted;

	} // end initSetting()

	/**
	 * Returns the name of the setting.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the name of the setting.
	 */
	public String getRealName()
	{
		// Same field as getName. Both return the real name, not the display name.
		return name;
	}

	/** 
	 * Return the display name.
	 */
	public String getDisplayName()
	{
		return displayName;
	}

	/** 
	 * Return the description. 
	 */
	public String getDescription()
	{
		return description;
	}

	/** 
	 * Is the setting required?
	 */
	 public boolean isRequired()
	 {
		 return required;
	 }

	 /**
	 * True if setting is single, false if it is repeatable
	 */
	public boolean isSingle()
	{
		return single;
	}

	/**
	 * True if a substitution pattern ${} can be used
	 * as the value of this setting.
	 */
	public boolean allowSubstitution()
	{
		return substitution;
	}

	/** 
	 * Return the type. 
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Returns the minimum value, if this is an INT.
	 */
	public Integer getMinInt()
	{
		return minInt;
	}

	/**
	 * Returns the maximum value, if this is an INT.
	 */
	public Integer getMaxInt()
	{
		return maxInt;
	}

	/**
	 * Returns the minimum value, if this is a FLOAT.
	 */
	public Float getMinFloat()
	{
		return minFloat;
	}

	/**
	 * Returns the maximum value, if this is a FLOAT.
	 */
	public Float getMaxFloat()
	{
		return maxFloat;
	}


	/** 
	 * Return ENUM values. 
	 */
	public String[] getEnumValues()
	{
		// Returns the stored array itself, not a copy.
		return enumValues;
	}

	/**
	 * Returns the default value of the setting.
	 */
	public String getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * Updates the default value of the setting.
	 */
	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	/**
	 * Returns the array of dependencies for this setting.
	 */
	public Dependency[] getDependencies()
	{
		return dependencies;
	}

	/**
	 * Sets the dependencies for this setting.
	 */
	public void setDependencies(Dependency[] dependencies)
	{
		// Dependencies, the custom validator and the default value are only set through these
		// setters and stay null otherwise.
		this.dependencies = dependencies;
	}

	/**
	 * Retrieves the custom setting validator for this
	 * setting.
	 */
	public SettingValidator getCustomValidator()
	{
		return customValidator;
	}

	/**
	 * Sets the custom validator for this setting.
	 */
	public void setCustomValidator(SettingValidator customValidator)
	{
		this.customValidator = customValidator;
	}
	
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean bActive) {
		active = bActive;
	}
	
	/** 
	 * Getter method for the encrypted property.
	 * @return boolean property value 
	 */
	public boolean isEncrypted() {
		return isEncrypted;
	} // end isEncrypted()


} // end Setting class
