package com.evrinor.memento.common.components

/**
 * This is for storage controllers who access the backup over remote connection.
 */
interface RemoteStorageController : StorageController
