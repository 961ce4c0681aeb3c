/*
 * Builds the Memento Material theme from a fixed color palette and a per-platform typography, then
 * wraps screen content in MaterialTheme. Calling MementoTheme { ... } runs typography() during
 * composition, which first sets the shared EvriNorTextStyles font and then reads its styles. On
 * Android the theme also sits inside a full-size Box padded by the IME insets from localInsets.
 */
package com.evrinor.memento.client.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.barlowFontFamily
import com.evrinor.common.client.compose.platformName
import com.evrinor.common.client.compose.util.localInsets
import com.evrinor.memento.common.ui.MementoColors
import com.evrinor.utils.Platform
import com.evrinor.utils.PlatformInformation
import com.evrinor.utils.logging.LoggerFactory

object MementoTheme {
    /**
     * Spacing shared by the Memento screens.
     */
    val measurements = Measurements

    object Measurements {
        val paddingMedium: Dp = 16.dp
    }

    /**
     * Named after the object's simple name and used only to log the insets in invoke.
     */
    val logger = LoggerFactory.createLogger(MementoTheme::class.simpleName!!)
    /**
     * Arguments follow Material's Colors constructor order: primary, primaryVariant, secondary,
     * secondaryVariant, background, surface, error, onPrimary, onSecondary, onBackground,
     * onSurface, onError, then isLight = true, so reordering any line changes which role gets
     * which color.
     */
    val colors = Colors(
        MementoColors.Primary800.composeColor(),
        MementoColors.Primary900.composeColor(),
        MementoColors.Primary500.composeColor(),
        MementoColors.Primary600.composeColor(),
        MementoColors.Shade200.composeColor(),
        MementoColors.Shade100.composeColor(),
        MementoColors.Error700.composeColor(),
        MementoColors.Shade100.composeColor(),
        MementoColors.Shade100.composeColor(),
        MementoColors.Shade900.composeColor(),
        MementoColors.Shade900.composeColor(),
        MementoColors.Shade100.composeColor(),
        true
    )

    @Composable
    fun typography(): Typography {
        // Non-web platforms use the Barlow family, while web falls back to FontFamily.Default;
        // styles not set here (h2, h6, subtitles, caption, overline) keep Material defaults with
        // defaultFontFamily applied.
        return if (PlatformInformation.currentPlatform != Platform.WEB) {
            // This writes into the shared EvriNorTextStyles object before its styles are read
            // below, and it runs again on every recomposition.
            EvriNorTextStyles.apply {
                evrinorFont = barlowFontFamily()
            }
            // body1, body2 and button all share the same body style.
            Typography(
                defaultFontFamily = barlowFontFamily(),
                h1 = EvriNorTextStyles.h1,
                h3 = EvriNorTextStyles.h3,
                h4 = EvriNorTextStyles.h4,
                h5 = EvriNorTextStyles.h5,
                body1 = EvriNorTextStyles.body,
                body2 = EvriNorTextStyles.body,
                button = EvriNorTextStyles.body

            )
        } else {
            EvriNorTextStyles.apply {
                evrinorFont = FontFamily.Default
            }
            Typography(
                defaultFontFamily = FontFamily.Default,
                h1 = EvriNorTextStyles.h1,
                h3 = EvriNorTextStyles.h3,
                h4 = EvriNorTextStyles.h4,
                h5 = EvriNorTextStyles.h5,
                body1 = EvriNorTextStyles.body,
                body2 = EvriNorTextStyles.body,
                button = EvriNorTextStyles.body
            )
        }
    }

    @Composable
    operator fun invoke(content: @Composable () -> Unit) {
        // Matches the exact string "Android"; every other platform gets the theme without inset
        // padding.
        if (platformName == "Android") {
            // On Android the content is padded by the IME insets
            val insets = localInsets.current
            // Logs on every composition of this branch, not only when the insets change.
            logger.debug("Insets: $insets")
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier.fillMaxSize().padding(insets.imePaddingValues)

            ) {
                // Same colors and typography as the non-Android branch; only the padded Box
                // wrapper differs.
                MaterialTheme(colors = colors, typography = typography(), content = content)
            }
        } else {
            MaterialTheme(colors = colors, typography = typography(), content = content)
        }
    }
}
