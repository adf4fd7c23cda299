// Stand-in for the maker's camera activity, which no registry serves; a camera is a device, so this
// "takes" a placeholder picture: a JPEG of one colour (SpotCameraConfig.buttonColor) and of
// SpotCameraConfig.photoSize, written to SpotCameraConfig.tempFilePath (or a new file when unset).
// It answers at once with RESULT_OK and the file's path in the "arquivo" extra.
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
            val file = writePlaceholder(this)
            setResult(RESULT_OK, Intent().putExtra("arquivo", file.absolutePath))
        } catch (e: Exception) {
            e.printStackTrace()
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    companion object {

        internal fun writePlaceholder(activity: Activity): File {
            val file = if (SpotCameraConfig.tempFilePath.isNotEmpty()) File(SpotCameraConfig.tempFilePath)
            else File(activity.cacheDir, "spot_${System.currentTimeMillis()}.jpeg")
            file.parentFile?.mkdirs()

            val size = SpotCameraConfig.photoSize.split('x').mapNotNull { it.trim().toIntOrNull() }
            val width = if (size.size == 2 && size[0] > 0) size[0] else 640
            val height = if (size.size == 2 && size[1] > 0) size[1] else 480
            val color = try {
                Color.parseColor(SpotCameraConfig.buttonColor)
            } catch (e: IllegalArgumentException) {
                Color.GRAY
            }

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(color)
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            bitmap.recycle()
            return file
        }
    }
}
