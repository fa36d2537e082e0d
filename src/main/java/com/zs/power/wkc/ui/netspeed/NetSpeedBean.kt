/*
 * Holds one speed test result as display strings, passed through Intents and Gson.
 */
package com.zs.power.wkc.ui.netspeed

import java.io.Serializable

class NetSpeedBean : Serializable {
    var wifiName = ""
    var deviceName = ""
    var upSpeed = ""
    var downSpeed = ""
    var nds = ""
    var createTime = ""
}
