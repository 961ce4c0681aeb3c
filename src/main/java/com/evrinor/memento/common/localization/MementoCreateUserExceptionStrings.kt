/*
 * Default messages for user creation errors, covering identity credential checks and whether the
 * user already exists or does not exist.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

abstract class MementoCreateUserExceptionStrings() : LocalizationDefinitions {
    open val identityException: String = "There was a problem verifying your Acme Software Identity credentials"
    open val userAlreadyExists: String = "Memento user with this ID already exists"
    open val userDoesntExist: String = "Memento user with this ID doesnt exits"
}
