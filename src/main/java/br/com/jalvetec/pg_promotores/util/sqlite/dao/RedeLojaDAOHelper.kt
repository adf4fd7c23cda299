package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.RedeLoja
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

/**
 * DAO over TB_Rede_Loja. Both select overloads put the SELECIONE entry at position 0, so that
 * position is never a database row.
 */
class RedeLojaDAOHelper : DAOHelper {
	/**
	 *	construtor 
	 *	
	 *	@param	db banco de dados SQLite
	 */
	constructor(db: SQLiteDatabase) : super(db) {}
	
	/**
	 *	Inserir RedeLoja no banco de dados
	 *	
	 *	@param	redeLoja objeto para ser inserido
	 */
	fun insert(redeLoja: RedeLoja) {
		db.insert(redeLoja.table, null, Tables.insert(redeLoja))
	}
	
	/**
	 * 	Deletar RedeLoja do banco de dados
	 */
	fun deletar() {
		val sb = "DELETE FROM TB_Rede_Loja"
		executaNoQuery(sb)
	}
	
	/**
	 * 	Retorna as redes de lojas
	 * 
	 *	@return	ArrayList redes
	 */
	fun select(): ArrayList<RedeLoja> {
		// DISTINCT over codRede and desRede alone gives one entry per network even when the table
		// holds a row for each store.
		val sb = "SELECT DISTINCT codRede, desRede FROM TB_Rede_Loja "
		
		val cursor = executaQuery(sb)
		
		val redes = ArrayList<RedeLoja>()
		// Added before the cursor is read, so an empty table still returns one element and real
		// networks always start at index 1.
		redes.add(selecioneRede())
		
		if (cursor.moveToFirst()) {
			do {
				val redeLoja = RedeLoja()
				redeLoja.codRede = cursor.getInt(cursor.getColumnIndex("codRede"))
				redeLoja.desRede = cursor.getString(cursor.getColumnIndex("desRede"))
				
				redes.add(redeLoja)
			} while (cursor.moveToNext())
		}
		
		cursor.close()
		
		return redes
	}
	
	/**
	 * 	Retorna as lojas
	 * 
	 *  @param	codRede da rede
	 * 
	 *	@return	ArrayList redeLojas
	 */
	fun select(codRede: Int): ArrayList<RedeLoja> {
		val sb = "SELECT DISTINCT codRede, desRede, codLoja, nomLoja, endereco, cidade FROM TB_Rede_Loja " +
				 "WHERE codRede IN (?) ORDER BY desRede, nomLoja ASC "
		
		val cursor = executaQuery(sb, codRede)
		
		val redes = ArrayList<RedeLoja>()
		// Same placeholder, with codRede and codLoja both 0, so the returned list is never empty.
		redes.add(selecioneLoja())
		
		if (cursor.moveToFirst()) {
			do {
				val redeLoja = RedeLoja()
				redeLoja.codRede = cursor.getInt(cursor.getColumnIndex("codRede"))
				redeLoja.desRede = cursor.getString(cursor.getColumnIndex("desRede"))
				redeLoja.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
				redeLoja.nomLoja = cursor.getString(cursor.getColumnIndex("nomLoja"))
				redeLoja.endereco = cursor.getString(cursor.getColumnIndex("endereco"))
				redeLoja.cidade = cursor.getString(cursor.getColumnIndex("cidade"))
				
				redes.add(redeLoja)
			} while (cursor.moveToNext())
		}
		
		cursor.close()
		
		return redes
	}
	
	/**
	 * 	Retorna uma rede com a opcao SELECIONE
	 * 
	 *	@return	RedeLoja rede
	 */
	fun selecioneRede(): RedeLoja {
		val redeLoja = RedeLoja()
		redeLoja.codRede = 0
		redeLoja.desRede = "SELECIONE"
		
		return redeLoja
	}
	
	/**
	 * 	Retorna uma loja com a opcao SELECIONE
	 *
	 *	@return	RedeLoja loja
	 */
	fun selecioneLoja(): RedeLoja {
		val redeLoja = RedeLoja()
		redeLoja.codRede = 0
		redeLoja.desRede = "SELECIONE"
		redeLoja.codLoja = 0
		redeLoja.nomLoja = "SELECIONE"
		
		return redeLoja
	}
}
