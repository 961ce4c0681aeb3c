/*
 * Returns the NIO file store for rootDirectory's volume, the same lookup as the blocking variant.
 */
package com.evrinor.memento.common.components

import java.nio.file.FileStore
import java.nio.file.Files
import java.nio.file.Path

internal fun storageInfoFileStore(rootDirectory: Path): FileStore {
    return Files.getFileStore(rootDirectory)
}
