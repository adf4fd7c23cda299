/*
 * Compares the device's installed non-system apps against a blacklist stored in the local SQLite
 * database, and warns the user when any of them are present. validaBlackLIst reads the stored
 * entries through BlackListAppDAOHelper and passes them to validaBlackList, which matches them by
 * package name; it then turns the matches into an alert. retornaListAppBlackList separately builds
 * BlackListApp entries from the installed apps themselves and logs each app's traffic counters.
 * Every method catches its own exceptions, logs them through LogTrace and returns whatever it has
 * collected so far.
 */
package br.com.jalvetec.pg_promotores.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.TrafficStats
import android.util.Log

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.BlackListApp
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.BlackListAppDAOHelper

import java.util.Locale

class BlackListApp_Util {
    companion object{

        @Throws(Exception::class)
        fun retornaListAppBlackList(context: Context): ArrayList<BlackListApp>{
            var list: ArrayList<BlackListApp> = arrayListOf()
            try{
                val packageManager = context.packageManager
                val applications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                for (applicationInfo in applications) {
                    // Kotlin binds the infix and before !=, so this masks the flags with
                    // FLAG_SYSTEM (value 1) and keeps apps whose result is 0, that is, apps not
                    // marked as system.
                    if (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 1) {
                        if (applicationInfo.loadLabel(packageManager).toString() != "") {
                            if (applicationInfo.packageName != null) {
                                var blackListApp: BlackListApp = BlackListApp()
                                blackListApp.nome = applicationInfo.loadLabel(packageManager).toString()
                                blackListApp.packages = applicationInfo.packageName

                                Log.i(
                                    "TRAFICC",
                                    "${applicationInfo.loadLabel(packageManager)
                                        .toString()
                                        .trim { it <= ' ' }}" + "/" +
                                            "${applicationInfo.packageName
                                                .toString()
                                                .trim { it <= ' ' }}")

                                // TrafficStats reports totals per uid, so apps that share a uid
                                // log the same counts; the counts are only logged and are not
                                // stored on the entry.
                                Log.i("TRAFICC", "Bytes Enviados: " + TrafficStats.getUidTxBytes(applicationInfo.uid))
                                Log.i("TRAFICC", "Bytes Recebidos: " + TrafficStats.getUidRxBytes(applicationInfo.uid))
                                list.add(blackListApp)
                            }
                        }
                    }
                }
            }catch (e: Exception){
                LogTrace.logCatch(context, context.javaClass, e, true)
            }
            return list
        }

        /**
         * Returns the blacklist entries whose packages value equals the package of an installed
         * non-system app, ignoring case. The order follows the installed-app list, and a
         * duplicated entry in bkapp is returned once per copy; for example, entries 'Com.Ex.Game'
         * and 'com.ex.game' both match an installed 'com.ex.game'. A null packages value makes the
         * !! throw, which is caught, so the matches found before it are returned.
         */
        fun validaBlackList(bkapp: List<BlackListApp>, context: Context): List<BlackListApp>{
            var listRetonr = mutableListOf<BlackListApp>()
            val listApp: MutableList<ApplicationInfo> = arrayListOf()
            try {
                val packageManager = context.packageManager
                val applications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                for (applicationInfo in applications) {
                    if (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 1) {
                        listApp.add(applicationInfo)
                    }
                }

                listApp.forEach { app ->
                    bkapp.forEach { bka ->
                        if(bka.packages!!.lowercase(Locale.getDefault()) == app.packageName.lowercase(Locale.getDefault()).trim { it <= ' ' }){
                            listRetonr.add(bka)
                        }
                    }
                }
            }catch (e: Exception){
                LogTrace.logCatch(context, context.javaClass, e, true)
            }

            return listRetonr
        }

        /**
         * Returns false and shows an alert listing the names of blacklisted apps found on the
         * device, or returns true when none are installed. The database is closed before matching
         * because the entries are already held in memory. Any exception, including a failed
         * database read, is logged and yields true.
         */
        fun validaBlackLIst(context: Context): Boolean{
            try {
                val bd = SqliteDataBaseHelper.openDB(context)
                val listBlackList = BlackListAppDAOHelper(bd).select()
                SqliteDataBaseHelper.closeDB(bd)

                val listValida = validaBlackList(listBlackList, context)

                if(listValida.isNotEmpty()){
                    var name: String = ""
                    // Each name is followed by a newline, so two matches named A and B append A,
                    // newline, B, newline to the msg_blacklist text.
                    listValida.forEach { listName ->
                        name+= listName.nome + "\n"
                    }

                    Alerta.show(context,
                        context.resources.getString(R.string.msg_atencao),
                        context.resources.getString(R.string.msg_blacklist) + name,
                        true)
                    return false
                }
            }catch (e: Exception){
                LogTrace.logCatch(context, context.javaClass, e, true)
            }
            return true
        }
    }
}
