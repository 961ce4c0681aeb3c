/*
 * Registers the en_US implementation. It overrides nothing, so every label is the base class
 * default.
 */
package com.evrinor.identity.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation("en_US")
object IdentitySubMachineStringsEnUs: IdentitySubMachineStrings() {
}
