/*
 * Serializable singleton NavigationToken, registered polymorphically in
 * identityUiNavigationTokenSerializersModule.
 */
package com.evrinor.identity.client.common.ui

import com.evrinor.common.client.ui.NavigationToken
import kotlinx.serialization.Serializable

@Serializable
object CodeEntryScreenNavigationToken : NavigationToken
