/*
 * Names the configuration entry to fetch; all three fields start empty.
 */
package com.zs.power.wkc.bean

class WKUpdateRequest {
    var appSource = ""
    var channelName = ""
    var configKey = ""
}
