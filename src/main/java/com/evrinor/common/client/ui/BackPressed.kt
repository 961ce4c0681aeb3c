/*
 * Serializable singleton navigation action with no data, signalling a back press.
 */
package com.evrinor.common.client.ui

import kotlinx.serialization.Serializable

@Serializable
object BackPressed: NavigationAction()
