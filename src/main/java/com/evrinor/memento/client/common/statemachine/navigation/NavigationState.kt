/*
 * Holds the app's navigation back stack of screen tokens as a serializable state value, which the
 * action handlers replace by copying.
 */
package com.evrinor.memento.client.common.statemachine.navigation

import com.evrinor.common.client.ui.NavigationToken
import com.evrinor.common.statemachine.State
import com.evrinor.utils.collections.Stack

import kotlinx.serialization.Serializable

/**
 * If the back stack is left out, it starts empty.
 */
@Serializable
data class NavigationState(
    val backStack: Stack<NavigationToken> = Stack(emptyList())
): State
