/*
 * Receiver whose only action on any broadcast is to write an error-level log line.
 */
package br.com.jalvetec.pg_promotores.util.servicos.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class SensorRestartServico : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.e("SERVER_TIMER", "BROAD_CAST INICIADO")
    }

}
