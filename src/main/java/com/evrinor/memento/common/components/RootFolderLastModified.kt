/*
 * Reads the root path's last-modified time through NIO, which throws IOException if it cannot be
 * read.
 */
package com.evrinor.memento.common.components

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.FileTime

internal fun rootFolderLastModified(root: Path): FileTime = Files.getLastModifiedTime(root)
