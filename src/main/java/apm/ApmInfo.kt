package apm

/**
 * Timing of one connect (processTag process_connect) or one send (process_send).
 */
class ApmInfo(var processTag: String?) {
    var currentHost: String? = null
    var currentPort = 0
    var connectStartTime: Long = 0
    var connectEndTime: Long = 0
    var connectTime: Long = 0
    var sendStartTime: Long = 0
    var sendEndTime: Long = 0
    var sendProcessTime: Long = 0
    var isSuccess = false
    var sendMsgTypeName: String? = null
    var errCode = 0
    var errMessage: String? = null
    var recordUniqueId: Long = 0
}
