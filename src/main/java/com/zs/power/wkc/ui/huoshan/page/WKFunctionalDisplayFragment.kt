/*
 * Shows a promo screen with a Lottie animation, a fixed caption and a use button. Tapping the
 * button runs a storage-permission check. On success it opens WKSelectPictureBaseVMActivity, and
 * on failure it shows a tip dialog that leads to the app's settings. The animation follows the
 * fragment lifecycle: it starts in initView and again on each resume, pauses in onPause and is
 * cancelled in onDestroyView. A persisted MMKV flag decides whether a tap asks the system for the
 * permissions or only checks whether they are held.
 */
package com.zs.power.wkc.ui.huoshan.page

import android.Manifest
import android.content.Intent
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zs.power.wkc.R
import com.zs.power.wkc.dlog.WKUseSpecialEffectDialog
import com.zs.power.wkc.ui.base.WKBaseFragment
import com.zs.power.wkc.ui.huoshan.WKPermissionUtil
import com.zs.power.wkc.ui.huoshan.WKPermissionsTipDialog
import com.zs.power.wkc.util.WKMmkvUtil
import com.zs.power.wkc.util.WKRxUtils
import com.zs.power.wkc.util.WKStatusBarUtil

class WKFunctionalDisplayFragment : WKBaseFragment() {
    private var wmUseSpecialEffectDialog: WKUseSpecialEffectDialog? = null
    override fun initData() {}
    override fun initView() {
        // Pads the root layout by the status-bar height so the content is not drawn under it.
        WKStatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById(R.id.ll_functional_display_all))
        requireView().findViewById<TextView>(R.id.functional_display_message).text = "百变造型，超多发型随心换！"
        // The image folder is set before the JSON is loaded, so the bitmaps the animation refers
        // to are looked up under display_bbfx/images.
        requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_bbfx/images"
        requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_bbfx/data.json")
        requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
        // Clicks go through WKRxUtils.doubleClick, which calls onEventClick, rather than through a
        // plain click listener.
        WKRxUtils.doubleClick(requireView().findViewById(R.id.tv_functional_display_immediate_use), object : WKRxUtils.OnEvent{
            override fun onEventClick() {
                checkAndRequestPermission()
            }
        } )

    }
    override fun setLayoutResId(): Int {
        return R.layout.activity_functional_display
    }

    /**
     * Sent as the "type" extra when the picture screen is opened.
     */
    private var intentType = 8
    private var wmWKPermissionsDialog: WKPermissionsTipDialog? = null
    private var pos = 1
    /**
     * Routes through toComin to toEditType, so every call ends in opening the picture-selection
     * screen.
     */
    fun showPopup(type: Int) {
        toComin(type, false, 0)
    }

    private fun toComin(type: Int, isSave: Boolean, serviceNum: Int = 0) {
        toEditType()
    }


    override fun onResume() {
        super.onResume()
        // Playback restarts on every resume and is paused in onPause, so it runs only while the
        // screen is visible.
        requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display).pauseAnimation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display).cancelAnimation()
    }

    /**
     * 动态申请权限
     */
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * The flag is saved before the request is made, so the system dialog is shown only once across
     * launches. Every later tap only checks the grant state and otherwise falls back to the tip
     * dialog.
     */
    private fun checkAndRequestPermission() {
        if (!WKMmkvUtil.getBoolean("isHomeFragmentReqPer")) {
            WKMmkvUtil.set("isHomeFragmentReqPer", true)
            val rxPermissions = RxPermissions(this)
            // On a grant the flow continues to the picture screen. A denial, with or without the
            // rationale flag, leads to the same settings tip dialog.
            rxPermissions.request(*storagePermissions).subscribe { permission: Permission ->
                if (permission.granted) {
                    showPopup(pos)
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // 拒绝
                    showPermissionDialog()
                } else {
                    showPermissionDialog()
                }
            }
        } else {
            if (WKPermissionUtil.isGran(storagePermissions, requireActivity())) {
                showPopup(pos)
            } else {
                showPermissionDialog()
            }
        }
    }

    /**
     * Opens the picture screen, passing intentType and isCameraToGallery set to false.
     */
    private fun toEditType() {
        val intent = Intent(requireActivity(), WKSelectPictureBaseVMActivity::class.java)
        intent.putExtra("type", intentType)
        intent.putExtra("isCameraToGallery", false)
        startActivity(intent)
    }

    /**
     * Each call builds a new dialog and replaces the field. Confirming it sends the user to the
     * system settings through WKPermissionUtil.GoToSetting.
     */
    private fun showPermissionDialog() {
        wmWKPermissionsDialog = WKPermissionsTipDialog(requireActivity(), 2)
        wmWKPermissionsDialog!!.setOnSelectButtonListener(object :
            WKPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                WKPermissionUtil.GoToSetting(requireActivity())
            }
        })
        wmWKPermissionsDialog!!.show()
    }

}
