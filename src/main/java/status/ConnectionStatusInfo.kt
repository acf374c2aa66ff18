package status

import logrecord.LogRecord

/**
 * What the connection tells its modules about an inbound control frame: [type] 1 is a ping from the
 * server (to be answered), 2 a pong answering our ping, 0 anything else; [record] the frame.
 */
class ConnectionStatusInfo(@JvmField val type: Int, @JvmField val record: LogRecord?)
