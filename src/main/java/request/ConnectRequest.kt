package request

import address.HostAddress

/** Addresses to try, in order, for one connect. */
class ConnectRequest {
    var hosts: MutableList<HostAddress> = mutableListOf()
}
