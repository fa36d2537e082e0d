/*
 * Accumulates one test run: record() appends each speed and raises max when the new value is
 * higher.
 */
package com.zs.power.wkc.speedtest.model

/**
 * One run of the speed test: ping (nds, ms), highest current speed and recorded results (bytes/s).
 */
class SpeedInfo {
    var nds = 0L
    var max = 0L
    val records = mutableListOf<Long>()

    fun record(speed: Long) {
        records.add(speed)
        if (speed > max) max = speed
    }
}
