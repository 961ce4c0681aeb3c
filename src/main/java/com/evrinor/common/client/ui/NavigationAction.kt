/*
 * Serializable open base Action that the RemoveFromStack and RemoveLastFromStack navigation
 * actions extend.
 */
package com.evrinor.common.client.ui

import com.evrinor.common.statemachine.Action
import kotlinx.serialization.Serializable

@Serializable
open class NavigationAction() : Action()
