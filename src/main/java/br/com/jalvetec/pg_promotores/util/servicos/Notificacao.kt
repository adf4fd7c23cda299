/*
 * Posts a single notification that opens the chamado screen when tapped. A caller starts with
 * registrar(), sets the context, title and message on the returned NotificacaoManager, and calls
 * go(). go() copies those values into a new Notificacao and posts it at once. On Android O and
 * later, the fixed channel is registered before posting.
 */
package br.com.jalvetec.pg_promotores.util.servicos

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.chamado.ActivityChamado
import br.com.jalvetec.pg_promotores.util.LogTrace

/**
 * The constructor is private, so instances come only from NotificacaoManager.go(), which copies
 * the builder's fields in at construction.
 */
class Notificacao private constructor(manager: NotificacaoManager) {
    private val mContexto: Context? = manager.context
    private val mTitulo: String? = manager.titulo
    private val mMensagem: String? = manager.mensagem
    /**
     * The same id is passed to the builder and to the channel registration, so the two must stay
     * equal.
     */
    private val mChannelId: String = "notify_001"

    fun notificar(){
        try {
            // contexto() must have been called before go(); otherwise this not-null assertion
            // throws.
            val context = mContexto!!
            val mBuilder = NotificationCompat.Builder(context,mChannelId)
                .setSmallIcon(R.drawable.logo_jalvetec_2)
                .setContentTitle(mTitulo)
                .setContentText(mMensagem)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
            // This importance applies only to the channel on O and later; on older versions the
            // builder's priority and defaults take effect instead.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val resultIntent = Intent(context, ActivityChamado::class.java)
            // The stack builder object will contain an artificial back stack for the
            // started Activity.
            // This ensures that navigating backward from the Activity leads out of
            // your application to the Home screen.
            val stackBuilder = TaskStackBuilder.create(context)
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(ActivityChamado::class.java)
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent)
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
            // PendingIntent and refresh its extras instead of creating a new one.
            val pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notification channels exist from API 26 on; registering an id that already exists
            // does not create a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = context.resources.getString(R.string.notificacao_corpo)

                val mChannel = NotificationChannel(mChannelId,
                    name,
                    importance)
                mNotificationManager.createNotificationChannel(mChannel)
                mBuilder.setChannelId(mChannelId)
            }
            mBuilder.setContentIntent(pendingIntent)
            // The id is always 0, so each new notification replaces the one already shown instead
            // of stacking.
            mNotificationManager.notify(0, mBuilder.build())
        }catch (ex : Exception){
            LogTrace.logCatch((mContexto as Context), mContexto.javaClass,ex, false)
        }
    }

    companion object {
        fun registrar(): NotificacaoManager {
            return NotificacaoManager()
        }
    }

    /**
     * A mutable builder whose fields stay null until set; nothing is checked until notificar()
     * runs.
     */
    class NotificacaoManager {

        var context: Context? = null
        var titulo: String? = null
        var mensagem: String? = null

        fun contexto(context: Context): NotificacaoManager {
            this.context = context
            return this
        }

        fun titulo(titulo: String): NotificacaoManager {
            this.titulo = titulo
            return this
        }

        fun mensagem(mensagem: String): NotificacaoManager {
            this.mensagem = mensagem
            return this
        }

        /**
         * Every call builds and posts again, so calling it twice replaces the first notification.
         */
        fun go(){
            Notificacao(this).notificar()
        }
    }
}
