package br.com.jalvetec.pg_promotores.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import br.com.jalvetec.pg_promotores.R

/**
 * Navegação entre Activities com animação de slide.
 * Uso: SendIntent.with().mClassFrom(this).mClassTo(X::class.java).mType(R.integer.slide_from_right)
 * [.mBundle(bundle)].go()
 */
class SendIntent private constructor() {

    private var from: Activity? = null
    private var to: Class<*>? = null
    private var type: Int = 0
    private var bundle: Bundle? = null

    fun mClassFrom(activity: Activity): SendIntent {
        from = activity
        return this
    }

    fun mClassTo(classe: Class<*>): SendIntent {
        to = classe
        return this
    }

    /**
     * type is the resource id R.integer.slide_from_right (forward) or R.integer.slide_from_left
     * (back); any other value opens the screen without a slide.
     */
    fun mType(type: Int): SendIntent {
        this.type = type
        return this
    }

    /**
     * The receiver reads it with intent.getBundleExtra("bundle").
     */
    fun mBundle(bundle: Bundle): SendIntent {
        this.bundle = bundle
        return this
    }

    /**
     * Starts the target and finishes the source, since every back navigation in the app is also
     * made through this class.
     */
    fun go() {
        val activity = from!!
        val intent = Intent(activity, to!!)
        bundle?.let { intent.putExtra("bundle", it) }
        activity.startActivity(intent)

        when (type) {
            R.integer.slide_from_right -> activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            R.integer.slide_from_left -> activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }

        activity.finish()
    }

    companion object {
        fun with(): SendIntent {
            return SendIntent()
        }
    }
}
