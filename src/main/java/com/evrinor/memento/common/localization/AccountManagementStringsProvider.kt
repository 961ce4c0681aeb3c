/*
 * Hands out a fresh LocaleLazy built on AccountManagementStringsLoader each time invoke or
 * provideDelegate runs, so each property delegated with this object holds a separate instance.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal object AccountManagementStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<AccountManagementStrings>> {
    operator fun invoke(): LocaleLazy<AccountManagementStrings> = LocaleLazy(AccountManagementStringsLoader)
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<AccountManagementStrings> {
        return invoke()
    }
}
