/*
 * Tests two custom views without an activity: the score label and tap callback of
 * OutingTrendChartView, and the selected and unselected styling of BottomNavTabView.
 */
package com.dalvaren.maoqiudaily.ui.widget

import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalvaren.maoqiudaily.R
import com.dalvaren.maoqiudaily.tapChartPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLegacyCanvas

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun chartSelectsLastRecordedDayThenTheTappedOne() {
        val chart = OutingTrendChartView(context)
        var tapped = -1
        chart.onPointSelected = { index, _ -> tapped = index }
        // Day c is last but has no record, so the only score label drawn is 82分 for day b; tapping
        // point 0 of 3 then reports index 0 through onPointSelected.
        chart.setData(listOf(
            OutingTrendChartView.DayPoint("a", 71),
            OutingTrendChartView.DayPoint("b", 82),
            OutingTrendChartView.DayPoint("c", 0, hasRecord = false),
        ))
        val canvas = shadowOf(tapChartPoint(chart, 0, 3)) as ShadowLegacyCanvas
        val drawn = (0 until canvas.textHistoryCount).map { canvas.getDrawnTextEvent(it).text }
        assertEquals(listOf("82分"), drawn.filter { it.endsWith("分") })
        assertEquals(0, tapped)
    }

    @Test
    fun tabShowsSelectedState() {
        val tab = BottomNavTabView(context)
        tab.bind(R.drawable.ic_tab_daily, "日常")
        // bind builds a pill LinearLayout as child 0 with the label as its second child. Selection
        // gives the pill a background and a bold label in tab_selected; deselection clears the
        // background and switches the label to tab_unselected.
        val pill = tab.getChildAt(0) as LinearLayout
        val label = pill.getChildAt(1) as TextView
        tab.isSelected = true
        assertNotNull(pill.background)
        assertEquals(ContextCompat.getColor(context, R.color.tab_selected), label.currentTextColor)
        assertEquals(Typeface.BOLD, label.typeface.style)
        tab.isSelected = false
        assertNull(pill.background)
        assertEquals(ContextCompat.getColor(context, R.color.tab_unselected), label.currentTextColor)
    }
}
