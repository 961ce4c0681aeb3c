/*
 * Turns `by` declarations into LocaleLazy delegates that resolve MementoCrashDialogStrings through
 * the shared strings registry using globalLocale.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy
import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

object MementoCrashDialogStringsDelegate: PropertyDelegateProvider<Any?, LocaleLazy<MementoCrashDialogStrings>> {
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoCrashDialogStrings> {
        return LocaleLazy {
            // The lambda reads globalLocale each time LocaleLazy runs it, not at delegate
            // creation.
            strings.value.getForLocale(MementoCrashDialogStrings::class, globalLocale.value)
        }
    }
}
