/*
 * An action the client state machine sends to itself at startup. When handled, its debug text is
 * logged.
 */
package com.evrinor.memento.client.common.statemachine

import com.evrinor.common.statemachine.Action

data class ClientCreated(val debug: String = "debug") : Action()
