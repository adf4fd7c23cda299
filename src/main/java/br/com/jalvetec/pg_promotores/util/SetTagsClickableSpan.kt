/*
 * Clickable text span that, when tapped, only logs its tag at debug level, and that draws its text
 * in a fixed color with no underline.
 */
package br.com.jalvetec.pg_promotores.util

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View

/**
 * Classe para customização de tag.
 *
 */
internal class SetTagsClickableSpan(private val tag: String) : ClickableSpan() {

    override fun onClick(widget: View) {
        Log.d("Hash", String.format("Clicked %s!", tag))
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.parseColor("#3361FF")
        ds.isUnderlineText = false
    }

}
