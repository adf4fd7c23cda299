package br.com.jalvetec.pg_promotores.util

import br.com.jalvetec.pg_promotores.regras.model.CodeData
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables
import br.com.jalvetec.pg_promotores.util.sqlite.dao.CodeDataDAOHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's own start (util.Application) creates its database, and the DAOs bind their values. */
@RunWith(RobolectricTestRunner::class)
class ApplicationTest {

    @After
    fun depois() {
        stopKoin()
    }

    @Test
    fun criaTodasAsTabelasEBindaValores() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is Application)
        val db = SqliteDataBaseHelper.openDB(app)
        try {
            val existentes = HashSet<String>()
            db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null).use { c ->
                while (c.moveToNext()) existentes.add(c.getString(0).lowercase())
            }
            Tables.listTables.forEach { assertTrue(it.getTable(), existentes.contains(it.getTable().lowercase())) }
            assertTrue(existentes.containsAll(listOf("tb_pesquisa", "tb_codedata")))

            val dao = CodeDataDAOHelper(db)
            dao.insert(CodeData().apply { codigo = 7; tipo = "MOTIVO_RUPTURA"; descricao = "Loja d'Ávila fechada" })
            val lidos = dao.select("MOTIVO_RUPTURA")
            // index 0 is the "SELECIONE" placeholder the DAO puts first
            assertEquals(2, lidos.size)
            assertEquals("Loja d'Ávila fechada", lidos[1].descricao)
            assertEquals(7, lidos[1].codigo)
        } finally {
            SqliteDataBaseHelper.closeDB(db)
        }
    }
}
