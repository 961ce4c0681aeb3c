/*
 * Serializable navigation action carrying the NavigationToken of one screen to remove.
 */
package com.evrinor.common.client.ui

import kotlinx.serialization.Serializable

@Serializable
data class RemoveFromStack(val screen: NavigationToken) : NavigationAction()
