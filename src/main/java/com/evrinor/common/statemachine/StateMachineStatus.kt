/*
 * Enumerates two serializable status values; kotlinx.serialization encodes each by its constant
 * name by default.
 */
package com.evrinor.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
enum class StateMachineStatus {
    INITIALIZED,
    RUNNING
}
