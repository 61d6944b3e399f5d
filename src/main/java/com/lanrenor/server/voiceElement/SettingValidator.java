package com.lanrenor.server.voiceElement;

import java.util.List;
import java.util.Map;

/**
 * A custom check of the value of a setting, attached to the setting with
 * Setting.setCustomValidator.
 */
public interface SettingValidator {

    /**
     * Checks a value of the setting.
     *
     * @param value the value to check.
     * @param settingParams the setting checked, with its current value.
     * @param allParams every setting of the element, by real name.
     * @return the error messages; empty if the value is valid.
     */
    List<String> validate(String value, SettingParams settingParams,
            Map<String, SettingParams> allParams);
}
