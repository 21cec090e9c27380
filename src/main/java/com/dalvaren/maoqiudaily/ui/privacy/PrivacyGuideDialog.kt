/*
 * Shows a consent dialog built from an inflated layout. Two text links open agreement pages in a
 * web view, and a checkbox turns the agree button on or off. The builder is marked non-cancelable,
 * so the back key does not close it. Leaving it goes through the agree or disagree button, each of
 * which dismisses the dialog and then calls the matching callback.
 */
package com.dalvaren.maoqiudaily.ui.privacy

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.dalvaren.maoqiudaily.R
import com.dalvaren.maoqiudaily.ui.webview.WebViewActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * 首次启动隐私引导弹窗
 */
object PrivacyGuideDialog {

    /**
     * 显示隐私引导弹窗
     * @param onAgreed  用户同意后回调
     * @param onDisagreed 用户不同意后回调
     */
    fun show(
        activity: Activity,
        onAgreed: () -> Unit,
        onDisagreed: () -> Unit
    ) {
        // The layout is inflated with a null parent, so root layout params from the XML are not
        // applied.
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_guide, null)

        // 点击"隐私政策"打开WEBVIEW
        dialogView.findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener {
            WebViewActivity.start(activity, "https://api.agreements.example/agreement/ZOo-bb_HrLw/privacy", activity.getString(R.string.privacy_policy_title))
        }

        dialogView.findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            WebViewActivity.start(activity, "https://api.agreements.example/agreement/ZOo-bb_HrLw/user", activity.getString(R.string.user_agreement_title))
        }


        // The agree button's state before the first checkbox change comes from the layout.
        val cbAgree = dialogView.findViewById<CheckBox>(R.id.cb_agree)
        val btnAgree = dialogView.findViewById<Button>(R.id.btn_agree)

        // 根据复选框状态控制同意按钮可用性
        cbAgree.setOnCheckedChangeListener { _, isChecked ->
            btnAgree.isEnabled = isChecked
        }

        // The dialog is created before the button listeners below, which capture it in order to
        // dismiss it.
        val dialog = MaterialAlertDialogBuilder(activity)
            .setView(dialogView)
            .setCancelable(false)
            .create()

        // The dialog is dismissed first, so it is gone before the caller's code runs.
        btnAgree.setOnClickListener {
            dialog.dismiss()
            onAgreed()
        }

        dialogView.findViewById<View>(R.id.btn_disagree).setOnClickListener {
            dialog.dismiss()
            onDisagreed()
        }

        dialog.show()
    }
}
