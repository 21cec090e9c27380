/*
 * Tests the local stores directly: seeding, upsert, sync and demo clearing in OutingReviewStore,
 * the one-time starter pet from PetStarterSeed, and the active course, demo logs and log clamping
 * in TrainingPlanStore. The tests expect each store to start empty, as the null current-profile
 * check shows.
 */
package com.dalvaren.maoqiudaily.util

import com.dalvaren.maoqiudaily.domain.TrainingPlanEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoresTest {
    @Test
    fun outingSeedRunsOnceAndNeverOverRealData() {
        OutingReviewStore.ensureDemoSeeded("b1")
        val first = OutingReviewStore.getReviews("b1")
        assertEquals(7, first.size)
        // Seeding gives 7 reviews, newest first; after clearDemo a second seed adds nothing, so
        // seeding runs at most once per pet.
        assertEquals(first.sortedByDescending { it.timestampMs }, first)
        OutingReviewStore.clearDemo("b1")
        OutingReviewStore.ensureDemoSeeded("b1")
        assertEquals(0, OutingReviewStore.getReviews("b1").size)

        // Neither a pet that already has real data nor a blank id gets seeded.
        OutingReviewStore.save(first[0].copy(id = "real", babyId = "b2", isDemo = false))
        OutingReviewStore.ensureDemoSeeded("b2")
        OutingReviewStore.ensureDemoSeeded(" ")
        assertEquals(listOf("real"), OutingReviewStore.getReviews("b2").map { it.id })
        assertEquals(0, OutingReviewStore.getReviews(" ").size)
    }

    @Test
    fun outingUpsertNoteSyncAndClearDemo() {
        OutingReviewStore.ensureDemoSeeded("b1")
        OutingReviewStore.ensureDemoSeeded("b2")
        val rec = OutingReviewStore.getReviews("b1")[3]
        // Saving an existing id replaces that record, so the count is 7 seeded plus the new real
        // one, and countSynced leaves out the PENDING real review.
        OutingReviewStore.save(rec.copy(note = "改"))
        OutingReviewStore.save(rec.copy(id = "real", isDemo = false, syncStatus = "PENDING"))
        assertEquals(8, OutingReviewStore.getReviews("b1").size)
        assertEquals("改", OutingReviewStore.getById(rec.id)!!.note)
        assertEquals(7, OutingReviewStore.countSynced("b1"))

        // Unknown ids return null, while markSynced returns the updated record.
        assertNull(OutingReviewStore.updateNote("nope", "x"))
        assertNull(OutingReviewStore.markSynced("nope", "R", 1L))
        assertEquals("R", OutingReviewStore.markSynced("real", "R", 1L)!!.syncReceiptId)

        OutingReviewStore.clearDemo("b1")
        assertEquals(listOf("real"), OutingReviewStore.getReviews("b1").map { it.id })
        assertEquals(7, OutingReviewStore.getReviews("b2").size)
    }

    @Test
    fun starterPetIsCreatedOnceAndStaysCurrent() {
        // ensureStarter creates the pet once, returns an equal pet on repeat calls and makes it
        // the current profile.
        assertNull(PetProfileStore.getCurrentProfile())
        val pet = PetStarterSeed.ensureStarter()
        assertEquals(pet, PetStarterSeed.ensureStarter())
        assertEquals(pet, PetProfileStore.getCurrentProfile())
    }

    @Test
    fun trainingSeedActiveCourseAndLogClamps() {
        assertEquals(TrainingPlanEngine.COURSES[0].id, TrainingPlanStore.getActiveCourseId("b1"))
        TrainingPlanStore.setActiveCourseId("b1", "course_recall")
        // A set for an empty id is ignored, and a get for it falls back to the first course.
        TrainingPlanStore.setActiveCourseId("", "course_recall")
        assertEquals("course_recall", TrainingPlanStore.getActiveCourseId("b1"))
        assertEquals(TrainingPlanEngine.COURSES[0].id, TrainingPlanStore.getActiveCourseId(""))

        TrainingPlanStore.ensureDemoSeeded("b1")
        // Seeding twice still leaves 6 logs, all for course_recall.
        TrainingPlanStore.ensureDemoSeeded("b1")
        val logs = TrainingPlanStore.getLogs("b1")
        assertEquals(6, logs.size)
        assertEquals(setOf("course_recall"), logs.map { it.courseId }.toSet())

        // addLog raises 10 s to 30 s, caps 7 stars at 5 and trims the note; a pet that already has
        // a real log is not demo-seeded.
        val log = TrainingPlanStore.addLog("b2", "course_recall", 10, 7, "  好 ")
        assertEquals(listOf(30, 5), listOf(log.durationSec, log.masteryStars))
        assertEquals("好", log.note)
        TrainingPlanStore.ensureDemoSeeded("b2")
        assertEquals(listOf(log), TrainingPlanStore.getLogs("b2"))
    }
}
