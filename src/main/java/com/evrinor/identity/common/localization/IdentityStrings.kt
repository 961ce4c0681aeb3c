/*
 * Sets up localization for the identity module and exposes its string sets.
 * initializeIdentityStrings passes IdentityLocalizedStringProvider and a locale (en_US unless
 * another is given) to initializeLocalization. IdentityStrings has one property per string set,
 * each delegated to localize(), so callers reach a set through this object without naming a locale
 * implementation.
 */
package com.evrinor.identity.common.localization

import com.evrinor.common.localization.initializeLocalization
import com.evrinor.common.localization.localize
import com.evrinor.identity.common.localization.add_device.AddDeviceUseCaseExceptionStrings
import com.evrinor.identity.common.localization.passwordless_registration.PasswordlessRegistrationCodeEntryScreenStrings
import com.evrinor.identity.common.localization.passwordless_registration.PasswordlessRegistrationExceptionStrings
import com.evrinor.utils.locale.Locale

fun initializeIdentityStrings(locale: Locale = Locale("en_US")) {
    initializeLocalization(IdentityLocalizedStringProvider, locale)
}

object IdentityStrings {
    val identityDrawablesString: IdentityDrawablesStrings by localize()

    val identitySubmachineStrings: IdentitySubMachineStrings by localize()

    val passwordlessRegistrationCodeEntryScreen: PasswordlessRegistrationCodeEntryScreenStrings by localize()

    val passwordlessRegistrationExceptionStrings: PasswordlessRegistrationExceptionStrings by localize()

    val addDeviceUseCaseExceptionStrings: AddDeviceUseCaseExceptionStrings by localize()

    val registerOrAddDeviceScreenStrings: RegisterOrAddDeviceScreenStrings by localize()

}
