/*
 * Lets the user tune screen brightness and toggle several power-related switches, keeping each
 * choice in MMKV storage under fixed keys and showing it as a button's selected state. initView
 * wires the listeners, and initData calls refreshUI, which reads the stored keys back into the
 * controls. The GPS switch instead reads the live provider state, both on load and after returning
 * from the system location screen. Brightness and rotation changes also write Android system
 * settings, which needs the app to hold the write-settings permission.
 */
package com.zs.power.wkc.ui.home

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Vibrator
import android.provider.Settings
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar

import com.zs.power.wkc.R
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.util.WKMmkvUtil
import com.zs.power.wkc.util.WKRxUtils
import com.zs.power.wkc.util.WKStatusBarUtil

class WKModeCustomActivity: WKBaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {

        WKStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        WKStatusBarUtil.darkMode(this);
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // Progress is used as a raw brightness value. The top value, 255, is reserved for
        // automatic brightness and is stored as level 4. fromUser is not checked, so programmatic
        // progress changes write settings too.
        findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                if (progress == 255) {
                    WKMmkvUtil.set("light_level", 4)
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                } else {
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, progress)
                    // Integer division sorts progress 0 to 254 into levels 0 to 3. For example,
                    // progress 100 gives level 1 and 254 gives level 3.
                    val level = progress / 64
                    WKMmkvUtil.set("light_level", level)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        WKRxUtils.doubleClick2(findViewById(R.id.iv_check_2),object : WKRxUtils.OnEvent{
            override fun onEventClick() {
                // The vibration switch vibrates for 1500 ms as feedback only when it is being
                // turned on. Every tap flips the stored flag and the button state together.
                val shock = WKMmkvUtil.getBoolean("shock")
                if (!shock) {
                    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    vibrator.vibrate(1500)
                }
                WKMmkvUtil.set("shock", !shock)
                findViewById<ImageButton>(R.id.iv_check_2).isSelected = !shock
            }

        })

        WKRxUtils.doubleClick2(findViewById(R.id.iv_check_3),object : WKRxUtils.OnEvent{
            override fun onEventClick() {
                // The sync and bluetooth switches only store the flag and update the button; no
                // system setting is changed here.
                val synchro = WKMmkvUtil.getBoolean("synchro")
                WKMmkvUtil.set("synchro", !synchro)
                findViewById<ImageButton>(R.id.iv_check_3).isSelected = !synchro
            }
        })


        WKRxUtils.doubleClick2(findViewById(R.id.iv_check_4),object : WKRxUtils.OnEvent{
            override fun onEventClick() {

                val bluetooth = WKMmkvUtil.getBoolean("bluetooth")
                WKMmkvUtil.set("bluetooth", !bluetooth)
                findViewById<ImageButton>(R.id.iv_check_4).isSelected = !bluetooth
            }
        })

        WKRxUtils.doubleClick2(findViewById(R.id.iv_check_5),object : WKRxUtils.OnEvent{
            override fun onEventClick() {
                // Writes 1 to turn auto-rotate on and 0 to turn it off, then stores the new flag.
                val screenRotation = WKMmkvUtil.getBoolean("screen_rotation")
                if (!screenRotation) {
                    Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
                } else {
                    Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
                }

                WKMmkvUtil.set("screen_rotation", !screenRotation)
                findViewById<ImageButton>(R.id.iv_check_5).isSelected = !screenRotation
            }
        })



        WKRxUtils.doubleClick2(findViewById(R.id.iv_check_6),object : WKRxUtils.OnEvent{
            override fun onEventClick() {
                // Opens the system location settings with request code 1001 instead of toggling
                // GPS directly. The button state is updated later in onActivityResult.
                val intent = Intent()
                intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                startActivityForResult(intent,1001)
            }
        })



    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is ignored. The GPS provider state is read again so that the button
        // matches whatever the user set on the settings screen.
        if (requestCode == 1001) {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // GPS 是否已开启
            val isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            findViewById<ImageButton>(R.id.iv_check_6).isSelected = isGPS
        }
    }


    override fun initData() {
        refreshUI()
    }

    /**
     * Restores the controls from storage. Setting the seek bar progress fires onProgressChanged
     * when the listener is attached and the value changes, which writes the brightness settings
     * and light_level again.
     */
    private fun refreshUI() {
        val light_level = WKMmkvUtil.getInt("light_level")


        if (light_level == 4) {
            findViewById<SeekBar>(R.id.seekbar).progress = 255
        } else {
            // Maps a level to the top of its 64-wide bucket, so progress / 64 gives the same level
            // back. For example, 0 → 63, 1 → 127 and 2 → 191; 3 stops at 254, since 255 is automatic.
            findViewById<SeekBar>(R.id.seekbar).progress = minOf((light_level + 1) * 64 - 1, 254)
        }
        WKMmkvUtil.set("light_level", light_level)

        findViewById<ImageButton>(R.id.iv_check_2).isSelected = WKMmkvUtil.getBoolean("shock")
        findViewById<ImageButton>(R.id.iv_check_3).isSelected = WKMmkvUtil.getBoolean("synchro")
        findViewById<ImageButton>(R.id.iv_check_4).isSelected = WKMmkvUtil.getBoolean("bluetooth")
        findViewById<ImageButton>(R.id.iv_check_5).isSelected = WKMmkvUtil.getBoolean("screen_rotation")

        // Unlike the other switches, GPS has no stored flag and shows the provider's current state
        // each time the UI is refreshed.
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS 是否已开启
        val isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        findViewById<ImageButton>(R.id.iv_check_6).isSelected = isGPS
    }

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_mode_custom
    }
}
