/*
 * Submits feedback through the repository on the IO dispatcher inside a coroutine from the base
 * class's launch, then posts the returned string to resultLiveData.
 */
package com.zs.power.wkc.vm

import androidx.lifecycle.MutableLiveData
import com.zs.power.wkc.bean.WKFeedbackBean
import com.zs.power.wkc.bean.WKResultData
import com.zs.power.wkc.repository.FeedbackRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val ZHFeedbackRepository: FeedbackRepository) : BaseViewModel() {

    private val _resultLiveData = MutableLiveData<String>()
    val resultLiveData get() = _resultLiveData

    fun getFeedback(beanYJ: WKFeedbackBean): Job = launch {
        val result = withContext(Dispatchers.IO) {
            ZHFeedbackRepository.submitFeedback(beanYJ)
        }
        if (result is WKResultData.Success<String>) {
            // Only a Success is posted; any other result leaves observers with their previous
            // value.
            resultLiveData.value = result.data
        }
    }
}
