/*
 * Registers the en_US implementation. It overrides nothing, so all screen text comes from the base
 * defaults.
 */
package com.evrinor.identity.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation("en_US")
object RegisterOrAddDeviceScreenStringsEnUs: RegisterOrAddDeviceScreenStrings() {
}
