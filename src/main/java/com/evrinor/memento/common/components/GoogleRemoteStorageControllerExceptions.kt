package com.evrinor.memento.common.components

import io.ktor.client.statement.HttpResponse

/**
 * A Drive request answered with a status that was not a success.
 */
class FailedResponseException(message: String, val response: HttpResponse) : RuntimeException("$message ${response.status}")

/**
 * Creating a file or an upload session was answered with a status that was not a success.
 */
class FileCreationFailedException(message: String, val response: HttpResponse) : RuntimeException("$message ${response.status}")

/**
 * A successful Drive response lacked a header the next step needs.
 */
class FailedGoogleHeaderException(message: String) : RuntimeException(message)

/**
 * The listed folder does not exist on the Drive.
 */
class FolderNotFoundException : RuntimeException("Folder not found")
