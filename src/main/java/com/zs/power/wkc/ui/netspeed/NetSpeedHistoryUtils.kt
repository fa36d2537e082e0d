/*
 * Keeps the speed test history as a single JSON array in MMKV under one key, with the newest entry
 * first. addNetSpeed reads the whole list, changes it and writes it back. getHistoryList never
 * returns null. removeAll stores an empty string, which the reader treats as no history.
 */
package com.zs.power.wkc.ui.netspeed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zs.power.wkc.util.WKMmkvUtil

object NetSpeedHistoryUtils {

    fun addNetSpeed(bean: NetSpeedBean) {
        val list = getHistoryList()
        // At the cap, the last and oldest entry is dropped before the new one goes to the front,
        // so a full list of 20 stays at 20.
        if (list.size >= 20) {
            list.removeAt(list.size - 1)
            list.add(0, bean)
        } else {
            list.add(0, bean)
        }
        WKMmkvUtil.set("net_speed_history_list", Gson().toJson(list))
    }

    fun getHistoryList(): MutableList<NetSpeedBean> {
        val json = WKMmkvUtil.getString("net_speed_history_list")
        if (json.isNullOrEmpty()) {
            return arrayListOf()
        }
        val list =
            Gson().fromJson<MutableList<NetSpeedBean>>(
                json,
                object : TypeToken<MutableList<NetSpeedBean>>() {}.type
            )
        // Covers Gson returning null, as it does for stored JSON null.
        if (list.isNullOrEmpty()){
            return arrayListOf()
        }else{
            return list
        }
    }

    fun removeAll(){
        WKMmkvUtil.set("net_speed_history_list", "")
    }

}
