/*
 * Asks the repository for the app's version configuration on the IO dispatcher and exposes the
 * returned update bean to observers through resultLiveData.
 */
package com.zs.power.wkc.vm

import androidx.lifecycle.MutableLiveData
import com.zs.power.wkc.app.WKMyApplication
import com.zs.power.wkc.bean.WKResultData
import com.zs.power.wkc.bean.WKUpdateBean
import com.zs.power.wkc.bean.WKUpdateRequest
import com.zs.power.wkc.repository.DataSourceHolder
import com.zs.power.wkc.util.WKChannelUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class MainViewModel(private val ZHMainRepository: DataSourceHolder) : BaseViewModel() {

    private val _resultLiveData = MutableLiveData<WKUpdateBean>()
    val resultLiveData get() = _resultLiveData

    /**
     * The same version-config request as the me screen's update check; only a Success is posted.
     */
    fun getUpdate(): Job = launch {
        // The request pairs a fixed app source and config key with the channel read from the
        // application context, so the reply can differ per channel.
        val bean = WKUpdateRequest().apply {
            appSource = "wkdczs"
            channelName = WKChannelUtil.getChannel(WKMyApplication.appContext())
            configKey = "version_message_info"
        }
        // withContext moves only the repository call onto IO; execution returns to the coroutine's
        // own context for the check below.
        val result = withContext(Dispatchers.IO) {
            ZHMainRepository.getUpdate(bean)
        }
        if (result is WKResultData.Success<WKUpdateBean>) {
            resultLiveData.value = result.data
        }
    }
}
