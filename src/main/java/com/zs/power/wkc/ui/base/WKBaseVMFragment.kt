/*
 * Adds view-model setup to the base fragment's start-up.
 */
package com.zs.power.wkc.ui.base

import android.os.Bundle
import android.view.View
import com.zs.power.wkc.vm.BaseViewModel

/**
 * Creates the view model with initVM() and registers startObserve() before initView and initData.
 */
abstract class WKBaseVMFragment<VM : BaseViewModel> : WKBaseFragment() {

    protected lateinit var mViewModel: VM

    abstract fun initVM(): VM

    abstract fun startObserve()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mViewModel = initVM()
        startObserve()
        // Called last because initView and initData may use mViewModel, which would throw while
        // still unset.
        super.onViewCreated(view, savedInstanceState)
    }
}
