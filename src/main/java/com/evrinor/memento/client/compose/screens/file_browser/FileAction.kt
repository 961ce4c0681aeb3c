package com.evrinor.memento.client.compose.screens.file_browser

/**
 * Actions a user can apply to files or folders in the file browser.
 */
enum class FileAction {
    ADD_FOLDER, MULTI_SELECT, COPY, MOVE, RENAME, DOWNLOAD, DELETE
}
