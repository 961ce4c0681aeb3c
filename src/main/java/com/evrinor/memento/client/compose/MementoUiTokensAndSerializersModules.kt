/*
 * Builds a kotlinx.serialization module that registers each concrete Memento screen token as a
 * polymorphic subclass of NavigationToken. A serializer can then encode and decode values typed as
 * NavigationToken, such as back-stack entries, by recording which subclass each one is. Encoding a
 * NavigationToken subclass that is not registered in any module the format uses fails with a
 * SerializationException.
 */
package com.evrinor.memento.client.compose

import com.evrinor.common.client.ui.NavigationToken
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

val mementoUiNavigationTokenSerializersModule = SerializersModule {
    // Every subclass call pairs the class with its generated serializer, and registering the same
    // class twice in one polymorphic block is rejected when the module is built.
    polymorphic(
        NavigationToken::class
    ) {
        subclass(
            SplashScreenNavigationToken::class,
            SplashScreenNavigationToken.serializer()
        )
        subclass(
            MementoWelcomeScreenNavigationToken::class,
            MementoWelcomeScreenNavigationToken.serializer()
        )

        subclass(
            AdderAddDeviceScreenToken::class,
            AdderAddDeviceScreenToken.serializer()
        )

        subclass(
            AdderAddDeviceScreenInSettingsToken::class,
            AdderAddDeviceScreenInSettingsToken.serializer()
        )


        subclass(
            FileBrowserScreenToken::class,
            FileBrowserScreenToken.serializer()
        )

        subclass(
            MementoSettingsScreenToken::class,
            MementoSettingsScreenToken.serializer()
        )
    }
}
