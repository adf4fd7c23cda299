/*
 * Runs at process start: it starts Koin first, then creates the SQLite database under the app's
 * external files directory. The database name, its directory and its version come from resources.
 */
package br.com.jalvetec.pg_promotores.util

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import java.io.File

class Application : SupportApplication() {

    override fun onCreate() {
        super.onCreate()

        startKoinApp()

        // getExternalFilesDir returns null when external storage is unavailable, and startup then
        // ends without creating the database.
        val externalMediaDirs = applicationContext.getExternalFilesDir(null) ?: return

        val dbPath = externalMediaDirs.absolutePath + File.separator + resources.getString(
            R.string.db_name_directory
        )

        val dirDb = File(dbPath)

        try {
            var versaoBanco = resources.getInteger(R.integer.versao_db)

            SqliteDataBaseHelper.criaDB(
                this,
                dirDb.absolutePath + File.separator + resources.getString(R.string.db_name),
                versaoBanco
            )
        } catch (throwable: Throwable) {
            // Failures while creating the database are logged instead of crashing app start.
            LogTrace.logCatch(this, this::class.java, throwable, false)
        }

    }
}
