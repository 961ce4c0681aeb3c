/*
 * Contract that lists storage ids and looks up a storage controller by id, which may be null.
 */
package com.evrinor.memento.common.components

interface StorageProvider {

    fun listStorageIds(): Set<String>

    fun getStorageController(storageControllerId: String) : StorageController?

}
