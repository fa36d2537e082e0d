/*
 * Builds a JSON body from the six arguments, posts it asynchronously and decides the outcome in
 * the response callback. Only a reply with code 200 and a data object holding a non-empty image
 * string reaches finish(). Network failure, unreadable JSON or any other shape calls error().
 */
package com.zs.power.wkc.ui.huoshan

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zs.power.wkc.config.NetConfig
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Client of the hairstyle service (NetConfig.hsBaseUrl): sends a Base64 image and a hair type,
 * and hands the returned image's Base64 to the callback, on OkHttp's thread.
 */
class WKHSUtils {

    fun loadHS(
        type: Int,
        image: String,
        templateId: String,
        templateUrl: String,
        gender: Int,
        hairType: String,
        callBack: WKHSCallBack
    ) {
        val json = JsonObject().apply {
            addProperty("type", type)
            addProperty("image", image)
            addProperty("templateId", templateId)
            addProperty("templateUrl", templateUrl)
            addProperty("gender", gender)
            addProperty("hairType", hairType)
        }
        val request = Request.Builder()
            .url(NetConfig.instance.hsBaseUrl + "hairstyle")
            .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), json.toString()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callBack.error()
            }

            override fun onResponse(call: Call, response: Response) {
                // Parse errors become null, so a malformed body is reported through error()
                // instead of throwing on OkHttp's thread.
                val reply = try {
                    Gson().fromJson(response.body()?.string(), JsonObject::class.java)
                } catch (e: Exception) {
                    null
                }
                val data = reply?.get("data")
                // Checks isJsonObject first because asJsonObject would throw if data were a
                // string, an array or JSON null.
                val result = if (data != null && data.isJsonObject) data.asJsonObject.get("image")?.asString else null
                if (reply?.get("code")?.asInt == 200 && !result.isNullOrEmpty()) {
                    callBack.finish(result)
                } else {
                    callBack.error()
                }
            }
        })
    }

    companion object {
        /**
         * Shared by every instance, so all requests reuse one connection pool and the 30-second
         * read timeout.
         */
        private val client = OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build()
    }
}
