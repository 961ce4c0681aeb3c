/*
 * Renders the supported storage providers as a full-width horizontal LazyRow that scrolls with the
 * caller's LazyListState. Drag gestures are turned into scroll calls launched on the supplied
 * coroutine scope. Each item is a SelectStorageSmall, given a callback that passes that item's
 * provider to storageProviderHandler.
 */
package com.evrinor.memento.client.compose.screens.welcome

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Horizontal, draggable list of the supported storage providers
 */
internal class MementoWelcomeScreenSmallBoxContent(
    private val scrollState: LazyListState,
    private val coroutineScope: CoroutineScope,
    private val supportedStorageProviders: List<SupportedStorageProviderType>,
    private val storageProviderHandler: (SupportedStorageProviderType) -> Unit
){
    @Composable
    fun Content(scope: BoxWithConstraintsScope) {
        LazyRow(
            modifier = Modifier.fillMaxWidth()
                .draggable(
                    state = rememberDraggableState { delta ->
                        coroutineScope.launch {
                            // The delta is negated so the content follows the finger: a drag of
                            // +30 px scrolls by -30 px. scrollBy suspends, so it runs in a
                            // launched coroutine.
                            scrollState.scrollBy(-delta)
                        }
                    },
                    orientation = Orientation.Horizontal,
                ),
            state = scrollState,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The callback is remembered with the handler and provider as keys, so each item keeps
            // the same lambda across recompositions until either key changes.
            items(supportedStorageProviders) { storageProvider ->
                SelectStorageSmall(storageProvider, remember(storageProviderHandler, storageProvider) {
                    { storageProviderHandler(storageProvider) }
                })
            }
        }
    }
}
