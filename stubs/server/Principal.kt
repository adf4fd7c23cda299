/*
 * Part of the company server's stand-in (see Servidor.kt): the main screen's paths, i.e. the new version
 * of the app that the self-update downloads (DownloadNovaVersao).
 */
package servidor

import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

fun Servidor.rotasPrincipal() {

    // Form field nomeArquivo: the package of the version VERSAOAPP names, under the name it gives it.
    rota("mobile/appnovo/download_nova_versao.php") { requisicao ->
        val versao = dados.getAsJsonObject("VERSAOAPP")
        if (requisicao.campos["nomeArquivo"] != versao.texto("arquivo")) Resposta.naoEncontrado()
        else Resposta.bytes(pacoteDaVersao(versao.texto("versao").orEmpty()), "application/vnd.android.package-archive")
    }
}

/** The package the server hands out for a version: a zip whose one entry names the version. */
private fun pacoteDaVersao(versao: String): ByteArray {
    val saida = ByteArrayOutputStream()
    ZipOutputStream(saida).use { zip ->
        zip.putNextEntry(ZipEntry("versao.txt"))
        zip.write(versao.toByteArray())
        zip.closeEntry()
    }
    return saida.toByteArray()
}
