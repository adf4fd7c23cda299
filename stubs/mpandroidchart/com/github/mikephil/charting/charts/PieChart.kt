// Stand-in for the chart library's pie chart view (MPAndroidChart, which no registry here serves).
// A chart is a renderer: this View keeps its data and draws each slice as an arc whose sweep is its
// share of the total, in its data set colour, with the hole and the centre text; animateX grows the
// slices over the given time. It draws no values, labels or transparent circle, so their settings
// change nothing.
package com.github.mikephil.charting.charts

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData

class PieChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var data: PieData? = null

    val description = Description()

    @get:JvmName("legend")
    val legend = Legend()

    @set:JvmName("changeCenterText")
    var centerText: CharSequence? = null

    var isDrawHoleEnabled = true
    var dragDecelerationFrictionCoef = 0f

    private val extraOffsets = FloatArray(4)
    private var centerTextColor = Color.BLACK
    private var centerTextSizeDp = 12f
    private var holeColor = Color.WHITE
    private val holeRadiusPercent = 50f

    /** Fraction of each slice drawn; animateX moves it from 0 to 1. */
    private var phase = 1f

    private val slicePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val oval = RectF()

    fun getLegend(): Legend = legend

    fun setUsePercentValues(enabled: Boolean) {}

    fun setExtraOffsets(left: Float, top: Float, right: Float, bottom: Float) {
        extraOffsets[0] = left
        extraOffsets[1] = top
        extraOffsets[2] = right
        extraOffsets[3] = bottom
    }

    fun setCenterText(text: String) {
        centerText = text
    }

    fun setCenterTextColor(color: Int) {
        centerTextColor = color
    }

    fun setCenterTextSize(sizeDp: Float) {
        centerTextSizeDp = sizeDp
    }

    fun setHoleColor(color: Int) {
        holeColor = color
    }

    fun setTransparentCircleRadius(percent: Float) {}

    fun setEntryLabelColor(color: Int) {}

    fun animateX(durationMillis: Int) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMillis.toLong()
            addUpdateListener {
                phase = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val dataSet = data?.dataSet ?: return
        val density = resources.displayMetrics.density
        val left = paddingLeft + extraOffsets[0] * density
        val top = paddingTop + extraOffsets[1] * density
        val right = width - paddingRight - extraOffsets[2] * density
        val bottom = height - paddingBottom - extraOffsets[3] * density
        val radius = minOf(right - left, bottom - top) / 2f
        if (radius <= 0f) return
        val cx = (left + right) / 2f
        val cy = (top + bottom) / 2f
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)

        val total = dataSet.entries.sumOf { it.value.toDouble() }.toFloat()
        if (total > 0f) {
            var start = 270f
            dataSet.entries.forEachIndexed { i, entry ->
                val sweep = entry.value / total * 360f * phase
                if (sweep > 0f) {
                    slicePaint.color = dataSet.getColor(i)
                    canvas.drawArc(oval, start, sweep, true, slicePaint)
                }
                start += sweep
            }
        }

        if (isDrawHoleEnabled) {
            slicePaint.color = holeColor
            canvas.drawCircle(cx, cy, radius * holeRadiusPercent / 100f, slicePaint)
        }
        val text = centerText
        if (!text.isNullOrEmpty()) {
            textPaint.color = centerTextColor
            textPaint.textSize = centerTextSizeDp * density
            canvas.drawText(text.toString(), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint)
        }
    }
}
