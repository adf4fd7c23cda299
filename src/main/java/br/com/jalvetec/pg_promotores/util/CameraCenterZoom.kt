/*
 * Lays out RecyclerView items in a line and, after each scroll along the layout's orientation,
 * shrinks every attached child in proportion to how far its centre lies from the centre of the
 * RecyclerView. The result is that the centred item looks zoomed. Both scroll overrides let
 * LinearLayoutManager perform the actual scroll first, then recompute scaleX and scaleY for each
 * child from its decorated bounds.
 */
package br.com.jalvetec.pg_promotores.util

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs

open class CameraCenterZoom : LinearLayoutManager {
    // the minimum size compared to normal
    private val mShrinkAmount = 0.5f

    // the distance the view will take to go from normal to shrunken
    private val mShrinkDistance = 0.9f

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(
        context,
        orientation,
        reverseLayout
    ) {
    }

    /**
     * Returns 0 without scrolling unless the layout is vertical.
     */
    override fun scrollVerticallyBy(
        dy: Int,
        recycler: RecyclerView.Recycler?,
        state: RecyclerView.State?
    ): Int {
        var orientation = orientation
        if (orientation == VERTICAL) {
            val scrolled = super.scrollVerticallyBy(dy, recycler, state)
            val midpoint = height / 2f
            val d0 = mShrinkDistance * midpoint
            val s0 = 1f - mShrinkAmount
            for (i in 0 until childCount) {
                val child: View = getChildAt(i)!!
                val childMidpoint = (getDecoratedBottom(child) + getDecoratedTop(child)) / 2f
                // Capping the distance at d0 keeps the scale from ever dropping below s0.
                val d = abs(midpoint - childMidpoint).coerceAtMost(d0)
                // Interpolates linearly from scale 1 at the centre to s0 at distance d0 and
                // beyond. With a height of 1000, the midpoint is 500, d0 is 450 and s0 is 0.5. A
                // child centred at 275 has d 225, giving 1 - 0.5 * 225 / 450 = 0.75; one centred
                // at 20 is capped at d 450, giving 0.5.
                val scale = 1f + (s0 - 1f) * (d - 0) / (d0 - 0)
                child.scaleX = scale
                child.scaleY = scale
            }
            return scrolled
        }
        return 0
    }

    /**
     * Horizontal counterpart of scrollVerticallyBy: it measures from the horizontal centre using
     * width and left/right edges, and returns 0 unless the layout is horizontal.
     */
    override fun scrollHorizontallyBy(
        dx: Int,
        recycler: RecyclerView.Recycler?,
        state: RecyclerView.State?
    ): Int {
        val orientation = orientation
        if (orientation == HORIZONTAL) {
            val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
            val midpoint = width / 2f
            val d0 = mShrinkDistance * midpoint
            val s0 = 1f - mShrinkAmount
            for (i in 0 until childCount) {
                val child: View = getChildAt(i)!!
                val childMidpoint = (getDecoratedRight(child) + getDecoratedLeft(child)) / 2f
                val d = abs(midpoint - childMidpoint).coerceAtMost(d0)
                val scale = 1f + (s0 - 1f) * (d - 0) / (d0 - 0)
                child.scaleX = scale
                child.scaleY = scale
            }
            return scrolled
        }
        return 0
    }
}
