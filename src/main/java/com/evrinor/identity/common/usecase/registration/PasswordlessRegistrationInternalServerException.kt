/*
 * Sealed family of internal server errors for passwordless registration; each passes its message
 * and a new RuntimeException to InternalServerException.
 */
package com.evrinor.identity.common.usecase.registration

import com.evrinor.common.model.InternalServerException

sealed class PasswordlessRegistrationInternalServerException(
    override val message: String = ""
): InternalServerException(message, RuntimeException()) {

    /**
     * Its message is the email error message text.
     */
    class CodeEmailException(
        emailExceptionMessage: String,
        originalException: Throwable?
    ) : PasswordlessRegistrationInternalServerException(emailExceptionMessage)
}
