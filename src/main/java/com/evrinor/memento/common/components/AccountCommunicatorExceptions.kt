/*
 * Sealed family of errors raised by storage controllers, so callers can match on the kind of
 * failure. Some carry the data a caller needs to react, such as the rejected token or the storage
 * id.
 */
package com.evrinor.memento.common.components

import com.evrinor.common.model.AuthorizationAndRefreshToken

sealed class AccountCommunicatorExceptions : Exception() {
    class FolderIsRootException : AccountCommunicatorExceptions()
    /**
     * The message defaults to empty; the Dropbox controller passes the error summary here.
     */
    class FileItemDoesNotExistException(override val message: String = "") : AccountCommunicatorExceptions()
    class FileItemAlreadyExistsException() : AccountCommunicatorExceptions()
    class CannotOverwriteException() : AccountCommunicatorExceptions()
    class OperationCannotBePerformed : AccountCommunicatorExceptions()
    data class InvalidToken(val invalidToken: AuthorizationAndRefreshToken) : AccountCommunicatorExceptions()
    data class RemoveAccountException(val storageId: String) : AccountCommunicatorExceptions()
    class UploadAlreadyRunning() : AccountCommunicatorExceptions()
}
