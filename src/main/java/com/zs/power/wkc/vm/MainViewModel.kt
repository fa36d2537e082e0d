package com.zs.power.wkc.vm

import androidx.lifecycle.MutableLiveData
import com.zs.power.wkc.bean.WKUpdateBean
import com.zs.power.wkc.repository.DataSourceHolder

class MainViewModel(private val ZHMainRepository: DataSourceHolder) : BaseViewModel() {

    private val _resultLiveData = MutableLiveData<WKUpdateBean>()
    /**
     * The getter returns the MutableLiveData itself, so callers can also set values.
     */
    val resultLiveData get() = _resultLiveData
}
