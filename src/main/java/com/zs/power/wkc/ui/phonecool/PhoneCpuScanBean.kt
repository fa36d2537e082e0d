/*
 * Holds one scan row's text and whether that row's step has finished.
 */
package com.zs.power.wkc.ui.phonecool

data class PhoneCpuScanBean(
	var content: String,
	var isComplate:Boolean,
)
