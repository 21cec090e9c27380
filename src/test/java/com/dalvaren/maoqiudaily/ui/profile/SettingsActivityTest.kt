/*
 * Checks SettingsActivity's header, its sync summary and its clear-demo action, which must remove
 * only seeded demo data for the current pet. It also checks that the profile rows open the
 * agreement pages in WebViewActivity. Each test fills the stores before opening the screen, and
 * the asserted text is read right after setup.
 */
package com.dalvaren.maoqiudaily.ui.profile

import com.dalvaren.maoqiudaily.R
import com.dalvaren.maoqiudaily.click
import com.dalvaren.maoqiudaily.config.AppConfig
import com.dalvaren.maoqiudaily.data.PetRecord
import com.dalvaren.maoqiudaily.nextStarted
import com.dalvaren.maoqiudaily.text
import com.dalvaren.maoqiudaily.ui.webview.WebViewActivity
import com.dalvaren.maoqiudaily.util.MMKVStore
import com.dalvaren.maoqiudaily.util.OutingReviewStore
import com.dalvaren.maoqiudaily.util.PetProfileStore
import com.dalvaren.maoqiudaily.util.PetStarterSeed
import com.dalvaren.maoqiudaily.util.TrainingPlanStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    @Test
    fun headerCountsAndClearDemoKeepsRealData() {
        // The pet gets demo reviews and demo training logs plus one real review, one real training
        // log and one real diary record; a second pet gets 7 demo reviews to show clearing stays
        // scoped to one pet.
        val petId = PetStarterSeed.ensureStarter().id
        OutingReviewStore.ensureDemoSeeded(petId)
        TrainingPlanStore.ensureDemoSeeded(petId)
        OutingReviewStore.ensureDemoSeeded("other")
        OutingReviewStore.save(OutingReviewStore.getReviews(petId).first().copy(id = "real", isDemo = false, syncStatus = "PENDING"))
        TrainingPlanStore.addLog(petId, "course_recall", 300, 4, "")
        PetProfileStore.addRecord(PetRecord("rec_real", petId, "DIARY", "WALK", 1L, "t", "c", "HAPPY", emptyList(), emptyList(), "", emptyMap(), false))

        val settings = open()
        assertEquals("毛球 · 照料档案中心", settings.text(R.id.tv_settings_hero_pet))
        // The summary shows 8 reviews (7 seeded plus the PENDING real one) and 7 synced, since
        // only the seeded reviews count as synced, as countSynced in StoresTest also shows.
        assertEquals(settings.getString(R.string.hw_settings_sync_summary, 8, 7), settings.text(R.id.tv_settings_sync_line))

        settings.click(R.id.btn_settings_clear_demo)
        assertEquals(listOf("real"), OutingReviewStore.getReviews(petId).map { it.id })
        assertEquals(listOf(false), TrainingPlanStore.getLogs(petId).map { it.isDemo })
        assertEquals(7, OutingReviewStore.getReviews("other").size)
        val records = MMKVStore.getString("yy_pet_records_v1")
        assertTrue(records.contains("rec_real"))
        // After clearing, the real diary record survives and no starter_<petId> record remains;
        // the summary drops to 1 review with 0 synced.
        assertFalse(records.contains("starter_$petId"))
        assertEquals(settings.getString(R.string.hw_settings_sync_summary, 1, 0), settings.text(R.id.tv_settings_sync_line))
    }

    @Test
    fun profileShowsPetAndOpensAgreements() {
        PetStarterSeed.ensureStarter()
        val settings = open()
        assertEquals("毛球", settings.text(R.id.tv_profile_pet))
        // The profile shows the app name with its publisher, and each agreement row passes its
        // AppConfig URL as extra_url.
        assertEquals("${AppConfig.APP_NAME} · ${AppConfig.PUBLISHER}", settings.text(R.id.tv_profile_app))
        settings.click(R.id.row_privacy_policy)
        assertEquals(AppConfig.PRIVACY_POLICY_URL, settings.nextStarted(WebViewActivity::class.java).getStringExtra("extra_url"))
        settings.click(R.id.row_user_agreement)
        assertEquals(AppConfig.USER_AGREEMENT_URL, settings.nextStarted(WebViewActivity::class.java).getStringExtra("extra_url"))
    }
}
