/*
 * Time-string layouts that callers pass through to the Localizer time methods.
 */
package com.cisco.cvp.ivr.microapp.customgrammar;

public enum TimeFormat
{
    HHMMSS,
    HHMM,
    HHMMAP
}
