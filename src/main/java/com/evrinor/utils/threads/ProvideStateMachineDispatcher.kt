package com.evrinor.utils.threads

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.newSingleThreadContext

/**
 * Current state machine code uses newSingleThreadContext, one thread per state machine name.
 */
fun provideStateMachineDispatcher(stateMachineName: String): CoroutineDispatcher = newSingleThreadContext("StateMachineThread-$stateMachineName")
