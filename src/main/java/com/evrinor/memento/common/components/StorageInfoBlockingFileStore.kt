/*
 * Looks up the file store holding rootDirectory, from which total, usable and unallocated space
 * can be queried.
 */
package com.evrinor.memento.common.components

import java.nio.file.FileStore
import java.nio.file.Files
import java.nio.file.Path

internal fun storageInfoBlockingFileStore(rootDirectory: Path): FileStore {
    return Files.getFileStore(rootDirectory)
}
