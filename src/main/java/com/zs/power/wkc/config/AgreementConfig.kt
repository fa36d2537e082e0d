/*
 * Keeps whether the agreement was accepted in the "app_config" store; reads return false until a
 * value is written.
 */
package com.zs.power.wkc.config

import com.zs.power.wkc.util.WKSPUtils

object AgreementConfig {
    var agreementStatus: Boolean
        get() = WKSPUtils.getInstance("app_config")
            .getBoolean("agreement_status", false)
        set(value) = WKSPUtils.getInstance("app_config").put("agreement_status", value)
}
