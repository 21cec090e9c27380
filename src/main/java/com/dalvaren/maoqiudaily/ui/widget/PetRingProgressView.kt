/*
 * Draws a grey track ring and, over it, an arc from twelve o'clock for the progress fraction 0..1
 * in the ring colour, with a large value and a small label stacked in the centre.
 */
package com.dalvaren.maoqiudaily.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.dalvaren.maoqiudaily.R

class PetRingProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var progress = 0f
    private var valueText = ""
    private var labelText = ""
    private val density = resources.displayMetrics.density

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8 * density
        color = ContextCompat.getColor(context, R.color.chart_grid)
    }
    private val arcPaint = Paint(trackPaint).apply {
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.chart_line)
    }
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 22 * density
        isFakeBoldText = true
        color = ContextCompat.getColor(context, R.color.text_primary)
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 11 * density
        color = ContextCompat.getColor(context, R.color.text_secondary)
    }
    private val oval = RectF()

    fun setProgress(fraction: Float) {
        progress = fraction.coerceIn(0f, 1f)
        invalidate()
    }

    fun setCenterText(value: String, label: String) {
        valueText = value
        labelText = label
        invalidate()
    }

    fun setRingColor(color: Int) {
        arcPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = trackPaint.strokeWidth / 2
        val size = minOf(width, height).toFloat()
        val left = (width - size) / 2 + inset
        val top = (height - size) / 2 + inset
        oval.set(left, top, left + size - 2 * inset, top + size - 2 * inset)
        canvas.drawArc(oval, 0f, 360f, false, trackPaint)
        canvas.drawArc(oval, -90f, progress * 360f, false, arcPaint)
        val cx = width / 2f
        val cy = height / 2f
        canvas.drawText(valueText, cx, cy, valuePaint)
        canvas.drawText(labelText, cx, cy + labelPaint.textSize * 1.4f, labelPaint)
    }
}
