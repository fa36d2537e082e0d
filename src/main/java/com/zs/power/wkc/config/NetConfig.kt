/*
 * Reads and writes network settings kept in MMKV. Each base-URL getter looks up its key on every
 * access and falls back to DEFAULT_BASE_URL, so a stored change reaches the next reader.
 */
package com.zs.power.wkc.config

import android.content.Context
import android.net.wifi.WifiManager
import com.zs.power.wkc.app.WKMyApplication
import com.zs.power.wkc.util.WKMmkvUtil

/**
 * The three servers' base URLs are settings (MMKV keys "api_base_url", "speed_base_url",
 * "hs_base_url"); by default all point at the stand-in server on this machine.
 */
class NetConfig private constructor() {

    var apiBaseUrl: String
        get() = url("api_base_url")
        set(value) = WKMmkvUtil.set("api_base_url", value)

    var speedBaseUrl: String
        get() = url("speed_base_url")
        set(value) = WKMmkvUtil.set("speed_base_url", value)

    var hsBaseUrl: String
        get() = url("hs_base_url")
        set(value) = WKMmkvUtil.set("hs_base_url", value)

    private fun url(key: String): String {
        val value = WKMmkvUtil.getString(key)
        // A null or empty stored value, including a key never set, yields the default.
        return if (value.isNullOrEmpty()) DEFAULT_BASE_URL else value
    }

    /**
     * The SSID of the connected Wi-Fi without its quotes, or "未连接WiFi".
     */
    val currentWifiName: String
        get() {
            val wifiManager = WKMyApplication.appContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Android wraps a readable SSID in double quotes; trimming them gives the bare name.
            val ssid = wifiManager.connectionInfo?.ssid?.trim('"')
            return if (ssid.isNullOrEmpty() || ssid == WifiManager.UNKNOWN_SSID) "未连接WiFi" else ssid
        }

    /**
     * The last current-speed figure the speed test showed.
     */
    var lastSpeed: Float
        get() = WKMmkvUtil.getString("last_speed")?.toFloatOrNull() ?: 0f
        set(value) = WKMmkvUtil.set("last_speed", value.toString())

    companion object {
        const val DEFAULT_BASE_URL = "http://127.0.0.1:8765/"

        // Built on first access; Kotlin's default lazy is synchronized, so every thread gets the
        // same instance.
        val instance: NetConfig by lazy { NetConfig() }
    }
}
