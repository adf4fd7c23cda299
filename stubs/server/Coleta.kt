/*
 * Part of the company server's stand-in (see Servidor.kt): the paths of one area of the app.
 */
package servidor

fun Servidor.rotasColeta() {
}
