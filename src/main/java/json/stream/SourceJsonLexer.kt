/*
 * Feeds the u_2 lexer from a kotlinx.io Source by forwarding both overrides to that source.
 */
package json.stream

import kotlinx.io.Source
import kotlinx.io.d
import kotlinx.serialization.json.internal.u_2

internal class SourceJsonLexer(
    private val source: Source
) : u_2() {

    /**
     * Returns true once the source is exhausted.
     */
    override fun b(): Boolean {
        with(source) {
            return exhausted()
        }
    }

    override fun c(): Int {
        with(source) {
            return d()
        }
    }
}
