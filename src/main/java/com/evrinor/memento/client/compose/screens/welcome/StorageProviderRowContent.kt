/*
 * Fills a lazy row with one storage card per supported provider, between 16 dp spacers at each
 * end. The height given at construction picks the card size, and each card passes its own provider
 * to the shared handler when clicked.
 */
package com.evrinor.memento.client.compose.screens.welcome

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType

internal class StorageProviderRowContent(
    private val supportedStorageProviders: List<SupportedStorageProviderType>,
    private val height: Dp,
    private val storageProviderHandler: (SupportedStorageProviderType) -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyRow: LazyListScope) {
        lazyRow.item { Spacer(Modifier.width(16.dp)) }
        // Items are read by index, and every card gets a null content type whatever its size.
        lazyRow.items(
            supportedStorageProviders.size,
            contentType = { _ -> null }) { index ->
            val provider = supportedStorageProviders[index]
            // Short layouts use the compact storage card
            if (height < 350.dp) {
                // A height of 300 dp lands here, while exactly 350 dp falls to the large card.
                SelectStorageSmall(provider,
                    onClick = {
                        storageProviderHandler.invoke(provider)
                    })
            } else {
                SelectStorageLarge(
                    provider,
                    onClick = {
                        storageProviderHandler.invoke(provider)
                    }
                )
            }
        }
        lazyRow.item { Spacer(Modifier.width(16.dp)) }
    }
}
