/*
 * Builds the body of a lazy list that shows the latest synced changes, packaged as a function
 * applied to a LazyListScope. It always emits a heading item first. When the change list is empty,
 * a single placeholder line follows; otherwise there is one row per change, newest first, with the
 * newest showing a spinning sync icon and the others a done icon. A centered Dismiss button is
 * appended only when showDismiss is set, and it reports clicks solely through processAction. Apart
 * from its constructor arguments the class keeps no state, so the same inputs always emit the same
 * items.
 */
package com.evrinor.memento.client.compose.screens.sync

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons.Filled as FilledIcon
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import com.evrinor.common.statemachine.Action
import com.evrinor.memento.client.common.statemachine.storage.SyncedChange

/**
 * Implementing Function1<LazyListScope, Unit> lets an instance be passed wherever a
 * LazyListScope-receiving content lambda is expected.
 */
private class SyncingListContent(
    private val changeList: List<SyncedChange>,
    private val showDismiss: Boolean,
    private val processAction: (Action) -> Unit,
) : Function1<LazyListScope, Unit> {

    override fun invoke(scope: LazyListScope) {
        with(scope) {
            item {
                Row(
                    modifier = Modifier.paddingExtraExtraLargeEdges()
                ) {
                    Text(
                        text = "Latest synced changes:",
                        style = MaterialTheme.typography.displaySmall
                    )
                }

            }

            // The empty case is handled separately because items(0) would emit no rows, leaving
            // only the heading.
            when (changeList.size) {
                0 -> {
                    item {
                        Row(
                            modifier = Modifier.paddingExtraExtraLargeEdges()
                        ) {
                            Text(
                                text = "Syncing all changes",
                                style = MaterialTheme.typography.titleSmall
                            )
                        }
                    }
                }

                else -> {
                    // The rows show changeList in reverse order: for [A, B, C], index 0 shows C,
                    // index 1 shows B and index 2 shows A.
                    items(changeList.size) { index ->
                        Row(
                            modifier = Modifier.paddingExtraExtraLargeEdges()
                        ) {
                            // The fallback text appears when getOrNull finds no element at the
                            // index or the element's changeDescription is null. The list is
                            // reversed again each time a row composes.
                            Text(
                                modifier = Modifier.weight(0.6F),
                                text = changeList.reversed().getOrNull(index)?.changeDescription
                                    ?: "Undefined!!",
                                style = MaterialTheme.typography.titleSmall
                            )
                            // Only the newest change, the last element of changeList, gets the
                            // animated icon.
                            if (index == 0) {
                                val infiniteTransition = rememberInfiniteTransition()
                                // The value runs from 0 to 1 with a default tween and then
                                // restarts. Multiplying by 360 turns it into degrees, so 0.25
                                // becomes 90°. Jumping from 1 back to 0 goes from 360° to 0°,
                                // which is the same angle, so the spin looks continuous.
                                val rotateValue by infiniteTransition.animateFloat(
                                    initialValue = 0.0f,
                                    targetValue = 1.0f,
                                    animationSpec = infiniteRepeatable(
                                        animation = androidx.compose.animation.core.tween(),
                                        repeatMode = RepeatMode.Restart
                                    ),
                                    label = "RotateValueInfiniteTransition",
                                )
                                // The 0.6 and 0.4 weights split the row width between the
                                // description and the icon.
                                Icon(
                                    modifier = Modifier
                                        .weight(0.4F)
                                        .rotate(rotateValue * 360),
                                    imageVector = FilledIcon.Sync, contentDescription = "Sync"
                                )
                            } else {
                                Icon(
                                    modifier = Modifier
                                        .weight(0.4F),
                                    imageVector = FilledIcon.Done, contentDescription = "Done"
                                )
                            }

                        }
                    }
                }
            }



            // The button row comes after every change row, so it sits at the end of the list.
            if (showDismiss) {
                item {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // Each click builds a new DismissSyncing action and hands it to
                        // processAction; this list has no other way to act on it.
                        Button(
                            onClick = {
                                processAction(DismissSyncing())
                            }
                        ) {
                            Text(
                                text = "Dismiss", style = TextStyle(
                                    color = MaterialTheme.colorScheme.primary,
                                    fontSize = 32.sp
                                )
                            )
                        }

                    }
                }
            }
        }
    }
}
