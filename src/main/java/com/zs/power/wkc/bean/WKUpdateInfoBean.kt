/*
 * Holds version details parsed from a config value; every field may be absent.
 */
package com.zs.power.wkc.bean

class WKUpdateInfoBean {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}
