/*
 * Submits feedback through the remote data source; the call suspends until the source answers, and
 * the same WKResultData is handed back to the caller.
 */
package com.zs.power.wkc.repository

import com.zs.power.wkc.bean.WKFeedbackBean
import com.zs.power.wkc.bean.WKResultData

class FeedbackRepository constructor(feedbackZHRemoteDataSource: RemoteDataSource) {

    private val remoteDataSource = feedbackZHRemoteDataSource

    suspend fun submitFeedback(bean: WKFeedbackBean): WKResultData<String> {
        val res = remoteDataSource.feedback(bean)
        if (res is WKResultData.Success) {

        }
        return res
    }
}
