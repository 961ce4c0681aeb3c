/*
 * A serializable singleton token that asks the navigator for the Memento welcome screen.
 */
package com.evrinor.memento.client.compose

import com.evrinor.common.client.ui.NavigationToken
import kotlinx.serialization.Serializable

@Serializable
object MementoWelcomeScreenNavigationToken: NavigationToken
