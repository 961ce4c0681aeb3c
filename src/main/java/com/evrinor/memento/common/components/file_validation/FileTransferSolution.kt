/*
 * Choices for resolving a transfer name clash: RENAME or REPLACE.
 */
package com.evrinor.memento.common.components.file_validation

enum class FileTransferSolution {
    RENAME,
    REPLACE,
}
