package br.com.jalvetec.pg_promotores.util

import android.content.Context
import android.content.pm.PackageInfo

object SupportBase {

    /**
     * The installed package's info; callers read versionName.
     */
    fun getInfoApp(context: Context): PackageInfo {
        return context.packageManager.getPackageInfo(context.packageName, 0)
    }
}
