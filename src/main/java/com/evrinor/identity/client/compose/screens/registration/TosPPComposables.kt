/*
 * Builds the terms-of-service and privacy-policy prompt used during registration.
 * TosPPAnnotatedString assembles one styled sentence in which two underlined spans carry the
 * string annotations "tos" and "pp". TosPPClickableText takes that string, finds which tag lies
 * under a tap and calls the matching callback. TosPPCard shows a title and a markdown body inside
 * a scrollable card with a clickable exit icon. The tag names used in the builder must match those
 * the click handler queries, or taps on the links do nothing.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrinor.common.client.compose.Markdown
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.ui.EvriNorDrawables
import com.evrinor.identity.common.localization.IdentityStrings

/**
 * Appends four segments in order: the left text, the tos link, the connector and the pp link.
 * Every span is 12.sp in the app font. The links are Primary500 and underlined, and the plain text
 * is Shade700.
 */
@Composable
internal fun TosPPAnnotatedString(): AnnotatedString {
    return buildAnnotatedString {
        withStyle(
            SpanStyle(
                color = EvriNorColors.Shade700.composeColor(),
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                fontStyle = FontStyle.Normal,
                fontFamily = EvriNorTextStyles.evrinorFont
            )
        ) {
            append(IdentityStrings.registerOrAddDeviceScreenStrings.termsStringLeft)
        }
        // The annotation opened here covers everything appended until the pop below, so only the
        // link text carries the "tos" tag.
        pushStringAnnotation("tos", "tos")
        withStyle(
            SpanStyle(
                color = EvriNorColors.Primary500.composeColor(),
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                fontStyle = FontStyle.Normal,
                fontFamily = EvriNorTextStyles.evrinorFont,
                textDecoration = TextDecoration.Underline
            )
        ) {
            append(IdentityStrings.registerOrAddDeviceScreenStrings.termStringRightBlue)
        }
        // Closes the "tos" range. Without it, the connector and the privacy link would also report
        // "tos" when tapped.
        pop()
        withStyle(
            SpanStyle(
                color = EvriNorColors.Shade700.composeColor(),
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                fontStyle = FontStyle.Normal,
                fontFamily = EvriNorTextStyles.evrinorFont
            )
        ) {
            append(IdentityStrings.registerOrAddDeviceScreenStrings.and)
        }
        // Opens the "pp" range, which is closed by the final pop, so the two tagged ranges never
        // overlap.
        pushStringAnnotation("pp", "pp")
        // W400 is the same weight as the FontWeight.Normal used on the other spans, so both links
        // render alike.
        withStyle(
            SpanStyle(
                color = EvriNorColors.Primary500.composeColor(),
                fontSize = 12.sp,
                fontWeight = FontWeight.W400,
                fontStyle = FontStyle.Normal,
                fontFamily = EvriNorTextStyles.evrinorFont,
                textDecoration = TextDecoration.Underline
            )
        ) {
            append(IdentityStrings.registerOrAddDeviceScreenStrings.privacyStringRightBlue)
        }
        pop()
    }
}

/**
 * On each tap, the handler queries both tags at the tapped character offset using a zero-length
 * range. A tap on untagged text finds nothing and calls no callback. With a string from
 * TosPPAnnotatedString the ranges are disjoint, so at most one callback fires. For example, if the
 * left text is 10 characters long, offset 10 is the first tos character and triggers onClickTos.
 */
@Composable
internal fun TosPPClickableText(tosPP: AnnotatedString, onClickTos: () -> Unit, onClickPP: () -> Unit) {
    ClickableText(
        text = tosPP,
        onClick = { offset ->
            tosPP.getStringAnnotations(tag = "tos",
                start = offset,
                end = offset
            ).firstOrNull()?.let { tag ->
                if (tag.tag == "tos") {
                    onClickTos()
                }
            }
            tosPP.getStringAnnotations(tag = "pp",
                start = offset,
                end = offset
            ).firstOrNull()?.let { tag ->
                if (tag.tag == "pp") {
                    onClickPP()
                }
            }
        }
    )
}

@Composable
internal fun TosPPCard(title: String, content: String, isLargeScreen: Boolean, onClick: () -> Unit) {
    // The card is 75% of the available width in both cases. Its height is 75% on large screens and
    // 85% otherwise, which leaves room around the card on small screens.
    val (width, height) = if (isLargeScreen) {
        0.75f to 0.75f
    } else {
        0.75f to 0.85f
    }
    Card(modifier = Modifier.fillMaxWidth(width).fillMaxHeight(height)) {
        val termsScrollState = rememberScrollState()
        // Drag gestures are forwarded to the scroll state
        Column(modifier = Modifier.padding(16.dp).verticalScroll(termsScrollState).draggable(
            state = rememberDraggableState {
                // The drag delta is negated before it reaches the scroll state. Dragging down by
                // 20px yields +20, and scrolling by -20 moves the content up toward its start,
                // following the finger.
                termsScrollState.dispatchRawDelta(-it)
            },
            orientation = Orientation.Vertical
        ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Invisible copy of the exit icon, balances the visible one on the other side
                Image(painter = EvriNorDrawables.exitIcon.asPainter(),
                    contentDescription = EvriNorDrawables.exitIcon.description(),
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(start = 16.dp),
                    colorFilter = ColorFilter.tint(Color.Transparent)
                )
                // SpaceBetween pushes the two equally sized icons to the edges, which keeps the
                // title centred between them.
                Text(text = title, fontSize = 24.sp)
                // Only this visible, Shade900-tinted icon is clickable. Tapping it invokes
                // onClick.
                Image(painter = EvriNorDrawables.exitIcon.asPainter(), contentDescription = EvriNorDrawables.exitIcon.description(),
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(end = 16.dp)
                        .clickable { onClick() },
                    colorFilter = ColorFilter.tint(EvriNorColors.Shade900.composeColor()),

                    )
            }
            // The markdown body sits inside the scrolling column, so long content scrolls within
            // the card's fixed height.
            Markdown(
                content
            )
        }
    }
}
