/*
 * Receives the outcome of a dump operation and writes it to the log as an error or an info line.
 */
package com.galnevex.dalravex.utils.log

import dump.DumpCallback

class DumpFileListener: DumpCallback {


    override fun onError2(e: String?) {
        // A null e is concatenated as the text null.
        LogModule.Log.error("LogUploadManager::uploadLog()::dumpFileListener::onError(): "+e, true)

    }

    override fun onSuccess2() {
        LogModule.Log.info("LogUploadManager::uploadLog()::dumpFileListener::onSuccess()", true)

    }

}
