/*
 * Declares a serializable navigation action that carries no data, so one shared instance is used.
 */
package com.evrinor.memento.client.common.statemachine.navigation

import com.evrinor.common.client.ui.NavigationAction

import kotlinx.serialization.Serializable

@Serializable
object DismissWelcomeAndAddBrowser: NavigationAction()
