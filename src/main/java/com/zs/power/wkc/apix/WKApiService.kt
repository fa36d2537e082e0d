/*
 * Declares the app's two POST endpoints as Retrofit suspend calls; each sends its bean as the JSON
 * body and gets back a WKBaseResponse.
 */
package com.zs.power.wkc.apix

import com.zs.power.wkc.bean.WKBaseResponse
import com.zs.power.wkc.bean.WKFeedbackBean
import com.zs.power.wkc.bean.WKUpdateBean
import com.zs.power.wkc.bean.WKUpdateRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface WKApiService {
    @POST("api/feedback")
    suspend fun getFeedResult(@Body bean: WKFeedbackBean): WKBaseResponse<String>

    @POST("api/config")
    suspend fun getUpdate(@Body bean: WKUpdateRequest): WKBaseResponse<WKUpdateBean>
}
