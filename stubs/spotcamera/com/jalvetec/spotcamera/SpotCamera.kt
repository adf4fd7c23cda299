// Stand-in for the maker's camera activity, which no registry serves; a camera is a device, so this
// "takes" a placeholder picture: a JPEG of one colour (SpotCameraConfig.buttonColor) and of
// SpotCameraConfig.photoSize, written to SpotCameraConfig.tempFilePath. It answers at once with
// RESULT_OK and the file's path in the "arquivo" extra.
package com.jalvetec.spotcamera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import com.jalvetec.spotcamera.config.SpotCameraConfig
import java.io.File
import java.io.FileOutputStream

open class SpotCamera : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val file = File(SpotCameraConfig.tempFilePath)
            file.parentFile?.mkdirs()
            val (width, height) = SpotCameraConfig.photoSize.split('x').map { it.trim().toInt() }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.parseColor(SpotCameraConfig.buttonColor))
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            bitmap.recycle()
            setResult(RESULT_OK, Intent().putExtra("arquivo", file.absolutePath))
        } catch (e: Exception) {
            e.printStackTrace()
            setResult(RESULT_CANCELED)
        }
        finish()
    }
}
