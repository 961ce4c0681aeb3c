/*
 * Serializable reasons an OAuth sync can fail: an unknown cause or a wrong scope.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
enum class OAuthSyncFailureReason {
    UNKNOWN,
    WRONG_SCOPE
}
