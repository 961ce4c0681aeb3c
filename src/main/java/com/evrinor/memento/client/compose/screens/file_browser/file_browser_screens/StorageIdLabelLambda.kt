/*
 * Builds a storage label by taking the id at the given index in availableStorageIds and appending
 * that index to it.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import kotlin.jvm.internal.Lambda

private class StorageIdLabelLambda(
    private val availableStorageIds: List<String>
) : Lambda<String>(2), Function2<Int, String, String> {
    override operator fun invoke( index: Int, id: String): String {
        // Example: index 1 over ids ["sd", "usb"] gives "usb1".
        return availableStorageIds[index] + index
    }
}
