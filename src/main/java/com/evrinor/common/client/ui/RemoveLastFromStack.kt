/*
 * Payload-free navigation action declared as a singleton, so every dispatch shares one instance.
 */
package com.evrinor.common.client.ui

import kotlinx.serialization.Serializable

@Serializable
object RemoveLastFromStack : NavigationAction()
