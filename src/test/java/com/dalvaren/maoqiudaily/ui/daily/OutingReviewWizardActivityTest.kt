/*
 * Drives the three-step outing review wizard under Robolectric by clicking its steppers, chips and
 * next button, then checks the results against OutingComfortEngine and the stores. The first test
 * follows one review through the live preview, the save, the delayed simulated sync and the
 * hand-off to OutingDetailActivity. The second checks stepper clamping and moving between steps.
 */
package com.dalvaren.maoqiudaily.ui.daily

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.dalvaren.maoqiudaily.R
import com.dalvaren.maoqiudaily.click
import com.dalvaren.maoqiudaily.clickText
import com.dalvaren.maoqiudaily.data.OutingWeather
import com.dalvaren.maoqiudaily.data.PoopStatus
import com.dalvaren.maoqiudaily.data.StimulusTag
import com.dalvaren.maoqiudaily.domain.OutingComfortEngine
import com.dalvaren.maoqiudaily.nextStarted
import com.dalvaren.maoqiudaily.text
import com.dalvaren.maoqiudaily.util.MMKVStore
import com.dalvaren.maoqiudaily.util.OutingReviewStore
import com.dalvaren.maoqiudaily.util.PetStarterSeed
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OutingReviewWizardActivityTest {
    /**
     * setup() runs create, start and resume, so the returned wizard is laid out and clickable,
     * starting from the given minutes and metres.
     */
    private fun open(babyId: String, duration: Int = 30, distance: Int = 1400, sniff: Int = 10) =
        Robolectric.buildActivity(
            OutingReviewWizardActivity::class.java,
            OutingReviewWizardActivity.intent(RuntimeEnvironment.getApplication(), babyId, duration, distance, sniff),
        ).setup().get()

    @Test
    fun previewFollowsEngineAndSubmitStoresSyncsAndOpensDetail() {
        val petId = PetStarterSeed.ensureStarter().id
        val wizard = open(petId, duration = 40)
        val root = wizard.window.decorView
        // One plus press takes 40 minutes to the 45 used below, and one minus press takes sniff
        // from 10 to 8.
        wizard.click(R.id.btn_dur_plus)
        wizard.click(R.id.btn_sniff_minus)
        clickText(root, OutingWeather.HUMID_HOT.label)
        // Mood 4, OPEN_GRASS and NORMAL are the wizard's starting choices as this input encodes
        // them, so the preview must equal the engine's grade and score.
        val expected = OutingComfortEngine.evaluate(
            OutingComfortEngine.OutingInput(OutingWeather.HUMID_HOT, 45, 1400, 8, 4, listOf(StimulusTag.OPEN_GRASS), PoopStatus.NORMAL),
        )
        assertEquals("实时评估：${expected.grade}（${expected.score}分）", wizard.text(R.id.tv_preview_grade))

        wizard.click(R.id.btn_next_step)
        // CONSTRUCTION is added to the preselected OPEN_GRASS rather than replacing it, as the
        // stored tag list shows.
        clickText(root, StimulusTag.CONSTRUCTION.label)
        clickText(root, PoopStatus.SOFT.label)
        wizard.click(R.id.btn_next_step)
        assertEquals("保存并模拟云端同步", wizard.text(R.id.btn_next_step))
        // On step 3 next becomes the save action; "2 警惕" sets mood 2, and the padded note must
        // come back trimmed.
        clickText(root, "2 警惕")
        wizard.findViewById<EditText>(R.id.et_outing_note).setText("  避开了工地  ")
        wizard.click(R.id.btn_next_step)

        val stimuli = listOf(StimulusTag.OPEN_GRASS, StimulusTag.CONSTRUCTION)
        // Recomputing with the final input ties the stored score and advice to the engine at save
        // time.
        val scored = OutingComfortEngine.evaluate(
            OutingComfortEngine.OutingInput(OutingWeather.HUMID_HOT, 45, 1400, 8, 2, stimuli, PoopStatus.SOFT),
        )
        val saved = OutingReviewStore.getReviews(petId).single()
        assertEquals(
            listOf("HUMID_HOT", 45, 8, 2, stimuli.map { it.name }, "SOFT", scored.score, scored.advice, "避开了工地", "PENDING"),
            listOf(saved.weather, saved.durationMin, saved.sniffMinutes, saved.moodRating, saved.stimulusTags, saved.poopStatus, saved.comfortScore, saved.advice, saved.note, saved.syncStatus),
        )
        // The save also writes a rec_<id> entry into the shared pet-records string while the
        // review is still PENDING.
        assertTrue(MMKVStore.getString("yy_pet_records_v1").contains("\"rec_${saved.id}\""))

        // After 500 ms the simulated sync has marked the record SYNCED with an OUT- receipt,
        // opened its detail and finished the wizard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val synced = OutingReviewStore.getById(saved.id)!!
        assertEquals("SYNCED", synced.syncStatus)
        assertTrue(synced.syncReceiptId.startsWith("OUT-"))
        assertEquals(saved.id, wizard.nextStarted(OutingDetailActivity::class.java).getStringExtra("extra_record_id"))
        assertTrue(wizard.isFinishing)
    }

    @Test
    fun steppersKeepSniffWithinDurationAndStepsMoveBothWays() {
        val wizard = open("b1", duration = 10, distance = 300, sniff = 10)
        // Duration 10 to 5 pulls sniff down to 5, and plus cannot lift it past duration; two
        // presses take 300 m to 100 m.
        wizard.click(R.id.btn_dur_minus)
        wizard.click(R.id.btn_sniff_plus)
        wizard.click(R.id.btn_dist_minus)
        wizard.click(R.id.btn_dist_minus)
        assertEquals(listOf("5分", "5分", "100m"), listOf(R.id.tv_dur_val, R.id.tv_sniff_val, R.id.tv_dist_val).map { wizard.text(it) })

        assertEquals(View.GONE, wizard.findViewById<View>(R.id.btn_prev_step).visibility)
        wizard.click(R.id.btn_next_step)
        assertEquals(View.VISIBLE, wizard.findViewById<View>(R.id.panel_step_2).visibility)
        wizard.click(R.id.btn_prev_step)
        assertEquals(View.VISIBLE, wizard.findViewById<View>(R.id.panel_step_1).visibility)
        assertEquals("第 1 / 3 步", wizard.text(R.id.tv_step_badge))
    }
}
