package result

/**
 * Outcome of one connect over the address list (DefaultSocketConnector): [code] 32 joined, 33 no network,
 * 34 link timeout or all links failed, 35 link IO error, 36 ping timeout, 37 ping IO error, 38 server or frame
 * error; [errorCode] the server's code where it gave one (else -1).
 */
class ConnectResult(@JvmField val code: Int, @JvmField val errorCode: Int, @JvmField val message: String)
