/*
 * Uses the personal root folder's name as the drive id for item parents.
 */
package com.evrinor.memento.common.components

internal suspend fun LocalStorageController.fileItemParentsDriveId(): String = getPersonalRootFolder().name
