/*
 * Wraps the action sender lambda, defaulting to one that ignores actions.
 */
package com.evrinor.common.client.compose

import com.evrinor.common.statemachine.Action

data class StateMachineCommunicator(
    val stateMachineCommunicator: (Action) -> Unit = {},
)
