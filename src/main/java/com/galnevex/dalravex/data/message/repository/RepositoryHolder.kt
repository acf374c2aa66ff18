/*
 * Holds the repository passed in through the callback; detaching releases it, and does nothing if
 * none was attached.
 */
package com.galnevex.dalravex.data.message.repository

class RepositoryHolder : MessageRepositoryCallback {
    var repository: MessageRepository? = null

    override fun attachRepository(repository: MessageRepository) {
        this.repository = repository
    }

    override fun detachRepository() {
        repository?.release()
    }
}
