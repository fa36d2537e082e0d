/*
 * Persists the agreement flag through WKSPUtils; this object only writes it and never reads it
 * back.
 */
package com.zs.power.wkc.config

import com.zs.power.wkc.util.WKSPUtils

object AppConfig {
    /**
     * Kept beside agreement_status in the "app_config" store.
     */
    fun setAgreed(agreed: Boolean) {
        WKSPUtils.getInstance("app_config").put("agreed", agreed)
    }
}
