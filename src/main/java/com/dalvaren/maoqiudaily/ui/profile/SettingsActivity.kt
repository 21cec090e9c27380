/*
 * Hosts a settings screen that puts a ProfileFragment in a container and shows a header with the
 * current pet's name and outing-review sync counts. A clear-demo button passes the current pet id
 * to three stores to clear demo reviews, demo training plans and starter data. It then redraws the
 * header and shows a toast. refreshHeader reads the stores again each time it runs: in onCreate,
 * in onResume and after clearing.
 */
package com.dalvaren.maoqiudaily.ui.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalvaren.maoqiudaily.R
import com.dalvaren.maoqiudaily.util.OutingReviewStore
import com.dalvaren.maoqiudaily.util.PetProfileStore
import com.dalvaren.maoqiudaily.util.PetStarterSeed
import com.dalvaren.maoqiudaily.util.SystemBars
import com.dalvaren.maoqiudaily.util.TrainingPlanStore

/** 个人中心二级页：封装 [ProfileFragment]。 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_settings)
        // The top bar gets the system bar insets as padding, with the bottom inset left out.
        SystemBars.applySystemBarInsets(findViewById<View>(R.id.settings_top_bar), bottom = false, usePadding = true)

        findViewById<View>(R.id.btn_settings_back).setOnClickListener { finish() }
        // This runs only on a fresh start; after recreation the fragment manager restores the
        // existing fragment, and replacing again would build another instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings_profile_container, ProfileFragment())
                .commit()
        }
        findViewById<View>(R.id.btn_settings_clear_demo).setOnClickListener {
            // With no profile the id is empty, so the stores are skipped, but the header still
            // refreshes and the toast still shows.
            val petId = PetProfileStore.getCurrentProfile()?.id.orEmpty()
            if (petId.isNotBlank()) {
                OutingReviewStore.clearDemo(petId)
                TrainingPlanStore.clearDemo(petId)
                PetStarterSeed.clearStarter(petId)
            }
            refreshHeader()
            Toast.makeText(this, R.string.hw_settings_clear_demo_done, Toast.LENGTH_SHORT).show()
        }
        refreshHeader()
    }

    override fun onResume() {
        super.onResume()
        refreshHeader()
    }

    private fun refreshHeader() {
        val profile = PetProfileStore.getCurrentProfile()
        val petId = profile?.id.orEmpty()
        // A null or blank name falls back to a fixed default label.
        val petName = profile?.name?.takeIf { it.isNotBlank() } ?: "我的毛孩"
        findViewById<TextView>(R.id.tv_settings_hero_pet).text = "$petName · 照料档案中心"
        // Both counts are 0 without a pet id; with 5 reviews of which 3 are synced, the summary
        // string is filled with 5 and 3.
        val total = if (petId.isBlank()) 0 else OutingReviewStore.getReviews(petId).size
        val uploaded = if (petId.isBlank()) 0 else OutingReviewStore.countSynced(petId)
        findViewById<TextView>(R.id.tv_settings_sync_line).text =
            getString(R.string.hw_settings_sync_summary, total, uploaded)
    }

    companion object {
        /**
         * Builds the launch intent with no extras.
         */
        fun intent(context: Context) = Intent(context, SettingsActivity::class.java)
    }
}
