/*
 * Registers the identity module's localized string objects with its own
 * StringLocalizationRegistry, filing each one under a locale and the class of its strings type.
 * Registration happens in the init block, which runs once on first access to
 * IdentityCommonLocalizationRegistry. No entries exist before that access. Every type here has
 * both an en_US and a de_DE object except AddDeviceUseCaseExceptionStrings, which is registered
 * for en_US only.
 */
package com.evrinor.generated.localization.identity_common

import com.evrinor.common.localization.StringLocalizationRegistry
import com.evrinor.identity.common.localization.IdentityDrawablesStrings
import com.evrinor.identity.common.localization.IdentityDrawablesStringsDeDe
import com.evrinor.identity.common.localization.IdentityDrawablesStringsEnUs
import com.evrinor.identity.common.localization.IdentitySubMachineStrings
import com.evrinor.identity.common.localization.IdentitySubMachineStringsDeDe
import com.evrinor.identity.common.localization.IdentitySubMachineStringsEnUs
import com.evrinor.identity.common.localization.RegisterOrAddDeviceScreenStrings
import com.evrinor.identity.common.localization.RegisterOrAddDeviceScreenStringsDeDe
import com.evrinor.identity.common.localization.RegisterOrAddDeviceScreenStringsEnUs
import com.evrinor.identity.common.localization.add_device.AddDeviceUseCaseExceptionStrings
import com.evrinor.identity.common.localization.add_device.AddDeviceUseCaseExceptionStringsEnUs
import com.evrinor.identity.common.localization.passwordless_registration.PasswordlessRegistrationCodeEntryScreenStrings
import com.evrinor.identity.common.localization.passwordless_registration.PasswordlessRegistrationCodeEntryScreenStringsDeDe
import com.evrinor.identity.common.localization.passwordless_registration.PasswordlessRegistrationCodeEntryScreenStringsEnUs
import com.evrinor.identity.common.localization.passwordless_registration.PasswordlessRegistrationExceptionStrings
import com.evrinor.identity.common.localization.passwordless_registration.PasswordlessRegistrationExceptionStringsDeDe
import com.evrinor.identity.common.localization.passwordless_registration.PasswordlessRegistrationExceptionStringsEnUs
import com.evrinor.utils.locale.Locale

/**
 * Being a Kotlin object, there is exactly one instance. It is created lazily, and its init block
 * below is the only place in this file that adds entries.
 */
object IdentityCommonLocalizationRegistry : StringLocalizationRegistry() {
    init {
        // Calls come in pairs per key type, with the en_US call first and the de_DE call straight
        // after. Adding a locale for a type means adding one more call with the same key class.
        register(
            Locale("en_US"),
            IdentityDrawablesStrings::class,
            IdentityDrawablesStringsEnUs
        )
        register(
            Locale("de_DE"),
            IdentityDrawablesStrings::class,
            IdentityDrawablesStringsDeDe
        )
        register(
            Locale("en_US"),
            IdentitySubMachineStrings::class,
            IdentitySubMachineStringsEnUs
        )
        register(
            Locale("de_DE"),
            IdentitySubMachineStrings::class,
            IdentitySubMachineStringsDeDe
        )
        register(
            Locale("en_US"),
            RegisterOrAddDeviceScreenStrings::class,
            RegisterOrAddDeviceScreenStringsEnUs
        )
        register(
            Locale("de_DE"),
            RegisterOrAddDeviceScreenStrings::class,
            RegisterOrAddDeviceScreenStringsDeDe
        )
        // Unlike its neighbours, AddDeviceUseCaseExceptionStrings gets no de_DE object here, so
        // this registry holds only its en_US text.
        register(
            Locale("en_US"),
            AddDeviceUseCaseExceptionStrings::class,
            AddDeviceUseCaseExceptionStringsEnUs
        )
        // The passwordless registration types come from the passwordless_registration subpackage.
        // The key is the class itself, so it must be the class from that package that callers use.
        register(
            Locale("en_US"),
            PasswordlessRegistrationCodeEntryScreenStrings::class,
            PasswordlessRegistrationCodeEntryScreenStringsEnUs
        )
        register(
            Locale("de_DE"),
            PasswordlessRegistrationCodeEntryScreenStrings::class,
            PasswordlessRegistrationCodeEntryScreenStringsDeDe
        )
        // PasswordlessRegistrationExceptionStrings is a separate key from
        // PasswordlessRegistrationCodeEntryScreenStrings above, and each has its own en_US and
        // de_DE objects.
        register(
            Locale("en_US"),
            PasswordlessRegistrationExceptionStrings::class,
            PasswordlessRegistrationExceptionStringsEnUs
        )
        register(
            Locale("de_DE"),
            PasswordlessRegistrationExceptionStrings::class,
            PasswordlessRegistrationExceptionStringsDeDe
        )

    }
}
