/*
 * Lays out the large-screen welcome content as a column of centered texts (title, subtitle,
 * instructions) followed by a horizontally scrolling row of storage providers. The height passed
 * in decides which gaps appear and which title style is used, so shorter screens lose spacing
 * rather than text. The LazyRow and its drag handler share scrollState and coroutineScope.
 * Whatever provider the row content reports is passed on to storageProviderHandler.
 */
package com.evrinor.memento.client.compose.screens.welcome

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import kotlinx.coroutines.CoroutineScope

/**
 * Implemented as a composable function object, so a caller can build it with its layout inputs and
 * invoke it like a lambda.
 */
internal class WelcomeScreenLargeContent(
    private val height: Dp,
    private val scrollState: LazyListState,
    private val coroutineScope: CoroutineScope,
    private val supportedStorageProviders: List<SupportedStorageProviderType>,
    private val storageProviderHandler: (SupportedStorageProviderType) -> Unit) :
    @Composable() () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
                ) {
            // The height thresholds differ per gap. At 620dp the top gap appears but the title
            // uses h2 with no gap after it. At 700dp both gaps appear and the title uses hero.
            if (height > 600.dp) {
                Spacer(modifier = Modifier.height(32.dp))
            }
            Text(
                text = MementoStrings.mementoAddRemoteStorageStrings.title,
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(start = 120.dp, end = 120.dp),
                color = MaterialTheme.colors.primary,
                textAlign = TextAlign.Center,
                maxLines = 2,
                style = if (height > 650.dp) EvriNorTextStyles.hero else EvriNorTextStyles.h2
            )
            if (height > 650.dp) {
                Spacer(modifier = Modifier.height(32.dp))

            }
            Text(
                text = MementoStrings.mementoAddRemoteStorageStrings.subtitle,
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(horizontal = 50.dp),
                textAlign = TextAlign.Center,
                style = EvriNorTextStyles.h4
            )
            // The gap is skipped only from 350dp to 440dp inclusive. For example, 400dp gets no
            // gap, while 300dp and 500dp both get 40dp.
            if (height > 440.dp || height < 350.dp) {
                Spacer(modifier = Modifier.height(40.dp))

            }
            Text(
                text = MementoStrings.mementoAddRemoteStorageStrings.instructions,
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(16.dp),
                textAlign = TextAlign.Center,
                style = EvriNorTextStyles.body
            )


            // This gap appears only above 440dp, so screens under 350dp still lose it.
            if (height > 440.dp) {
                Spacer(modifier = Modifier.height(40.dp))
            }

            BoxWithConstraints(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center,
                propagateMinConstraints = false
            ) {

                // Horizontal drag deltas on the row go to ScrollDeltaHandler, which is built from
                // the same scope and scrollState that the LazyRow uses.
                val state = rememberDraggableState(ScrollDeltaHandler(coroutineScope, scrollState))
                LazyRow(
                    modifier = Modifier.draggable(
                        state = state,
                        orientation = Orientation.Horizontal,
                    ),
                    state = scrollState,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // Builds the provider items and runs them with this LazyListScope as receiver,
                    // so they become the row's items. Each reported provider is forwarded
                    // unchanged to storageProviderHandler.
                    StorageProviderRowContent(supportedStorageProviders, height) {
                        storageProviderHandler(it)
                    }.invoke(this)
                }


            }

        }
    }
}
