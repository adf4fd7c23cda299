/*
 * Checks and requests the runtime permissions the app relies on. getListPermission builds a
 * per-API-level list of small JSON-style strings, each pairing a localized label with a permission
 * name. show and validaPermissao each parse that list with Gson into PermissionData and test every
 * permission through addPermission. show requests all missing permissions in one call, while
 * validaPermissao only reports whether all of them are already granted.
 */
package br.com.jalvetec.pg_promotores.util

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import br.com.jalvetec.pg_promotores.R

import com.google.gson.Gson

object CheckReadPermission {
    /**
     * Passed to requestPermissions, so the activity's onRequestPermissionsResult receives this
     * value for the request made by show.
     */
    var REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124
    var status = true
    /**
     * Collects every listed permission that is not yet granted and, if there is at least one, asks
     * for all of them in a single system request; nothing is requested when all are granted.
     * Exceptions, such as a parse failure, are logged rather than thrown.
     */
    fun show(activity: AppCompatActivity) {
        try {
            val listPermission = ArrayList<PermissionData>()
            val listPermissionString = getListPermission(activity)
            for (item in listPermissionString) {
                val permission = Gson().fromJson(
                    item,
                    PermissionData::class.java
                )
                // Only permissions not already granted are kept, so a repeated call asks for
                // fewer.
                if (!addPermission(permission.permission!!, activity)) listPermission.add(permission)
            }

            if (listPermission.isNotEmpty()) {
                activity.resources.getString(R.string.msg_permissao)
                for (item in listPermission) {
                    String.format("<br>%s", item.name)
                }

                Log.e("STATUS_PERMISSAO_2", listPermission.map { "${it.permission}" }.toString())

                // The user's answers arrive later in the activity's result callback, not as a
                // return value here.
                activity.requestPermissions(
                    listPermission.map { "${it.permission}" }.toTypedArray(),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS
                )
            }
        } catch (e: Exception) {
            LogTrace.logCatch(activity, activity.javaClass, e, true)
        }
    }

    /**
     * Returns true when granted. Returns false when not granted, whether or not the system
     * would show a rationale.
     */
    fun addPermission(permission: String, activity: AppCompatActivity): Boolean {

        Log.e("STATUS_PERMISSAO_ADD", activity.checkSelfPermission(permission).toString())

        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        return true
    }

    /**
     * Returns true below Android 6.0, where permissions are granted at install time. Otherwise it
     * returns false at the first listed permission that is not granted, and true when all are
     * granted. Unlike show, it has no try, so a parse failure propagates to the caller.
     */
    fun validaPermissao(activity: AppCompatActivity): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val listPermissionString = getListPermission(activity)
        for(item in listPermissionString) {
            val permission = Gson().fromJson(item, PermissionData::class.java).permission
            if (!addPermission(permission!!, activity)){

                Log.e("STATUS_PERMISSAO_VALIDA", item)

                return false
            }
        }

        Log.e("STATUS_PERMISSAO_VALIDA", (listPermissionString.size <= 0).toString())

        return true
    }

    /**
     * Returns five entries chosen by API level. From Android 13 (TIRAMISU) they are location,
     * camera, images, video and phone state, with images and video replacing the two
     * external-storage permissions used on earlier versions. Each entry has the form {'name' :
     * label, 'permission' : permission name}, with the label taken from string resources.
     */
    private fun getListPermission(activity: AppCompatActivity): ArrayList<String> {
        val sdWrite = "{'name' : '" + activity.resources.getString(R.string.permission_sd_card_escrita) + "', 'permission' : '" + Manifest.permission.WRITE_EXTERNAL_STORAGE + "'}"
        val sdRead = "{'name' : '" + activity.resources.getString(R.string.permission_sd_card_leitura) + "', 'permission' : '" + Manifest.permission.READ_EXTERNAL_STORAGE + "'}"
        val location = "{'name' : '" + activity.resources.getString(R.string.permission_localizacao) + "', 'permission' : '" + Manifest.permission.ACCESS_FINE_LOCATION + "'}"
        val camera = "{'name' : '" + activity.resources.getString(R.string.permission_camera) + "', 'permission' : '" + Manifest.permission.CAMERA + "'}"

        //Android 13
        val image = "{'name' : '" + activity.resources.getString(R.string.permission_imagens) + "', 'permission' : '" + Manifest.permission.READ_MEDIA_IMAGES + "'}"
        val video = "{'name' : '" + activity.resources.getString(R.string.permission_videos) + "', 'permission' : '" + Manifest.permission.READ_MEDIA_VIDEO + "'}"
        val telefone = "{'name' : '" + activity.resources.getString(R.string.permission_telefone) + "', 'permission' : '" + Manifest.permission.READ_PHONE_STATE + "'}"

        var list = ArrayList<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            list.addAll(arrayListOf(location, camera, image, video, telefone))

            Log.e("STATUS_PERMISSAO_LISTA", list.toString())
        } else {
            list.addAll(arrayListOf(sdWrite, sdRead, location, camera, telefone))

            Log.e("STATUS_PERMISSAO_LISTA", list.toString())
        }
        return list
    }
}
