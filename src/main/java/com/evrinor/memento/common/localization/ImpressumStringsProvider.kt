/*
 * Acts as a property delegate provider: invoke and provideDelegate both create a new LocaleLazy
 * over ImpressumStringsLoader, so no instance is shared between properties.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal object ImpressumStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<ImpressumStrings>> {
    operator fun invoke(): LocaleLazy<ImpressumStrings> = LocaleLazy(ImpressumStringsLoader)
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<ImpressumStrings> {
        return invoke()
    }
}
