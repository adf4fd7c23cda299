package br.com.jalvetec.pg_promotores.coleta

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.produto.ActivityListaProduto
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class ColetaTest : NaLoja() {
    @Test
    fun menuDaColeta() {
        ShadowLog.stream = System.out
        entrarNaLoja(1001)
        println("TILES " + tiles().map { listOf(it.indicador, it.obrigatorio, it.coleta_ok) })
        println("TEXTOS " + textos())
    }

    @Test
    fun produto() {
        ShadowLog.stream = System.out
        entrarNaLoja()
        tocarTile(R.id.menu_produto)
        seguir()
        esperarAte { vista<View>(R.id.mprogress).visibility == View.GONE }
        println("TELA " + tela.javaClass + textos())
        tocarLinha("Nossa Empresa")
        esperarAte { vista<View>(R.id.mprogress).visibility == View.GONE }
        println("TELA " + tela.javaClass + textos())
        tocarLinha("Café")
        esperarAte { vista<View>(R.id.mprogress).visibility == View.GONE }
        println("TELA " + tela.javaClass + textos())
        tocarLinha("Aurora")
        esperarAte { vista<View>(R.id.mprogress).visibility == View.GONE }
        println("TELA " + tela.javaClass + textos())
        tocarLinha("Tradicional")
        val d = dialogo("FRAGMENTO_PRODUTO")
        println("DIALOGO " + textos(d.window!!.decorView))
        d.findViewById<Switch>(R.id.s_presente)!!.isChecked = true
        d.findViewById<EditText>(R.id.edt_preco)!!.setText("1490")
        d.findViewById<EditText>(R.id.edt_estoque)!!.setText("12")
        println("DIALOGO " + textos(d.window!!.decorView))
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        passar(java.time.Duration.ZERO)
        println("ROWS " + consulta("SELECT * FROM TB_Coleta_Produto"))
    }
}
