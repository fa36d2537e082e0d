/*
 * Carries battery readings as plain values: one change event with level, voltage text, temperature
 * and health, and one plug-state event.
 */
package com.zs.power.wkc.bean

/**
 * One ACTION_BATTERY_CHANGED reading: voltage as "4.20V", temperature in °C.
 */
data class WKBatteryChangeEvent(
    val percent: Int,
    val batteryVoltage: String,
    val batteryTem: Float,
    val technology: String?,
    val batteryHealth: Int
)

data class WKBatteryConnectEvent(val isConnected: Boolean)
