/*
 * Loads one stored survey (Pesquisa) from SQLite together with all its child records, turning the
 * flat tables into a nested object graph ready to be sent. select drives the whole tree: it reads
 * the TB_Pesquisa row, then calls one selector per child table keyed by the survey id, plus two
 * keyed by the survey's codRoteiro. Several of those selectors call a nested selector for each row
 * they read: form header to answers, photo execution to photos and categories, extra point to
 * photos, and furniture to photos. Every selector opens its own cursor through the inherited
 * executaQuery, maps columns by name and closes the cursor before returning. Photo paths are
 * passed through Util.retonarNomeFoto. selectPesquisaFormularioPromotor is a lighter read that
 * fills only the header fields and the form answers.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.Check_In_Out
import br.com.jalvetec.pg_promotores.regras.model.ColetaFotoExecucao
import br.com.jalvetec.pg_promotores.regras.model.ColetaFotoExecucaoCategorias
import br.com.jalvetec.pg_promotores.regras.model.ColetaFotoExecucaoFotos
import br.com.jalvetec.pg_promotores.regras.model.ColetaMovel
import br.com.jalvetec.pg_promotores.regras.model.ColetaMovelFotos
import br.com.jalvetec.pg_promotores.regras.model.ColetaPontoExtra
import br.com.jalvetec.pg_promotores.regras.model.ColetaPontoExtraFotos
import br.com.jalvetec.pg_promotores.regras.model.ColetaProduto
import br.com.jalvetec.pg_promotores.regras.model.FormularioColetaCabecalho
import br.com.jalvetec.pg_promotores.regras.model.FormularioColetaResposta
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.util.BlackListApp_Util
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.SupportBase
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper

/**
 * Hands the database to DAOHelper; every selector below reaches it only through the inherited
 * executaQuery, with one value for the single ? in its SQL.
 */
class PesquisaJsonDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {

    /**
     * Returns null when no TB_Pesquisa row has this id, because pesquisas is only created inside
     * the loop. Each matching row replaces the previous object, so if several rows matched, the
     * last one read is returned. The child lists are built by separate queries for each row read.
     */
    fun select(codPesquisa: Int, context: Context): Pesquisa? {
        var pesquisas: Pesquisa? = null

        val sql = StringBuilder()
                .append("SELECT * FROM TB_Pesquisa WHERE id IN (?) ")
                .toString()

        // The IN (?) clause holds a single placeholder, so it matches exactly like id =
        // codPesquisa.
        val cursor = executaQuery(sql, codPesquisa)
        if (cursor.moveToFirst()) {
            do {

                pesquisas = Pesquisa()

                // Every column is looked up by name on each row, so the mapping does not depend on
                // the column order that SELECT * returns.
                pesquisas.id                = cursor.getInt(cursor.getColumnIndex("id"))
                pesquisas.codRoteiro        = cursor.getInt(cursor.getColumnIndex("codRoteiro"))
                pesquisas.codPessoa         = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                pesquisas.codLoja           = cursor.getInt(cursor.getColumnIndex("codLoja"))
                pesquisas.codRota           = cursor.getInt(cursor.getColumnIndex("codRota"))
                pesquisas.codBu             = cursor.getInt(cursor.getColumnIndex("codBu"))
                pesquisas.codSubBu          = cursor.getInt(cursor.getColumnIndex("codSubBu"))
                pesquisas.data              = cursor.getString(cursor.getColumnIndex("data"))
                pesquisas.codJustificativa  = cursor.getInt(cursor.getColumnIndex("codJustificativa"))
                pesquisas.desJustificativa  = cursor.getString(cursor.getColumnIndex("desJustificativa"))
                pesquisas.foto              = cursor.getString(cursor.getColumnIndex("foto"))
                pesquisas.flFotoEnviada     = cursor.getInt(cursor.getColumnIndex("flFotoEnviada"))
                pesquisas.flPesquisaEnviada = cursor.getInt(cursor.getColumnIndex("flPesquisaEnviada"))
                // This second assignment replaces the raw foto string read a few lines above with
                // the result of Util.retonarNomeFoto, so the returned object carries only the
                // processed name.
                pesquisas.foto              = Util.retonarNomeFoto(cursor.getString(cursor.getColumnIndex("foto")))
                // These three values are not stored in the row. dataHoraEnvio comes from
                // FormataData.retornaDataFormat with the SQL_3 format, nversao is the versionName
                // from SupportBase.getInfoApp, and imei comes from Util.getIMEI, all using the
                // context passed in.
                pesquisas.dataHoraEnvio     = FormataData.retornaDataFormat(FormataData.SQL_3)
                pesquisas.nversao           = SupportBase.getInfoApp(context).versionName
                pesquisas.imei              = Util.getIMEI(context)
                // id was just set from cursor.getInt, which returns a non-null Int, so the !!
                // cannot throw here. These five child lists are all filtered by the survey id.
                pesquisas.lista_produto     = select_Coleta_Produto(pesquisas.id!!)
                pesquisas.listaformulario   = select_Coleta_Formulario(pesquisas.id!!)
                pesquisas.listafotoexecucao = select_Coleta_Foto_Execucao(pesquisas.id!!)
                pesquisas.listapontoextra   = select_Coleta_Ponto_Extra(pesquisas.id!!)
                pesquisas.listamovel        = select_Coleta_Movel(pesquisas.id!!)
                // Check-in/out and route rows are filtered by codRoteiro, not by the survey id, so
                // two surveys that share a route code get the same two lists.
                pesquisas.listacheckinout   = select_CheckInOut(pesquisas.codRoteiro!!)
                pesquisas.listaroteiro      = select_Foto_Roteiro(pesquisas.codRoteiro!!)
                // The blacklist is not read from this database; it is built from the context on
                // every call.
                pesquisas.listablacklist    = BlackListApp_Util.retornaListAppBlackList(context)

            } while (cursor.moveToNext())
        }
        cursor?.close()
        return pesquisas
    }

    /**
     * Returns the product rows for one survey, or an empty list when there are none. No nested
     * query is run. preco is kept as the stored string, while estoque and the code columns are
     * read as Int.
     */
    fun select_Coleta_Produto(codPesquisa: Int): ArrayList<ColetaProduto> {
        val lista = ArrayList<ColetaProduto>()

        val sql = StringBuilder()
                .append("SELECT * FROM TB_Coleta_Produto WHERE codPesquisa IN (?) ")
                .toString()

        val cursor = executaQuery(sql, codPesquisa)
        if (cursor.moveToFirst()) {
            do {
                val coletaproduto = ColetaProduto()

                coletaproduto.id               = cursor.getInt(cursor.getColumnIndex("id"))
                coletaproduto.codPesquisa      = cursor.getInt(cursor.getColumnIndex("codPesquisa"))
                coletaproduto.codEmpresa       = cursor.getInt(cursor.getColumnIndex("codEmpresa"))
                coletaproduto.codCategoria     = cursor.getInt(cursor.getColumnIndex("codCategoria"))
                coletaproduto.codMarca         = cursor.getInt(cursor.getColumnIndex("codMarca"))
                coletaproduto.codSku           = cursor.getInt(cursor.getColumnIndex("codSku"))
                coletaproduto.flPresente       = cursor.getInt(cursor.getColumnIndex("flPresente"))
                coletaproduto.preco            = cursor.getString(cursor.getColumnIndex("preco"))
                coletaproduto.estoque          = cursor.getInt(cursor.getColumnIndex("estoque"))
                coletaproduto.codMotivoRuptura = cursor.getInt(cursor.getColumnIndex("codMotivoRuptura"))

                lista.add(coletaproduto)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return lista
    }

    /**
     * Reads only the listed columns. Because codPesquisa appears only in the WHERE clause and is
     * not selected, it is never set on the headers. For each header, one more query loads its
     * answers.
     */
    fun select_Coleta_Formulario(codPesquisa: Int): ArrayList<FormularioColetaCabecalho> {
        val lista = ArrayList<FormularioColetaCabecalho>()

        // Each fragment ends in spaces, so the concatenated text keeps its tokens apart. Without
        // the trailing space, codLinha would run into FROM and produce "codLinhaFROM".
        val sql = StringBuilder()
                .append("   SELECT                                                                 ")
                .append("id,                                                                ")
                .append("codFormulario,                                                     ")
                .append("codSku,                                                            ")
                .append("codMarca,                                                          ")
                .append("codCategoria,                                                      ")
                .append("codSubCategoria,                                                   ")
                .append("codLinha                                                       ")
                .append("FROM TB_Formulario_Coleta_Cabecalho                                ")
                .append("WHERE codPesquisa IN (?) ")
                .toString()

        val cursor = executaQuery(sql, codPesquisa)
        if (cursor.moveToFirst()) {
            do {
                val formularioColetaCabecalho = FormularioColetaCabecalho()

                formularioColetaCabecalho.id              = cursor.getInt(cursor.getColumnIndex("id"))
                formularioColetaCabecalho.codFormulario   = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                formularioColetaCabecalho.codSku          = cursor.getInt(cursor.getColumnIndex("codSku"))
                formularioColetaCabecalho.codMarca        = cursor.getInt(cursor.getColumnIndex("codMarca"))
                formularioColetaCabecalho.codCategoria    = cursor.getInt(cursor.getColumnIndex("codCategoria"))
                formularioColetaCabecalho.codSubCategoria = cursor.getInt(cursor.getColumnIndex("codSubCategoria"))
                formularioColetaCabecalho.codLinha        = cursor.getInt(cursor.getColumnIndex("codLinha"))
                // The answers query runs while this outer cursor is still open, so each header row
                // costs one extra round trip to the database. Because id was read with getInt, the
                // !! cannot fail.
                formularioColetaCabecalho.respostas       = select_formulario_respostas(formularioColetaCabecalho.id!!)

                lista.add(formularioColetaCabecalho)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return lista
    }

    /**
     * Returns the answers for one form header, matched by idCabecalho. Only codPergunta,
     * codAlternativa and desResposta are selected and mapped.
     */
    fun select_formulario_respostas(idCabecalho: Int): ArrayList<FormularioColetaResposta> {
        val lista = ArrayList<FormularioColetaResposta>()

        val sql = StringBuilder()
                .append("   SELECT                                                                 ")
                .append("codPergunta,                                                       ")
                .append("codAlternativa,                                                    ")
                .append("desResposta                                                    ")
                .append("FROM TB_Formulario_Coleta_Respostas                                ")
                .append("WHERE idCabecalho IN (?) ")
                .toString()

        val cursor = executaQuery(sql, idCabecalho)
        if (cursor.moveToFirst()) {
            do {
                val formularioColetaRespostas = FormularioColetaResposta()

                formularioColetaRespostas.codPergunta    = cursor.getInt(cursor.getColumnIndex("codPergunta"))
                formularioColetaRespostas.codAlternativa = cursor.getInt(cursor.getColumnIndex("codAlternativa"))
                // A desResposta that contains ".jpg", ".png" or ".jpeg" is treated as a photo and
                // passed through Util.retonarNomeFoto; any other text is kept as read. For
                // example, "marca X" stays unchanged. A null value makes each ?.contains yield
                // null, which is not == true, so null is stored as null. String.contains is
                // case-sensitive, so ".JPG" does not take the photo branch.
                formularioColetaRespostas.desResposta    = if(cursor.getString(cursor.getColumnIndex("desResposta"))?.contains(".jpg") == true || cursor.getString(cursor.getColumnIndex("desResposta"))?.contains(".png") == true || cursor.getString(cursor.getColumnIndex("desResposta"))?.contains(".jpeg") == true) Util.retonarNomeFoto(cursor.getString(cursor.getColumnIndex("desResposta"))) else cursor.getString(cursor.getColumnIndex("desResposta"))

                lista.add(formularioColetaRespostas)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return lista
    }

    /**
     * For each photo execution row, two nested queries run: one for its photos and one for its
     * categories, both keyed by the row's id.
     */
    fun select_Coleta_Foto_Execucao(codPesquisa: Int): ArrayList<ColetaFotoExecucao> {
        val lista = ArrayList<ColetaFotoExecucao>()

        val sql = StringBuilder()
                .append("   SELECT                                                         ")
                .append("id,                                                        ")
                .append("codTipo                                                ")
                .append("FROM TB_Coleta_Foto_Execucao                               ")
                .append("WHERE codPesquisa IN (?) ")
                .toString()

        val cursor = executaQuery(sql, codPesquisa)
        if (cursor.moveToFirst()) {
            do {
                val coletafotoExecucao = ColetaFotoExecucao()

                coletafotoExecucao.id             = cursor.getInt(cursor.getColumnIndex("id"))
                coletafotoExecucao.codTipo        = cursor.getInt(cursor.getColumnIndex("codTipo"))
                // Both nested selectors take the same id, which was read with getInt just above.
                coletafotoExecucao.listafotos     = select_foto_execucao_fotos(coletafotoExecucao.id!!)
                coletafotoExecucao.listaCategorias = selectCategoriasFotoExecucao(coletafotoExecucao.id!!)

                lista.add(coletafotoExecucao)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return lista
    }

    /**
     * Returns the category rows linked to one photo execution.
     */
    private fun selectCategoriasFotoExecucao(idColetaFotoExecucao:Int) : ArrayList<ColetaFotoExecucaoCategorias>{

        val sql = StringBuilder()
                .append("SELECT * FROM TB_Coleta_Foto_Execucao_Categorias FE WHERE fe.idColetaFotoExecucao IN (?)")
                .toString()

        val cursor = executaQuery(sql, idColetaFotoExecucao)
        val lista = ArrayList<ColetaFotoExecucaoCategorias>()

        if(cursor.moveToFirst()){
            do{
                val coletaFotoExecucaoCategoria = ColetaFotoExecucaoCategorias()

                coletaFotoExecucaoCategoria.id = cursor.getInt(cursor.getColumnIndex("id"))
                coletaFotoExecucaoCategoria.idColetaFotoExecucao = cursor.getInt(cursor.getColumnIndex("idColetaFotoExecucao"))
                coletaFotoExecucaoCategoria.codEmpresa = cursor.getInt(cursor.getColumnIndex("codEmpresa"))
                coletaFotoExecucaoCategoria.codCategoria = cursor.getInt(cursor.getColumnIndex("codCategoria"))

                lista.add(coletaFotoExecucaoCategoria)

            }while (cursor.moveToNext())
        }

        cursor.close()
        return lista
    }

    /**
     * Returns the photos of one photo execution. Each foto is run through Util.retonarNomeFoto,
     * and tipoFoto is copied as an Int.
     */
    fun select_foto_execucao_fotos(idColetaFotoExecucao: Int): ArrayList<ColetaFotoExecucaoFotos> {
        val lista = ArrayList<ColetaFotoExecucaoFotos>()

        val sql = StringBuilder()
                .append("   SELECT                                                         ")
                .append("foto,                                                      ")
                .append("tipoFoto                                               ")
                .append("FROM TB_Coleta_Foto_Execucao_Fotos                         ")
                .append("WHERE idColetaFotoExecucao IN (?) ")
                .toString()

        val cursor = executaQuery(sql, idColetaFotoExecucao)
        if (cursor.moveToFirst()) {
            do {
                val coletaFotoExecucaoFotos = ColetaFotoExecucaoFotos()

                coletaFotoExecucaoFotos.foto      = Util.retonarNomeFoto(cursor.getString(cursor.getColumnIndex("foto")))
                coletaFotoExecucaoFotos.tipoFoto  = cursor.getInt(cursor.getColumnIndex("tipoFoto"))

                lista.add(coletaFotoExecucaoFotos)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return lista
    }

    /**
     * Returns the extra-point rows for a survey, each with its photo list. chave is read as a
     * string, and the flag and code columns are read as Int.
     */
    fun select_Coleta_Ponto_Extra(codPesquisa: Int): ArrayList<ColetaPontoExtra> {
        val lista = ArrayList<ColetaPontoExtra>()

        val sql = StringBuilder()
                .append("   SELECT                                                       *                                                    ")
                .append("FROM TB_Coleta_Ponto_Extra                               ")
                .append("WHERE codPesquisa IN (?) ")
                .toString()

        val cursor = executaQuery(sql, codPesquisa)
        if (cursor.moveToFirst()) {
            do {
                val coletaPontoExtra = ColetaPontoExtra()

                coletaPontoExtra.id              = cursor.getInt(cursor.getColumnIndex("id"))
                coletaPontoExtra.codPesquisa     = cursor.getInt(cursor.getColumnIndex("codPesquisa"))
                coletaPontoExtra.codLoja         = cursor.getInt(cursor.getColumnIndex("codLoja"))
                coletaPontoExtra.flExiste        = cursor.getInt(cursor.getColumnIndex("flExiste"))
                coletaPontoExtra.codTipoPontoExtra = cursor.getInt(cursor.getColumnIndex("codTipoPontoExtra"))
                coletaPontoExtra.codEmpresa      = cursor.getInt(cursor.getColumnIndex("codEmpresa"))
                coletaPontoExtra.codCategoria    = cursor.getInt(cursor.getColumnIndex("codCategoria"))
                coletaPontoExtra.codMarca        = cursor.getInt(cursor.getColumnIndex("codMarca"))
                coletaPontoExtra.flRetorno       = cursor.getInt(cursor.getColumnIndex("flRetorno"))
                coletaPontoExtra.codJustificativa= cursor.getInt(cursor.getColumnIndex("codJustificativa"))
                coletaPontoExtra.status          = cursor.getInt(cursor.getColumnIndex("status"))
                coletaPontoExtra.chave           = cursor.getString(cursor.getColumnIndex("chave"))
                // The photo list is loaded by a nested query keyed by this row's id, while this
                // cursor is still open.
                coletaPontoExtra.listaFotos      = selectFotosPontoExtra(coletaPontoExtra.id!!)

                lista.add(coletaPontoExtra)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return lista
    }

    /**
     * Only photos with flRetorno = 0 are returned, so photos flagged with any other value are left
     * out of the list.
     */
    private fun selectFotosPontoExtra(idColetaPontoExtra: Int):ArrayList<ColetaPontoExtraFotos>{

        // DISTINCT applies to every column of the row, so only rows that are identical in all
        // columns collapse. Because only foto is mapped, two rows that differ elsewhere but share
        // the same foto both appear in the list.
        val sql = StringBuilder()
                .append("SELECT                                                                                                 ")
                .append("DISTINCT cpef.*                                                                          ")
                .append("FROM TB_Coleta_Ponto_Extra_Fotos cpef                                                           ")
                .append("WHERE cpef.idColetaPontoExtra IN (?) AND flRetorno = 0                                          ")
                .toString()

        val cursor = executaQuery(sql, idColetaPontoExtra)
        val lista = ArrayList<ColetaPontoExtraFotos>()

        if(cursor.moveToFirst()){
            do{

                val coletaPontoExtraFotos = ColetaPontoExtraFotos()

                coletaPontoExtraFotos.foto = Util.retonarNomeFoto(cursor.getString(cursor.getColumnIndex("foto")))

                lista.add(coletaPontoExtraFotos)

            }while (cursor.moveToNext())
        }
        cursor.close()

        return lista
    }

    /**
     * Returns the furniture rows for a survey. Each row's photos are fetched by a nested query
     * keyed by its id.
     */
    fun select_Coleta_Movel(codPesquisa: Int): ArrayList<ColetaMovel> {
        val lista = ArrayList<ColetaMovel>()

        val sql = StringBuilder()
                .append("   SELECT                                                       *                                                    ")
                .append("FROM TB_Coleta_Movel                                     ")
                .append("WHERE codPesquisa IN (?) ")
                .toString()

        val cursor = executaQuery(sql, codPesquisa)
        if (cursor.moveToFirst()) {
            do {
                val coletaMovel = ColetaMovel()

                coletaMovel.id              = cursor.getInt(cursor.getColumnIndex("id"))
                coletaMovel.codPesquisa     = cursor.getInt(cursor.getColumnIndex("codPesquisa"))
                coletaMovel.codLoja         = cursor.getInt(cursor.getColumnIndex("codLoja"))
                coletaMovel.flExiste        = cursor.getInt(cursor.getColumnIndex("flExiste"))
                coletaMovel.codMovel        = cursor.getInt(cursor.getColumnIndex("codMovel"))
                coletaMovel.codMarca        = cursor.getInt(cursor.getColumnIndex("codMarca"))
                coletaMovel.status          = cursor.getInt(cursor.getColumnIndex("status"))
                coletaMovel.listaFotos      = select_fotos_movel(coletaMovel.id!!)


                lista.add(coletaMovel)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return lista
    }

    /**
     * Unlike the extra-point photos, this query has no flRetorno condition, so every photo linked
     * to the given idColetaMovel is returned.
     */
    private fun select_fotos_movel(idColetaMovel: Int):ArrayList<ColetaMovelFotos>{

        // As in the extra-point query, DISTINCT collapses only rows that are identical in all
        // columns, and only foto is kept.
        val sql = StringBuilder()
                .append("SELECT                                                                          ")
                .append("DISTINCT cpef.*                                                   ")
                .append("FROM TB_Coleta_Movel_Fotos cpef                                          ")
                .append("WHERE cpef.idColetaMovel IN (?)                                          ")
                .toString()

        val cursor = executaQuery(sql, idColetaMovel)
        val lista = ArrayList<ColetaMovelFotos>()

        if(cursor.moveToFirst()){
            do{

                val coletaMovelFotos = ColetaMovelFotos()

                coletaMovelFotos.foto = Util.retonarNomeFoto(cursor.getString(cursor.getColumnIndex("foto")))

                lista.add(coletaMovelFotos)

            }while (cursor.moveToNext())
        }
        cursor.close()

        return lista
    }

    /**
     * Returns every check-in/out row for a route code. latitude, longitude and bateria are kept as
     * the stored strings, and foto goes through Util.retonarNomeFoto.
     */
    fun select_CheckInOut(codRoteiro: Int): ArrayList<Check_In_Out> {
        val lista = ArrayList<Check_In_Out>()

        val sql = StringBuilder()
                .append("SELECT * FROM TB_CheckInOut WHERE codRoteiro IN (?) ")
                .toString()

        val cursor = executaQuery(sql, codRoteiro)
        if (cursor.moveToFirst()) {
            do {
                val checkinout = Check_In_Out()

                checkinout.codRoteiro         = cursor.getInt(cursor.getColumnIndex("codRoteiro"))
                checkinout.codPessoa          = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                checkinout.codLoja            = cursor.getInt(cursor.getColumnIndex("codLoja"))
                checkinout.codRota            = cursor.getInt(cursor.getColumnIndex("codRota"))
                checkinout.data               = cursor.getString(cursor.getColumnIndex("data"))
                checkinout.latitude           = cursor.getString(cursor.getColumnIndex("latitude"))
                checkinout.longitude          = cursor.getString(cursor.getColumnIndex("longitude"))
                checkinout.tipo               = cursor.getInt(cursor.getColumnIndex("tipo"))
                checkinout.bateria            = cursor.getString(cursor.getColumnIndex("bateria"))
                checkinout.foto               = Util.retonarNomeFoto(cursor.getString(cursor.getColumnIndex("foto")))
                checkinout.erroEnvioOnline    = cursor.getString(cursor.getColumnIndex("erroEnvioOnline"))

                lista.add(checkinout)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return lista
    }

    /**
     * Reads TB_Roteiro rows for the route code. No photo column is read here; only route,
     * location, visit order and flag fields are mapped.
     */
    fun select_Foto_Roteiro(codRoteiro: Int): ArrayList<Roteiro>{
        val lista = ArrayList<Roteiro>()

        val sql = StringBuilder()
                .append("SELECT * FROM TB_Roteiro WHERE codRoteiro IN (?) ")
                .toString()

        // The route table may hold more than one row per codRoteiro, and all of them are returned
        // in the order the cursor yields them.
        val cursor = executaQuery(sql, codRoteiro)
        if (cursor.moveToFirst()) {
            do {
                val roteiro = Roteiro()

                roteiro.codRoteiro          = cursor.getInt(cursor.getColumnIndex("codRoteiro"))
                roteiro.dataVisita          = cursor.getString(cursor.getColumnIndex("dataVisita"))
                roteiro.codPessoa           = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                roteiro.codRota             = cursor.getInt(cursor.getColumnIndex("codRota"))
                roteiro.codBU               = cursor.getInt(cursor.getColumnIndex("codBU"))
                roteiro.codSubBU            = cursor.getInt(cursor.getColumnIndex("codSubBU"))
                roteiro.codLoja             = cursor.getInt(cursor.getColumnIndex("codLoja"))
                roteiro.latitude            = cursor.getString(cursor.getColumnIndex("latitude"))
                roteiro.longitude           = cursor.getString(cursor.getColumnIndex("longitude"))
                roteiro.ordemVisita         = cursor.getInt(cursor.getColumnIndex("ordemVisita"))
                roteiro.flProduto           = cursor.getInt(cursor.getColumnIndex("flProduto"))
                roteiro.flQuestionario      = cursor.getInt(cursor.getColumnIndex("flQuestionario"))
                roteiro.flFotoExecucao      = cursor.getInt(cursor.getColumnIndex("flFotoExecucao"))

                lista.add(roteiro)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return lista
    }

    /**
     * Same TB_Pesquisa lookup as select, with the same null result and last-row-wins behaviour.
     * This version sets fewer fields: codSubBu and imei are not set, foto is kept raw rather than
     * passed through Util.retonarNomeFoto, and only listaformulario is loaded. Every other list
     * keeps whatever default Pesquisa() gives it.
     */
    fun selectPesquisaFormularioPromotor(codPesquisa: Int, context: Context) : Pesquisa?{
        var pesquisas : Pesquisa? = null

        val sql = StringBuilder()
                .append("SELECT * FROM TB_Pesquisa WHERE id IN (?) ")
                .toString()

        val cursor = executaQuery(sql, codPesquisa)
        if (cursor.moveToFirst()) {
            do {
                pesquisas = Pesquisa()

                pesquisas.id                = cursor.getInt(cursor.getColumnIndex("id"))
                pesquisas.codRoteiro        = cursor.getInt(cursor.getColumnIndex("codRoteiro"))
                pesquisas.codPessoa         = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                pesquisas.codLoja           = cursor.getInt(cursor.getColumnIndex("codLoja"))
                pesquisas.codRota           = cursor.getInt(cursor.getColumnIndex("codRota"))
                pesquisas.codBu             = cursor.getInt(cursor.getColumnIndex("codBu"))
                pesquisas.data              = cursor.getString(cursor.getColumnIndex("data"))
                pesquisas.codJustificativa  = cursor.getInt(cursor.getColumnIndex("codJustificativa"))
                pesquisas.desJustificativa  = cursor.getString(cursor.getColumnIndex("desJustificativa"))
                pesquisas.foto              = cursor.getString(cursor.getColumnIndex("foto"))
                pesquisas.flFotoEnviada     = cursor.getInt(cursor.getColumnIndex("flFotoEnviada"))
                pesquisas.flPesquisaEnviada = cursor.getInt(cursor.getColumnIndex("flPesquisaEnviada"))
                // foto is read from the same column a second time, again without processing, so
                // its value matches the earlier assignment.
                pesquisas.foto              = cursor.getString(cursor.getColumnIndex("foto"))
                pesquisas.dataHoraEnvio     = FormataData.retornaDataFormat(FormataData.SQL_3)
                pesquisas.nversao           = SupportBase.getInfoApp(context).versionName
                // Only the form headers and their answers are fetched here, so this call runs one
                // query per header plus the header query itself.
                pesquisas.listaformulario   = select_Coleta_Formulario(pesquisas.id!!)

            } while (cursor.moveToNext())
        }
        cursor?.close()

        return pesquisas
    }

}
