/*
 * Maps the registration error messages to en_US without changing any inherited text.
 */
package com.evrinor.identity.common.localization.passwordless_registration

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation("en_US")
object PasswordlessRegistrationExceptionStringsEnUs: PasswordlessRegistrationExceptionStrings()
