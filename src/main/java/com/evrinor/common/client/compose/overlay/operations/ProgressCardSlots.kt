package com.evrinor.common.client.compose.overlay.operations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.localization.EvriNorStrings

/**
 * Holds composable lambdas as singletons, so the same lambda instance is reused on every
 * recomposition instead of being recreated.
 *
 * The RowScope receiver lets a lambda serve as a row-scoped content slot, such as a button's
 * content.
 */
object ProgressCardSlots {
    // Label of the "remove finished operations" text button
    internal var removeFinishedOperationsLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = EvriNorStrings.progressCardStrings.removeFinishedOperations,
            color = EvriNorColors.Primary500.composeColor(),
            style = TextStyle(
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = EvriNorTextStyles.evrinorFont,
                letterSpacing = 0.4.sp,
                textDecoration = TextDecoration.Underline,
                lineHeight = 16.sp
            )
        )
    }
}
