/*
 * Holds the feedback text and contact number sent as the request body.
 */
package com.zs.power.wkc.bean

data class WKFeedbackBean(val content: String, val phone: String)
