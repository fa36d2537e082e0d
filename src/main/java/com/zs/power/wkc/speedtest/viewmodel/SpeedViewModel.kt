/*
 * Runs the test on the IO dispatcher and publishes every step as a SpeedBean, switching to the
 * main thread for each post. Steps run strictly in order, so a failure in the ping or download
 * skips everything after it. The status-6 post still follows, carrying the download average or 0.
 */
package com.zs.power.wkc.speedtest.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zs.power.wkc.config.NetConfig
import com.zs.power.wkc.speedtest.model.SpeedBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.util.concurrent.TimeUnit

/**
 * Measures against the speed-test server (NetConfig.speedBaseUrl): the time of one ping, then a
 * download of DOWNLOAD_BYTES, reporting the running speed every SAMPLE_BYTES, then an upload of
 * UPLOAD_BYTES. Each start() gets a fresh speedData, so an observer sees only the run it was
 * attached for.
 */
class SpeedViewModel : ViewModel() {

    var speedData = MutableLiveData<SpeedBean>()
        private set

    private val client = OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).build()

    fun start() {
        // speedData is swapped before the coroutine starts, so callers must read it after start()
        // to observe this run.
        val data = MutableLiveData<SpeedBean>().also { speedData = it }
        viewModelScope.launch(Dispatchers.IO) {
            // Set only when the download loop completes, so a run that fails earlier ends with 0.
            var average = 0L
            try {
                val base = NetConfig.instance.speedBaseUrl
                val pingStart = System.nanoTime()
                client.newCall(Request.Builder().url(base + "speed/ping").build()).execute().close()
                // Nanoseconds divided by 1,000,000 give whole milliseconds; the time covers the
                // entire request, connection setup included.
                post(data, 3, (System.nanoTime() - pingStart) / 1_000_000)

                val request = Request.Builder().url(base + "speed/download?bytes=$DOWNLOAD_BYTES").build()
                client.newCall(request).execute().use { response ->
                    val input = response.body()!!.byteStream()
                    val buffer = ByteArray(16 * 1024)
                    val start = System.nanoTime()
                    var total = 0L
                    var nextSample = SAMPLE_BYTES
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        total += n
                        // With 512 KB steps over 4 MB, the running speed is posted at 512 KB, 1 MB
                        // and so on, eight times if the whole body arrives.
                        if (total >= nextSample) {
                            nextSample += SAMPLE_BYTES
                            post(data, 5, bytesPerSecond(total, start))
                        }
                    }
                    average = bytesPerSecond(total, start)
                }

                val upload = RequestBody.create(MediaType.parse("application/octet-stream"), ByteArray(UPLOAD_BYTES))
                val uploadStart = System.nanoTime()
                client.newCall(Request.Builder().url(base + "speed/upload").post(upload).build()).execute().close()
                // Times the request until execute() returns and divides the fixed body size by
                // that time.
                post(data, 4, bytesPerSecond(UPLOAD_BYTES.toLong(), uploadStart))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            post(data, 6, average)
        }
    }

    private fun bytesPerSecond(bytes: Long, startNanos: Long): Long {
        // Elapsed time is clamped to 1 ns to avoid dividing by zero. For example, 4,194,304 bytes
        // in 2 s give 2,097,152 bytes/s.
        val nanos = maxOf(System.nanoTime() - startNanos, 1L)
        return bytes * 1_000_000_000L / nanos
    }

    /**
     * LiveData.value may only be set on the main thread.
     */
    private suspend fun post(data: MutableLiveData<SpeedBean>, status: Int, value: Long) = withContext(Dispatchers.Main) {
        data.value = SpeedBean(status, value)
    }

    companion object {
        const val DOWNLOAD_BYTES = 4L * 1024 * 1024
        const val SAMPLE_BYTES = 512L * 1024
        const val UPLOAD_BYTES = 1024 * 1024
    }
}
