package com.zs.power.wkc.speedtest.model

/**
 * status 3: ping in ms; 5: current download speed in bytes/s; 4: upload speed in bytes/s;
 * 6: finished, average download bytes/s.
 */
class SpeedBean(val status: Int, val value: Long)
