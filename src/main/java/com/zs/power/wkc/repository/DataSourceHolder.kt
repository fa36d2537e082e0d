package com.zs.power.wkc.repository

class DataSourceHolder constructor(mainDatasource: RemoteDataSource) {

    private val dataSource = mainDatasource
}
