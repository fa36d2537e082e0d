/*
 * Declares Koin dependency wiring: one shared RemoteDataSource feeds the singleton
 * FeedbackRepository and DataSourceHolder, which the two view model factories resolve; getModules
 * returns both modules as one list.
 */
package com.zs.power.wkc.app

import com.zs.power.wkc.repository.DataSourceHolder
import com.zs.power.wkc.repository.FeedbackRepository
import com.zs.power.wkc.repository.RemoteDataSource
import com.zs.power.wkc.vm.FeedbackViewModel
import com.zs.power.wkc.vm.MainViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

private val commonModule = module {
    viewModel {
        FeedbackViewModel(get<FeedbackRepository>())
    }
    viewModel {
        MainViewModel(get<DataSourceHolder>())
    }
}
private val dataModule = module {
    // Declared with single, so FeedbackRepository and DataSourceHolder both get the same instance.
    single {
        RemoteDataSource()
    }
    single {
        FeedbackRepository(get<RemoteDataSource>())
    }
    single {
        DataSourceHolder(get<RemoteDataSource>())
    }
}

private val modules = listOf(commonModule, dataModule)

fun getModules() = modules
