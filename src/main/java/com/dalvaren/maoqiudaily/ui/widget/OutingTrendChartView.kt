/*
 * Draws a line chart of daily scores on a 0–100 scale, with dashed grid lines at 25, 50, 75 and
 * 100. A tap selects the nearest day, and a rounded value badge appears above that day's point.
 * setData copies the points and picks the default selection, then asks for a redraw. onDraw works
 * out each point's x and y, caches them in xs and ys, and fills and strokes a smoothed path.
 * onTouchEvent reads the cached coordinates to find the tapped point, so hit testing relies on a
 * draw having already run for the current data.
 */
package com.dalvaren.maoqiudaily.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.dalvaren.maoqiudaily.R
import kotlin.math.abs

/**
 * 带坐标系的出门趋势折线图：
 * Y 轴 25-100 分刻度 + 虚线网格、平滑贝塞尔曲线 + 渐变填充、点击某天弹出浮动数值。
 *
 * 使用方式：
 *   chart.setData(points)
 *   chart.onPointSelected = { idx, p -> ... }
 */
class OutingTrendChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * score is clamped to 0..100 only for plotting, while the badge shows the raw value. hasRecord
     * is read only by setData when it picks the default selection.
     */
    data class DayPoint(val label: String, val score: Int, val hasRecord: Boolean = true)

    /** 点击某一天时回调（索引，点） */
    var onPointSelected: ((Int, DayPoint) -> Unit)? = null

    private val points = ArrayList<DayPoint>()
    /**
     * -1 means no point is selected, so no label is bold and no badge is drawn.
     */
    private var selectedIndex = -1

    // 颜色 ----------------------------------------------------------------
    private val lineColor = ContextCompat.getColor(context, R.color.chart_line)
    private val fillStart = ContextCompat.getColor(context, R.color.chart_fill_start)
    private val fillEnd = ContextCompat.getColor(context, R.color.chart_fill_end)
    private val gridColor = ContextCompat.getColor(context, R.color.chart_grid)
    private val dotFillColor = ContextCompat.getColor(context, R.color.surface_elevated)
    private val textColor = ContextCompat.getColor(context, R.color.text_secondary)
    private val badgeBgColor = ContextCompat.getColor(context, R.color.brand_primary_dark)
    private val badgeTextColor = ContextCompat.getColor(context, R.color.white)

    // 画笔 ----------------------------------------------------------------
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = gridColor
        style = Paint.Style.STROKE
        strokeWidth = dp(1f)
        // Dashes are 4dp long with 4dp gaps, starting at phase 0.
        pathEffect = DashPathEffect(floatArrayOf(dp(4f), dp(4f)), 0f)
    }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = lineColor
        style = Paint.Style.STROKE
        strokeWidth = dp(2.6f)
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val dotFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = dotFillColor
        style = Paint.Style.FILL
    }
    private val dotStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = lineColor
        style = Paint.Style.STROKE
        strokeWidth = dp(2.2f)
    }
    private val axisTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textSize = sp(10.5f)
        textAlign = Paint.Align.CENTER
    }
    private val yAxisTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textSize = sp(9.5f)
        textAlign = Paint.Align.RIGHT
    }
    private val valuePillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = badgeBgColor
        style = Paint.Style.FILL
    }
    private val valueTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = badgeTextColor
        textSize = sp(10.5f)
        isFakeBoldText = true
        textAlign = Paint.Align.CENTER
    }

    /**
     * Both paths are reused across frames and reset at the start of each draw that has points.
     */
    private val linePath = Path()
    private val fillPath = Path()

    // 绘图时缓存的点坐标（供触摸命中计算）
    private var xs = FloatArray(0)
    /**
     * These arrays are only rebuilt in onDraw. Until the next draw after setData, they may still
     * hold the previous data's coordinates.
     */
    private var ys = FloatArray(0)

    /**
     * The selection defaults to the last point that has a record. For example, [true, true, false]
     * selects index 1, and all false gives -1.
     */
    fun setData(data: List<DayPoint>) {
        points.clear()
        points.addAll(data)
        // 默认选中最后一个有记录的点，没有则不选中
        selectedIndex = points.indexOfLast { it.hasRecord }
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The view asks for 176dp of height unless the parent sets an exact height. Width always
        // takes the spec size, whatever the mode.
        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            MeasureSpec.getSize(heightMeasureSpec)
        } else {
            dp(176f).toInt()
        }
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val padLeft = dp(32f)   // 给 Y 轴刻度文字留位置
        val padRight = dp(16f)
        val padTop = dp(26f)    // 给浮动数值胶囊留位置
        val padBottom = dp(28f) // 给 X 轴标签留位置
        // Both sizes are floored at 1px so the scale stays positive on views too small for the
        // padding.
        val chartWidth = (width - padLeft - padRight).coerceAtLeast(1f)
        val chartHeight = (height - padTop - padBottom).coerceAtLeast(1f)

        // 1) 网格线 + Y 轴刻度：25 / 50 / 75 / 100
        val ticks = intArrayOf(100, 75, 50, 25)
        ticks.forEach { v ->
            val y = padTop + (1f - v / 100f) * chartHeight
            // Each tick maps to y = padTop + (1 - v/100) * chartHeight. For example, 75 lands a
            // quarter of the way down and 25 lands three quarters down.
            canvas.drawLine(padLeft, y, width - padRight, y, gridPaint)
            canvas.drawText(v.toString(), padLeft - dp(6f), y + dp(3.5f), yAxisTextPaint)
        }

        // The grid is still drawn when there is no data, but xs and ys are left unchanged.
        if (points.isEmpty()) return

        // 2) 计算坐标
        val n = points.size
        xs = FloatArray(n)
        ys = FloatArray(n)
        // Points are spread evenly across the width. With n=5 and chartWidth=300, stepX is 75 and
        // the points sit at offsets 0, 75, 150, 225 and 300. A single point is centred instead.
        val stepX = if (n == 1) 0f else chartWidth / (n - 1)
        for (i in 0 until n) {
            xs[i] = padLeft + (if (n == 1) chartWidth / 2f else i * stepX)
            // A score of 120 is drawn at the 100 line, and -5 is drawn on the baseline.
            val score = points[i].score.coerceIn(0, 100)
            ys[i] = padTop + (1f - score / 100f) * chartHeight
        }

        // 3) 平滑曲线路径 + 渐变填充路径
        linePath.reset()
        fillPath.reset()
        linePath.moveTo(xs[0], ys[0])
        // The fill starts on the baseline under the first point, so the closed shape covers the
        // whole area under the curve.
        fillPath.moveTo(xs[0], padTop + chartHeight)
        fillPath.lineTo(xs[0], ys[0])
        for (i in 1 until n) {
            val prevX = xs[i - 1]; val prevY = ys[i - 1]
            val curX = xs[i]; val curY = ys[i]
            // 三次贝塞尔平滑：控制点取两端中点在各自 y 上
            val ctrlX = (prevX + curX) / 2f
            // Both control points share the midpoint x and keep the y of their own end. This
            // flattens the tangent at each point, and each segment's y stays between its two
            // endpoints without overshooting.
            linePath.cubicTo(ctrlX, prevY, ctrlX, curY, curX, curY)
            fillPath.cubicTo(ctrlX, prevY, ctrlX, curY, curX, curY)
        }
        val bottomY = padTop + chartHeight
        // The fill drops to the baseline under the last point, then closes back to its start.
        fillPath.lineTo(xs[n - 1], bottomY)
        fillPath.close()

        // The gradient runs vertically from the chart top to the baseline and is rebuilt on every
        // draw.
        fillPaint.shader = LinearGradient(
            0f, padTop, 0f, bottomY,
            fillStart, fillEnd, Shader.TileMode.CLAMP
        )
        canvas.drawPath(fillPath, fillPaint)
        canvas.drawPath(linePath, linePaint)

        // 4) X 轴标签 + 数据点
        for (i in 0 until n) {
            val isSelected = i == selectedIndex
            // X 轴标签
            axisTextPaint.isFakeBoldText = isSelected
            canvas.drawText(points[i].label, xs[i], height.toFloat() - dp(8f), axisTextPaint)

            // 数据点
            val r = if (isSelected) dp(5.5f) else dp(3.8f)
            canvas.drawCircle(xs[i], ys[i], r, dotFillPaint)
            // The dot is drawn as a filled disc, then a ring in the line colour is drawn over it.
            canvas.drawCircle(xs[i], ys[i], r, dotStrokePaint)

            // 5) 选中点的浮动数值胶囊
            if (isSelected) {
                val text = "${points[i].score}分"
                val textW = valueTextPaint.measureText(text)
                val padH = dp(12f)
                val bh = dp(20f)
                val bw = textW + padH
                // 胶囊居中在点上方，避免超出控件
                val cx = xs[i].coerceIn(padLeft + bw / 2, width - padRight - bw / 2)
                // The badge sits 12dp above the point and is kept at least 2dp below the view's
                // top edge.
                val top = (ys[i] - dp(12f) - bh).coerceAtLeast(dp(2f))
                canvas.drawRoundRect(cx - bw / 2, top, cx + bw / 2, top + bh, bh / 2, bh / 2, valuePillPaint)
                // Since ascent is negative, subtracting half of (descent + ascent) centres the
                // glyphs vertically in the badge.
                val baseline = top + bh / 2 - (valueTextPaint.descent() + valueTextPaint.ascent()) / 2
                canvas.drawText(text, cx, baseline, valueTextPaint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event returns true so the view keeps receiving the gesture after ACTION_DOWN. Only
        // ACTION_UP changes the selection.
        if (event.actionMasked != MotionEvent.ACTION_UP) return true
        // 坐标缓存与当前数据不一致（如数据被清空）时不处理
        if (xs.isEmpty() || xs.size != points.size) return true
        // 命中最近的点
        var nearest = 0
        var best = Float.MAX_VALUE
        // Only horizontal distance counts. On a tie, the strict comparison keeps the earlier
        // index.
        for (i in xs.indices) {
            val d = abs(event.x - xs[i])
            if (d < best) { best = d; nearest = i }
        }
        // A point without a record can still be selected by tapping.
        selectedIndex = nearest
        invalidate()
        // The callback runs right away, before the invalidated redraw happens.
        onPointSelected?.invoke(nearest, points[nearest])
        return true
    }

    /**
     * dp and sp are used by the paint initializers, so they need resources while the view is being
     * constructed.
     */
    private fun dp(v: Float) = v * resources.displayMetrics.density
    private fun sp(v: Float) = v * resources.displayMetrics.scaledDensity
}
