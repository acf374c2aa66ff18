package json.stream

import kotlinx.io.Sink
import kotlinx.io.h
import kotlinx.io.i
import kotlinx.serialization.json.internal.ESCAPE_STRINGS
import kotlinx.serialization.json.internal.v_2

internal class JsonStringWriter(
    private val sink: Sink
) : v_2 {

    override fun a(char: Char) {
        sink.h(char.code)
    }

    /**
     * Writes a JSON-quoted [string][value].
     * Characters with an entry in [ESCAPE_STRINGS] are written as that escape sequence.
     */
    override fun b(value: String) {
        sink.h('"'.code)
        var lastPos = 0
        for (i in value.indices) {
            val c = value[i]
            // Characters past the end of the table, or with a null entry, are not written here.
            // They go out later in one run with their neighbours.
            if (c.code >= ESCAPE_STRINGS.size || ESCAPE_STRINGS[c.code] == null) continue
            // Append any previous characters that we have skipped
            sink.i(value, lastPos, i)
            val escape = ESCAPE_STRINGS[c.code]!!
            sink.i(escape, 0, escape.length)
            // Resumes after the escaped character. For "a\nb", the escape at index 1 writes "a"
            // first, and "b" is written later from index 2.
            lastPos = i + 1
        }
        // Writes the tail after the last escape. With no escapes, this writes the whole value.
        sink.i(value, lastPos, value.length)
        sink.h('"'.code)
    }

    /**
     * Writes a non-quoted string [value].
     */
    override fun c(value: String) {
        with(sink) {
            i(value)
        }
    }

    override fun writeLong(value: Long) {
        c(value.toString())
    }

    fun reset() {}
}
