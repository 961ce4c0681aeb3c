/*
 * Registers the three identity screen token objects as polymorphic NavigationToken subclasses, so
 * values typed as NavigationToken can encode and decode.
 */
package com.evrinor.identity.client.common.ui

import com.evrinor.common.client.ui.NavigationToken
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

val identityUiNavigationTokenSerializersModule = SerializersModule {
    // A NavigationToken subclass missing here throws when serialized as NavigationToken.
    polymorphic(NavigationToken::class) {
        subclass(RegisterScreenNavigationToken.serializer())
        subclass(CodeEntryScreenNavigationToken.serializer())
        subclass(SyncScreenNavigationToken.serializer())
    }
}
