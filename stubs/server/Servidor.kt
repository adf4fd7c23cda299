/*
 * Stand-in for the company's PHP server, which no machine here can reach: a small working
 * replacement that the tests (and a run on this machine) start in-process. It answers the paths the
 * app calls from the data in dados.json (loaded into memory at start) and from what the app sends,
 * which it keeps in memory (recebidos, arquivos, and the rows the areas add to dados).
 *
 * Each area of the app registers its own paths in its own file (Sessao.kt, Roteiro.kt, ...); a new
 * area adds its file and one line to AREAS below.
 */
package servidor

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** The areas whose paths the server answers, each registered by its own file. */
private val AREAS: List<(Servidor) -> Unit> = listOf(
    Servidor::rotasSessao,
    Servidor::rotasRoteiro,
    Servidor::rotasFotos,
    Servidor::rotasPrincipal,
    Servidor::rotasRota,
    Servidor::rotasColeta,
    Servidor::rotasFormularioPromotor,
    Servidor::rotasChamado,
    Servidor::rotasBiblioteca,
    Servidor::rotasEfetividade,
    Servidor::rotasAjudaCusto,
    Servidor::rotasFundo
)

/** One file of a multipart request: the part's field name, the file name the app gave, its bytes. */
class Arquivo(val campo: String, val nome: String, val tipo: String?, val bytes: ByteArray)

/**
 * One request as the server read it. campos holds the query string, the urlencoded form and the
 * multipart text fields together (a body field wins over a query one of the same name).
 */
class Requisicao(
    val metodo: String,
    val caminho: String,
    val campos: Map<String, String>,
    val arquivos: List<Arquivo>,
    val corpo: ByteArray
) {
    /** The path's segments, e.g. [img, ImagensPromotor, 1, ana.jpg]. */
    val partes: List<String> get() = caminho.split('/').filter { it.isNotEmpty() }

    fun int(campo: String): Int? = campos[campo]?.trim()?.toIntOrNull()
}

class Resposta(val codigo: Int, val tipo: String, val bytes: ByteArray) {
    companion object {
        fun json(corpo: JsonElement) = Resposta(200, "application/json; charset=UTF-8", gson.toJson(corpo).toByteArray())
        fun bytes(bytes: ByteArray, tipo: String) = Resposta(200, tipo, bytes)
        fun naoEncontrado() = Resposta(404, "text/plain; charset=UTF-8", "Not Found".toByteArray())
    }
}

internal val gson = GsonBuilder().disableHtmlEscaping().create()

/** A reply as the app parses it (DadosJson): MENSAGEM {status, mensagem}; the caller adds the lists. */
fun envelope(status: Int, mensagem: String): JsonObject = JsonObject().apply {
    add("MENSAGEM", JsonObject().apply {
        addProperty("status", status)
        addProperty("mensagem", mensagem)
    })
}

/** A small JPEG of one plain colour, taken from the text given (a name, a code). */
fun imagemGerada(semente: String): ByteArray {
    val imagem = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
    val g = imagem.createGraphics()
    g.color = Color(semente.hashCode() or 0x404040 and 0xFFFFFF)
    g.fillRect(0, 0, 96, 96)
    g.dispose()
    val saida = ByteArrayOutputStream()
    ImageIO.write(imagem, "jpg", saida)
    return saida.toByteArray()
}

class Servidor(val arquivoDados: File = File("stubs/server/dados.json")) {

    /** The data tree, as loaded from dados.json plus whatever the areas added since. */
    val dados = JsonObject()

    /** Every request received, in order. */
    val recebidos: MutableList<Requisicao> = Collections.synchronizedList(ArrayList())

    /** Files the app uploaded, by their path under img/ (e.g. "ImagensPromotor/1/foto.jpg"). */
    val arquivos: MutableMap<String, ByteArray> = ConcurrentHashMap()

    private val rotas = LinkedHashMap<String, (Requisicao) -> Resposta>()
    private var http: HttpServer? = null
    private var executor: ExecutorService? = null

    val url: String get() = "http://127.0.0.1:${http!!.address.port}"

    init {
        recarregar()
        AREAS.forEach { it(this) }
    }

    /** Registers a path (without the leading slash); one ending in a slash and "*" takes every path below it. */
    fun rota(caminho: String, tratador: (Requisicao) -> Resposta) {
        rotas[caminho.trim('/')] = tratador
    }

    /** Puts the data back as dados.json has it and forgets what was received. */
    @Synchronized
    fun recarregar() {
        dados.entrySet().map { it.key }.forEach { dados.remove(it) }
        val lido = arquivoDados.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
        lido.entrySet().forEach { dados.add(it.key, it.value) }
        recebidos.clear()
        arquivos.clear()
    }

    fun start(): Servidor {
        val servidor = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "servidor").apply { isDaemon = true } }
        servidor.executor = pool
        servidor.createContext("/") { atender(it) }
        servidor.start()
        http = servidor
        executor = pool
        return this
    }

    fun stop() {
        http?.stop(0)
        executor?.shutdownNow()
        http = null
    }

    /** Points the app at this server (EndPoint reads the property once, when it first loads). */
    fun apontarApp(): Servidor {
        System.setProperty("pg_promotores.server.url", url)
        return this
    }

    /**
     * A file the server holds, by its path under img/: one the app uploaded, else one in the
     * arquivos folder beside dados.json, else, for an image the data names under {url}/img/, one
     * generated from its name. Null when there is none.
     */
    fun arquivo(caminho: String): ByteArray? {
        arquivos[caminho]?.let { return it }
        val pasta = File(arquivoDados.absoluteFile.parentFile, "arquivos").canonicalFile
        val aoLado = File(pasta, caminho).canonicalFile
        if (aoLado.path.startsWith(pasta.path + File.separator) && aoLado.isFile) return aoLado.readBytes()
        val imagem = Regex("(?i)\\.(jpe?g|png)$").containsMatchIn(caminho)
        return if (imagem && dados.toString().contains("{url}/img/$caminho\"")) imagemGerada(caminho.substringAfterLast('/')) else null
    }

    /** The requests received on a path ending with the given text. */
    fun recebidos(caminho: String): List<Requisicao> =
        synchronized(recebidos) { recebidos.filter { it.caminho.endsWith(caminho) } }

    private fun atender(troca: HttpExchange) {
        val resposta = try {
            val requisicao = ler(troca)
            recebidos.add(requisicao)
            val tratador = procurar(requisicao.caminho)
            if (tratador == null) Resposta.naoEncontrado() else synchronized(this) { tratador(requisicao) }
        } catch (e: Exception) {
            e.printStackTrace()
            Resposta(500, "text/plain; charset=UTF-8", e.toString().toByteArray())
        }
        val bytes = if (resposta.tipo.startsWith("application/json")) {
            String(resposta.bytes, Charsets.UTF_8).replace("{url}", url).toByteArray()
        } else resposta.bytes
        troca.responseHeaders.add("Content-Type", resposta.tipo)
        troca.sendResponseHeaders(resposta.codigo, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        troca.responseBody.use { it.write(bytes) }
    }

    private fun procurar(caminho: String): ((Requisicao) -> Resposta)? {
        rotas[caminho]?.let { return it }
        return rotas.entries
            .filter { it.key.endsWith("/*") && caminho.startsWith(it.key.dropLast(1)) }
            .maxByOrNull { it.key.length }?.value
    }

    private fun ler(troca: HttpExchange): Requisicao {
        val campos = LinkedHashMap<String, String>()
        val arquivos = ArrayList<Arquivo>()
        troca.requestURI.rawQuery?.let { lerUrlencoded(it, campos) }
        val corpo = troca.requestBody.use { it.readBytes() }
        val tipo = troca.requestHeaders.getFirst("Content-Type") ?: ""
        when {
            tipo.startsWith("application/x-www-form-urlencoded") -> lerUrlencoded(String(corpo, Charsets.UTF_8), campos)
            tipo.startsWith("multipart/form-data") -> {
                val limite = Regex("boundary=\"?([^\";]+)\"?").find(tipo)?.groupValues?.get(1)
                if (limite != null) lerMultipart(corpo, limite, campos, arquivos)
            }
        }
        val caminho = troca.requestURI.path.trim('/')
        return Requisicao(troca.requestMethod, caminho, campos, arquivos, corpo)
    }

    private fun lerUrlencoded(texto: String, campos: MutableMap<String, String>) {
        texto.split('&').filter { it.isNotEmpty() }.forEach { par ->
            val i = par.indexOf('=')
            val nome = if (i < 0) par else par.substring(0, i)
            val valor = if (i < 0) "" else par.substring(i + 1)
            campos[URLDecoder.decode(nome, "UTF-8")] = URLDecoder.decode(valor, "UTF-8")
        }
    }

    private fun lerMultipart(corpo: ByteArray, limite: String, campos: MutableMap<String, String>, arquivos: MutableList<Arquivo>) {
        val delimitador = "--$limite".toByteArray(Charsets.ISO_8859_1)
        val fimCabecalho = "\r\n\r\n".toByteArray(Charsets.ISO_8859_1)
        var posicao = indice(corpo, delimitador, 0)
        while (posicao >= 0) {
            val inicio = posicao + delimitador.size
            // "--" right after the delimiter closes the body.
            if (inicio + 1 < corpo.size && corpo[inicio] == '-'.code.toByte() && corpo[inicio + 1] == '-'.code.toByte()) break
            val cabecalho = indice(corpo, fimCabecalho, inicio)
            if (cabecalho < 0) break
            val proximo = indice(corpo, delimitador, cabecalho + fimCabecalho.size)
            if (proximo < 0) break
            val cabecalhos = String(corpo, inicio, cabecalho - inicio, Charsets.UTF_8)
            // The part's content ends with the CRLF that comes before the next delimiter.
            val conteudo = corpo.copyOfRange(cabecalho + fimCabecalho.size, maxOf(cabecalho + fimCabecalho.size, proximo - 2))
            val nome = Regex(";\\s*name=\"([^\"]*)\"").find(cabecalhos)?.groupValues?.get(1)
            val arquivo = Regex("filename=\"([^\"]*)\"").find(cabecalhos)?.groupValues?.get(1)
            val tipo = Regex("(?i)content-type:\\s*([^\r\n]+)").find(cabecalhos)?.groupValues?.get(1)?.trim()
            if (nome != null) {
                if (arquivo != null) arquivos.add(Arquivo(nome, arquivo, tipo, conteudo))
                else campos[nome] = String(conteudo, Charsets.UTF_8)
            }
            posicao = proximo
        }
    }

    private fun indice(dentro: ByteArray, procurado: ByteArray, de: Int): Int {
        var i = de
        while (i <= dentro.size - procurado.size) {
            var j = 0
            while (j < procurado.size && dentro[i + j] == procurado[j]) j++
            if (j == procurado.size) return i
            i++
        }
        return -1
    }

    companion object {
        private var unico: Servidor? = null

        /**
         * One started server per class loader, already pointed at by the app: EndPoint builds its
         * URLs once per loader, so every test run in it must talk to the same server.
         */
        @JvmStatic
        @Synchronized
        fun compartilhado(): Servidor =
            unico ?: Servidor().start().apontarApp().also { unico = it }
    }
}
