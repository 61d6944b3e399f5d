package com.lanrenor.server.voiceElement;

/**
 * A setting of an element together with the value it currently has, as
 * handed to a SettingValidator.
 */
public class SettingParams {

    private final Setting setting;
    private final String currentValue;

    /**
     * @param setting the setting.
     * @param currentValue the value the setting currently has; may be null.
     */
    public SettingParams(Setting setting, String currentValue) {
        this.setting = setting;
        this.currentValue = currentValue;
    }

    /**
     * @return the display name of the setting.
     */
    public String getDisplayName() {
        // The setting is read here, not in the constructor, so a null setting fails only when this
        // is called.
        return setting.getDisplayName();
    }

    /**
     * @return the value the setting currently has.
     */
    public String getCurrentValue() {
        return currentValue;
    }
}
