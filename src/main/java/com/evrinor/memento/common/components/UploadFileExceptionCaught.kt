/*
 * Creates the local file and returns null, or a LocalStorageIOException when creation throws an
 * IOException.
 */
package com.evrinor.memento.common.components

import java.io.File
import java.io.IOException

internal class UploadFileExceptionCaught (
    private val localFile: File
){
    operator fun invoke(): LocalStorageIOException? {

        try {
            // For a file that already exists, createNewFile returns false, and the method still
            // returns null.
            localFile.createNewFile()
        } catch (e: IOException) {
            return LocalStorageIOException(e.message ?: "No message")
        }

         return null
    }

}
