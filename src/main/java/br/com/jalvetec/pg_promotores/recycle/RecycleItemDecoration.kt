package br.com.jalvetec.pg_promotores.recycle

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves the same space, in pixels, on every side of each item.
 */
class RecycleItemDecoration(private val espaco: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(espaco, espaco, espaco, espaco)
    }
}
