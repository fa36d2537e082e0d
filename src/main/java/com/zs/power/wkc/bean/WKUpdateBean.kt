/*
 * Holds one configuration entry returned by the config endpoint, with its status.
 */
package com.zs.power.wkc.bean

/**
 * configValue is a JSON string; for "version_message_info" it parses as WKUpdateInfoBean.
 */
class WKUpdateBean {
    var configValue: String? = null
    var status = 0
}
