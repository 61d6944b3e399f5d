package com.lanrenor.server.voiceElement;

import java.io.Serializable;

/**
 * Makes a setting or an audio group depend on the value of another setting
 * of the same element: it applies only when that setting has the given value.
 */
public class Dependency implements Serializable {

    /**
     * Changing this makes instances serialized under the old value fail to deserialize.
     */
    static final long serialVersionUID = 1L;

    private final String settingName;
    private final String value;
    private final int type;

    /**
     * @param settingName the real name of the setting depended on.
     * @param value the value of that setting.
     * @param type the kind of dependency.
     */
    public Dependency(String settingName, String value, int type) {
        // Nothing is validated here. Any argument may be null, and the type is not checked against
        // a fixed set of kinds.
        this.settingName = settingName;
        this.value = value;
        this.type = type;
    }

    /**
     * @return the real name of the setting depended on.
     */
    public String getSettingName() {
        return settingName;
    }

    /**
     * @return the value of that setting.
     */
    public String getValue() {
        return value;
    }

    /**
     * @return the kind of dependency.
     */
    public int getType() {
        return type;
    }
}
