/*
 * Gives subclasses a short launch that starts a coroutine in viewModelScope and returns its Job,
 * which callers can cancel or join.
 */
package com.zs.power.wkc.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    /**
     * Runs on the main thread in this view model's scope, cancelled when it is cleared.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch { block() }
}
