/*
 * Helpers shared by the test classes: looper pumping that lets real time pass for background
 * threads, collection of visible texts, and StandInServer, which runs a Java server process on a
 * free port with its own data folder. A server is constructed, then use() points NetConfig at it,
 * and close() ends the process.
 */
package com.zs.power.wkc

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zs.power.wkc.config.NetConfig
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.ServerSocket

/** Runs main-looper work until cond holds (real time passes for Rx, OkHttp and Glide threads). */
fun idleUntil(timeoutMs: Long = 10000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue("condition not met in ${timeoutMs}ms", cond())
}

/**
 * Runs only tasks already due; delayed posts need the looper clock moved, as runUntil and advance
 * do.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Every text shown under a view, in layout order. */
fun texts(view: View): List<String> = when {
    // A GONE or INVISIBLE view drops its whole subtree, so hidden labels never appear.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * The stand-in server (stubs/server) in its own process on a free port, with a copy of its data
 * folder so a test may rewrite config.properties; the app's three base URLs point at it.
 */
class StandInServer : AutoCloseable {
    val dataDir: File = createTempDir("standin")
    val port = ServerSocket(0).use { it.localPort }
    val baseUrl = "http://127.0.0.1:$port/"
    private val process: Process

    init {
        // Tests rewrite files in the copy, not the source folder; deleting feedback.log starts
        // each server without an old log.
        File("stubs/server").copyRecursively(dataDir, overwrite = true)
        File(dataDir, "feedback.log").delete()
        // java runs the single source file directly, with port and data folder as arguments;
        // stderr joins stdout.
        process = ProcessBuilder("java", "stubs/server/WKStandInServer.java", "$port", dataDir.path)
            .redirectErrorStream(true).start()
        val reader = BufferedReader(InputStreamReader(process.inputStream))
        // Blocks until a line containing "listening"; end of output first means the process
        // exited, and construction fails.
        while (true) {
            val line = reader.readLine() ?: error("stand-in server did not start")
            if (line.contains("listening")) break
        }
        // The rest of the output is drained on a daemon thread so a full pipe never blocks the
        // server.
        Thread { reader.lineSequence().forEach { } }.apply { isDaemon = true }.start()
    }

    /** Points the app at this server; call once the application exists. */
    fun use(): StandInServer {
        NetConfig.instance.apiBaseUrl = baseUrl
        NetConfig.instance.speedBaseUrl = baseUrl
        NetConfig.instance.hsBaseUrl = baseUrl
        return this
    }

    fun setServerVersion(versionId: String, mustUpdate: Boolean = false) {
        File(dataDir, "config.properties").writeText(
            "version_message_info.status=1\nversion_message_info.value=" +
                "{\"versionId\":\"$versionId\",\"versionBody\":\"新功能\",\"downloadUrl\":\"${baseUrl}app.apk\",\"mustUpdate\":$mustUpdate}\n"
        )
    }

    override fun close() {
        process.destroy()
        // Waiting for exit before deleting the folder keeps the process from holding its files.
        process.waitFor()
        dataDir.deleteRecursively()
    }
}
