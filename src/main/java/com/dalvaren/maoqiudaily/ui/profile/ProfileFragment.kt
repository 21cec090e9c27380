/*
 * The personal centre shown inside SettingsActivity: the current pet's name, the app's name and
 * publisher, and two rows that open the privacy policy and the user agreement.
 */
package com.dalvaren.maoqiudaily.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dalvaren.maoqiudaily.R
import com.dalvaren.maoqiudaily.config.AppConfig
import com.dalvaren.maoqiudaily.ui.webview.WebViewActivity
import com.dalvaren.maoqiudaily.util.PetProfileStore

class ProfileFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_profile_pet).text =
            PetProfileStore.getCurrentProfile()?.name?.takeIf { it.isNotBlank() } ?: "我的毛孩"
        view.findViewById<TextView>(R.id.tv_profile_app).text = "${AppConfig.APP_NAME} · ${AppConfig.PUBLISHER}"
        view.findViewById<View>(R.id.row_privacy_policy).setOnClickListener {
            WebViewActivity.start(requireActivity(), AppConfig.PRIVACY_POLICY_URL, getString(R.string.privacy_policy_title))
        }
        view.findViewById<View>(R.id.row_user_agreement).setOnClickListener {
            WebViewActivity.start(requireActivity(), AppConfig.USER_AGREEMENT_URL, getString(R.string.user_agreement_title))
        }
    }
}
