/*
 * Mutable timing record of one network step: the endpoint, start and end times with a cost for
 * connect, join and send, the outcome and the error details.
 */
package apm

/**
 * Timing of one connect (processTag process_connect), one join check (process_join) or one send (process_send).
 */
class ApmInfo(@JvmField var processTag: String?) {
    @JvmField var ip: String? = null
    @JvmField var port = 0
    @JvmField var connectStartTime: Long = 0
    @JvmField var connectEndTime: Long = 0
    /**
     * Costs are plain fields, not derived from the start and end times, so whoever fills the
     * record sets them.
     */
    @JvmField var connectCost: Long = 0
    @JvmField var joinStartTime: Long = 0
    @JvmField var joinEndTime: Long = 0
    @JvmField var joinCost: Long = 0
    @JvmField var sendStartTime: Long = 0
    @JvmField var sendEndTime: Long = 0
    @JvmField var sendProcessTime: Long = 0
    @JvmField var success = false
    @JvmField var sendMsgTypeName: String? = null
    @JvmField var errorCode = 0
    @JvmField var errMessage: String? = null
    @JvmField var recordUniqueId: Long = 0
}
