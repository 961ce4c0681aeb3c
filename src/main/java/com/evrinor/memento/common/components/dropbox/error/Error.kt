/*
 * Holds the tag string that DropboxErrorResponse reports as its error text.
 */
package com.evrinor.memento.common.components.dropbox.error

data class Error(
    val tag: String
)
