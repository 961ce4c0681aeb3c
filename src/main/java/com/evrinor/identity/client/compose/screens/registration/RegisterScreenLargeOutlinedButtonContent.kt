/*
 * Composable content for a button row: a 16 sp text label followed by an arrow image. The arrow is
 * 24 dp when showImage is true and 16 dp otherwise. Because showImage.value is read during
 * composition, a change to that state recomposes this content and resizes the arrow.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrinor.common.client.compose.asPainter
import com.evrinor.identity.client.compose.drawables.IdentityDrawables
import com.evrinor.identity.common.localization.IdentityStrings

class RegisterScreenLargeOutlinedButtonContent(
    val showImage: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The label text comes from the shared localized strings object, so wording changes belong
        // there.
        Text(
            text = IdentityStrings.registerOrAddDeviceScreenStrings.switchToSyncButtonText,
            fontSize = 16.sp,
        )
        // The 8 dp start padding keeps the arrow apart from the label at either size.
        Image(
            painter = IdentityDrawables.arrowRightLarge.asPainter(),
            contentDescription = IdentityDrawables.mementoLogo.description(),
            modifier =
                Modifier
                    .padding(start = 8.dp)
                    .size(if (showImage.value) 24.dp else 16.dp),
        )
    }
}
