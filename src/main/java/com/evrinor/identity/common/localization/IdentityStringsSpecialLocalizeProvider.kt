/*
 * Gives a property a LocaleLazy delegate for RegisterOrAddDeviceScreenStrings without using
 * localize(). provideDelegate ignores thisRef and property and returns a lambda that reads the
 * shared strings map by class and then by the current globalLocale value.
 */
package com.evrinor.identity.common.localization

import com.evrinor.common.localization.LocaleLazy
import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

object IdentityStringsSpecialLocalizeProvider :
    PropertyDelegateProvider<Any?, LocaleLazy<RegisterOrAddDeviceScreenStrings>> {

    override operator fun provideDelegate(
        thisRef: Any?,
        property: KProperty<*>
    ): LocaleLazy<RegisterOrAddDeviceScreenStrings> = LocaleLazy {
        // Looks up the strings registered for the current global locale
        globalLocale.value.let {
            // Each !! throws NullPointerException when the class or the locale has no entry, and
            // the cast throws ClassCastException if the stored object is another type.
            strings.value.localizationMap[RegisterOrAddDeviceScreenStrings::class]!![it]
        }!! as RegisterOrAddDeviceScreenStrings
    }
}
