package br.com.jalvetec.pg_promotores.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import kotlin.math.max
import kotlin.math.min

/**
 * Ajuste das fotos tiradas pelo aparelho: tamanho e orientação.
 */
object SupportImagem {

    /**
     * Decodes file reduced to fit largura x altura (in either orientation, never enlarged) and
     * turned upright by its EXIF orientation. Null when the file is not an image.
     */
    fun ajustOrientation(file: File, largura: Int, altura: Int): Bitmap? {
        val opcoes = BitmapFactory.Options()
        opcoes.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, opcoes)
        if (opcoes.outWidth <= 0 || opcoes.outHeight <= 0) return null

        val ladoMaior = max(largura, altura)
        val ladoMenor = min(largura, altura)

        // Power-of-two sampling while the image stays larger than the box, to save memory.
        var amostra = 1
        while (max(opcoes.outWidth, opcoes.outHeight) / (amostra * 2) >= ladoMaior &&
            min(opcoes.outWidth, opcoes.outHeight) / (amostra * 2) >= ladoMenor) {
            amostra *= 2
        }
        opcoes.inJustDecodeBounds = false
        opcoes.inSampleSize = amostra
        val bitmap = BitmapFactory.decodeFile(file.absolutePath, opcoes) ?: return null

        val matrix = Matrix()
        val escala = min(ladoMaior.toFloat() / max(bitmap.width, bitmap.height),
            ladoMenor.toFloat() / min(bitmap.width, bitmap.height))
        if (escala < 1f) matrix.postScale(escala, escala)

        val orientacao = ExifInterface(file.absolutePath)
            .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        when (orientacao) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
        }

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * The JPEG bytes of ajustOrientation's bitmap, sent as the photo upload body.
     */
    fun ajustOrientationFile(file: File, largura: Int, altura: Int): ByteArray {
        val bitmap = ajustOrientation(file, largura, altura)
            ?: throw IOException("Não foi possível ler a imagem " + file.absolutePath)
        val saida = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, saida)
        return saida.toByteArray()
    }
}
