/*
 * Callbacks for APM data, which may be null, and for error-upload info.
 */
package listener

import apm.ApmInfo
import com.ximalaya.ting.android.im.core.model.errinfo.IMErrUploadInfo

interface ApmListener {
    fun onApm(apm: ApmInfo?)

    fun onErrorInfo(errUploadInfo: IMErrUploadInfo)
}
