/*
 * A single shared instance, reached only through getInstance(), holds the temperature, which reads
 * 0 until first set.
 */
package com.zs.power.wkc.config

/**
 * The latest battery temperature in °C, kept by BatteryViewModel.
 */
class BatteryInfo private constructor() {
    private var temperature = 0f

    fun getTemperature(): Float = temperature

    fun setTemperature(value: Float) {
        temperature = value
    }

    companion object {
        private val info = BatteryInfo()

        fun getInstance() = info
    }
}
