/*
 * Exercises MainActivity from first launch: the consent dialog, the demo data seeded once the user
 * agrees, and the home screen's links to the detail, wizard and settings screens. The helper agree
 * ticks the checkbox before pressing agree, because the agree button stays disabled until the box
 * is checked. The helper week supplies the seven day keys that the stats line and trend chart are
 * compared against.
 */
package com.dalvaren.maoqiudaily.ui.main

import android.view.View
import android.widget.CheckBox
import com.dalvaren.maoqiudaily.R
import com.dalvaren.maoqiudaily.click
import com.dalvaren.maoqiudaily.nextStarted
import com.dalvaren.maoqiudaily.tapChartPoint
import com.dalvaren.maoqiudaily.text
import com.dalvaren.maoqiudaily.ui.daily.OutingDetailActivity
import com.dalvaren.maoqiudaily.ui.daily.OutingReviewWizardActivity
import com.dalvaren.maoqiudaily.ui.profile.SettingsActivity
import com.dalvaren.maoqiudaily.ui.webview.WebViewActivity
import com.dalvaren.maoqiudaily.util.OutingReviewStore
import com.dalvaren.maoqiudaily.util.PetLocalAnalytics
import com.dalvaren.maoqiudaily.util.PetProfileStore
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun agree(): MainActivity {
        val home = launch()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        dialog.findViewById<View>(R.id.btn_agree).performClick()
        return home
    }

    /** Last 7 day keys, oldest first. */
    private fun week(): List<String> {
        val now = System.currentTimeMillis()
        // Offsets 6 down to 0 give oldest-to-newest keys, so index 6 is today and positions match
        // the 7-point trend chart.
        return (6 downTo 0).map { PetLocalAnalytics.dayKey(now - TimeUnit.DAYS.toMillis(it.toLong())) }
    }

    @Test
    fun firstLaunchAsksConsentOnceThenSeedsHome() {
        val home = launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The privacy link opens WebViewActivity while the dialog stays up.
        dialog.findViewById<View>(R.id.tv_privacy_policy).performClick()
        home.nextStarted(WebViewActivity::class.java)
        val agree = dialog.findViewById<View>(R.id.btn_agree)
        assertFalse(agree.isEnabled)
        dialog.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        assertTrue(agree.isEnabled)
        agree.performClick()
        assertFalse(dialog.isShowing)

        // Agreeing seeds a current pet with 7 reviews; only those dated within the last 7 days
        // count towards the stats line, so the expected number is computed, not fixed.
        val petId = PetProfileStore.getCurrentProfile()!!.id
        val reviews = OutingReviewStore.getReviews(petId)
        assertEquals(7, reviews.size)
        val inWeek = reviews.count { it.dayKey in week() }
        assertTrue(home.text(R.id.tv_main_stats).startsWith("近 7 天外出 $inWeek 次"))
        assertEquals("21天随行防爆冲 · 第 1 周·建立联结 (6/21 天) · 29%", home.text(R.id.tv_main_training))

        // A second launch after consent shows no new dialog, so the latest dialog is still the
        // first one.
        launch()
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun disagreeingClosesTheApp() {
        val home = launch()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_disagree).performClick()
        assertTrue(home.isFinishing)
    }

    @Test
    fun homeOpensTappedDayWizardAndSettings() {
        val home = agree()
        val petId = PetProfileStore.getCurrentProfile()!!.id
        val reviews = OutingReviewStore.getReviews(petId)
        val days = week()
        // Picks the newest day of the week that has a review; tapping that point of 7 must open
        // the first review stored for that day.
        val index = days.indexOfLast { day -> reviews.any { it.dayKey == day } }
        tapChartPoint(home.findViewById(R.id.main_trend_chart), index, 7)
        val detail = home.nextStarted(OutingDetailActivity::class.java)
        assertEquals(reviews.first { it.dayKey == days[index] }.id, detail.getStringExtra("extra_record_id"))

        home.click(R.id.btn_main_new_review)
        // The new-review button passes the current pet id as extra_baby_id, and the profile tab
        // opens SettingsActivity.
        assertEquals(petId, home.nextStarted(OutingReviewWizardActivity::class.java).getStringExtra("extra_baby_id"))
        home.click(R.id.tab_profile)
        home.nextStarted(SettingsActivity::class.java)
    }
}
