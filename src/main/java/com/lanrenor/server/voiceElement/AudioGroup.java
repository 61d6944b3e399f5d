package com.lanrenor.server.voiceElement;

import java.io.Serializable;

/**
 * Contains the names used to register and retrieve audio groups,
 * plus a constructor to easily create standard audio groups.
 *
 */
public class AudioGroup implements Serializable {

    /**
     * This value is fixed so instances serialized earlier still deserialize after compatible
     * changes to the class.
     */
    static final long serialVersionUID = -4330310191718294168L;

    /**
     * These five standard types are the only values the int constructor accepts.
     */
    public static final int INITIAL  = 1;
    public static final int NOMATCH  = 2;
    public static final int NOINPUT  = 3;
    public static final int HELP     = 4;
    public static final int DONE     = 5;

    /**
     * These are passed as the single flag: REPEATABLE allows several audio files and SINGLE allows
     * one.
     */
    public static final boolean REPEATABLE  = false;
    public static final boolean SINGLE      = true;

    /**
     * REQUIRED and SINGLE are both true, and OPTIONAL and REPEATABLE are both false, so swapping
     * the two boolean arguments still compiles and silently changes the meaning.
     */
    public static final boolean REQUIRED = true;
    public static final boolean OPTIONAL = false;

    private String    name;
    private String    displayName;
    private String    description;
    private boolean   required;
    private boolean   single;
    private Dependency[] dependencies;
    /**
     * A group stays active until setActive(false) is called.
     */
    private boolean active = true;

    /**
     * Create a standard audio group.  Takes one of the standard audio
     * group types defined in this class.
     *
     * @param standardAudioGroupType  the constant value for one of the
     *          standard audio XML element audio groups.  (INITIAL,
     *          NOMATCH, NOINPUT, HELP, DONE)
     *
     * @throws ElementException if the type passed did not match a
     *          known standard audio group type.
     */
    public AudioGroup(int standardAudioGroupType) throws ElementException {

        // Only INITIAL is required. INITIAL and DONE are single, and the other three are
        // repeatable.
        switch (standardAudioGroupType) {
            case INITIAL:
                initAudioGroup("initial_audio_group",
                               "Initial",
                               "This audio group will be played " +
                               "on entry into the voice element.",
                               REQUIRED,
                               true);//Initial audiogroup is by default a single group
                break;
            case NOMATCH:
                initAudioGroup("nomatch_audio_group",
                               "NoMatch",
                               "This audio group will be played " +
                               "when the caller enters invalid data.",
                               OPTIONAL, //Nomatch group is by default an optional group
                               false);
                break;
            case NOINPUT:
                initAudioGroup("noinput_audio_group",
                               "NoInput",
                               "This audio group will be played " +
                               "when the caller does not respond to " +
                               "the prompt to enter data.",
                               OPTIONAL, //Noinput group is by default an optional group
                               false);
                break;
            case HELP:
                initAudioGroup("help_audio_group",
                               "Help",
                               "This audio group will be played " +
                               "when the caller says 'help'.",
                               OPTIONAL, //Help group is by default an optional group
                               false);
                break;
            case DONE:
                initAudioGroup("done_audio_group",
                               "Done",
                               "This audio group will be played " +
                               "when the caller enters valid data " +
                               "and the voice element is about to exit.",
                               OPTIONAL, //Done group is by default an optional single group
                               true);
                break;
            default:
                // Any other value, such as 0 or 6, throws.
                throw new ElementException("The standard audio group type " +
                                           "specified was not recognized.");
        }
    }

    /**
     * Create a custom audio group.  You must provide it a name, a
     * display name, a description, and whether or not this group is
     * required and if this group is singular or repeatable.
     *
     * @param realName the full name of this audio group.  It cannot be
     *      null or empty.
     * @param displayName  the display name for this audio group.  This
     *      is shown in the web application.  The group does not default
     *      to the <code>realName</code> value.  So, a developer can choose
     *      to have a different real name and display name.  It cannot be
     *      null or empty.
     * @param description  This is the description of this audio group.
     *      It is shown in the web application.
     * @param required  states whether or not the developer should be
     *      required to add any audio to this group.
     * @param single  states whether the developer should be
     *      restricted to selecting only one audio file for this group or
     *      selecting multiple files for this group.
     */
    public AudioGroup(String realName, String displayName,
                      String description, boolean required, boolean single) {

        // Unlike the standard constructor, this one never throws. A null or empty name leaves
        // every field at its default: null names and false flags.
        try {
            initAudioGroup(realName, displayName, description,
                           required, single);
        } catch(ElementException ee) {
        }
    }

    /**
     * The real initialization method for this audio group object.
     *
     * @param realName the full name of this audio group.  It cannot be
     *      null or empty.
     * @param displayName  the display name for this audio group.  This
     *      is shown in the web application.  The group does not default
     *      to the <code>realName</code> value.  So, a developer can choose
     *      to have a different real name and display name.  It cannot be
     *      null or empty.
     * @param description  This is the description of this audio group.
     *      It is shown in the web application.
     * @param required  states whether or not the developer should be
     *      required to add any audio to this group.
     * @param single  states whether the developer should be
     *      restricted to selecting only one audio file for this group or
     *      selecting multiple files for this group.
     *
     * @throws ElementException if you specified a null or empty name or
     *      display name field.
     */
    private void initAudioGroup(String realName, String displayName,
                                String description, boolean required, boolean single)
    throws ElementException {

        // The real name is checked first, so when both names are bad only the real-name error is
        // reported.
        if(realName == null || realName.compareTo("") == 0) {
            throw new ElementException("An element audio group cannot have a " +
                                       "null or empty real name.");
        } else if(displayName == null || displayName.compareTo("") == 0) {
            throw new ElementException("An element audio group cannot have a " +
                                       "null or empty display name.");
        }

        // Fields are set only after both checks pass.
        this.name = realName;
        this.displayName = displayName;
        this.description = description;
        this.required = required;
        this.single = single;
    }

    /**
     * Returns the name of this audio group.  This is the name that
     * will be used at runtime to retrieve this group.
     *
     * @return the name of this audio group.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the name of this audio group.  This is the name that
     * will be used at runtime to retrieve this group.
     *
     * @return the name of this audio group.
     */
    public String getRealName() {
        // This returns the same value as getName.
        return name;
    }

    /**
     * Returns the display name of this audio group.  This is the name
     * that the developer of the voice element sees when editing the
     * voice element configuration.
     *
     * @return the display name of this audio group.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the description of this audio group.
     *
     * @return the description of this audio group.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns a flag to indicate whether or not an audio file must
     * be selected for this group.
     *
     * @return  a flag to indicate whether or not an audio file must
     *          be selected for this group.
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Returns a flag to indicate whether or not only one audio files
     * may be selected for this group or multiple files.
     *
     * @return  a flag to indicate whether or not only one audio files
     *          may be selected for this group or multiple files.
     */
    public boolean isSingle() {
        return single;
    }

    /**
     * Returns the dependencies of this audio group.
     *
     * @return the dependencies of this audio group.
     */
	public Dependency[] getDependencies() {
		return dependencies;
	}

    /**
     *
     * @param dependencies  the dependencies to set
     *          for this audio group.
     */
	public void setDependencies(Dependency[] dependencies) {
		// The array is stored as given. Null means no dependencies, which is also the default.
		this.dependencies = dependencies;
	}

	/**
	 * Indicates if the audio group is active
	 * @return active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Set the active flag
	 * @param active
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
}
