/*
 * Navigation action carrying the NavigationToken of the screen to push.
 */
package com.evrinor.common.client.ui

import kotlinx.serialization.Serializable

@Serializable
data class AddToStack(val screen: NavigationToken): NavigationAction()
