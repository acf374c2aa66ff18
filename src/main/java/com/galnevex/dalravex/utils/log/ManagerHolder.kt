/*
 * Keeps one read-only reference to a LogUploadManager, set at construction.
 */
package com.galnevex.dalravex.utils.log

class ManagerHolder(val manager: LogUploadManager)
