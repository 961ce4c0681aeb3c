/*
 * Renders a single stateless beta-notice card: a three-slot title row above a body paragraph, with
 * dismissal handed back to the caller through onClick.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.ui.EvriNorDrawables

/**
 * Shows a fixed-width beta notice with a title row and explanatory text; onClick runs only when
 * the close icon is tapped.
 */
@Composable
fun BetaWarning(onClick: () -> Unit) {

    // The width is fixed at 400dp and the height wraps its content, so longer body text makes the
    // card grow downward.
    Card(
        modifier = Modifier.width(400.dp).wrapContentHeight()
    ) {
        // The 24dp padding applies on every side, and the title row adds another 24dp below itself
        // before the body text.
        Column(
            modifier = Modifier.padding(24.dp)

        ) {
            // SpaceBetween puts equal gaps between the three children, and both icons use the same
            // drawable, so the title lands midway.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 24.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Invisible copy of the close icon so the title stays centered
                Image(
                    EvriNorDrawables.exitIcon.asPainter(),
                    contentDescription = EvriNorDrawables.exitIcon.description(),
                    modifier = Modifier.align(Alignment.CenterVertically),
                    colorFilter = ColorFilter.tint(Color.Transparent)
                )
                // The row uses Alignment.Top, so the title sits at the top while both icons
                // override this with CenterVertically.
                Text(
                    "Beta version",
                    color = EvriNorColors.Error500.composeColor(),
                    style = EvriNorTextStyles.h3

                )
                // Only this icon has a click handler; tapping the transparent icon on the left
                // does nothing.
                Image(
                    EvriNorDrawables.exitIcon.asPainter(),
                    contentDescription = EvriNorDrawables.exitIcon.description(),
                    modifier = Modifier.align(Alignment.CenterVertically).clickable {
                        // The card keeps no dismissed state of its own, so hiding it depends
                        // entirely on what the caller does in onClick.
                        onClick()
                    },
                    colorFilter = ColorFilter.tint(EvriNorColors.Shade900.composeColor())
                )
            }

            // No style is passed here, unlike the title, and the embedded "\n" puts the contact
            // line on its own line.
            Text(
                "During the beta testing period we are working on fixing issues and improving the application based on your feedback. " +
                        "Using mementō in beta is limited to 5 devices and 5 remote storage accounts, while after beta period is completed we will be introducing free and paid plans. " +
                        "Let us know how you like it!\n" +
                        "If you have any suggestions please send them to: suggestions@mail.example",
            )
        }
    }
}
