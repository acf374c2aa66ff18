/*
 * logDir, maxFileSize and retentionLimit are fixed at construction. currentFile is mutable, starts
 * as null and has no synchronisation of its own.
 */
package logconfig

import java.io.File

/**
 * Where one log goes: its directory, the size of one file, the size of the directory; currentFile is
 * the file being appended to.
 */
class LogConfig(@JvmField val logDir: String, @JvmField val maxFileSize: Long, @JvmField val retentionLimit: Long) {
    @JvmField
    var currentFile: File? = null
}
