/*
 * Uses the personal root folder's name as the Memento file's drive id.
 */
package com.evrinor.memento.common.components

internal suspend fun LocalStorageController.mementoFileDriveId(): String = getPersonalRootFolder().name
