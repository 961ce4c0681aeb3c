/*
 * Serializable enum of four failure kinds: email, server, wrong sync code and expired code.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
enum class RegisterOrSyncFailure {
    EMAIL_PROBLEM,
    SERVER_PROBLEM,
    WRONG_SYNC_CODE,
    CODE_EXPIRED
}
