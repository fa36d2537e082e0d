/*
 * Forwards update-check requests to the remote data source and returns its result unchanged, as a
 * single suspending call.
 */
package com.zs.power.wkc.repository

import com.zs.power.wkc.bean.WKResultData
import com.zs.power.wkc.bean.WKUpdateBean
import com.zs.power.wkc.bean.WKUpdateRequest

class DataSourceHolder constructor(mainDatasource: RemoteDataSource) {

    private val dataSource = mainDatasource

    suspend fun getUpdate(bean: WKUpdateRequest): WKResultData<WKUpdateBean> {
        return dataSource.getUpdate(bean)
    }
}
