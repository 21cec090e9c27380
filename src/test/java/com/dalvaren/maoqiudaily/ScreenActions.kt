package com.dalvaren.maoqiudaily

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvaren.maoqiudaily.ui.widget.OutingTrendChartView
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** Clicks the first visible view under [root] whose text is [text]. */
fun clickText(root: View, text: String) {
    fun find(v: View): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    find(root)!!.performClick()
}

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** The activity this one started last, checked to be of class [cls]. */
fun Activity.nextStarted(cls: Class<*>): Intent {
    val intent = shadowOf(this).nextStartedActivity
    assertEquals(cls.name, intent.component!!.className)
    return intent
}

/** Draws [chart] at 700 x 400 px, then lifts a finger over point [index] of [count]. */
fun tapChartPoint(chart: OutingTrendChartView, index: Int, count: Int): Canvas {
    val exactly = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
    chart.measure(exactly(700), exactly(400))
    chart.layout(0, 0, 700, 400)
    val canvas = Canvas(Bitmap.createBitmap(700, 400, Bitmap.Config.ARGB_8888))
    chart.draw(canvas)
    val density = chart.resources.displayMetrics.density
    val x = 32 * density + index * (700 - 48 * density) / (count - 1)
    chart.onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, x, 10f, 0))
    return canvas
}
