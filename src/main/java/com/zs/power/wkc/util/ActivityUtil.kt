/*
 * Process-wide registry of open activities behind one eagerly created instance. Callers add and
 * remove activities, and popAllActivity finishes every registered activity that is not already
 * finishing.
 */
package com.zs.power.wkc.util

import android.app.Activity

/** Keeps the open activities so they can all be closed at once. */
class ActivityUtil private constructor() {
    /**
     * Holds strong references in registration order; an activity stays here until removeActivity
     * or popAllActivity drops it.
     */
    private val activities = mutableListOf<Activity>()

    fun addActivity(a: Activity) {
        activities.add(a)
    }

    fun removeActivity(a: Activity) {
        activities.remove(a)
    }

    fun popAllActivity() {
        // Snapshot and clear first, so removeActivity calls made while the activities finish
        // cannot change the list being walked.
        val list = activities.toList()
        activities.clear()
        list.forEach { if (!it.isFinishing) it.finish() }
    }

    companion object {
        private val instance = ActivityUtil()
        fun getInstance(): ActivityUtil = instance
    }
}
