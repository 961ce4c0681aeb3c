/*
 * Lists the registration error messages as open values, so a locale object can override any one of
 * them while the others fall back to this English text.
 */
package com.evrinor.identity.common.localization.passwordless_registration

import com.evrinor.common.localization.LocalizationDefinitions

abstract class PasswordlessRegistrationExceptionStrings: LocalizationDefinitions {

    open val invalidEmail = "Invalid email"
    open val invalidConnectorCode = "Invalid connector code"
    open val connectorCodeExpired = "Connector code expired"
    open val userAlreadyExists = "User already exists, if you lost access please follow the account reseting procedure"
    open val userDoesntExist = "User with this username is not registered. Please contact support for help"
    open val userNotAllowed = "Registration with this username is not allowed"
}
