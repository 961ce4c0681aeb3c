/*
 * Kind of operation behind a name clash; TRANSFER is the default in same-name problems.
 */
package com.evrinor.memento.common.components.file_validation

enum class FileOperationType {
    TRANSFER,
    CREATE_FOLDER_OR_RENAME,
}
