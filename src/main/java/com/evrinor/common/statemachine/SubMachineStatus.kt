/*
 * Three serializable status values; kotlinx serialization encodes each one by its constant name.
 */
package com.evrinor.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
enum class SubMachineStatus {
    CREATED,
    RUNNING,
    REMOVED
}
