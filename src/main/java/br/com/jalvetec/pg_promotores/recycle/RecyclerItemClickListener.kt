/*
 * Turns raw touches on a RecyclerView into item tap and long-press callbacks. The gesture detector
 * built in init decides whether a touch counts as a tap. onInterceptTouchEvent feeds it events
 * and, on a tap over a child, reports that view and its adapter position to the listener and
 * consumes the event. Long presses take a separate route through the detector's own callback,
 * which finds the child under the press point itself.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class RecyclerItemClickListener(
    context: Context?,
    recyclerView: RecyclerView,
    listener: OnItemClickListener
) :
    RecyclerView.OnItemTouchListener {
    /**
     * Assigned in init, so it is set before any touch arrives; the intercept path relies on that
     * with !!.
     */
    var mGestureDetector: GestureDetector?
    var mListener: OnItemClickListener? =
        listener

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val childView = rv.findChildViewUnder(e.x, e.y)
        // Because of short-circuit order, the detector only sees events that land on a child while
        // a listener is set, and a true result from it turns the event into a click.
        if (childView != null && mListener != null && mGestureDetector!!.onTouchEvent(e)) {
            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) while the adapter
            // is being updated, and that value is passed on unchanged.
            mListener!!.onItemClick(childView, rv.getChildAdapterPosition(childView))
            return true
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        TODO("Not yet implemented")
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    interface OnItemClickListener {
        fun onItemClick(
            view: View?,
            position: Int
        )

        fun onLongItemClick(
            view: View?,
            position: Int
        )
    }

    init {
        mGestureDetector = GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                // Returning true marks the release as a tap, which makes onInterceptTouchEvent
                // fire onItemClick.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    return true
                }

                // The detector calls this itself, so a long press is reported without
                // onInterceptTouchEvent returning true for it.
                override fun onLongPress(e: MotionEvent) {
                    val child =
                        recyclerView.findChildViewUnder(e.x, e.y)
                    if (child != null && mListener != null) {
                        mListener!!.onLongItemClick(
                            child,
                            recyclerView.getChildAdapterPosition(child)
                        )
                    }
                }
            })
    }
}
