/*
 * Shows a splash screen that pulses the logo and then routes the user. When the animation ends,
 * the activity posts itself as a Runnable. run() then opens the session of a stored login, or
 * opens ActivityLogin when none is stored. The back key is kept from leaving the screen during
 * this sequence.
 */
package br.com.jalvetec.pg_promotores.principal

import android.animation.Animator
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.widget.ImageView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

class ActivityApresentecao : AppCompatProjeto(), Runnable {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_apresentacao)

        try {
            controles()

        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * The pulse runs for 1000 ms and repeats. onEnd fires only after the last repeat, so routing
     * waits for the whole animation.
     */
    fun controles() {
        YoYo.with(Techniques.Pulse)
            .duration(1000)
            .repeat(2)
            .onEnd(object : YoYo.AnimatorCallback {
                override fun call(animator: Animator) {
                    // Handler() binds to the looper of the calling thread, here the UI thread that
                    // runs the animator callback. run() therefore executes on that thread 100 ms
                    // later.
                    val handler = Handler()
                    handler.postDelayed(this@ActivityApresentecao, 100L)
                }
            })
            .playOn(findViewById<ImageView>(R.id.logospottopo))
    }

    /**
     * Both branches hand off to another screen. Any exception is logged through LogTrace rather
     * than crashing the splash.
     */
    override fun run() {

        try {
            val login = Login().retornar(this)

            if (login != null) {
                // A stored login skips the login screen entirely.
                Login().iniciar(this, login, true)
            } else {
                SendIntent
                    .with()
                    .mClassFrom(this)
                    .mClassTo(ActivityLogin::class.java)
                    .mType(R.integer.slide_from_right)
                    .go()
            }

        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }

    }

    /* Ação para desabilitar tecla voltar */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            false
        } else super.onKeyDown(keyCode, event)
    }
}
