/*
 * Computed from File.listRoots on every read, so newly mounted roots appear at the next access.
 */
package com.evrinor.memento.common.components

import java.io.File

/**
 * The file system roots of this machine as local drives (C:\, D:\ ... on Windows, / elsewhere).
 */
object LocalStorageDriveHelper {
    val allDrives: Set<LocalDrive>
        get() = File.listRoots().map { LocalDrive(it.absolutePath) }.toSet()
}
