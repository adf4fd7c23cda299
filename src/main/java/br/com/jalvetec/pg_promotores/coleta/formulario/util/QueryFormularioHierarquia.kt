/*
 * Holds SQLite query text that lists a form's hierarchy rows one drill-down level at a time, plus
 * helpers that pick the query, the screen labels and a status query by questionnaire type and
 * level. Type 5 goes marca, categoria, subcategoria, linha (levels 0 to 3), type 6 goes marca then
 * linha (0 to 1), and any other type goes marca, categoria, linha (0 to 2). getQuery and
 * getTitleSubTitle share this level numbering, and getQueryStatus adds hierarchy filters to a
 * status query. The query texts are mutable fields on a singleton, so assigning one changes what
 * every later caller receives.
 */
package br.com.jalvetec.pg_promotores.coleta.formulario.util

import br.com.jalvetec.pg_promotores.regras.model.FormularioHierarquia

/**
 * As an object there is one instance, so each var query below is shared global state rather than a
 * per-caller copy.
 */
object QueryFormularioHierarquia {
    // Tokens such as _CDLOJA, _CDFORMULARIO and _CDPESQUISA are placeholders filled in before execution
    var queryTipo5Nivel0: String = """SELECT DISTINCT 
                        fs.codLoja,
                        fs.codFormulario,
                        fs.codMarca,
                        fs.desMarca,
                        0  AS codCategoria, 
                        '' AS desCategoria,
                        0  AS codSubCategoria,
                        '' AS desSubCategoria,
                        0  AS codLinha,
                        '' AS desLinha,
                        f.flMultiplasRespostas,
                        f.desFormulario,
                        0 AS contadorStatus 
                        FROM TB_Formulario_Hierarquia fs
                        INNER JOIN TB_Formulario f ON f.codFormulario = fs.codFormulario and fs.codLoja = f.codLoja
                        WHERE 
                        f.codTipoFormulario IN ( _CDTIPOFORMULARIO ) AND
                        f.codLoja IN ( _CDLOJA ) 
                        AND fs.codFormulario IN ( _CDFORMULARIO ) 
                        ORDER BY fs.desMarca ASC """

    /**
     * Type 5 level 1 lists the categories under the brands in _CDMARCA. Subcategory and line are
     * zeroed, so a category that has several lines still yields one row. Results are sorted by
     * category description.
     */
    var queryTipo5Nivel1: String = """SELECT DISTINCT 
                        fs.codLoja, 
                        fs.codFormulario,
                        fs.codMarca,
                        fs.desMarca,
                        fs.codCategoria, 
                        fs.desCategoria,
                        0  AS codSubCategoria,
                        '' AS desSubCategoria,
                        0  AS codLinha,
                        '' AS desLinha,
                        f.flMultiplasRespostas,
                        f.desFormulario,
                        0 AS contadorStatus 
                        FROM TB_Formulario_Hierarquia fs
                        INNER JOIN TB_Formulario f ON f.codFormulario = fs.codFormulario and fs.codLoja = f.codLoja
                        WHERE 
                        f.codTipoFormulario IN ( _CDTIPOFORMULARIO ) AND
                        f.codLoja IN ( _CDLOJA ) 
                        AND fs.codFormulario IN ( _CDFORMULARIO )
                        AND fs.codMarca IN ( _CDMARCA )
                        ORDER BY fs.desCategoria ASC """

    /**
     * Type 5 level 2 adds the _CDCATEGORIA filter and returns one row per subcategory. Line
     * columns are still zeroed.
     */
    var queryTipo5Nivel2: String = """SELECT DISTINCT 
                        fs.codLoja,
                        fs.codFormulario,
                        fs.codMarca,
                        fs.desMarca,
                        fs.codCategoria, 
                        fs.desCategoria,
                        fs.codSubCategoria,
                        fs.desSubCategoria,
                        0  AS codLinha,
                        '' AS desLinha,
                        f.flMultiplasRespostas,
                        f.desFormulario,
                        0 AS contadorStatus 
                        FROM TB_Formulario_Hierarquia fs
                        INNER JOIN TB_Formulario f ON f.codFormulario = fs.codFormulario and fs.codLoja = f.codLoja
                        WHERE
                        f.codTipoFormulario IN ( _CDTIPOFORMULARIO ) AND
                        f.codLoja IN ( _CDLOJA ) 
                        AND fs.codFormulario IN ( _CDFORMULARIO )
                        AND fs.codMarca IN ( _CDMARCA )
                        AND fs.codCategoria IN ( _CDCATEGORIA )
                        ORDER BY fs.desSubCategoria ASC """

    /**
     * Deepest type 5 level: one row per line with every hierarchy column filled. contadorStatus is
     * a correlated count of TB_Formulario_Coleta_Cabecalho rows for the _CDPESQUISA codes that
     * match this row's form, brand, category, subcategory and line. For example, two header rows
     * for the same line give 2, and none gives 0.
     */
    var queryTipo5Nivel3: String = """SELECT DISTINCT 
                        fs.codLoja,
                        fs.codFormulario,
                        fs.codMarca,
                        fs.desMarca,
                        fs.codCategoria, 
                        fs.desCategoria,
                        fs.codSubCategoria,
                        fs.desSubCategoria,
                        fs.codLinha,
                        fs.desLinha,
                        f.flMultiplasRespostas,
                        f.desFormulario,
                        (
                            SELECT
                            COUNT(1) 
                            FROM TB_Formulario_Coleta_Cabecalho c
                            WHERE c.codPesquisa IN ( _CDPESQUISA ) AND
                            fs.codFormulario = c.codFormulario AND  
                            c.codMarca = fs.codMarca AND 
                            c.codCategoria = fs.codCategoria AND 
                            c.codSubCategoria = fs.codSubCategoria AND 
                            c.codLinha = fs.codLinha) AS contadorStatus 
                        FROM TB_Formulario_Hierarquia fs
                        INNER JOIN TB_Formulario f ON f.codFormulario = fs.codFormulario and fs.codLoja = f.codLoja
                        WHERE
                        f.codTipoFormulario IN ( _CDTIPOFORMULARIO ) AND
                        f.codLoja IN ( _CDLOJA ) 
                        AND fs.codFormulario IN ( _CDFORMULARIO )
                        AND fs.codMarca IN ( _CDMARCA )
                        AND fs.codCategoria IN ( _CDCATEGORIA ) 
                        AND fs.codSubCategoria IN ( _CDSUBCATEGORIA )
                        ORDER BY fs.desLinha ASC """

    /**
     * Type 6 level 1 lists lines directly under a brand, with category and subcategory zeroed. Its
     * header count matches only form, brand and line, because those are the only levels this type
     * uses.
     */
    var queryTipo6Nivel1: String = """SELECT DISTINCT 
                        fs.codLoja,
                        fs.codFormulario,
                        fs.codMarca,
                        fs.desMarca,
                        0  AS codCategoria, 
                        '' AS desCategoria,
                        0  AS codSubCategoria,
                        '' AS desSubCategoria,
                        fs.codLinha,
                        fs.desLinha,
                        f.flMultiplasRespostas,
                        f.desFormulario,
                        (
                            SELECT
                            COUNT(1) 
                            FROM TB_Formulario_Coleta_Cabecalho c
                            WHERE c.codPesquisa IN ( _CDPESQUISA ) AND
                            fs.codFormulario = c.codFormulario AND  
                            c.codMarca = fs.codMarca AND 
                            c.codLinha = fs.codLinha) AS contadorStatus 
                        FROM TB_Formulario_Hierarquia fs
                        INNER JOIN TB_Formulario f ON f.codFormulario = fs.codFormulario and fs.codLoja = f.codLoja
                        WHERE
                        f.codTipoFormulario IN ( _CDTIPOFORMULARIO ) AND
                        f.codLoja IN ( _CDLOJA ) 
                        AND fs.codFormulario IN ( _CDFORMULARIO )
                        AND fs.codMarca IN ( _CDMARCA )
                        ORDER BY fs.desLinha ASC """

    /**
     * Level 1 for any type other than 5 or 6. It selects the same columns, applies the same
     * filters and uses the same ordering as queryTipo5Nivel1.
     */
    var queryTipo7Nivel1: String = """SELECT DISTINCT 
                        fs.codLoja,
                        fs.codFormulario,
                        fs.codMarca,
                        fs.desMarca,
                        fs.codCategoria, 
                        fs.desCategoria,
                        0  AS codSubCategoria,
                        '' AS desSubCategoria,
                        0  AS codLinha,
                        '' AS desLinha,
                        f.flMultiplasRespostas,
                        f.desFormulario,
                        0    AS contadorStatus 
                   FROM TB_Formulario_Hierarquia fs
                   INNER JOIN TB_Formulario f ON f.codFormulario = fs.codFormulario and fs.codLoja = f.codLoja
                   WHERE
                   f.codTipoFormulario IN ( _CDTIPOFORMULARIO ) AND
                   f.codLoja IN ( _CDLOJA ) 
                   AND fs.codFormulario IN ( _CDFORMULARIO )
                   AND fs.codMarca IN ( _CDMARCA )
                   ORDER BY fs.desCategoria ASC """


    /**
     * Level 2 for types other than 5 and 6 lists lines under a brand and category and skips
     * subcategory. The correlated count compares form, brand and line; category is not among its
     * conditions.
     */
    var queryTipo7Nivel2: String = """SELECT DISTINCT 
                        fs.codLoja,
                        fs.codFormulario,
                        fs.codMarca,
                        fs.desMarca,
                        fs.codCategoria,
                        fs.desCategoria   ,
                        0  AS codSubCategoria,
                        '' AS desSubCategoria,
                        fs.codLinha,
                        fs.desLinha,
                        f.flMultiplasRespostas,
                        f.desFormulario,
                        (
                            SELECT
                            COUNT(1) 
                            FROM TB_Formulario_Coleta_Cabecalho c
                            WHERE c.codPesquisa IN ( _CDPESQUISA ) AND
                            fs.codFormulario = c.codFormulario AND  
                            c.codMarca = fs.codMarca AND 
                            c.codLinha = fs.codLinha 
                            ) AS contadorStatus 
                        FROM TB_Formulario_Hierarquia fs
                        INNER JOIN TB_Formulario f ON f.codFormulario = fs.codFormulario and fs.codLoja = f.codLoja
                        WHERE
                        f.codTipoFormulario IN ( _CDTIPOFORMULARIO ) AND
                        f.codLoja IN ( _CDLOJA ) 
                        AND fs.codFormulario IN ( _CDFORMULARIO )
                        AND fs.codMarca IN ( _CDMARCA )
                        AND fs.codCategoria IN ( _CDCATEGORIA ) 
                        ORDER BY fs.desLinha ASC """


    /**
     * Returns the raw template for a type and level. Any type other than 5 or 6, including 0 or 7,
     * falls through to the last branch. A level beyond the type's depth, or a negative one, gets
     * an empty string instead of an exception. For example, (5, 4), (6, 2) and (7, 3) all return
     * "".
     */
    fun getQuery(codTipoQuestionario: Int, nivel: Int): String{
        if(codTipoQuestionario == 5){
            if(nivel == 0){
                return queryTipo5Nivel0
            }
            else if(nivel ==1){
                return queryTipo5Nivel1
            }
            else if(nivel ==2){
                return queryTipo5Nivel2
            }
            else if(nivel ==3){
                return queryTipo5Nivel3
            }
        }
        else if(codTipoQuestionario == 6){
            // Type 6 has only two levels, and level 1 goes straight from brand to lines.
            if(nivel == 0){
                return queryTipo5Nivel0
            }
            else if(nivel ==1){
                return queryTipo6Nivel1
            }
        }
        else{
            // Three-level path: brand, category, then line.
            if(nivel == 0){
                return queryTipo5Nivel0
            }
            else if(nivel ==1){
                return queryTipo7Nivel1
            }
            else if(nivel ==2){
                return queryTipo7Nivel2
            }
        }
        // Callers that execute the result should expect this empty string for unsupported
        // combinations.
        return ""
    }

    /**
     * Builds the header for a level. The title is the description of the level above, taken from
     * the hierarchia passed in, and the subtitle names what the level lists. Every branch,
     * including the fallbacks, puts both "title" and "subtitle", so the map always has exactly
     * those two keys. Each read uses !!, so a null in the field the branch needs throws a
     * NullPointerException. Example: type 6, nivel 1, desMarca "X" gives title "X" and subtitle
     * "Linha".
     */
    fun getTitleSubTitle(codTipoQuestionario: Int, nivel: Int, hierarquia: FormularioHierarquia) : HashMap<String, String>{
        // A new map is created on each call, so callers may change it without affecting later
        // results.
        var retorno = HashMap<String, String>()
        if(codTipoQuestionario == 5){
            if(nivel == 0){
                retorno.put("title", hierarquia.desFormulario!!)
                retorno.put("subtitle", "Marca")
            }
            else if(nivel ==1){
                retorno.put("title", hierarquia.desMarca!!)
                retorno.put("subtitle", "Categoria")
            }
            else if(nivel ==2){
                retorno.put("title", hierarquia.desCategoria!!)
                retorno.put("subtitle", "Sub Categoria")
            }
            else if(nivel ==3){
                retorno.put("title", hierarquia.desSubCategoria!!)
                retorno.put("subtitle", "Linha")
            }
            else{
                // Type 5 levels outside 0 to 3 fall back to the level 0 header instead of failing.
                retorno.put("title", hierarquia.desFormulario!!)
                retorno.put("subtitle", "Marca")
            }
        }
        else if(codTipoQuestionario == 6){
            if(nivel == 0){
                retorno.put("title", hierarquia.desFormulario!!)
                retorno.put("subtitle", "Marca")
            }
            else if(nivel ==1){
                retorno.put("title", hierarquia.desMarca!!)
                retorno.put("subtitle", "Linha")
            }
            else{
                // Type 6 levels other than 0 and 1 reuse the level 0 header.
                retorno.put("title", hierarquia.desFormulario!!)
                retorno.put("subtitle", "Marca")
            }
        }
        else{
            if(nivel == 0){
                retorno.put("title", hierarquia.desFormulario!!)
                retorno.put("subtitle", "Marca")
            }
            else if(nivel ==1){
                retorno.put("title", hierarquia.desMarca!!)
                retorno.put("subtitle", "Categoria")
            }
            else if(nivel ==2){
                retorno.put("title", hierarquia.desCategoria!!)
                // These types skip subcategory, so the level after category is labelled "Linha".
                retorno.put("subtitle", "Linha")
            }
            else{
                // Out-of-range levels for these types fall back to the level 0 header.
                retorno.put("title", hierarquia.desFormulario!!)
                retorno.put("subtitle", "Marca")
            }
        }

        return retorno
    }

    /**
     * Base status query. Unlike the level queries, the LEFT JOIN keeps every hierarchy row even
     * when no collection header exists, and IFNULL turns the missing status into 0. If several
     * headers with different status values match one row, the row appears once per value, because
     * DISTINCT removes only identical rows. The text ends right after the form filter, and
     * getQueryStatus appends its fragments, each starting with a space.
     */
    var queryStatusMarca: String = """SELECT DISTINCT 
                            fhi.codLoja,
                            fhi.codFormulario,
                            fhi.codMarca,
                            fhi.desMarca,
                            fhi.codCategoria,
                            fhi.desCategoria,
                            fhi.codSubCategoria,
                            fhi.desSubCategoria,
                            fhi.codLinha,
                            fhi.desLinha,
                            IFNULL(cc.status, 0) AS status
                            FROM TB_Formulario_Hierarquia fhi 
                            INNER JOIN TB_Formulario f ON f.codFormulario = fhi.codFormulario AND f.codLoja = fhi.codLoja
                            LEFT JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codPesquisa IN ( _CDPESQUISA ) AND cc.codFormulario = fhi.codFormulario AND cc.codMarca = fhi.codMarca AND cc.codCategoria = fhi.codCategoria AND cc.codSubCategoria = fhi.codSubCategoria AND cc.codLinha = fhi.codLinha
                            WHERE 
                            f.codTipoFormulario IN ( _CDTIPOFORMULARIO ) AND
                            f.codLoja IN ( _CDLOJA ) 
                            AND f.codFormulario IN ( _CDFORMULARIO )"""

    /**
     * Appends hierarchy filters one level deeper than getQuery uses for the same nivel. At level
     * 0, getQuery lists brands, while this query is already restricted to codMarca. Parameters a
     * branch does not use are ignored. Codes are Ints, so each one is written into the text as a
     * plain number. Example: type 6, nivel 1, codMarca 3, codLinha 8 appends " AND fhi.codMarca IN
     * ( 3 ) AND fhi.codLinha IN ( 8 ) ". A level outside a type's range returns the base query,
     * which covers every hierarchy row of the form.
     */
    fun getQueryStatus(codTipoQuestionario: Int, nivel: Int, codMarca: Int, codCategoria: Int, codSubCategoria: Int, codLinha: Int): String{
        // Only the hierarchy filters are added here; the _CD tokens in the base text are left in
        // place.
        var retorno = queryStatusMarca
        if(codTipoQuestionario == 5){
            if(nivel == 0){
                retorno += " AND fhi.codMarca IN ( $codMarca ) "
            }
            else if(nivel ==1){
                retorno += " AND fhi.codMarca IN ( $codMarca ) AND fhi.codCategoria IN ( $codCategoria )  "
            }
            else if(nivel ==2){
                retorno += " AND fhi.codMarca IN ( $codMarca ) AND fhi.codCategoria IN ( $codCategoria ) AND fhi.codSubCategoria IN ( $codSubCategoria ) "
            }
            else if(nivel ==3){
                // Level 3 pins all four hierarchy codes, so the result is the single type 5 line
                // together with its status rows.
                retorno += " AND fhi.codMarca IN ( $codMarca ) AND fhi.codCategoria IN ( $codCategoria ) AND fhi.codSubCategoria IN ( $codSubCategoria ) AND fhi.codLinha IN ( $codLinha ) "
            }
        }
        else if(codTipoQuestionario == 6){
            if(nivel == 0){
                retorno += " AND fhi.codMarca IN ( $codMarca ) "
            }
            else if(nivel ==1){
                // Type 6 filters on brand and line only, because it has no category or subcategory
                // level.
                retorno += " AND fhi.codMarca IN ( $codMarca ) AND fhi.codLinha IN ( $codLinha ) "
            }
        }
        else{
            if(nivel == 0){
                retorno += " AND fhi.codMarca IN ( $codMarca ) "
            }
            else if(nivel ==1){
                retorno += " AND fhi.codMarca IN ( $codMarca ) AND fhi.codCategoria IN ( $codCategoria )  "
            }
            else if(nivel ==2){
                // Other types filter on brand, category and line and leave subcategory
                // unconstrained.
                retorno += " AND fhi.codMarca IN ( $codMarca ) AND fhi.codCategoria IN ( $codCategoria ) AND fhi.codLinha IN ( $codLinha ) "
            }
        }

        // The same string is returned whether or not a branch matched, so an unmatched level gives
        // the unfiltered base query rather than an empty string.
        return retorno
    }

}
