/*
 * Sends feedback and update requests to a remote service and maps each response to WKResultData:
 * code 200 becomes Success with the response data, and any other code becomes an Error holding an
 * IOException with the server message.
 */
package com.zs.power.wkc.repository

import com.zs.power.wkc.apix.WKRetrofitClient
import com.zs.power.wkc.bean.WKFeedbackBean
import com.zs.power.wkc.bean.WKResultData
import com.zs.power.wkc.bean.WKUpdateBean
import com.zs.power.wkc.bean.WKUpdateRequest
import com.zs.power.wkc.util.safeApiCall
import java.io.IOException

class RemoteDataSource {
    /**
     * Submits feedback, wrapping the request in safeApiCall.
     */
    suspend fun feedback(bean: WKFeedbackBean): WKResultData<String> {
        return safeApiCall { requestFeedback(bean) }
    }

    private suspend fun requestFeedback(bean: WKFeedbackBean): WKResultData<String> {
        // Each call builds a new WKRetrofitClient(1), as getUpdate also does, and this class holds
        // no fields.
        val service = WKRetrofitClient(1).service
        val result = service.getFeedResult(bean)
        return if (result.code == 200) {
            WKResultData.Success(result.data)
        } else {
            // The message follows the fixed text with no separator, so a message of "timeout"
            // yields "Failed to get feedbacktimeout".
            WKResultData.Error(IOException("Failed to get feedback${result.message}"))
        }
    }

    /**
     * Reads one version-config key; like feedback, only code 200 is success.
     */
    suspend fun getUpdate(bean: WKUpdateRequest): WKResultData<WKUpdateBean> {
        return safeApiCall {
            val result = WKRetrofitClient(1).service.getUpdate(bean)
            if (result.code == 200) {
                WKResultData.Success(result.data)
            } else {
                WKResultData.Error(IOException("Failed to get config${result.message}"))
            }
        }
    }
}
