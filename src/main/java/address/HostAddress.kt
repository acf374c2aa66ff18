package address

/** One server address of a login; errorMessage holds why the last connect to it failed. */
class HostAddress(val host: String?, val port: Int, var errorMessage: String) {
    override fun toString() = "$host:$port"
}
