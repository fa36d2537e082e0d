/*
 * Robolectric tests of the fourth tab and its picture flow. They cover the tab's Lottie animation,
 * the storage and camera permission requests, the picker fed by GalleryProvider, the camera
 * screen, and WKBbfxActivity, which requests hairstyle variants from hsBaseUrl and shows, caches
 * and saves them. Helpers answer permission prompts after checking exactly which permissions were
 * asked, click views and run the main looper, and write real image files. Saved templates are read
 * back from SharedPreUtils under "templates".
 */
package com.zs.power.wkc

import android.Manifest
import android.app.Activity
import android.content.*
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.*
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore.Images.Media
import android.provider.Settings
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.zs.power.wkc.config.NetConfig
import com.zs.power.wkc.ui.MainActivity
import com.zs.power.wkc.ui.huoshan.*
import com.zs.power.wkc.ui.huoshan.page.*
import com.zs.power.wkc.util.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import kotlin.math.abs

/** The gallery: MediaStore images as (_id, DATA) rows in insertion order, one row per path. */
private class GalleryProvider : ContentProvider() {
    /**
     * Paths in insertion order; a row's _id is its index plus one.
     */
    private val rows = mutableListOf<String>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val path = values!!.getAsString(Media.DATA)
        // A path inserted twice keeps its first row and id.
        if (path !in rows) rows.add(path)
        // Example: the third distinct path gets id 3 appended to the content URI.
        return ContentUris.withAppendedId(uri, rows.indexOf(path) + 1L)
    }
    /**
     * Projection, selection and sort order are ignored, so every query gets all rows oldest first;
     * any newest-first order in the picker comes from the app.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(Media._ID, Media.DATA)).apply { rows.forEachIndexed { i, f -> addRow(arrayOf<Any>(i + 1L, f)) } }
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

/** Hairstyle tab, picture picker and camera tile, hairstyle screen. */
@RunWith(RobolectricTestRunner::class)
class WKHairstyleTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The permissions the app asks for before opening the picker, in this order; answer checks the
     * order too.
     */
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    private val camera = Manifest.permission.CAMERA

    @Before
    fun gallery() {
        // Registered under the "media" authority for each test, so the app's MediaStore image
        // queries and inserts reach GalleryProvider.
        Robolectric.setupContentProvider(GalleryProvider::class.java, "media")
    }

    /**
     * After setup, the main looper runs 100 ms more so work posted during start-up has run.
     */
    private inline fun <reified T : Activity> start(i: Intent = Intent()): T =
        Robolectric.buildActivity(T::class.java, i).setup().get().also { advance(100) }

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Looks ids up by name, so the test can build them from strings such as "view_select_3".
     */
    private fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    /** A real 200x300 grey image file, put in MediaStore when listed. */
    private fun photo(name: String, listed: Boolean = false): String {
        val f = File(app.filesDir, name)
        val bmp = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        // The format follows the extension: names ending in "PNG" are written as PNG, the rest as
        // JPEG at quality 90.
        f.outputStream().use { bmp.compress(if (name.endsWith("PNG")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, it) }
        // Unlisted files exist on disk, but the picker's query cannot see them.
        if (listed) list(f.path)
        return f.path
    }

    private fun list(path: String) {
        app.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(Media.DATA, path) })
    }

    /** The system asks the user for exactly these and returns the answer to the activity. */
    private fun answer(activity: Activity, grant: Boolean, vararg perms: String) {
        if (grant) shadowOf(app).grantPermissions(*perms) else shadowOf(app).denyPermissions(*perms)
        // Robolectric records the permission request as a started activity that carries the
        // requested names.
        val ask = shadowOf(app).nextStartedActivity
        assertEquals(perms.toList(), ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!.toList())
        // Result codes follow PackageManager: 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED,
        // one per requested permission.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, perms)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(perms.size) { if (grant) 0 else -1 }))
        idle()
    }

    /**
     * Requires the holder at pos to be laid out. Position 0 is the camera tile, which also holds
     * iv_choose_camera.
     */
    private fun tile(picker: Activity, pos: Int, id: Int = R.id.iv_choose_pic) {
        picker.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(id).performClick()
        idle()
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** The tip is up with this title; its button opens the app's settings page. */
    private fun tipToSettings(title: String) {
        val tip = ShadowDialog.getLatestDialog() as WKPermissionsTipDialog
        assertTrue(tip.isShowing)
        assertEquals(title, tip.findViewById<TextView>(R.id.permission_tip_wm_title).text.toString())
        // The tip's bt_cancle view is the one that leads to the settings page.
        tip.findViewById<View>(R.id.bt_cancle).performClick()
        val go = shadowOf(app).nextStartedActivity
        // Compared as a pair, so a mismatch reports action and data together.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:" + app.packageName, go.action to go.dataString)
    }

    /**
     * Type 8 is the same value the fourth tab sends to the picker.
     */
    private fun bbfx(path: String) = start<WKBbfxActivity>(Intent().putExtra("type", 8).putExtra("imageUri", path))

    private fun assertNear(px: Int, want: (Int) -> Int) {
        // Checks red, green and blue (shifts 16, 8, 0) each within 11 of want, and ignores alpha.
        // Example: want 0x88 (136) accepts 125 to 147 per channel.
        for (sh in listOf(16, 8, 0)) assertTrue(abs((px shr sh and 255) - want(sh)) < 12)
    }

    /**
     * Path list the app keeps under "templates", newest first.
     */
    private fun templates() = SharedPreUtils.getInstance().getDataList<String>("templates")

    @Test
    fun fourthTabPlaysLottieAndUseNowOpensPickerNewestFirst() {
        // Insertion order is a, gone, c, b. "gone.jpg" has no file and c.gif holds only a header,
        // and the picker is expected to leave both out.
        val a = photo("a.jpg", true)
        list(File(app.filesDir, "gone.jpg").path)
        list(File(app.filesDir, "c.gif").apply { writeText("GIF89a") }.path)
        val b = photo("b.PNG", true)
        val main = start<MainActivity>()
        click(main, R.id.ll_four)
        val tab = main.supportFragmentManager.fragments.filterIsInstance<WKFunctionalDisplayFragment>().single()
        assertTrue(tab.isVisible && main.findViewById<View>(R.id.ll_four).isSelected)
        val lottie = tab.requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display)
        // The composition loads asynchronously, so progress is checked only after it exists and
        // 500 ms more have run.
        idleUntil { lottie.composition != null }
        advance(500)
        assertTrue(lottie.progress > 0f)

        click(main, R.id.tv_functional_display_immediate_use)
        // With storage granted, MainActivity then starts the picker itself with type 8.
        answer(main, true, *storage)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(8, started.getIntExtra("type", 0))
        val picker = start<WKSelectPictureBaseVMActivity>(started)
        // Entry 0 is the empty camera tile, followed by the listed pictures newest first: b, then
        // a.
        assertEquals(listOf("", b, a), picker.choosePicAdapter!!.data.map { it.url })
        tile(picker, 2)
        tile(picker, 1)
        // One selection at a time: choosing b at position 1 replaces a at position 2.
        assertEquals(mapOf(1 to true), picker.choosePicAdapter!!.chooseOnePicture)
        assertEquals(listOf(b), picker.chooseOnePicUrlList)
        // Tapping the selected tile again clears it, so tv_sure finds nothing; the picker shows a
        // toast and stays open.
        tile(picker, 1)
        click(picker, R.id.tv_sure)
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        assertFalse(picker.isFinishing)
        tile(picker, 2)
        Thread.sleep(2100)
        click(picker, R.id.tv_sure)
        val next = shadowOf(picker).nextStartedActivity
        assertEquals(WKBbfxActivity::class.java.name, next.component!!.className)
        // The picker passes the chosen path on as "imageUri".
        assertEquals(a, next.getStringExtra("imageUri"))
    }

    @Test
    fun cameraTileTakesPhotoReturnedAndPicked() {
        val old = photo("old.jpg", true)
        // Storage is granted up front, so only the camera permission is asked for.
        shadowOf(app).grantPermissions(*storage)
        val picker = start<WKSelectPictureBaseVMActivity>(Intent().putExtra("type", 8))
        tile(picker, 0, R.id.iv_choose_camera)
        answer(picker, true, camera)
        val req = shadowOf(picker).nextStartedActivityForResult
        // The camera screen is started for a result, and its recorded intent is reused to build
        // it.
        val cam = start<WKTakeCamBaseActivity>(req.intent)
        click(cam, R.id.iv_take_picture)
        idleUntil { cam.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(cam).resultCode)
        val shot = shadowOf(cam).resultIntent.getStringExtra("imageUri")!!
        // The shot is saved in the folder WKFileUtils.saveBitmap writes to,
        // getRootPath()/app_name.
        assertEquals(File(WKFileUtils.getRootPath(), app.getString(R.string.app_name)).path, File(shot).parent)

        // Hands the camera result back to the picker as the system would.
        shadowOf(picker).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(cam).resultIntent)
        assertEquals(listOf(shot), picker.chooseOnePicUrlList)
        // The new shot is selected at position 1, right after the camera tile.
        assertEquals(mapOf(1 to true), picker.choosePicAdapter!!.chooseOnePicture)
        advance(1000)
        // GalleryProvider rows only come from insert, so the shot appearing here means the app put
        // it into MediaStore. After the refresh it is the newest entry.
        assertEquals(listOf("", shot, old), picker.choosePicAdapter!!.data.map { it.url })
        click(picker, R.id.tv_sure)
        assertEquals(shot, shadowOf(picker).nextStartedActivity.getStringExtra("imageUri"))
    }

    /**
     * StandInServer().use closes the server when the test ends, pass or fail; server.use() takes
     * no block, so it is the object's own member.
     */
    @Test
    fun hairstyleVariantsSentShownCachedAndSaved() = StandInServer().use { server ->
        server.use()
        val src = photo("face.jpg")
        // An earlier template, to show that saving prepends rather than replaces.
        SharedPreUtils.getInstance().setDataList("templates", listOf("old.png"))
        val act = bbfx(src)
        val picture = act.findViewById<ImageView>(R.id.iv_picture_bbfx_picture)
        // view_select_0 to view_select_5: index 0 belongs to the untouched picture, and index i +
        // 1 to variant i.
        val marks = (0..5).map { act.findViewById<View>(id("view_select_$it")) }
        // Pairs of a variant's view name and the hair colour expected in its result.
        val variants = listOf("liuhai" to 0x2b1b12, "changfa" to 0x5a3a1e, "liuchang" to 0xb8860b, "zengfa" to 0x8b1a1a, "zhifa" to 0x4b0082)
        variants.forEachIndexed { i, (name, hair) ->
            click(act, id("rl_picture_bbfx_$name"))
            val loading = ShadowDialog.getLatestDialog()
            // Waits up to 30 s for this request's loading dialog to close.
            idleUntil(30000) { !loading.isShowing }
            // Example for liuhai, red channel: 0x2b is 43, so 43 * 0.8 + 136 * 0.2 = 34.4 + 27.2 =
            // 61.6, truncated to 61.
            val got = listOf(act.bitmap1, act.bitmap2, act.bitmap3, act.bitmap4, act.bitmap5)[i]!!
            // The service paints this variant's hair colour at 0.8 over the grey picture.
            assertNear(got.getPixel(0, 0)) { sh -> ((hair shr sh and 255) * 0.8 + 0x88 * 0.2).toInt() }
            // Exactly one mark is visible: the one for the variant just made.
            assertEquals((0..5).map { if (it == i + 1) View.VISIBLE else View.GONE }, marks.map { it.visibility })
            idleUntil { picture.drawable != null }
        }
        Thread.sleep(2100)
        val first = act.bitmap1
        // A variant made before is reused, with no loading dialog and the same Bitmap object.
        click(act, R.id.rl_picture_bbfx_liuhai)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertSame(first, act.bitmap1)
        click(act, R.id.tv_picture_bbfx_save)
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(act.isFinishing)
        val saved = templates()
        // The new template goes first, and the earlier ones follow.
        assertEquals(listOf("old.png"), saved.drop(1))
        // The saved file decodes to the same pixels as the cached variant.
        assertTrue(BitmapFactory.decodeFile(saved[0]).sameAs(first))

        // A second screen on the same picture, saved without making any variant.
        val orig = bbfx(src)
        click(orig, R.id.tv_picture_bbfx_save)
        assertTrue(orig.isFinishing)
        // Saving the untouched picture adds no template, yet it still writes a file beside the
        // saved template.
        assertEquals(saved, templates())
        val copy = File(saved[0]).parentFile!!.listFiles()!!.single { it.path != saved[0] }
        // (100, 150) is the centre of the 200 x 300 photo, and it is still plain grey.
        assertNear(BitmapFactory.decodeFile(copy.path).getPixel(100, 150)) { 0x88 }
    }

    @Test
    fun storageAndCameraRefusalsAskOnceThenLeadToSettings() {
        val main = start<MainActivity>()
        click(main, R.id.ll_four)
        // The first tap asks the system for storage.
        click(main, R.id.tv_functional_display_immediate_use)
        // The refusal leads to the storage tip.
        answer(main, false, *storage)
        tipToSettings("无法使用存储权限")
        Thread.sleep(2100)
        // A later tap does not ask the system again and goes straight to the tip.
        click(main, R.id.tv_functional_display_immediate_use)
        tipToSettings("无法使用存储权限")
        shadowOf(app).grantPermissions(*storage)
        Thread.sleep(2100)
        // With storage granted, the tap starts the picker.
        click(main, R.id.tv_functional_display_immediate_use)
        val picker = start<WKSelectPictureBaseVMActivity>(shadowOf(main).nextStartedActivity)
        tile(picker, 0, R.id.iv_choose_camera)
        // The camera refusal leads to the camera tip.
        answer(picker, false, camera)
        tipToSettings("无法使用相机")
        // A second camera tap shows the tip without a new system prompt.
        tile(picker, 0, R.id.iv_choose_camera)
        tipToSettings("无法使用相机")
        // Only the first taps asked the system: nothing else was started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun hairstyleFailuresShowDialogAndUnmadeVariantIsNotSaved() {
        // Nothing listens on this port: the service is down.
        NetConfig.instance.hsBaseUrl = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/"
        val notImage = File(app.filesDir, "bad.jpg").apply { writeText("not an image") }.path
        // Both an unreadable file and a valid photo must end in the failure dialog.
        for (path in listOf(notImage, photo("face.jpg"))) {
            val act = bbfx(path)
            click(act, R.id.rl_picture_bbfx_liuhai)
            // Waits until the failure dialog belongs to this screen, since the previous round's
            // dialog may still be the latest.
            idleUntil(15000) { (ShadowDialog.getLatestDialog() as? WKRXMHFailDialog)?.mcontext === act }
            assertNull(act.bitmap1)
            click(act, R.id.tv_picture_bbfx_save)
            // Saving with no variant made shows the failure toast and keeps the screen open.
            assertEquals("图像合成失败，请重新合成", ShadowToast.getTextOfLatestToast())
            assertFalse(act.isFinishing)
        }
        // Neither attempt added a template.
        assertTrue(templates().isEmpty())
    }
}
