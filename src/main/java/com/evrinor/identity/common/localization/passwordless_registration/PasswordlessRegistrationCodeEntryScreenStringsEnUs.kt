/*
 * Registers the code entry screen texts under en_US and uses the base English values as they are.
 */
package com.evrinor.identity.common.localization.passwordless_registration

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation("en_US")
object PasswordlessRegistrationCodeEntryScreenStringsEnUs: PasswordlessRegistrationCodeEntryScreenStrings()
