/*
 * Handles broadcasts whose "Data" extra is "CHAMADO" and whose "DataValue" extra is 1. If the
 * receiving context is one of the two chamado activities, it calls onRetorno_3 through
 * CallBack_Projeto. It then posts the "new message" notification in every matching case.
 */
package br.com.jalvetec.pg_promotores.util.servicos.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.chamado.ActivityChamado
import br.com.jalvetec.pg_promotores.principal.chamado.ActivityChamadoDetalhe
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.util.servicos.Notificacao

class BroadCastReceived : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // getStringExtra returns null when the extra is absent, so the comparison is false and
        // nothing happens; a null intent throws here.
        if (intent!!.getStringExtra("Data") == "CHAMADO") {
            // A missing extra falls back to 0 and is ignored.
            if (intent.getIntExtra("DataValue", 0) == 1) {
                // The activity branches assume both activities implement CallBack_Projeto; the
                // context is one of them only when the receiver was registered from that activity.
                if(context is ActivityChamado){
                    (context as CallBack_Projeto).onRetorno_3(true,"")
                }else if(context is ActivityChamadoDetalhe){
                    (context as CallBack_Projeto).onRetorno_3(true,"")
                }
                // The notification is posted whether or not an activity was informed.
                Notificacao.registrar().contexto(context!!).titulo(context.resources.getString(R.string.atendimento)).mensagem(context.resources.getString(R.string.atendimento_nova_mensagem)).go()
            }
        }
    }


}
