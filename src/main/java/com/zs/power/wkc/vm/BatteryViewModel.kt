/*
 * Turns battery broadcasts into two LiveData streams: connect for charger state and change for
 * battery figures. Both are BatteryLiveData, which registers its own BroadcastReceiver with the
 * application when it gains an active observer and unregisters when it loses the last one. Each
 * received Intent is mapped through the stream's read function. The change mapper also stores the
 * temperature in BatteryInfo, so that shared value follows the broadcasts only while change is
 * observed.
 */
package com.zs.power.wkc.vm

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.zs.power.wkc.bean.WKBatteryChangeEvent
import com.zs.power.wkc.bean.WKBatteryConnectEvent
import com.zs.power.wkc.config.BatteryInfo

/**
 * Battery state from the system broadcasts, listened to while an observer is active.
 */
class BatteryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The filter also takes ACTION_BATTERY_CHANGED, so the sticky battery state gives a first
     * value at registration; posted is true for this stream.
     */
    private val connect = BatteryLiveData(
        IntentFilter(Intent.ACTION_BATTERY_CHANGED).apply {
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }, true
    ) { intent ->
        when (intent.action) {
            // The plug actions decide by action alone. For the battery state, any non-zero
            // EXTRA_PLUGGED (AC, USB or wireless) counts as connected.
            Intent.ACTION_POWER_CONNECTED -> WKBatteryConnectEvent(true)
            Intent.ACTION_POWER_DISCONNECTED -> WKBatteryConnectEvent(false)
            else -> WKBatteryConnectEvent(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0)
        }
    }

    /**
     * Uses a direct setValue because receivers run on the main thread, so observers get each
     * change at once.
     */
    private val change = BatteryLiveData(IntentFilter(Intent.ACTION_BATTERY_CHANGED)) { intent ->
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        // A missing scale defaults to 100, so level then reads as a percent. Example: level 90 on
        // scale 200 gives 90 * 100 / 200 = 45; integer division drops the rest, so level 91 also
        // gives 45. A scale of 0 or less keeps the raw level.
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // EXTRA_TEMPERATURE is in tenths of a degree, EXTRA_VOLTAGE in millivolts.
        val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f
        // Example: 305 becomes 30.5 and is stored before the event is built. A voltage extra of
        // 4200 formats as "4.20V", using the default locale's decimal mark.
        BatteryInfo.getInstance().setTemperature(temperature)
        // Technology is null when its extra is missing; health defaults to BATTERY_HEALTH_UNKNOWN.
        WKBatteryChangeEvent(
            if (scale > 0) level * 100 / scale else level,
            String.format("%.2fV", intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f),
            temperature,
            intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY),
            intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)
        )
    }

    /**
     * Whether a charger is connected: the sticky battery state first, then each plug event.
     */
    fun connectLiveData(): LiveData<WKBatteryConnectEvent> = connect

    /**
     * Battery figures, first from the sticky state on registration and then on every change
     * broadcast.
     */
    fun changeLiveData(): LiveData<WKBatteryChangeEvent> = change

    /**
     * Inner, so the callbacks can reach the enclosing view model's application; each instance owns
     * one filter, one receiver and one mapping.
     */
    private inner class BatteryLiveData<T>(
        private val filter: IntentFilter,
        private val posted: Boolean = false,
        private val read: (Intent) -> T
    ) : LiveData<T>() {
        /**
         * One receiver per LiveData, reused across register and unregister cycles.
         */
        private val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Connect is posted so its observers see the percent from the same broadcast.
                if (posted) postValue(read(intent)) else value = read(intent)
            }
        }

        override fun onActive() {
            // The sticky ACTION_BATTERY_CHANGED is delivered to the receiver at once.
            getApplication<Application>().registerReceiver(receiver, filter)
        }

        /**
         * LiveData calls onActive and onInactive in strict alternation, so this never unregisters
         * a receiver that is not registered.
         */
        override fun onInactive() {
            getApplication<Application>().unregisterReceiver(receiver)
        }
    }
}
