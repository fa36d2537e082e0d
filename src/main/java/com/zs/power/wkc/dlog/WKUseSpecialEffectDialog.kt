package com.zs.power.wkc.dlog

import android.app.Dialog
import android.content.Context

/**
 * Declared as a field type by WKFunctionalDisplayFragment, which never shows it.
 */
class WKUseSpecialEffectDialog(context: Context) : Dialog(context)
