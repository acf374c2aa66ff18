/*
 * Small file helpers: a length that recursively sums every regular file under a directory, an
 * existence check, and an appending write that throws IOException on failure.
 */
package logutil

import java.io.File
import java.io.IOException

object FileUtil {
    /** Size of a file, or of every file under a directory. */
    @JvmStatic
    fun length(file: File): Long = if (file.isDirectory) file.walk().filter { it.isFile }.sumOf { it.length() } else file.length()

    @JvmStatic
    fun isValid(file: File): Boolean = file.exists()

    @JvmStatic
    @Throws(IOException::class)
    fun appendText(file: File, text: String) = file.appendText(text)
}
