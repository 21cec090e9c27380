/*
 * Builds a vertical navigation tab in code: a clickable outer LinearLayout holds one wrap-content
 * pill container, which stacks an icon above a single-line label. bind sets the icon and label,
 * and the overridden setSelected changes selection; both end in applyState. applyState derives
 * tint, text weight, pill background and icon scale from isSelected alone. So the only state is
 * the base View's selected flag, and callers switch tabs through setSelected. Sizes are converted
 * from dp using the display density.
 */
package com.dalvaren.maoqiudaily.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalvaren.maoqiudaily.R

/**
 * 自定义底部导航 Tab：图标 + 文字；选中态为圆角胶囊背景、图标轻微放大。
 */
class BottomNavTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val iconView: ImageView
    private val textView: TextView
    private val pillContainer: LinearLayout

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        isClickable = true
        isFocusable = true

        val iconSize = dp(22)
        val topMargin = dp(2)

        // 选中态胶囊容器
        pillContainer = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER
            setPadding(dp(14), dp(6), dp(14), dp(6))
        }

        iconView = ImageView(context).apply {
            // Inside this class LayoutParams resolves to LinearLayout.LayoutParams, which matches
            // the pill container the icon is added to.
            layoutParams = LayoutParams(iconSize, iconSize)
        }

        textView = TextView(context).apply {
            textSize = 11f
            includeFontPadding = false
            isSingleLine = true
        }

        pillContainer.addView(iconView)
        // The 2dp top margin separates the label from the icon.
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            this.topMargin = topMargin
        }
        pillContainer.addView(textView, lp)
        addView(pillContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun bind(iconRes: Int, label: CharSequence) {
        iconView.setImageResource(iconRes)
        textView.text = label
        applyState()
    }

    override fun setSelected(selected: Boolean) {
        // super runs first, so isSelected already holds the new value when applyState reads it.
        super.setSelected(selected)
        applyState()
    }

    /**
     * bind also calls this, so a tab bound while already selected still gets the selected look.
     */
    private fun applyState() {
        val tint = ContextCompat.getColor(
            context,
            if (isSelected) R.color.tab_selected else R.color.tab_unselected
        )
        iconView.setColorFilter(tint)
        textView.setTextColor(tint)
        textView.setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
        if (isSelected) {
            pillContainer.setBackgroundResource(R.drawable.bg_nav_pill_active)
            iconView.scaleX = 1.08f
            iconView.scaleY = 1.08f
        } else {
            pillContainer.background = null
            iconView.scaleX = 1f
            iconView.scaleY = 1f
        }
    }

    /**
     * The result is truncated by toInt; at density 2.75, 22dp is 60.5 and becomes 60px.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
