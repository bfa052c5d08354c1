/*
 * Fixed set of device categories; OTHER covers any kind not listed.
 */
package com.synelia.dashboard.constants;

public enum DeviceCategory {
    SOLAR_PANEL_METER,
    TRACKER,
    IMAGE_INPUT,
    OTHER
}
