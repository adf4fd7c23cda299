package br.com.jalvetec.pg_promotores.coleta

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.Jornada
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.recycle.RecycleGenericFotos
import br.com.jalvetec.pg_promotores.recycle.RecycleMenuColeta
import br.com.jalvetec.pg_promotores.regras.model.MenuColeta
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import servidor.loja
import servidor.texto
import java.time.Duration

/**
 * What the in-store jobs share: the promoter logs in, syncs the day, opens the route and checks in
 * to a store (taking the check-in photo), landing on the collection menu (ActivityColeta).
 */
abstract class NaLoja : Jornada() {

    fun entrarNaLoja(codLoja: Int = 1002) {
        entrarESincronizar()
        menuLateral(R.id.nav_roteiro)
        seguir()
        carregado()
        tocarLinha(nomeLoja(codLoja))
        // JUSTIFICATIVA_ROTEIRO asks first: check in. The device stands at the store.
        responder()
        val loja = servidor.loja(codLoja)!!
        posicionar(loja.texto("latitude")!!.toDouble(), loja.texto("longitude")!!.toDouble())
        seguir()
        // CHECKIN_FOTO: the first tap asks for the photo, the second confirms.
        vista<FloatingActionButton>(R.id.fab_init).performClick()
        responder()
        fotografar()
        vista<FloatingActionButton>(R.id.fab_init).performClick()
        responder()
        esperarAte { shadowOf(app).peekNextStartedActivity() != null }
        seguir()
        carregado()
    }

    /** The collection menu's tiles, as ActivityColeta shows them. */
    fun tiles(): List<MenuColeta> = (vista<RecyclerView>(R.id.recycle).adapter as RecycleMenuColeta).mLista.toList()

    /** Taps the collection menu's tile whose view has that id (R.id.menu_produto, ...). */
    fun tocarTile(id: Int) {
        val recycle = vista<RecyclerView>(R.id.recycle)
        val posicao = tiles().indexOfFirst { it.id == id }
        linha(recycle, posicao).findViewById<View>(id).performClick()
        passar(Duration.ZERO)
    }

    /** Taps the row of a list whose texts include [texto] (the row's view [id]). */
    fun tocarLinha(texto: String, id: Int = R.id.mrow) {
        val recycle = vista<RecyclerView>(R.id.recycle)
        val posicao = (0 until recycle.adapter!!.itemCount).firstOrNull { textos(linha(recycle, it)).any { t -> t.contains(texto) } }
            ?: throw AssertionError("no row with $texto in ${(0 until recycle.adapter!!.itemCount).map { textos(linha(recycle, it)) }}")
        linha(recycle, posicao).findViewById<View>(id).performClick()
        passar(Duration.ZERO)
    }

    /** The dialog of the DialogFragment with that tag, shown over the screen in front. */
    fun dialogo(tag: String) = fragmento(tag).dialog as androidx.appcompat.app.AlertDialog

    /** Opens a tile's screen from the collection menu. */
    fun abrirTile(id: Int) {
        tocarTile(id)
        seguir()
        carregado()
    }

    /** The product dialog of a SKU, reached from the product list by company, category and brand. */
    fun abrirProduto(vararg niveis: String): androidx.appcompat.app.AlertDialog {
        for (nivel in niveis) {
            tocarLinha(nivel)
            carregado()
        }
        return dialogo("FRAGMENTO_PRODUTO")
    }

    /** Fills the product dialog: present with price and stock, or absent with a rupture reason. */
    fun coletarProduto(d: androidx.appcompat.app.AlertDialog, preco: String? = null, estoque: String? = null, motivo: String? = null) {
        d.findViewById<Switch>(R.id.s_presente)!!.isChecked = motivo == null
        preco?.let { d.findViewById<EditText>(R.id.edt_preco)!!.setText(it) }
        estoque?.let { d.findViewById<EditText>(R.id.edt_estoque)!!.setText(it) }
        motivo?.let { escolher(d.findViewById(R.id.spnMotivoRuptura)!!, it) }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        passar(Duration.ZERO)
    }

    /** Collects both products of store 1002 from the menu and comes back to it. */
    fun coletarProdutosDaLoja() {
        abrirTile(R.id.menu_produto)
        coletarProduto(abrirProduto("Nossa Empresa", "Café", "Aurora", "Tradicional"), preco = "1490", estoque = "12")
        tela.onBackPressed(); carregado(); tela.onBackPressed(); carregado()
        coletarProduto(abrirProduto("Biscoitos", "Trigal", "Integral"), motivo = "Falta no estoque")
        voltarAoMenu()
    }

    /** Leaves a collection screen back to the menu (Back walks up a level list first). */
    fun voltarAoMenu() {
        while (tela !is ActivityColeta) {
            tela.onBackPressed()
            passar(Duration.ZERO)
            if (shadowOf(app).peekNextStartedActivity() != null) seguir()
        }
        carregado()
    }

    /**
     * Waits for an image view, just bound or shown, to be given a bitmap in place of what it showed
     * then (its placeholder); returns it.
     */
    fun imagem(v: ImageView): Bitmap {
        val antes = (v.drawable as? BitmapDrawable)?.bitmap
        esperarAte { (v.drawable as? BitmapDrawable)?.bitmap.let { it != null && it !== antes } }
        return (v.drawable as BitmapDrawable).bitmap
    }

    /** The photo thumbnails a row of the screen's list shows, each once its photo has loaded. */
    fun miniaturas(posicao: Int = 0): List<ImageView> {
        val listas = achar(linha(vista(R.id.recycle), posicao), RecyclerView::class.java)
        esperarAte { listas.any { it.adapter is RecycleGenericFotos } }
        val fotos = listas.single { it.adapter is RecycleGenericFotos }
        return (0 until fotos.adapter!!.itemCount).map { linha(fotos, it).findViewById<ImageView>(R.id.img_foto).also { v -> imagem(v) } }
    }

    /** The views of a type below a view, in order. */
    fun <T : View> achar(v: View, tipo: Class<T>): List<T> {
        val l = ArrayList<T>()
        if (tipo.isInstance(v)) l.add(tipo.cast(v))
        if (v is ViewGroup) for (i in 0 until v.childCount) l.addAll(achar(v.getChildAt(i), tipo))
        return l
    }

    /** Waits for ActivityColetaFormulario to show the question containing [texto]. */
    fun pergunta(texto: String) = esperarAte {
        vista<View>(R.id.mprogress).visibility == View.GONE && textos(vista(R.id.c_formulario)).firstOrNull()?.contains(texto.uppercase()) == true
    }

    /** Answers the question [texto]: picks an alternative, types a text, or takes the photo; then Next. */
    fun responderPergunta(texto: String, alternativa: String? = null, resposta: String? = null, foto: Boolean = false) {
        pergunta(texto)
        val area = vista<View>(R.id.c_formulario)
        alternativa?.let { alt ->
            val rv = achar(area, RecyclerView::class.java).first()
            linha(rv, (0 until rv.adapter!!.itemCount).first { textos(linha(rv, it)).contains(alt) }).findViewById<View>(R.id.mrow).performClick()
        }
        resposta?.let { achar(area, EditText::class.java).first().setText(it) }
        if (foto) {
            achar(area, ImageView::class.java).last().performClick()
            fotografar()
        }
        vista<View>(R.id.fab_proximo).performClick()
        passar(Duration.ZERO)
    }

    /** Answers store 1002's shelf survey (select, number, camera photo) from the menu and comes back. */
    fun responderFormularioDaLoja() {
        abrirTile(R.id.menu_formulario)
        tocarLinha("Pesquisa de gôndola")
        seguir()
        responderPergunta("abastecida", alternativa = "Sim")
        responderPergunta("frentes", resposta = "8")
        responderPergunta("Fotografe", foto = true)
        seguir()
        carregado()
        voltarAoMenu()
    }

    /** From the menu, a new execution photo of that type (company Nossa Empresa) with that category picked. */
    fun novaFotoExecucao(tipo: String, categoria: String) {
        abrirTile(R.id.menu_foto_execucao)
        vista<View>(R.id.fab_adicionar).performClick()
        seguir()
        escolher(vista(R.id.spn_tipo), tipo)
        escolher(vista(R.id.spnEmpresa), "Nossa Empresa")
        vista<View>(R.id.txtCategoriasSelected).performClick()
        passar(Duration.ZERO)
        val lista = ShadowDialog.getLatestDialog()
        val rv = lista.findViewById<RecyclerView>(R.id.recycleView)
        linha(rv, (0 until rv.adapter!!.itemCount).first { textos(linha(rv, it)).contains(categoria) }).findViewById<View>(R.id.mrow).performClick()
        lista.findViewById<View>(R.id.fabAdicionar).performClick()
        passar(Duration.ZERO)
    }

    /** Takes the shelf photo (type Gôndola, category Café) from the menu and comes back. */
    fun fotografarGondola() {
        novaFotoExecucao("Gôndola", "Café")
        vista<View>(R.id.fab_foto).performClick()
        fotografar()
        vista<View>(R.id.fab_salvar).performClick()
        passar(Duration.ZERO)
        responder()
        seguir()
        carregado()
        voltarAoMenu()
    }

    /** Rows of a query on the app's database, each as column -> text. */
    fun consulta(sql: String, vararg args: Any): List<Map<String, String?>> = banco { db ->
        val linhas = ArrayList<Map<String, String?>>()
        db.rawQuery(sql, args.map { it.toString() }.toTypedArray()).use { c ->
            while (c.moveToNext()) linhas.add((0 until c.columnCount).associate { c.getColumnName(it) to c.getString(it) })
        }
        linhas
    }

    fun nomeLoja(codLoja: Int): String = servidor.loja(codLoja)!!.texto("nomeLoja")!!

    fun posicionar(lat: Double, lng: Double) {
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val local = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(manager).simulateLocation(local)
    }
}
