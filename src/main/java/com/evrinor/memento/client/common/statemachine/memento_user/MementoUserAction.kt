/*
 * Root action type for the memento-user state machine's events.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.Action

sealed class MementoUserAction : Action()
