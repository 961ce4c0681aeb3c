/*
 * Provides a data-free serializable object implementing NavigationToken; its one instance is the
 * only value.
 */
package com.evrinor.memento.client.compose

import com.evrinor.common.client.ui.NavigationToken
import kotlinx.serialization.Serializable

@Serializable
object FileBrowserScreenToken : NavigationToken
