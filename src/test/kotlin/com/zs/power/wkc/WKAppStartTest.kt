/*
 * Launch check under Robolectric. The test may first point all three NetConfig base URLs at the
 * wkc.server system property. It then builds MainActivity through create, start, resume and
 * visible, and runs pending main-looper work. Finally it checks that the home tab is the visible
 * fragment in fl_container and that only the first tab is selected. The printed line gives the
 * base URL in use and every non-blank text under the decor view.
 */
package com.zs.power.wkc

import com.zs.power.wkc.config.NetConfig
import com.zs.power.wkc.ui.MainActivity
import com.zs.power.wkc.ui.home.WKHomeFragment
import kotlinx.android.synthetic.main.zh_activity_main.*
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The README's start: the real Application and launcher activity; prints what the first screen
 * shows. -Dwkc.server=http://127.0.0.1:8765/ points the app at a running stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class WKAppStartTest {

    @Test
    fun launcherShowsHomeTab() {
        // Without the property, the app keeps its configured base URLs. The value is used as
        // given, so it must end with a slash for paths such as "agreement/" to join.
        System.getProperty("wkc.server")?.let {
            NetConfig.instance.apiBaseUrl = it
            NetConfig.instance.speedBaseUrl = it
            NetConfig.instance.hsBaseUrl = it
        }
        // setup() runs the whole start-up lifecycle, so the tab fragment has been added before the
        // lookup.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val home = activity.supportFragmentManager.findFragmentById(R.id.fl_container)
        // Both the fragment's visibility and the tab's selected state are checked, because hidden
        // tabs stay in the fragment manager.
        assertTrue(home is WKHomeFragment && home.isVisible)
        assertTrue(activity.ll_one.isSelected)
        assertFalse(activity.ll_two.isSelected)
        println("Server: ${NetConfig.instance.apiBaseUrl}; first screen shows: " + texts(activity.window.decorView).filter { it.isNotBlank() })
    }
}
