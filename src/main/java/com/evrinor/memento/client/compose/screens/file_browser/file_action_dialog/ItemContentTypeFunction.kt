/*
 * Turns a per-provider content-type function into an index-based one by looking up the provider at
 * that index.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType

class ItemContentTypeFunction(
    val itemsData: List<SupportedStorageProviderType>,
    val contentType: (SupportedStorageProviderType) -> Any?
): (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // An index outside itemsData throws IndexOutOfBoundsException.
        return contentType(itemsData[index])
    }

}
