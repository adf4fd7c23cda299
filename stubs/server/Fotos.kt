/*
 * Part of the company server's stand-in (see Servidor.kt): the photo uploads that several areas share.
 * img/salva_foto_2.php (visit, check-in/out photos) and img/salva_foto.php (promoter forms,
 * effectiveness justifications) take multipart codRoteiro, data_celular and files[]; each file is
 * kept under fotos/<codRoteiro>/<its name> in Servidor.arquivos, so a later path can check that a photo
 * it is told about arrived.
 */
package servidor

fun Servidor.rotasFotos() {
    for (caminho in listOf("img/salva_foto_2.php", "img/salva_foto.php")) {
        rota(caminho) { requisicao ->
            val codRoteiro = requisicao.campos["codRoteiro"]
            val fotos = requisicao.arquivos.filter { it.campo == "files[]" }
            if (codRoteiro.isNullOrBlank() || fotos.isEmpty()) {
                Resposta.json(envelope(0, "Nenhuma foto recebida."))
            } else {
                fotos.forEach { arquivos["fotos/$codRoteiro/${it.nome}"] = it.bytes }
                Resposta.json(envelope(1, "Foto recebida."))
            }
        }
    }
}

/** Whether a photo of that name arrived, under any codRoteiro. */
fun Servidor.fotoRecebida(nome: String): Boolean =
    arquivos.keys.any { it.startsWith("fotos/") && it.substringAfterLast('/') == nome }
