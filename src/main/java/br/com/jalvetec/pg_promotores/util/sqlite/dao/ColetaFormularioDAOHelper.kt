/*
 * Stores and reads the answers a promoter gives to survey forms, kept in SQLite as header rows
 * (TB_Formulario_Coleta_Cabecalho, one per filling of a form for a research code and optional SKU
 * or hierarchy keys) and answer rows (TB_Formulario_Coleta_Respostas, linked by idCabecalho). A
 * form is loaded by select or selectMultiplos, which attach the first page of questions with any
 * stored header and answer LEFT JOINed in, or blank defaults. Paging goes through
 * selectProximaQuestao and selectProximaPerguntas, and selectQuestaoAnterior finds the answered
 * question whose proxima points at the current page. consultaSelect, validaSelect and
 * selectValidaTexto compare stored answers with the in-memory page, and deletaPerguntas rewrites
 * them. Most page-level methods read formulario.perguntas[0] and its cabecalho.id, so the form
 * must already hold a loaded page whose first question carries a saved header.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase
import android.util.Log

import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.regras.model.FormularioColetaCabecalho
import br.com.jalvetec.pg_promotores.regras.model.FormularioColetaResposta
import br.com.jalvetec.pg_promotores.regras.model.Formulario_Perguntas
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

/**
 * SQL runs through executaQuery and executaNoQuery from DAOHelper, whose arguments fill the ?
 * placeholders by position, so each argument list must follow the order the placeholders appear in
 * the text.
 */
class ColetaFormularioDAOHelper : DAOHelper {

    /**
     * A second reference to the SQLiteDatabase passed to the superclass constructor; the queries
     * below go through db and the DAOHelper helpers.
     */
    private var dbb: SQLiteDatabase

    @Throws(Exception::class)
    constructor(db: SQLiteDatabase) : super(db) {
        this.dbb = db
    }

    @Throws(Exception::class)
    fun insert(formulario: Formulario, codPesquisa: Int): Long {

        var cabecalho = FormularioColetaCabecalho()
        cabecalho.codPesquisa = codPesquisa
        cabecalho.codFormulario = formulario.codFormulario
        // Zero stands for "no SKU". valida matches finished headers to TB_Formulario_Sku on
        // cc.codSku = fs.codSku, so a header saved with 0 counts for no SKU row with a non-zero
        // code.
        cabecalho.codSku = if (formulario.formulariosku != null) formulario.formulariosku!!.codSku else 0
        cabecalho.codMarca = if (formulario.formularioHierarquia != null) formulario.formularioHierarquia!!.codMarca else 0
        cabecalho.codCategoria = if (formulario.formularioHierarquia != null) formulario.formularioHierarquia!!.codCategoria else 0
        cabecalho.codSubCategoria = if (formulario.formularioHierarquia != null) formulario.formularioHierarquia!!.codSubCategoria else 0
        cabecalho.codLinha = if (formulario.formularioHierarquia != null) formulario.formularioHierarquia!!.codLinha else 0
        // Status 1 is the value validaMultiplos counts as an open filling, and valida counts only
        // status 2. The header therefore stays out of valida's completed total until
        // updateConcluidoOuAlterado writes 2.
        cabecalho.status = 1
        cabecalho.flEnviado = 0

        return db.insert(cabecalho.getTable(), null, Tables.insert(cabecalho))
    }


    @Throws(Exception::class)
    fun insert(formularioPerguntas: Formulario_Perguntas) {

        var resposta = FormularioColetaResposta()
        resposta.idCabecalho = formularioPerguntas.cabecalho!!.id
        resposta.codPergunta = formularioPerguntas.codPergunta
        resposta.codAlternativa = formularioPerguntas.codAlternativa
        resposta.desResposta = formularioPerguntas.respostas!!.desResposta
        resposta.flFotoEnviado = 0

        db.insert(resposta.getTable(), null, Tables.insert(resposta))
    }

    @Throws(Exception::class)
    fun update(formularioPerguntas: Formulario_Perguntas) {

        val SQL_SELECT =
                "UPDATE TB_Formulario_Coleta_Respostas SET desResposta = ? " +
                        "WHERE id IN (?) "

        executaNoQuery(SQL_SELECT, formularioPerguntas.respostas!!.desResposta!!, formularioPerguntas.respostas!!.id!!)
    }

    @Throws(Exception::class)
    fun updateConcluidoOuAlterado(formularioPerguntas: Formulario_Perguntas, valorStatus: Int?) {

        val SQL_SELECT =
                "UPDATE TB_Formulario_Coleta_Cabecalho SET status = ? " +
                        "WHERE id IN (?) "

        executaNoQuery(SQL_SELECT, valorStatus!!, formularioPerguntas.cabecalho!!.id!!)
    }

    @Throws(Exception::class)
    fun select(id: Long?): FormularioColetaCabecalho? {

        var cabecalho: FormularioColetaCabecalho? = null

        val SQL_SELECT = "SELECT * FROM TB_Formulario_Coleta_Cabecalho " +
                "WHERE id IN (?)"

        val cursor = executaQuery(SQL_SELECT, id!!)

        // If more than one row came back, each pass replaces cabecalho, so the last row read is
        // returned.
        if (cursor != null && cursor.moveToFirst())
            do {
                cabecalho = FormularioColetaCabecalho()
                cabecalho!!.id = cursor.getInt(cursor.getColumnIndex("id"))
                cabecalho!!.codPesquisa = cursor.getInt(cursor.getColumnIndex("codPesquisa"))
                cabecalho!!.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                cabecalho!!.status = cursor.getInt(cursor.getColumnIndex("status"))
                cabecalho!!.flEnviado = cursor.getInt(cursor.getColumnIndex("flEnviado"))

            } while (cursor.moveToNext())

        cursor.close()

        return cabecalho
    }

    @Throws(Exception::class)
    fun select(codLoja: Int, codPesquisa: Int, codFormulario: Int, codTipoFormulario: Int, codSku: Int,
               codMarca: Int, codCategoria: Int, codSubCategoria: Int, codLinha: Int): Formulario? {

        var formulario: Formulario? = null

        val SQL_SELECT = "SELECT * FROM TB_Formulario " +
                "WHERE codLoja IN (?) AND codTipoFormulario IN (?) AND codFormulario IN (?) "

        val cursor = executaQuery(SQL_SELECT, codLoja, codTipoFormulario, codFormulario)

        if (cursor.moveToFirst())
            do {
                formulario = Formulario()
                formulario!!.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                formulario!!.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                formulario!!.desFormulario = cursor.getString(cursor.getColumnIndex("desFormulario"))
                formulario!!.codTipoFormulario = cursor.getInt(cursor.getColumnIndex("codTipoFormulario"))
                formulario!!.desTipoFormulario = cursor.getString(cursor.getColumnIndex("desTipoFormulario"))
                formulario!!.flMultiplasRespostas = cursor.getInt(cursor.getColumnIndex("flMultiplasRespostas"))

                // When flMultiplasRespostas is 0, the page comes with any stored answers for this
                // research and item. Any other value, such as 1, gets empty answer shells from
                // selectPerguntasMultiplas, so a multi-answer form opens blank with no header
                // attached.
                formulario!!.perguntas = if (formulario!!.flMultiplasRespostas != null && formulario!!.flMultiplasRespostas!! == 0) {
                    selectPerguntas(formulario!!, codPesquisa, codSku, codMarca, codCategoria, codSubCategoria, codLinha)
                } else {
                    selectPerguntasMultiplas(formulario!!)
                }

            } while (cursor.moveToNext())

        cursor.close()

        return formulario
    }

    @Throws(Exception::class)
    fun selectMultiplos(codLoja: Int, codPesquisa: Int, codFormulario: Int, idCabecalho: Int,
                        codTipoFormulario: Int): Formulario? {

        var formulario: Formulario? = null

        val SQL_SELECT = "SELECT * FROM TB_Formulario " +
                "WHERE codLoja IN (?) AND codTipoFormulario IN (?) AND codFormulario IN (?) "

        val cursor = executaQuery(SQL_SELECT, codLoja, codTipoFormulario, codFormulario)

        if (cursor.moveToFirst())
            do {
                formulario = Formulario()
                formulario!!.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                formulario!!.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                formulario!!.desFormulario = cursor.getString(cursor.getColumnIndex("desFormulario"))
                formulario!!.codTipoFormulario = cursor.getInt(cursor.getColumnIndex("codTipoFormulario"))
                formulario!!.desTipoFormulario = cursor.getString(cursor.getColumnIndex("desTipoFormulario"))
                formulario!!.flMultiplasRespostas = cursor.getInt(cursor.getColumnIndex("flMultiplasRespostas"))

                // The questions are always loaded by selectPerguntasMultiplos here, tied to the
                // given header id rather than to SKU or hierarchy filters.
                formulario!!.perguntas = selectPerguntasMultiplos(formulario!!, codPesquisa, idCabecalho)


            } while (cursor.moveToNext())

        cursor.close()

        return formulario
    }

    @Throws(Exception::class)
    fun selectPerguntas(formulario: Formulario, codPesquisa: Int?, codSku: Int?, codMarca: Int?, codCategoria: Int?, codSubCategoria: Int?, codLinha: Int?): ArrayList<Formulario_Perguntas>? {
        val list = ArrayList<Formulario_Perguntas>()

        // The filters are added inside the ON clause of the header LEFT JOIN. They limit which
        // header gets attached but never drop question rows, so an unmatched item still gets its
        // questions, with blank header and answer values.
        var where = ""

        // Type 4 filters by SKU only when codSku is above 0, and a null codSku throws here. With
        // codSku 0, every header of the form for this research can be joined.
        if (formulario!!.codTipoFormulario == 4) {
            if (codSku!! > 0) {
                where = " AND cc.codSku IN (" + codSku + ") "
            }
        }

        // The codes are written into the SQL text rather than bound. For example, type 6 with
        // codMarca 3 and codLinha 9 appends " AND cc.codMarca IN (3) AND cc.codLinha IN (9) ".
        if (formulario!!.codTipoFormulario == 5) {
            where = "$where AND cc.codMarca IN (" + codMarca + ") AND cc.codCategoria IN (" + codCategoria + ") AND cc.codSubCategoria IN (" + codSubCategoria + ") AND cc.codLinha IN (" + codLinha + ") "
        }

        if (formulario!!.codTipoFormulario == 6) {
            where = where + " AND cc.codMarca IN (" + codMarca + ") AND cc.codLinha IN (" + codLinha + ") "
        }

        if (formulario!!.codTipoFormulario == 7) {
            where = where + " AND cc.codMarca IN (" + codMarca + ") AND cc.codCategoria IN (" + codCategoria + ") AND cc.codLinha IN (" + codLinha + ") "
        }


        // The ifnull defaults fill in values when the LEFT JOINs find no header or answer.
        // codAlternativaR falls back to -1, the marker the flChecked test below relies on. Header
        // and answer columns get aliases such as codFormularioC and idC so they do not collide
        // with the fp.* columns of the same name. flFoto is 1 when the answer text contains .jpg
        // or .png.
        val SQL_SELECT =
                "SELECT DISTINCT " +
                        "       fp.*, " +
                        "                                                         " +
                        "ifnull(cc.id, '') as id, " +
                        "                                      " +
                        "ifnull(cc.codPesquisa,'') as codPesquisa, " +
                        "                      " +
                        "ifnull(cc.codFormulario,'') as codFormularioC, " +
                        "                " +
                        "ifnull(cc.status,0) as status, " +
                        "                                " +
                        "ifnull(cc.flEnviado,'') as flEnviado, " +
                        "                         " +
                        "ifnull(cr.id,'') as idC, " +
                        "                                      " +
                        "ifnull(cr.idCabecalho,'') as idCabecalho, " +
                        "                     " +
                        "ifnull(cr.codPergunta,'') as codPerguntaR, " +
                        "                    " +
                        "ifnull(cr.codAlternativa,-1) as codAlternativaR, " +
                        "               " +
                        "ifnull(cr.desResposta,'') as desResposta, " +
                        "                     " +
                        "ifnull(cr.flFotoEnviado,'') as flFotoEnviado, " +
                        " " +
                        "       CASE WHEN cr.desResposta is not null AND (cr.desResposta like '%.jpg%' OR cr.desResposta like '%.png%') THEN 1 ELSE 0 END as flFoto " +
                        "FROM TB_Formulario_Perguntas fp " +
                        "LEFT JOIN TB_Formulario_Coleta_Cabecalho cc ON " +
                        "cc.codFormulario = fp.codFormulario AND cc.codPesquisa IN (?)  " +
                        where +
                        "LEFT JOIN TB_Formulario_Coleta_Respostas cr ON " +
                        "cr.idCabecalho = cc.id AND cr.codPergunta = fp.codPergunta AND cr.codAlternativa = fp.codAlternativa " +
                        "WHERE fp.codFormulario IN (?) AND fp.flPrimeira = 1 " +
                        "ORDER BY fp.ordem ASC "

        // Binding order follows the placeholders: codPesquisa goes to the header join, then the
        // form code to the WHERE clause.
        val cursor = executaQuery(SQL_SELECT, codPesquisa!!, formulario!!.codFormulario!!)

        if (cursor.moveToFirst())
            do {
                var perguntas = Formulario_Perguntas()

                perguntas!!.codMobileFormulario = cursor.getInt(cursor.getColumnIndex("codMobileFormulario"))
                perguntas!!.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                perguntas!!.codPergunta = cursor.getInt(cursor.getColumnIndex("codPergunta"))
                perguntas!!.desPergunta = cursor.getString(cursor.getColumnIndex("desPergunta"))
                perguntas!!.codAlternativa = cursor.getInt(cursor.getColumnIndex("codAlternativa"))
                perguntas!!.desAlternativa = cursor.getString(cursor.getColumnIndex("desAlternativa"))
                perguntas!!.proxima = cursor.getInt(cursor.getColumnIndex("proxima"))
                perguntas!!.ordem = cursor.getInt(cursor.getColumnIndex("ordem"))
                perguntas!!.foto = cursor.getString(cursor.getColumnIndex("foto"))
                perguntas!!.tipoPergunta = cursor.getString(cursor.getColumnIndex("tipoPergunta"))
                perguntas!!.tipoSubPergunta = cursor.getString(cursor.getColumnIndex("tipoSubPergunta"))
                perguntas!!.vlrMinimo = cursor.getString(cursor.getColumnIndex("vlrMinimo"))
                perguntas!!.vlrMaximo = cursor.getString(cursor.getColumnIndex("vlrMaximo"))
                perguntas!!.flPrimeira = cursor.getInt(cursor.getColumnIndex("flPrimeira"))
                perguntas!!.flUltima = cursor.getInt(cursor.getColumnIndex("flUltima"))

                var cabecalho = FormularioColetaCabecalho()
                cabecalho!!.id = cursor.getInt(cursor.getColumnIndex("id"))
                cabecalho!!.codPesquisa = cursor.getInt(cursor.getColumnIndex("codPesquisa"))
                cabecalho!!.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormularioC"))
                cabecalho!!.status = cursor.getInt(cursor.getColumnIndex("status"))
                cabecalho!!.flEnviado = cursor.getInt(cursor.getColumnIndex("flEnviado"))

                var resposta = FormularioColetaResposta()
                resposta!!.id = cursor.getInt(cursor.getColumnIndex("idC"))
                resposta!!.idCabecalho = cursor.getInt(cursor.getColumnIndex("idCabecalho"))
                resposta!!.codPergunta = cursor.getInt(cursor.getColumnIndex("codPerguntaR"))
                resposta!!.codAlternativa = cursor.getInt(cursor.getColumnIndex("codAlternativaR"))
                resposta!!.desResposta = cursor.getString(cursor.getColumnIndex("desResposta"))
                resposta!!.flFotoEnviado = cursor.getInt(cursor.getColumnIndex("flFotoEnviado"))
                resposta!!.flFoto = cursor.getInt(cursor.getColumnIndex("flFoto"))
                // An answer row is treated as selected when a stored row matched this exact
                // alternative. For example, a stored codAlternativa of 12 gives flChecked 1, and
                // no stored answer yields -1 and leaves it at 0.
                resposta.flChecked = 0

                if (resposta.codAlternativa != null && resposta.codAlternativa!! != -1) {
                    resposta.flChecked = 1
                }

                // These attached ids feed later writes: insert(Formulario_Perguntas) copies
                // cabecalho.id, and update uses respostas.id.
                perguntas.cabecalho = cabecalho
                perguntas.respostas = resposta

                list.add(perguntas)

            } while (cursor.moveToNext())

        cursor.close()

        return list
    }

    @Throws(Exception::class)
    fun selectPerguntasMultiplos(formulario: Formulario, codPesquisa: Int?, idCabecalho: Int?): ArrayList<Formulario_Perguntas>? {
        val list = ArrayList<Formulario_Perguntas>()

        val SQL_SELECT = "SELECT DISTINCT " +
                "       fp.*, " +
                "       ifnull(cc.id, '') as id,ifnull(cc.codPesquisa,'') as codPesquisa,ifnull(cc.codFormulario,'') as codFormularioC, ifnull(cc.status,0) as status, ifnull(cc.flEnviado,'') as flEnviado, " +
                "       ifnull(cr.id,'') as idC,ifnull(cr.idCabecalho,'') as idCabecalho,ifnull(cr.codPergunta,'') as codPerguntaR,ifnull(cr.codAlternativa,-1) as codAlternativaR,ifnull(cr.desResposta,'') as desResposta,ifnull(cr.flFotoEnviado,'') as flFotoEnviado, " +
                "       CASE WHEN cr.desResposta is not null AND (cr.desResposta like '%.jpg%' OR cr.desResposta like '%.png%') THEN 1 ELSE 0 END as flFoto " +
                "FROM TB_Formulario_Perguntas fp " +
                "LEFT JOIN TB_Formulario_Coleta_Cabecalho cc ON " +
                "cc.codFormulario = fp.codFormulario AND cc.codPesquisa IN (?) AND cc.id IN (?) " +
                "LEFT JOIN TB_Formulario_Coleta_Respostas cr ON " +
                "cr.idCabecalho = cc.id AND cr.codPergunta = fp.codPergunta AND cr.codAlternativa = fp.codAlternativa " +
                "WHERE fp.codFormulario IN (?) AND fp.flPrimeira = 1 " +
                "ORDER BY fp.desAlternativa ASC "

        // Placeholders are bound in the order codPesquisa, idCabecalho, form code.
        val cursor = executaQuery(SQL_SELECT, codPesquisa!!, idCabecalho!!, formulario!!.codFormulario!!)

        if (cursor != null && cursor.moveToFirst())
            do {
                var perguntas = Formulario_Perguntas()

                perguntas!!.codMobileFormulario = cursor.getInt(cursor.getColumnIndex("codMobileFormulario"))
                perguntas!!.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                perguntas!!.codPergunta = cursor.getInt(cursor.getColumnIndex("codPergunta"))
                perguntas!!.desPergunta = cursor.getString(cursor.getColumnIndex("desPergunta"))
                perguntas!!.codAlternativa = cursor.getInt(cursor.getColumnIndex("codAlternativa"))
                perguntas!!.desAlternativa = cursor.getString(cursor.getColumnIndex("desAlternativa"))
                perguntas!!.proxima = cursor.getInt(cursor.getColumnIndex("proxima"))
                perguntas!!.foto = cursor.getString(cursor.getColumnIndex("foto"))
                perguntas!!.ordem = cursor.getInt(cursor.getColumnIndex("ordem"))
                perguntas!!.tipoPergunta = cursor.getString(cursor.getColumnIndex("tipoPergunta"))
                perguntas!!.tipoSubPergunta = cursor.getString(cursor.getColumnIndex("tipoSubPergunta"))
                perguntas!!.vlrMinimo = cursor.getString(cursor.getColumnIndex("vlrMinimo"))
                perguntas!!.vlrMaximo = cursor.getString(cursor.getColumnIndex("vlrMaximo"))
                perguntas!!.flPrimeira = cursor.getInt(cursor.getColumnIndex("flPrimeira"))
                perguntas!!.flUltima = cursor.getInt(cursor.getColumnIndex("flUltima"))

                var cabecalho = FormularioColetaCabecalho()
                cabecalho!!.id = cursor.getInt(cursor.getColumnIndex("id"))
                cabecalho!!.codPesquisa = cursor.getInt(cursor.getColumnIndex("codPesquisa"))
                cabecalho!!.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormularioC"))
                cabecalho!!.status = cursor.getInt(cursor.getColumnIndex("status"))
                cabecalho!!.flEnviado = cursor.getInt(cursor.getColumnIndex("flEnviado"))

                var resposta = FormularioColetaResposta()
                resposta!!.id = cursor.getInt(cursor.getColumnIndex("idC"))
                resposta!!.idCabecalho = cursor.getInt(cursor.getColumnIndex("idCabecalho"))
                resposta!!.codPergunta = cursor.getInt(cursor.getColumnIndex("codPerguntaR"))
                resposta!!.codAlternativa = cursor.getInt(cursor.getColumnIndex("codAlternativaR"))
                resposta!!.desResposta = cursor.getString(cursor.getColumnIndex("desResposta"))
                resposta!!.flFotoEnviado = cursor.getInt(cursor.getColumnIndex("flFotoEnviado"))
                resposta!!.flFoto = cursor.getInt(cursor.getColumnIndex("flFoto"))

                if (resposta.codAlternativa != null && resposta.codAlternativa!! != -1) {
                    resposta.flChecked = 1
                }

                perguntas.cabecalho = cabecalho
                perguntas.respostas = resposta

                list.add(perguntas)

            } while (cursor.moveToNext())


        cursor.close()

        return list
    }

    @Throws(Exception::class)
    fun selectPerguntasMultiplas(formulario: Formulario): ArrayList<Formulario_Perguntas>? {
        val list = ArrayList<Formulario_Perguntas>()

        val SQL_SELECT = "SELECT DISTINCT " +
                "       fp.* " +
                "FROM TB_Formulario_Perguntas fp " +
                "WHERE fp.codFormulario IN (?) AND fp.flPrimeira = 1 " +
                "ORDER BY fp.ordem ASC "

        val cursor = executaQuery(SQL_SELECT, formulario!!.codFormulario!!)

        if (cursor != null && cursor.moveToFirst())
            do {
                var perguntas = Formulario_Perguntas()

                perguntas!!.codMobileFormulario = cursor.getInt(cursor.getColumnIndex("codMobileFormulario"))
                perguntas!!.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                perguntas!!.codPergunta = cursor.getInt(cursor.getColumnIndex("codPergunta"))
                perguntas!!.desPergunta = cursor.getString(cursor.getColumnIndex("desPergunta"))
                perguntas!!.codAlternativa = cursor.getInt(cursor.getColumnIndex("codAlternativa"))
                perguntas!!.desAlternativa = cursor.getString(cursor.getColumnIndex("desAlternativa"))
                perguntas!!.ordem = cursor.getInt(cursor.getColumnIndex("ordem"))
                perguntas!!.proxima = cursor.getInt(cursor.getColumnIndex("proxima"))
                perguntas!!.tipoPergunta = cursor.getString(cursor.getColumnIndex("tipoPergunta"))
                perguntas!!.foto = cursor.getString(cursor.getColumnIndex("foto"))
                perguntas!!.tipoSubPergunta = cursor.getString(cursor.getColumnIndex("tipoSubPergunta"))
                perguntas!!.vlrMinimo = cursor.getString(cursor.getColumnIndex("vlrMinimo"))
                perguntas!!.vlrMaximo = cursor.getString(cursor.getColumnIndex("vlrMaximo"))
                perguntas!!.flPrimeira = cursor.getInt(cursor.getColumnIndex("flPrimeira"))
                perguntas!!.flUltima = cursor.getInt(cursor.getColumnIndex("flUltima"))

                var cabecalho = FormularioColetaCabecalho()
                // Header id 0 here means a caller must place a real saved header on the question
                // before insert(Formulario_Perguntas). Otherwise that method writes idCabecalho 0.
                cabecalho!!.id = 0
                cabecalho!!.codPesquisa = 0
                cabecalho!!.codFormulario = 0
                cabecalho!!.codSku = 0
                cabecalho!!.codMarca = 0
                cabecalho!!.codCategoria = 0
                cabecalho!!.codSubCategoria = 0
                cabecalho!!.codLinha = 0
                cabecalho!!.status = 0
                cabecalho!!.flEnviado = 0

                var resposta = FormularioColetaResposta()
                resposta.id = 0
                resposta!!.idCabecalho = 0
                resposta!!.codPergunta = 0
                resposta!!.codAlternativa = -1
                resposta!!.desResposta = ""
                resposta!!.flFotoEnviado = 0
                resposta!!.flFoto = 0
                resposta.flChecked = 0

                perguntas.cabecalho = cabecalho
                perguntas.respostas = resposta

                list.add(perguntas)

            } while (cursor.moveToNext())


        cursor.close()

        return list
    }

    @Throws(Exception::class)
    fun selectProximaPerguntas(formulario: Formulario, codPesquisa: Int?, sequencia: Int?): ArrayList<Formulario_Perguntas>? {
        val list = ArrayList<Formulario_Perguntas>()
        val SQL_SELECT =
                "SELECT DISTINCT " +
                        "       fp.*, " +
                        "       ifnull(cc.id,'') as id, ifnull(cc.codPesquisa,'') as codPesquisa,ifnull(cc.codFormulario,'') as codFormularioC, ifnull(cc.status,0) as status, cc.flEnviado, " +
                        "       ifnull(cr.id,'') as idC, ifnull(cr.idCabecalho,'') as idCabecalho,ifnull(cr.codPergunta,'') as codPerguntaR,ifnull(cr.codAlternativa,-1) as codAlternativaR,ifnull(cr.desResposta,'') as desResposta,ifnull(cr.flFotoEnviado,'') as flFotoEnviado, " +
                        "       CASE WHEN cr.desResposta is not null AND (cr.desResposta like '%.jpg%' OR cr.desResposta like '%.png%') THEN 1 ELSE 0 END as flFoto " +
                        "FROM TB_Formulario_Perguntas fp " +
                        "LEFT JOIN TB_Formulario_Coleta_Cabecalho cc ON " +
                        "cc.codFormulario = fp.codFormulario AND cc.codPesquisa IN (?) AND cc.id IN (?)" +
                        "LEFT JOIN TB_Formulario_Coleta_Respostas cr ON " +
                        "cr.idCabecalho = cc.id AND cr.codPergunta = fp.codPergunta AND cr.codAlternativa = fp.codAlternativa " +
                        "WHERE fp.codFormulario IN (?) AND fp.codPergunta IN (?) " +
                        "ORDER BY fp.desAlternativa ASC "

        // Placeholders are bound in the order codPesquisa, current header id, form code, question
        // code.
        val cursor = executaQuery(SQL_SELECT, codPesquisa!!, formulario!!.perguntas!![0].cabecalho!!.id!!, formulario!!.codFormulario!!, sequencia!!)

        if (cursor.moveToFirst())
            do {
                var perguntas = Formulario_Perguntas()

                perguntas!!.codMobileFormulario = cursor.getInt(cursor.getColumnIndex("codMobileFormulario"))
                perguntas!!.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                perguntas!!.codPergunta = cursor.getInt(cursor.getColumnIndex("codPergunta"))
                perguntas!!.desPergunta = cursor.getString(cursor.getColumnIndex("desPergunta"))
                perguntas!!.codAlternativa = cursor.getInt(cursor.getColumnIndex("codAlternativa"))
                perguntas!!.desAlternativa = cursor.getString(cursor.getColumnIndex("desAlternativa"))
                perguntas!!.proxima = cursor.getInt(cursor.getColumnIndex("proxima"))
                perguntas!!.ordem = cursor.getInt(cursor.getColumnIndex("ordem"))
                perguntas!!.foto = cursor.getString(cursor.getColumnIndex("foto"))
                perguntas!!.tipoPergunta = cursor.getString(cursor.getColumnIndex("tipoPergunta"))
                perguntas!!.tipoSubPergunta = cursor.getString(cursor.getColumnIndex("tipoSubPergunta"))
                perguntas!!.vlrMinimo = cursor.getString(cursor.getColumnIndex("vlrMinimo"))
                perguntas!!.vlrMaximo = cursor.getString(cursor.getColumnIndex("vlrMaximo"))
                perguntas!!.flPrimeira = cursor.getInt(cursor.getColumnIndex("flPrimeira"))
                perguntas!!.flUltima = cursor.getInt(cursor.getColumnIndex("flUltima"))

                var cabecalho = FormularioColetaCabecalho()
                cabecalho!!.id = cursor.getInt(cursor.getColumnIndex("id"))
                cabecalho!!.codPesquisa = cursor.getInt(cursor.getColumnIndex("codPesquisa"))
                cabecalho!!.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormularioC"))
                cabecalho!!.status = cursor.getInt(cursor.getColumnIndex("status"))
                cabecalho!!.flEnviado = cursor.getInt(cursor.getColumnIndex("flEnviado"))

                var resposta = FormularioColetaResposta()
                resposta!!.id = cursor.getInt(cursor.getColumnIndex("idC"))
                resposta!!.idCabecalho = cursor.getInt(cursor.getColumnIndex("idCabecalho"))
                resposta!!.codPergunta = cursor.getInt(cursor.getColumnIndex("codPerguntaR"))
                resposta!!.codAlternativa = cursor.getInt(cursor.getColumnIndex("codAlternativaR"))
                resposta!!.desResposta = cursor.getString(cursor.getColumnIndex("desResposta"))
                resposta!!.flFotoEnviado = cursor.getInt(cursor.getColumnIndex("flFotoEnviado"))
                resposta!!.flFoto = cursor.getInt(cursor.getColumnIndex("flFoto"))
                resposta.flChecked = 0

                if (resposta.codAlternativa != null && resposta.codAlternativa!! != -1) {
                    resposta.flChecked = 1
                }

                // Every question on the new page shares the current page's header object rather
                // than one built from the joined columns. The same header id therefore carries
                // across pages, and a change to it is seen by all of them.
                perguntas.cabecalho = formulario.perguntas!![0].cabecalho
                perguntas.respostas = resposta

                list.add(perguntas)

            } while (cursor.moveToNext())

        cursor.close()

        return list
    }

    @Throws(Exception::class)
    fun selectQuestaoAnterior(codPesquisa: Int?, codLoja: Int?, formulario: Formulario, codTipoFormulario: Int?, codSku: Int?): Formulario {
        var codPerguntaAnterior = 0
        val SQL_SELECT = "SELECT distinct(f.codPergunta) as codPergunta " +
                "FROM TB_Formulario_Perguntas f " +
                "INNER JOIN TB_Formulario_Coleta_Cabecalho mf ON " +
                "mf.codFormulario = f.codFormulario AND mf.codPesquisa IN (?) AND mf.id IN (?) " + (if (codSku != null && codSku == 0) "" else "AND mf.codSku = $codSku ") +
                "INNER JOIN TB_Formulario_Coleta_Respostas cr on cr.idCabecalho = mf.id and f.codPergunta = cr.codPergunta  " +
                "WHERE  f.codFormulario = ? AND f.proxima = ? "

        val cursor = executaQuery(SQL_SELECT, codPesquisa!!, formulario!!.perguntas!![0].cabecalho!!.id!!, formulario!!.codFormulario!!, formulario!!.perguntas!![0].codPergunta!!)

        if (cursor.moveToFirst())
            do {
                // When several previous candidates match, the last one read wins. With none,
                // codPerguntaAnterior stays 0 and question 0 is requested.
                codPerguntaAnterior = cursor.getInt(cursor.getColumnIndex("codPergunta"))

            } while (cursor.moveToNext())

        cursor.close()

        // The single form type is passed as a one-element vararg. The !! throws if no form row
        // matched store, code and type.
        return selectProximaQuestao(codPesquisa, codLoja, formulario, codPerguntaAnterior, codTipoFormulario!!)!!
    }

    @Throws(Exception::class)
    fun selectProximaQuestao(codPesquisa: Int?, codLoja: Int?, formulario: Formulario, sequencia: Int?, vararg codTipoFormulario: Int): Formulario? {

        val SQL_SELECT =
                "SELECT * FROM TB_Formulario " +
                        "WHERE codLoja IN (?) AND codFormulario IN (?)"

        // Builds the type filter by hand. For types 4 and 5, the text becomes "AND
        // codTipoFormulario IN (4,5," and the substring removes the last comma before ")" is
        // added. At least one type must be passed, or the cut removes the "(" and the SQL is
        // invalid.
        var str = ""
        str += "AND codTipoFormulario IN ("
        for (i in codTipoFormulario.indices) {
            str += codTipoFormulario[i].toString() + ","
        }
        str = str.substring(0, str.length - 1)
        str += ")"

        val cursor = executaQuery(SQL_SELECT + str, codLoja!!, formulario!!.codFormulario!!)

        var proximoFormulario: Formulario? = null

        if (cursor.moveToFirst())
            do {
                proximoFormulario = Formulario()
                proximoFormulario!!.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                proximoFormulario!!.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                proximoFormulario!!.desFormulario = cursor.getString(cursor.getColumnIndex("desFormulario"))
                proximoFormulario!!.codTipoFormulario = cursor.getInt(cursor.getColumnIndex("codTipoFormulario"))
                proximoFormulario!!.desTipoFormulario = cursor.getString(cursor.getColumnIndex("desTipoFormulario"))
                proximoFormulario!!.flMultiplasRespostas = cursor.getInt(cursor.getColumnIndex("flMultiplasRespostas"))

                proximoFormulario!!.perguntas = selectProximaPerguntas(formulario, codPesquisa, sequencia)
            } while (cursor.moveToNext())

        if (proximoFormulario != null) {
            // Both lists are emptied first, so they hold only the photos of the page just loaded.
            proximoFormulario!!.listFotos.clear()
            proximoFormulario!!.listFotosTemp.clear()

            proximoFormulario!!.perguntas?.forEach {
                // A photo question is one whose tipoSubPergunta is listafotogallery or listafoto,
                // in any case. A null tipoSubPergunta on any question throws at the !!.
                if (arrayListOf("listafotogallery", "listafoto").contains(it.tipoSubPergunta!!.toLowerCase())) {
                    if (it.respostas!!.desResposta != null && it.respostas!!.desResposta!!.isNotEmpty()) {
                        proximoFormulario!!.listFotos.add(it.respostas!!.desResposta!!)
                        proximoFormulario!!.listFotosTemp.add(it.respostas!!.desResposta!!)
                    }
                }
            }
        }

        // Writes the photo count at error level under the tag TOTAL_FOTOS. It dereferences
        // proximoFormulario with !!, so this line throws when no form row was found.
        Log.e("TOTAL_FOTOS", proximoFormulario!!.listFotos!!.size.toString())

        cursor.close()

        return proximoFormulario
    }

    @Throws(Exception::class)
    fun consultaSelect(formulario: Formulario, codPesquisa: Int?): Boolean {

        val SQL_SELECT = "SELECT DISTINCT " +
                "* FROM TB_Formulario_Coleta_Cabecalho cc " +
                "INNER JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id " +
                "WHERE " +
                "     cc.codFormulario IN (?) AND cc.codPesquisa IN (?) AND cr.codPergunta IN (?) AND cc.id IN (?) "

        // Placeholders are bound in the order form code, codPesquisa, question code, header id.
        var cursor = executaQuery(SQL_SELECT, formulario!!.codFormulario!!, codPesquisa!!, formulario!!.perguntas!![0].codPergunta!!, formulario!!.perguntas!![0].cabecalho!!.id!!)

        var flSelecionada = cursor.moveToFirst()

        cursor.close()

        return flSelecionada
    }

    @Throws(Exception::class)
    fun validaSelect(formulario: Formulario, codPesquisa: Int?): Boolean {

        val arrayIn = StringBuilder()
        var count = 0;

        for (item in formulario!!.perguntas!!) {
            if (item.respostas!!.flChecked != null && item.respostas!!.flChecked == 1) {
                // The checked codes are written into the SQL as a comma list. For example,
                // alternatives 7 and 9 give "7,9,", and the substring trims that to "7,9".
                arrayIn.append(item.respostas!!.codAlternativa!!).append(",")
                count++
            }
        }

        var SQL_SELECT = "SELECT * FROM TB_Formulario_Coleta_Cabecalho cc " +
                "INNER JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id " +
                "WHERE " +
                "     cc.codPesquisa IN (?) AND cc.codFormulario IN (?) AND cr.codPergunta IN (?) AND cr.codAlternativa IN (${arrayIn.substring(0, arrayIn.length - 1)}) " +
                "AND cc.id IN (?) "

        var cursor = executaQuery(
                SQL_SELECT,
                formulario!!.perguntas!![0].cabecalho!!.codPesquisa!!,
                formulario!!.codFormulario!!,
                formulario!!.perguntas!![0].codPergunta!!,
                formulario!!.perguntas!![0].cabecalho!!.id!!)

        //Verificar se a quantidade de respostas selecionadas é igual a quantidade de respostas do banco

        SQL_SELECT = "SELECT * FROM TB_Formulario_Coleta_Cabecalho cc " +
                "INNER JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id " +
                "WHERE " +
                "     cc.codPesquisa IN (?) AND cc.codFormulario IN (?) AND cr.codPergunta IN (?) " +
                "AND cc.id IN (?) "

        var cursor1 = executaQuery(
                SQL_SELECT,
                formulario!!.perguntas!![0].cabecalho!!.codPesquisa!!,
                formulario!!.codFormulario!!,
                formulario!!.perguntas!![0].codPergunta!!,
                formulario!!.perguntas!![0].cabecalho!!.id!!)

        // The page counts as unchanged only when the stored answers among the checked codes, all
        // stored answers, and the checked count are equal. With 7 and 9 checked and stored {7,9},
        // the counts are 2, 2, 2, so the result is false. Stored {7} gives 1, 1 against 2, and
        // stored {7,9,11} gives 2 against 3, so both are true.
        var flDiferente = !(cursor.count == cursor1.count && count == cursor1.count)

        cursor.close()
        cursor1.close()

        return flDiferente
    }

    @Throws(Exception::class)
    fun deletaPerguntas(formulario: Formulario, codPesquisa: Int?) {

        var sequencia: Int = formulario!!.perguntas!![0].respostas!!.id!!

        // menor id de resposta diferente de zero
        for (item in formulario!!.perguntas!!) {
            // Zero ids, which come from unanswered alternatives, are skipped once a non-zero id is
            // held, but a starting 0 is replaced by the next id. For example, ids [0, 15, 12] give
            // 0, then 15, then 12. If every id is 0, sequencia stays 0 and all answers under the
            // header are deleted.
            if (sequencia != 0 && (item.respostas!!.id!! >= sequencia || (item.respostas!!.id != null && item.respostas!!.id == 0))) {
                continue
            }
            sequencia = item.respostas!!.id!!
        }

        executaNoQuery(
                "DELETE FROM TB_Formulario_Coleta_Respostas WHERE idCabecalho IN (?) AND id >= ? ",
                formulario!!.perguntas!![0].cabecalho!!.id!!, sequencia)

        for (item in formulario!!.perguntas!!) {
            if (item.respostas!!.flChecked != null && item.respostas!!.flChecked == 1) {
                // Each reinserted row takes its header id, codes and text from the in-memory
                // question, so the header must carry a saved id.
                insert(item)
            }
        }
    }

    @Throws(Exception::class)
    fun deletaPerguntasListaFotos(formulario: Formulario, codPesquisa: Int?) {
        var sequencia: Int = formulario!!.perguntas!![0].respostas!!.id!!

        // menor id de resposta diferente de zero
        for (item in formulario!!.perguntas!!) {
            if (sequencia != 0 && (item.respostas!!.id!! >= sequencia || (item.respostas!!.id != null && item.respostas!!.id == 0))) {
                continue
            }
            sequencia = item.respostas!!.id!!
        }

        executaNoQuery(
                "DELETE FROM TB_Formulario_Coleta_Respostas WHERE idCabecalho IN (?) AND id >= ? ",
                formulario!!.perguntas!![0].cabecalho!!.id!!, sequencia)
    }

    @Throws(Exception::class)
    fun selectValidaTexto(formulario: Formulario, codPesquisa: Int?): Boolean {

        val SQL_SELECT = "SELECT * FROM TB_Formulario_Coleta_Cabecalho cc " +
                "INNER JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id " +
                "WHERE " +
                "     cc.codPesquisa IN (?) AND cc.codFormulario IN (?) AND cr.codPergunta IN (?) AND cc.id IN (?)"

        // Placeholders are bound in the order codPesquisa, form code, question code, header id.
        var cursor = executaQuery(
                SQL_SELECT,
                codPesquisa!!,
                formulario!!.codFormulario!!,
                formulario!!.perguntas!![0].codPergunta!!,
                formulario!!.perguntas!![0].cabecalho!!.id!!)

        var flValido = cursor.count > 0

        cursor.close()

        return flValido
    }

    fun valida(codPesquisa: Int, codLoja: Int): Boolean {

        var sqlSelect = "SELECT " +
                "        CASE WHEN SUM(IFNULL(x.qtdColetado,0)) >= SUM(IFNULL(x.qtd,0)) THEN 1 ELSE 0 END as status " +
                "  FROM ( " +
                "    SELECT  " +
                "      COUNT(f.codFormulario) as qtd, COUNT(cc.codFormulario) as qtdColetado " +
                "    FROM TB_Formulario f " +
                "    LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = f.codFormulario AND cc.codPesquisa IN (?) AND status = 2 " +
                "    WHERE  " +
                "         f.codLoja IN (?) AND f.codTipoFormulario = 1 AND f.flObrigatorio = 1" +
                "    UNION " +
                "     SELECT  " +
                "      COUNT(f.codFormulario) as qtd, COUNT(cc.codFormulario) as qtdColetado " +
                "    FROM TB_Formulario_Sku fs " +
                "    INNER JOIN TB_Formulario f ON f.codFormulario = fs.codFormulario and fs.codLoja = f.codLoja " +
                "    LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = fs.codFormulario AND cc.codSku = fs.codSku AND cc.codPesquisa IN (?) AND status = 2 " +
                "    WHERE  " +
                "         f.codLoja IN (?) AND f.codTipoFormulario = 4 AND f.flObrigatorio = 1" +
                "    UNION " +
                "     SELECT  " +
                "      COUNT(f.codFormulario) as qtd, COUNT(cc.codFormulario) as qtdColetado " +
                "    FROM TB_Formulario_Hierarquia fh " +
                "    INNER JOIN TB_Formulario f ON f.codFormulario = fh.codFormulario and fh.codLoja = f.codLoja " +
                "    LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = fh.codFormulario AND cc.codMarca = fh.codMarca AND cc.codCategoria = fh.codCategoria AND cc.codSubCategoria = fh.codSubCategoria AND cc.codLinha = fh.codLinha AND cc.codPesquisa IN (?) AND status = 2 " +
                "    WHERE  " +
                "         f.codLoja IN (?) AND f.codTipoFormulario in (5,6,7) AND f.flObrigatorio = 1 " +
                "         " +
                ")x"

        // The pair codPesquisa, codLoja repeats once per subquery, matching each subquery's header
        // join and then its WHERE clause.
        var cursor = executaQuery(sqlSelect,
                codPesquisa,
                codLoja,
                codPesquisa,
                codLoja,
                codPesquisa,
                codLoja)

        var flValido = false

        // The outer aggregate has no GROUP BY, so it yields one row, and its status alone decides
        // the result.
        if (cursor.moveToFirst())
            do {
                if (cursor.getInt(cursor.getColumnIndex("status")) == 1) {
                    flValido = true
                }
            } while (cursor.moveToNext())

        cursor.close()

        return flValido
    }


    fun validaMultiplos(codPesquisa: Int, codLoja: Int): Boolean {

        var SELECT_SQL =
                "SELECT " +
                        "        CASE WHEN SUM(IFNULL(x.qtdColetado,0)) >= 1 THEN 0 ELSE 1 END as status " +
                        "  FROM ( " +

                        "     SELECT          " +
                        "           cc.codFormulario, COUNT(cc.codFormulario) as qtdColetado " +
                        "    FROM TB_Formulario f " +
                        "    LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = f.codFormulario AND cc.codPesquisa IN (?) AND status = 1 " +
                        "    WHERE  " +
                        "         f.codLoja IN (?) AND f.codTipoFormulario = 1 AND f.flObrigatorio = 1 AND f.flMultiplasRespostas = 1" +
                        "    GROUP BY  " +
                        "          cc.codFormulario " +
                        "    UNION  " +
                        "     SELECT  " +
                        "          cc.codFormulario, COUNT(cc.codFormulario) as qtdColetado " +
                        "     FROM TB_Formulario_Sku fs " +
                        "     INNER JOIN TB_Formulario f ON f.codFormulario = fs.codFormulario and fs.codLoja = f.codLoja " +
                        "   LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = fs.codFormulario AND cc.codSku = fs.codSku AND cc.codPesquisa IN (?) AND status = 1 " +
                        "    WHERE  " +
                        "          f.codLoja IN (?) AND f.codTipoFormulario = 4 AND f.flObrigatorio = 1 AND f.flMultiplasRespostas = 1" +
                        "    GROUP BY  " +
                        "       cc.codFormulario " +
                        "     UNION  " +
                        "     SELECT  " +
                        "          cc.codFormulario, COUNT(cc.codFormulario) as qtdColetado " +
                        "     FROM TB_Formulario_Hierarquia fs " +
                        "     INNER JOIN TB_Formulario f ON f.codFormulario = fs.codFormulario and fs.codLoja = f.codLoja " +
                        "   LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = fs.codFormulario AND cc.codMarca = fs.codMarca AND cc.codCategoria = fs.codCategoria AND cc.codSubCategoria = fs.codSubCategoria AND cc.codLinha = fs.codLinha AND cc.codPesquisa IN (?) AND status = 1 " +
                        "    WHERE  " +
                        "          f.codLoja IN (?) AND f.codTipoFormulario in (5,6,7) AND f.flObrigatorio = 1 AND f.flMultiplasRespostas = 1" +
                        "    GROUP BY  " +
                        "       cc.codFormulario " +
                        " )x"

        // The same codPesquisa, codLoja pair repeats for each of the three subqueries, in
        // placeholder order.
        var cursor = executaQuery(SELECT_SQL,
                codPesquisa,
                codLoja,
                codPesquisa,
                codLoja,
                codPesquisa,
                codLoja)

        var flValido = false

        // Only the single aggregate row is read. Its status of 1 means no open multi-answer header
        // was found.
        if (cursor.moveToFirst())
            do {
                if (cursor.getInt(cursor.getColumnIndex("status")) == 1) {
                    flValido = true
                }
            } while (cursor.moveToNext())

        cursor.close()

        return flValido
    }
}
