/*
 * RecyclerView scroll listener that hides a floating action button while the list scrolls down and
 * shows it while it scrolls up, but only when built with ativaDesativa true.
 */
package br.com.jalvetec.pg_promotores.util

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Classe para customização de RecyclerView.
 * @param context - Contexto da viewActivity.
 * @param ativaDesativa - Controle do listener
 * @param view - Botão FAB
 *
 */
internal class ScrollVisibilityListener(
        private val ativaDesativa: Boolean, private val view: FloatingActionButton, private val context: Context) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        try {
            if (ativaDesativa) {
                // The visibility checks stop hide() or show() being called again on each scroll
                // event in the same direction, and a dy of zero changes nothing.
                if (dy > 0 && view.visibility == View.VISIBLE) {
                    view.hide()
                } else if (dy < 0 && view.visibility != View.VISIBLE) {
                    view.show()
                }
            }
        }catch (e: Exception){
            LogTrace.logCatch(context, this.javaClass, e, false)
        }
    }

}
