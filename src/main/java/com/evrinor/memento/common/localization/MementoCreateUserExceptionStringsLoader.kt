/*
 * Fetches the MementoCreateUserExceptionStrings module from strings.value.localizationMap for the
 * current globalLocale, throwing NullPointerException if the class or locale entry is absent, or
 * ClassCastException on a mismatched type.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings

internal object MementoCreateUserExceptionStringsLoader : () -> MementoCreateUserExceptionStrings {
    override fun invoke(): MementoCreateUserExceptionStrings {
        val classObject = MementoCreateUserExceptionStrings::class
        val module = strings.value.localizationMap[classObject]!![globalLocale.value]!! as MementoCreateUserExceptionStrings
        return module
    }
}
