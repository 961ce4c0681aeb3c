/*
 * Declares composition locals with fallback defaults and a helper that reads the current action
 * sender from the communicator local.
 */
package com.evrinor.common.client.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.unit.dp
import com.evrinor.common.statemachine.Action

/**
 * CompositionLocal providing global view configuration
 */
val viewConfigurationLocal = compositionLocalOf {
    GlobalViewConfiguration(0.dp, 0.dp, false)
}

val stateMachineCommunicatorLocal = compositionLocalOf {
    StateMachineCommunicator()
}

val externalFileHandlerLocal = compositionLocalOf {
    ExternalFileHandlerComposition()
}


@Composable
fun communicator(): (Action) -> Unit {
    // Without an enclosing provider this is the default lambda, which ignores every action.
    return stateMachineCommunicatorLocal.current.stateMachineCommunicator
}
