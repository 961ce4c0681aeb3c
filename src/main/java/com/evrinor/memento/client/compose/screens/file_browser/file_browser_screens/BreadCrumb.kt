/*
 * Draws one breadcrumb segment as a row holding the node's name, vertically centred, followed by a
 * chevron icon. The isLast flag sets all of the styling. Earlier segments get lighter Shade600
 * text and a right chevron tinted the same shade. The last segment gets darker Shade800 text and a
 * down chevron tinted transparent.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.evrinor.common.client.compose.asPainter
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.common.ui.MementoColors

@Composable
fun BreadCrumb(breadCrumb: PresentableFileItemNode, isLast: Boolean = false) {
    Row(
        modifier = Modifier
            .fillMaxHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // The label is the name of the node's wrapped mementoFileItem. Text sets no maxLines
            // or overflow, so the label is not cut to fit.
            val name = breadCrumb.mementoFileItem.name
            Text(
                text = name,
                modifier = Modifier.wrapContentHeight(),
                color = if (!isLast) {
                    MementoColors.Shade600.composeColor()
                } else {
                    MementoColors.Shade800.composeColor()
                },
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )
        }

        // The painter and the contentDescription below use the same isLast test, so the drawn icon
        // and its accessibility text always match.
        val painter = if (!isLast) {
            MementoDrawables.chevronRight.asPainter()
        } else {
            MementoDrawables.chevronDown.asPainter()
        }
        Image(
            painter = painter, contentDescription = if (!isLast) {
                MementoDrawables.chevronRight.description()
            } else {
                MementoDrawables.chevronDown.description()
            },
            colorFilter = ColorFilter.tint(
                if (!isLast) {
                    MementoColors.Shade600.composeColor()
                } else {
                    // A transparent tint hides the last segment's chevron, but the Image still
                    // takes its place in the row.
                    Color.Transparent
                }
            )
        )
    }
}
