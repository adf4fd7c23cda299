/*
 * Reads and writes the product catalogue and its per-store links in SQLite, using the query
 * helpers inherited from DAOHelper. The collection screens drill down by level. selectEmpresa,
 * selectCategoria, selectMarca and selectSku each take the codes chosen at the levels above and
 * join TB_Produto to TB_Produto_Vinculo for one store. Each tags every row with a status from
 * statusColeta, which checks TB_Coleta_Produto for the given codPesquisa. valida reuses the
 * company level to decide whether a store's survey is complete. The FotoExecucao, PontoExtra and
 * Movel queries build plain picker lists, and some of them start with a SELECIONE entry whose code
 * is 0.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.Produto
import br.com.jalvetec.pg_promotores.regras.model.Vinculo_Produto
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

/**
 * Holds no state of its own. Every method works on the db passed to DAOHelper, so one instance can
 * serve all queries for as long as that handle is open.
 */
class ProdutoDAOHelper(db: SQLiteDatabase) : DAOHelper(db)  {

    /* ------------------------------------------------
     * Inserir registro
     * ------------------------------------------------*/
    fun insert(produto: Produto) {
        // The table name comes from the table extension on the model, and the column values come
        // from Tables.insert. The row id that SQLiteDatabase.insert returns is not passed back, so
        // this method reports nothing to its caller.
        db.insert(produto.table, null, Tables.insert(produto))
    }

    /* ------------------------------------------------
     * Inserir registro
     * ------------------------------------------------*/
    fun insert(vinculo_Produto: Vinculo_Produto) {
        // Follows the same path as the Produto overload but writes one store-to-SKU link row.
        // These links decide which products the store-filtered queries below can see, because
        // those queries all inner-join TB_Produto_Vinculo.
        db.insert(vinculo_Produto.table, null, Tables.insert(vinculo_Produto))
    }

    /* ------------------------------------------------
     * Deletar tabelas
     * ------------------------------------------------*/
    fun deletarProduto() {
        // Only one table is listed, so the loop runs once. The DELETE has no WHERE clause and
        // removes every product row.
        val tables = arrayOf(
            "TB_Produto"
        )

        for (i in tables.indices) {
            val sql = String.format("DELETE FROM %s", tables[i])
            executaNoQuery(sql)
        }
    }

    /* ------------------------------------------------
     * Deletar tabelas
     * ------------------------------------------------*/
    fun deletarProdutoVinculo() {
        // Empties TB_Produto_Vinculo for every store. Products stay in TB_Produto but drop out of
        // every store-filtered query until new links are inserted.
        val tables = arrayOf(
            "TB_Produto_Vinculo"
        )

        for (i in tables.indices) {
            val sql = String.format("DELETE FROM %s", tables[i])
            executaNoQuery(sql)
        }
    }

    /* ------------------------------------------------
     * Deletar tabelas
     * ------------------------------------------------*/
    fun deletarLoja(codLojas: String) {
        val tables = arrayOf(
            "TB_Produto_Vinculo"
        )

        for (i in tables.indices) {
            // codLojas is pasted into the IN list as text, not bound as a parameter. It must
            // already be a comma-separated list of numeric codes: "10,12" gives DELETE FROM
            // TB_Produto_Vinculo WHERE codLoja IN (10,12). Only link rows are removed; TB_Produto
            // is untouched.
            val sql = String.format("DELETE FROM %s WHERE codLoja IN (%s) ", tables[i], codLojas)
            executaNoQuery(sql)
        }
    }

    /* ------------------------------------------------
     * Obter empresas
     * ------------------------------------------------*/
    fun selectEmpresa(codPesquisa: Int, codLoja: Int, nivel: Int): ArrayList<Produto> {

        // Lists each company that has at least one SKU linked to the store under codSubBu 2.
        // DISTINCT collapses a company's many SKUs into one row. The single bound codLoja fills IN
        // (?), which then acts as an equality test.
        val sql =
            """   SELECT                                                                                         
                    DISTINCT codEmpresa, desEmpresa                                                    
                  FROM TB_Produto p                                                                    
                  INNER JOIN TB_Produto_Vinculo vp ON vp.codSku = p.codSku AND vp.codLoja IN (?) 
                      AND vp.codSubBu IN (2)                                                                   
                 ORDER BY desEmpresa ASC                                                                                    
           """

        val c = executaQuery(sql, codLoja)
        val itens = ArrayList<Produto>()

        // moveToFirst returns false on an empty result, so a store with no linked SKUs yields an
        // empty list and runs no status queries.
        if (c.moveToFirst()) {
            do {
                val mItem = Produto()

                mItem.codEmpresa = c.getInt(c.getColumnIndex("codEmpresa"))
                mItem.desEmpresa = c.getString(c.getColumnIndex("desEmpresa"))
                mItem.nivel = nivel
                // Runs one extra status query per company row. statusColeta filters by the nivel
                // passed in, so it measures the whole company only when nivel is 0, as valida
                // passes; with nivel 1 it would also require codCategoria = 0. It counts SKUs of
                // any codSubBu linked to the store, not only sub-BU 2. The !! holds because
                // codEmpresa was just read with getInt.
                mItem.status = statusColeta(codPesquisa, codLoja, nivel, mItem.codEmpresa!!, 0, 0, 0)

                itens.add(mItem)
            } while (c.moveToNext())

        }

        c.close()

        return itens
    }

    /* ------------------------------------------------
     * Obter categorias
     * ------------------------------------------------*/
    fun selectCategoria(codPesquisa: Int, codLoja: Int, nivel: Int, codEmpresa: Int): ArrayList<Produto> {

        // Lists the categories of one company among the store's linked SKUs. Unlike selectEmpresa
        // there is no codSubBu filter, so a category can appear whose SKUs belong to other
        // sub-BUs.
        val sql =
            """   SELECT                                                                                         
                    DISTINCT codEmpresa, desEmpresa, codCategoria, desCategoria                        
                  FROM TB_Produto p                                                                    
                  INNER JOIN TB_Produto_Vinculo vp ON vp.codSku = p.codSku AND vp.codLoja IN (?) 
                  WHERE p.codEmpresa IN (?)                                                                     
                  ORDER BY desCategoria ASC                                                                                    
           """

        // Arguments fill the placeholders in order: codLoja for the join, then codEmpresa for the
        // WHERE clause.
        val c = executaQuery(sql, codLoja, codEmpresa)
        val itens = ArrayList<Produto>()

        if (c.moveToFirst()) {
            do {
                val mItem = Produto()

                mItem.codEmpresa = c.getInt(c.getColumnIndex("codEmpresa"))
                mItem.desEmpresa = c.getString(c.getColumnIndex("desEmpresa"))
                mItem.codCategoria = c.getInt(c.getColumnIndex("codCategoria"))
                mItem.desCategoria = c.getString(c.getColumnIndex("desCategoria"))
                mItem.nivel = nivel
                // Passes the codEmpresa argument rather than the row's value. The two are equal
                // because the WHERE clause keeps only that company. The row's codCategoria narrows
                // the status check to this category, which is what statusColeta filters on when
                // nivel is 1.
                mItem.status = statusColeta(
                    codPesquisa,
                    codLoja,
                    nivel,
                    codEmpresa,
                    mItem.codCategoria!!,
                    0,
                    0
                )

                itens.add(mItem)
            } while (c.moveToNext())

        }

        c.close()

        return itens
    }

    /* ------------------------------------------------
     * Obter marcas
     * ------------------------------------------------*/
    fun selectMarca(codPesquisa: Int, codLoja: Int, nivel: Int, codEmpresa: Int, codCategoria: Int): ArrayList<Produto> {

        val sql =
            """   SELECT                                                                                         
                    DISTINCT codEmpresa, desEmpresa, codCategoria, desCategoria, codMarca, desMarca    
                  FROM TB_Produto p                                                                    
                  INNER JOIN TB_Produto_Vinculo vp ON vp.codSku = p.codSku AND vp.codLoja IN (?) 
                  WHERE p.codEmpresa = ? AND p.codCategoria = ?                                              
                  ORDER BY desMarca ASC                                                                                    
           """
        // Binding order is codLoja, codEmpresa, codCategoria, matching the three placeholders from
        // top to bottom.
        val c = executaQuery(sql,  codLoja, codEmpresa, codCategoria)
        val itens = ArrayList<Produto>()

        if (c.moveToFirst()) {
            do {
                val mItem = Produto()

                mItem.codEmpresa = c.getInt(c.getColumnIndex("codEmpresa"))
                mItem.desEmpresa = c.getString(c.getColumnIndex("desEmpresa"))
                mItem.codCategoria = c.getInt(c.getColumnIndex("codCategoria"))
                mItem.desCategoria = c.getString(c.getColumnIndex("desCategoria"))
                mItem.codMarca = c.getInt(c.getColumnIndex("codMarca"))
                mItem.desMarca = c.getString(c.getColumnIndex("desMarca"))
                mItem.nivel = nivel
                // Status is scoped to the company, the category and this row's brand. With nivel
                // 2, statusColeta filters on exactly these three codes.
                mItem.status = statusColeta(
                    codPesquisa,
                    codLoja,
                    nivel,
                    codEmpresa,
                    codCategoria,
                    mItem.codMarca!!,
                    0
                )

                itens.add(mItem)
            } while (c.moveToNext())

        }

        c.close()

        return itens
    }

    /* ------------------------------------------------
     * Obter SKU
     * ------------------------------------------------*/
    fun selectSku(
        codPesquisa: Int, codLoja: Int, nivel: Int, codEmpresa: Int, codCategoria: Int, codMarca: Int
    ): ArrayList<Produto> {
        // Columns are qualified with p. because codSku exists in both joined tables. The link
        // fields are not selected here; selectVinculo fetches them per row.
        val sql =
            """   SELECT                                                                                     
                    DISTINCT                                                                            
                        p.codEmpresa                                                                      
                       ,p.desEmpresa                                                                      
                       ,p.codCategoria                                                                    
                       ,p.desCategoria                                                                    
                       ,p.codMarca                                                                        
                       ,p.desMarca                                                                        
                       ,p.codSku                                                                          
                       ,p.desSku                                                                          
                       ,p.precoSugerido                                                                   
                       ,p.flConcorrente                                                                   
                       ,p.urlProduto                                                              
                    FROM TB_Produto p                                                                  
                      INNER JOIN TB_Produto_Vinculo vp ON vp.codSku = p.codSku AND vp.codLoja IN (?) 
                    WHERE p.codEmpresa IN (?) and p.codCategoria IN (?) and p.codMarca = ?            
                    ORDER BY desSku                                                                                     
           """

        val c = executaQuery(sql, codLoja, codEmpresa, codCategoria, codMarca)
        val itens = ArrayList<Produto>()

        if (c.moveToFirst()) {
            do {
                val mItem = Produto()

                mItem.codEmpresa = c.getInt(c.getColumnIndex("codEmpresa"))
                mItem.desEmpresa = c.getString(c.getColumnIndex("desEmpresa"))
                mItem.codCategoria = c.getInt(c.getColumnIndex("codCategoria"))
                mItem.desCategoria = c.getString(c.getColumnIndex("desCategoria"))
                mItem.codMarca = c.getInt(c.getColumnIndex("codMarca"))
                mItem.desMarca = c.getString(c.getColumnIndex("desMarca"))
                mItem.codSku = c.getInt(c.getColumnIndex("codSku"))
                mItem.desSku = c.getString(c.getColumnIndex("desSku"))
                // precoSugerido is kept as a string, as are the price bounds in selectVinculo, so
                // any numeric use must parse it.
                mItem.precoSugerido = c.getString(c.getColumnIndex("precoSugerido"))
                mItem.flConcorrente = c.getInt(c.getColumnIndex("flConcorrente"))
                mItem.urlProduto = c.getString(c.getColumnIndex("urlProduto"))

                mItem.nivel = nivel
                // With nivel 3 or higher, this status covers just this SKU. Each row costs one
                // status query plus one link query.
                mItem.status = statusColeta(
                    codPesquisa,
                    codLoja,
                    nivel,
                    codEmpresa,
                    codCategoria,
                    codMarca,
                    mItem.codSku!!
                )

                // A link row is known to exist here, because the main query inner-joins on the
                // same store and SKU.
                mItem.vinculo = selectVinculo(codLoja, mItem.codSku!!)

                itens.add(mItem)
            } while (c.moveToNext())
        }

        c.close()

        return itens
    }

    /* ------------------------------------------------
     * Obter vinculo
     * ------------------------------------------------*/
    fun selectVinculo(codLoja: Int, codSku: Int): Vinculo_Produto? {

        // If several link rows share the store and SKU, the loop overwrites itens on each pass and
        // the last row read wins. With no row it returns null.
        val sql = "SELECT * FROM TB_Produto_Vinculo WHERE codLoja = ? AND codSku = ?"

        val c = executaQuery(sql, codLoja, codSku)
        var itens: Vinculo_Produto? = null

        if (c.moveToFirst()) {
            do {
                val mItem = Vinculo_Produto()

                mItem.codSku = c.getInt(c.getColumnIndex("codSku"))
                mItem.codLoja = c.getInt(c.getColumnIndex("codLoja"))
                mItem.codSubBu = c.getInt(c.getColumnIndex("codSubBu"))
                mItem.precoMinimo = c.getString(c.getColumnIndex("precoMinimo"))
                mItem.precoMaximo = c.getString(c.getColumnIndex("precoMaximo"))
                mItem.flPreco = c.getInt(c.getColumnIndex("flPreco"))
                mItem.flEstoque = c.getInt(c.getColumnIndex("flEstoque"))
                mItem.flMotivoRuptura = c.getInt(c.getColumnIndex("flMotivoRuptura"))
                mItem.flAlertaBanda = c.getInt(c.getColumnIndex("flAlertaBanda"))
                mItem.flTravarBanda = c.getInt(c.getColumnIndex("flTravarBanda"))

                itens = mItem
            } while (c.moveToNext())
        }

        c.close()

        return itens
    }

    /*
     * Valido quando todas as empresas da loja estao com status 2
     */
    fun valida(codPesquisa: Int, codLoja: Int): Boolean {
        var validado = true
        // nivel 0 makes statusColeta compute each company's status over all of that company's SKUs
        // linked to the store.
        val produtos = selectEmpresa(codPesquisa, codLoja, 0)

        // A store with no linked company under codSubBu 2 counts as validated.
        if (produtos.isEmpty()) {
            return true
        }

        // One company not at status 2 is enough to fail: statuses 2, 1, 2 give false, while 2, 2
        // give true.
        for (value in produtos) {
            if (value.status != 2) {
                validado = false
                break
            }
        }

        return validado
    }

    /*
     * Status da coleta: 0 = nenhum item coletado, 1 = parcial, 2 = todos coletados
     */
    private fun statusColeta(codPesquisa: Int, codLoja: Int, nivel: Int, codEmpresa: Int, codCategoria: Int, codMarca: Int, codSku: Int): Int {

        // Lists every product linked to the store. Its status is the id of a matching
        // TB_Coleta_Produto row for codPesquisa, or 0 through IFNULL when the LEFT JOIN finds
        // none. A product with two matching collection rows appears twice.
        val sql =
            """SELECT                                                                                      
                    p.*, IFNULL(cp.id, 0) AS status                                                 
                 FROM TB_Produto p                                                                 
                 INNER JOIN TB_Produto_Vinculo v on v.codSku = p.codSku AND v.codLoja IN (?)      
                 LEFT JOIN TB_Coleta_Produto cp ON cp.codEmpresa    = p.codEmpresa AND                                               
                                                   cp.codCategoria  = p.codCategoria AND                                             
                                                   cp.codMarca      = p.codMarca AND                                                 
                                                   cp.codSku        = p.codSku AND                                                   
                                                   cp.codPesquisa IN (?) 
                                                             
           """ +

                    when (nivel) {
                        // The level sets how many codes narrow the rows. Level 0 filters by
                        // company, 1 adds category, 2 adds brand, and any other value, including 3
                        // or a negative number, adds the SKU too. These codes are Ints spliced
                        // into the text, while codLoja and codPesquisa go through placeholders.
                        0 ->
                            """WHERE p.codEmpresa = $codEmpresa                                                                                          
                                                                                        
           """

                        1 ->
                            """WHERE p.codEmpresa = $codEmpresa AND p.codCategoria = $codCategoria                                                       
                                                                                        
           """

                        2 ->
                            """WHERE p.codEmpresa = $codEmpresa AND p.codCategoria = $codCategoria AND p.codMarca = $codMarca                            
                                                                                        
           """
                        else ->
                            """WHERE p.codEmpresa = $codEmpresa AND p.codCategoria = $codCategoria AND p.codMarca = $codMarca AND p.codSku = $codSku  
                                                                                        
           """
                    }


        // Binding order must match the placeholders. The first ? is the store in the vinculo join
        // and the second is the survey in the collection join.
        val c = executaQuery(sql, codLoja, codPesquisa)
        val itens = ArrayList<Produto>()

        if (c.moveToFirst()) {
            do {
                val mItem = Produto()

                mItem.codEmpresa = c.getInt(c.getColumnIndex("codEmpresa"))
                mItem.codCategoria = c.getInt(c.getColumnIndex("codCategoria"))
                mItem.codMarca = c.getInt(c.getColumnIndex("codMarca"))
                mItem.codSku = c.getInt(c.getColumnIndex("codSku"))
                mItem.status = c.getInt(c.getColumnIndex("status"))

                itens.add(mItem)
            } while (c.moveToNext())
        }

        c.close()

        // An empty result stays 0, the same code as nothing collected.
        var validado = 0

        if (itens.isNotEmpty()) {
            val nenhumColetado = itens.all { it.status == 0 }
            val todosColetados = itens.all { it.status!! > 0 }
            // Folds the rows into one code. Statuses 5, 0, 7 are neither all zero nor all
            // positive, so they give 1; 5, 7 give 2; 0, 0 give 0. For a non-empty list the two all
            // checks cannot both be true, so the inner if only has to tell them apart.
            validado = if (nenhumColetado || todosColetados) (if (todosColetados) 2 else 0) else 1
        }

        return validado
    }

    /* ------------------------------------------------
     * Obter empresas
     * ------------------------------------------------*/
    fun selectEmpresaFotoExecucao(codLoja: Int): ArrayList<Produto> {

        // Only rows with flConcorrente = 0 are offered. There is no codSubBu filter and no status
        // lookup.
        val sql =
            """   SELECT                                                                                         
                    DISTINCT codEmpresa, desEmpresa                                                    
                  FROM TB_Produto p                                                                    
                  INNER JOIN TB_Produto_Vinculo vp ON vp.codSku = p.codSku AND vp.codLoja IN (?) 
                    WHERE flConcorrente = 0                                                                  
                 ORDER BY desEmpresa ASC                                                                                    
           """

        val c = executaQuery(sql, codLoja)
        val itens = ArrayList<Produto>()

        // The SELECIONE entry with code 0 is added before the cursor is read. It is therefore
        // always at index 0, and the list is never empty, even for a store with no linked
        // products.
        itens.add(selecioneEmpresa())

        if (c.moveToFirst()) {
            do {
                val mItem = Produto()

                mItem.codEmpresa = c.getInt(c.getColumnIndex("codEmpresa"))
                mItem.desEmpresa = c.getString(c.getColumnIndex("desEmpresa"))

                itens.add(mItem)
            } while (c.moveToNext())

        }

        c.close()

        return itens
    }

    /* ------------------------------------------------
     * Obter categorias
     * ------------------------------------------------*/
    fun selectCategoriasFotoExecucao(codLoja: Int, codEmpresa: Int): ArrayList<Produto> {

        // Unlike the company picker, this list gets no SELECIONE entry, so an empty result stays
        // empty.
        val sql =
            """   SELECT                                                                                         
                    DISTINCT codEmpresa, desEmpresa, codCategoria, desCategoria                        
                  FROM TB_Produto p                                                                    
                  INNER JOIN TB_Produto_Vinculo vp ON vp.codSku = p.codSku AND vp.codLoja IN (?) 
                  WHERE p.flConcorrente = 0 AND p.codEmpresa = ?                                             
                  ORDER BY desCategoria ASC                                                                                    
           """

        val c = executaQuery(sql, codLoja, codEmpresa)
        val itens = ArrayList<Produto>()

        if (c.moveToFirst()) {
            do {
                val mItem = Produto()

                mItem.codEmpresa = c.getInt(c.getColumnIndex("codEmpresa"))
                mItem.desEmpresa = c.getString(c.getColumnIndex("desEmpresa"))
                mItem.codCategoria = c.getInt(c.getColumnIndex("codCategoria"))
                mItem.desCategoria = c.getString(c.getColumnIndex("desCategoria"))

                itens.add(mItem)
            } while (c.moveToNext())

        }

        c.close()

        return itens
    }

    /* ------------------------------------------------
     * Obter empresas
     * ------------------------------------------------*/
    fun selectEmpresaPontoExtra(codLoja: Int): ArrayList<Produto> {

        val sql =
            """   SELECT                                                                                         
                    DISTINCT codEmpresa, desEmpresa                                                    
                  FROM TB_Produto p                                                                    
                  INNER JOIN TB_Produto_Vinculo vp ON vp.codSku = p.codSku AND vp.codLoja IN (?) 
                  WHERE flConcorrente = 0                                                                    
                  ORDER BY desEmpresa ASC                                                                                    
           """

        val c = executaQuery(sql, codLoja)
        val itens = ArrayList<Produto>()

        // Adds the same leading SELECIONE entry as selectEmpresaFotoExecucao. Apart from
        // whitespace, the query is the same as that one.
        itens.add(selecioneEmpresa())

        if (c.moveToFirst()) {
            do {
                val mItem = Produto()

                mItem.codEmpresa = c.getInt(c.getColumnIndex("codEmpresa"))
                mItem.desEmpresa = c.getString(c.getColumnIndex("desEmpresa"))

                itens.add(mItem)
            } while (c.moveToNext())

        }

        c.close()

        return itens
    }

    /* ------------------------------------------------
   * Obter categorias
   * ------------------------------------------------*/
    fun selectCategoriaPontoExtra(codLoja: Int, codEmpresa: Int): ArrayList<Produto> {

        // Only codCategoria and desCategoria are filled. The other Produto fields keep whatever
        // the Produto constructor sets.
        val sql =
            """   SELECT                                                                                         
                    DISTINCT codCategoria, desCategoria                                                        
                  FROM TB_Produto p                                                                    
                  INNER JOIN TB_Produto_Vinculo vp ON vp.codSku = p.codSku AND vp.codLoja IN (?) 
                  WHERE flConcorrente = 0 AND p.codEmpresa IN (?)                                            
                  ORDER BY desCategoria ASC                                                                                    
           """

        val c = executaQuery(sql, codLoja, codEmpresa)
        val itens = ArrayList<Produto>()

        if (c.moveToFirst()) {
            do {
                val mItem = Produto()

                mItem.codCategoria = c.getInt(c.getColumnIndex("codCategoria"))
                mItem.desCategoria = c.getString(c.getColumnIndex("desCategoria"))

                itens.add(mItem)
            } while (c.moveToNext())

        }

        c.close()

        return itens
    }

    /* ------------------------------------------------
     * Obter marcas
     * ------------------------------------------------*/
    fun selectMarcaPontoExtra(codLoja: Int, codEmpresa: Int, codCategoria: Int): ArrayList<Produto> {

        // Rows are narrowed to one company and one category within the store. DISTINCT over just
        // the code and name gives one row per brand.
        val sql =
            """   SELECT                                                                                         
                    DISTINCT codMarca, desMarca                                                        
                  FROM TB_Produto p                                                                     
                  INNER JOIN TB_Produto_Vinculo vp ON vp.codSku = p.codSku AND vp.codLoja IN (?) 
                  WHERE flConcorrente = 0 AND p.codEmpresa IN (?) AND p.codCategoria IN (?)                   
                  ORDER BY desMarca ASC                                                                                    
           """

        val c = executaQuery(sql, codLoja, codEmpresa, codCategoria)
        val itens = ArrayList<Produto>()

        if (c.moveToFirst()) {
            do {
                val mItem = Produto()

                mItem.codMarca = c.getInt(c.getColumnIndex("codMarca"))
                mItem.desMarca = c.getString(c.getColumnIndex("desMarca"))

                itens.add(mItem)
            } while (c.moveToNext())

        }

        c.close()

        return itens
    }

    /* ------------------------------------------------
    * Obter marcas do movel
    * ------------------------------------------------*/
    fun selectMarcaMovel(): ArrayList<Produto> {

        // Not filtered by store: any brand found in both TB_Movel and TB_Produto is listed. The
        // join can match many products per brand, and DISTINCT keeps one row for each.
        val sql =
            """
                   SELECT DISTINCT 
                        p.codMarca, desMarca
                   FROM TB_Produto p
                   INNER JOIN TB_Movel m ON m.codMarca = p.codMarca
                   ORDER BY desMarca ASC                                                                   
            """

        val c = executaQuery(sql)
        val itens = ArrayList<Produto>()

        // The brand SELECIONE entry, with codMarca 0, is placed first, before any cursor rows.
        itens.add(selecioneMarcas())

        if (c.moveToFirst()) {
            do {
                val mItem = Produto()

                mItem.codMarca = c.getInt(c.getColumnIndex("codMarca"))
                mItem.desMarca = c.getString(c.getColumnIndex("desMarca"))

                itens.add(mItem)
            } while (c.moveToNext())

        }

        c.close()

        return itens
    }

    /*
     * Selecione
     */
    private fun selecioneEmpresa(): Produto {
        // Only codEmpresa and desEmpresa are set, which are the same two fields the company
        // pickers fill from the cursor.
        val mItem = Produto()

        mItem.codEmpresa = 0
        mItem.desEmpresa = "SELECIONE"

        return mItem
    }

    /*
     * Selecione categoria
     */
    fun selecioneCategoria(): Produto {
        // Builds the category SELECIONE entry with code 0. None of the category queries in this
        // class add it themselves.
        val mItem = Produto()

        mItem.codCategoria = 0
        mItem.desCategoria = "SELECIONE"

        return mItem
    }

    /*
     * Selecione Marcas
     */
    fun selecioneMarcas(): Produto {
        // Builds the brand SELECIONE entry that selectMarcaMovel places first.
        val mItem = Produto()

        mItem.codMarca = 0
        mItem.desMarca = "SELECIONE"

        return mItem
    }
}
