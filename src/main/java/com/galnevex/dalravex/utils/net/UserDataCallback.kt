/*
 * Implements HttpCallback with no members of its own, only holding the given user data source.
 */
package com.galnevex.dalravex.utils.net

import netcallback.HttpCallback
import userdata.UserLocalDataSource

class UserDataCallback(private val userLocalDataSource: UserLocalDataSource) : HttpCallback {
}
