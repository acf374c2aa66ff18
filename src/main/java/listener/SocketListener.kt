/*
 * A single callback that receives the raw socket and its two streams once the socket is connected.
 */
package listener

import java.io.InputStream
import java.io.OutputStream
import java.net.Socket

interface SocketListener {
    /** A socket to a host is up (before the join). */
    fun onSocketConnected(socket: Socket, inputStream: InputStream, outputStream: OutputStream)
}
