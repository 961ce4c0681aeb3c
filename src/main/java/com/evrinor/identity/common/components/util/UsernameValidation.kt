/*
 * Checks a username's length and throws UsernameValidationException listing every failed check,
 * joined by ", "; returning normally means the name passed.
 */
package com.evrinor.identity.common.components.util

object UsernameValidation {
    fun validateUserName(username: String) {
        var validUsername = true
        var errors = listOf<String>()

        if (username.isEmpty()) {
            validUsername = false
            errors += "Username is empty"
        }
        // An empty name also fails this check, so its message holds both errors.
        if (username.length < 3 || username.length > 30) {
            validUsername = false
            errors += "Invalid username length"
        }
        if (validUsername.not()) {
            throw UsernameValidationException(errors.joinToString())
        }
    }
}
