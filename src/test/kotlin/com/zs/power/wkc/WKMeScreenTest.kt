/*
 * Drives the "me" screen and the update check through Robolectric against a StandInServer, and
 * asserts on views, toasts, dialogs, started intents and files the server writes in its dataDir.
 * Each server-backed test runs inside server(), which opens the server before the body and closes
 * it afterwards. The click helpers call idle() after every click, so each assertion runs after
 * that click. Assertions read global state from AgreementConfig, NetConfig and the "app_config"
 * preferences, so tests that change it set it first.
 */
package com.zs.power.wkc

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.zs.power.wkc.config.AgreementConfig
import com.zs.power.wkc.config.AppConfig
import com.zs.power.wkc.config.NetConfig
import com.zs.power.wkc.bean.WKFeedbackBean
import com.zs.power.wkc.dlog.WKDeleteUserDialog
import com.zs.power.wkc.dlog.WKNewVersionDialog
import com.zs.power.wkc.dlog.WKUnRegistAccountDialog
import com.zs.power.wkc.ui.MainActivity
import com.zs.power.wkc.ui.mine.WKAboutUsActivity
import com.zs.power.wkc.ui.mine.WKFeedbackActivity
import com.zs.power.wkc.ui.mine.WKMeActivity
import com.zs.power.wkc.ui.web.WKWebActivity
import com.zs.power.wkc.util.WKSPUtils
import com.zs.power.wkc.vm.FeedbackViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.time.Duration

/** Home update check, me screen, agreements, feedback, unregister/revoke. */
@RunWith(RobolectricTestRunner::class)
class WKMeScreenTest {

    /**
     * Closes the server in finally, so a failing assertion inside block still releases it.
     */
    private fun server(block: (StandInServer) -> Unit) {
        val s = StandInServer().use()
        try {
            block(s)
        } finally {
            s.close()
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and listeners are
     * ready before the first click.
     */
    private fun me(): WKMeActivity = Robolectric.buildActivity(WKMeActivity::class.java).setup().get()

    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Same as the activity variant, but looks the view up in the dialog's own content.
     */
    private fun click(d: Dialog, id: Int) {
        d.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call sees the next launch. The
     * target is built with that same intent, so its extras reach the new screen.
     */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Waits for the latest toast to equal text, so callers reset ShadowToast first when an older
     * toast may already hold the same text.
     */
    private fun toast(text: String) = idleUntil { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Binds port 0 to get a free port and closes the socket at once, so the URL points at a port
     * nobody listens on and requests to it fail.
     */
    private fun deadUrl() = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"

    private fun checkUpdate(): WKMeActivity = me().also { click(it, R.id.rl_update1) }

    private fun versionDialog(old: Dialog? = null): WKNewVersionDialog {
        // Passing the previous dialog makes the wait skip it, so a second check must show a new
        // WKNewVersionDialog.
        idleUntil { ShadowDialog.getLatestDialog().let { it is WKNewVersionDialog && it !== old } }
        return ShadowDialog.getLatestDialog() as WKNewVersionDialog
    }

    /**
     * The default is true, so assertFalse on this proves the flag was written as false, not just
     * missing.
     */
    private fun agreed() = WKSPUtils.getInstance("app_config").getBoolean("agreed", true)

    @Test
    fun homeShowsNewVersionDialogFromServer() = server { s ->
        s.setServerVersion("9.9.9")
        // Only the main screen is built and nothing is clicked, so the update check here runs on
        // its own when the screen starts.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val d = versionDialog()
        assertTrue(d.isShowing)
        assertEquals("发现新版本 V9.9.9", d.findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals("新功能", d.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun meShowsVersionAndTogglesAgreement() {
        // Set before the screen is built, so iv_check starts selected from this value.
        AgreementConfig.agreementStatus = true
        val a = me()
        assertEquals("V 1.0.0", a.findViewById<TextView>(R.id.tv_version).text.toString())
        val check = a.findViewById<View>(R.id.iv_check)
        assertTrue(check.isSelected)
        click(a, R.id.iv_check)
        assertFalse(check.isSelected)
        assertFalse(AgreementConfig.agreementStatus)
        click(a, R.id.iv_check)
        assertTrue(check.isSelected && AgreementConfig.agreementStatus)
    }

    @Test
    fun checkUpdateShowsDialogWhenNewer() = server { s ->
        s.setServerVersion("9.9.9")
        val a = checkUpdate()
        val d = versionDialog()
        assertEquals("发现新版本 V9.9.9", d.findViewById<TextView>(R.id.tv_version).text.toString())
        // An optional update can be dismissed, unlike the mustUpdate one below.
        assertTrue(shadowOf(d).isCancelable)
        click(d, R.id.tv_update)
        // The dialog starts the view intent through the activity, so the launch is read from a's
        // shadow.
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("${s.baseUrl}app.apk", view.dataString)
        click(d, R.id.iv_close)
        assertFalse(d.isShowing)

        // The same server now flags the update as required. versionDialog(d) waits past the first
        // dialog.
        s.setServerVersion("9.9.9", mustUpdate = true)
        checkUpdate()
        val must = versionDialog(d)
        assertTrue(must.isShowing)
        assertEquals(View.GONE, must.findViewById<View>(R.id.iv_close).visibility)
        assertFalse(shadowOf(must).isCancelable)
        // Back does not close a required-update dialog, because it is not cancelable.
        must.onBackPressed()
        idle()
        assertTrue(must.isShowing)
    }

    @Test
    fun checkUpdateSaysLatestWhenNotNewerOrFailing() = server { s ->
        // same version, a shorter equal one, status other than 1, then no server at all
        for (step in listOf("1.0.0", "1.0", "status0", "down")) {
            // Every step expects the same toast text, so this reset stops the previous step's
            // toast from satisfying toast() at once.
            ShadowToast.reset()
            when (step) {
                "status0" -> File(s.dataDir, "config.properties").writeText(
                    "version_message_info.status=0\nversion_message_info.value={\"versionId\":\"9.9.9\"," +
                        "\"versionBody\":\"x\",\"downloadUrl\":\"${s.baseUrl}a.apk\",\"mustUpdate\":false}\n"
                )
                "down" -> NetConfig.instance.apiBaseUrl = deadUrl()
                else -> s.setServerVersion(step)
            }
            checkUpdate()
            toast("您已是最新版本")
        }
        // None of the four steps, including the unreachable server, showed any dialog.
        assertNull(ShadowDialog.getLatestDialog())
        // a longer version that is newer does count
        s.use().setServerVersion("1.0.0.1")
        checkUpdate()
        versionDialog()
    }

    @Test
    fun agreementRowsOpenServerPages() = server { s ->
        val a = me()
        val rows = listOf(
            Triple(R.id.rl_invite1, "用户协议", "user_agreement"),
            Triple(R.id.rl_ys, "隐私政策", "privacy_agreement"),
            Triple(R.id.rl_sdk, "第三方SDK列表", "sdk_list_agreement"),
            Triple(R.id.rl_detailed, "收集个人信息明示清单", "detailed_list_agreement")
        )
        for ((id, title, name) in rows) {
            click(a, id)
            val web = next(a, WKWebActivity::class.java)
            assertEquals(title, web.findViewById<TextView>(R.id.tv_title).text.toString())
            val url = shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
            assertEquals("${s.baseUrl}agreement/$name", url)
            // A real request to the loaded URL proves the server serves that page, not only that
            // the URL was built.
            assertEquals(200, (URL(url).openConnection() as HttpURLConnection).responseCode)
        }
    }

    @Test
    fun aboutUsAndFeedbackReachServer() = server { s ->
        val a = me()
        click(a, R.id.rl_gywm)
        val about = next(a, WKAboutUsActivity::class.java)
        // The about screen prints "V1.0.0" with no space, while the me screen shows "V 1.0.0".
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())

        click(a, R.id.rl_yjfk)
        val f = next(a, WKFeedbackActivity::class.java)
        f.findViewById<EditText>(R.id.et_content).setText("充电很快")
        f.findViewById<EditText>(R.id.et_phone).setText("13800138000")
        click(f, R.id.tv_submit)
        idleUntil { f.isFinishing }
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
        val log = File(s.dataDir, "feedback.log").readText()
        // The server logs each entry as phone, tab, content, which proves both fields arrived.
        assertTrue(log.contains("13800138000\t充电很快"))
    }

    private fun feedback(content: String, phone: String): WKFeedbackActivity {
        val f = Robolectric.buildActivity(WKFeedbackActivity::class.java).setup().get()
        f.findViewById<EditText>(R.id.et_content).setText(content)
        f.findViewById<EditText>(R.id.et_phone).setText(phone)
        click(f, R.id.tv_submit)
        return f
    }

    @Test
    fun feedbackValidatesInOrderAndStaysOpenOnServerError() = server { s ->
        // content is checked first, even with a bad phone; blanks are trimmed
        feedback("   ", "123")
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        // "13800138000" is accepted elsewhere. Each phone here breaks one form of it: it is empty,
        // has 2 as its second digit, has 10 digits, has 12 digits, or contains a letter.
        for (phone in listOf("", "12800138000", "1380013800", "138001380001", "1380013800a")) {
            ShadowToast.reset()
            val f = feedback("好", phone)
            // The phone is the failure message, so a failing case names the number that slipped
            // through.
            assertEquals(phone, "请输入正确的手机号", ShadowToast.getTextOfLatestToast())
            assertFalse(f.isFinishing)
        }
        // No refused submit reached the server, since it never created the log.
        assertFalse(File(s.dataDir, "feedback.log").exists())

        // the server answers code 400 to a blank content: the screen stays open, no success toast
        ShadowToast.reset()
        val f = Robolectric.buildActivity(WKFeedbackActivity::class.java).setup().get()
        // Calls the view model directly with a blank content, skipping the screen's own check, so
        // the server's error path is what gets exercised.
        val job = f.getViewModel<FeedbackViewModel>().getFeedback(WKFeedbackBean(" ", "13800138000"))
        idleUntil { job.isCompleted }
        // The extra idle() runs work posted once the job completes, so the assertions see its
        // final effect.
        idle()
        assertFalse(f.isFinishing)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    private fun exitsAfterThreeSeconds(a: Activity, other: Activity) {
        val looper = shadowOf(Looper.getMainLooper())
        // 2900 ms is just short of the 3 s delay: nothing has changed yet. After 200 ms more (3100
        // ms in total), the flag and the stored value are cleared and both screens are finishing.
        looper.idleFor(Duration.ofMillis(2900))
        assertTrue(AgreementConfig.agreementStatus && !a.isFinishing)
        looper.idleFor(Duration.ofMillis(200))
        assertFalse(AgreementConfig.agreementStatus)
        assertFalse(agreed())
        assertTrue(a.isFinishing && other.isFinishing)
    }

    @Test
    fun unregisterAndRevokeResetAgreementAndCloseAll() {
        // No server is running, so this flow must complete even when its requests fail.
        NetConfig.instance.apiBaseUrl = deadUrl()
        // Each round rebuilds both screens and resets the agreement, so the unregister round
        // cannot leak into the revoke round.
        for (revoke in listOf(false, true)) {
            AgreementConfig.agreementStatus = true
            AppConfig.setAgreed(true)
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val a = me()
            if (revoke) {
                click(a, R.id.rl_delete_user)
                val d = ShadowDialog.getLatestDialog() as WKDeleteUserDialog
                click(d, R.id.tv_sure)
                assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
            } else {
                click(a, R.id.rl_account_unregist)
                val first = ShadowDialog.getLatestDialog() as WKUnRegistAccountDialog
                click(first, R.id.tv_sure)
                val second = ShadowDialog.getLatestDialog() as WKUnRegistAccountDialog
                // Unregister asks twice: confirming the first dialog closes it and opens a second,
                // separate one.
                assertTrue(second !== first && second.isShowing && !first.isShowing)
                click(second, R.id.tv_sure)
                assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
            }
            exitsAfterThreeSeconds(a, main)
        }
    }

    @Test
    fun cancelInUnregisterOrRevokeChangesNothing() {
        AgreementConfig.agreementStatus = true
        AppConfig.setAgreed(true)
        val a = me()
        click(a, R.id.rl_account_unregist)
        click(ShadowDialog.getLatestDialog(), R.id.tv_sure)
        val second = ShadowDialog.getLatestDialog()
        click(second, R.id.tv_cancel)
        assertFalse(second.isShowing)
        click(a, R.id.rl_delete_user)
        val d = ShadowDialog.getLatestDialog() as WKDeleteUserDialog
        click(d, R.id.tv_cancel)
        assertFalse(d.isShowing)
        // Five seconds is well past the 3 s exit delay, so a cancelled flow that still scheduled
        // the exit would show up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(AgreementConfig.agreementStatus && agreed() && !a.isFinishing)
    }
}
