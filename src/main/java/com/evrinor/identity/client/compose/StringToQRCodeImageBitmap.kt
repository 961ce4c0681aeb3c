/*
 * Renders a string as a QR code ImageBitmap, going through an AWT BufferedImage.
 */
package com.evrinor.identity.client.compose

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.evrinor.common.client.compose.EvriNorColors
import io.github.g0dkar.qrcode.QRCode
import java.awt.image.BufferedImage

fun StringToQRCodeImageBitmap(data : String, squarePixelSize : UInt): ImageBitmap {
    // Each module is drawn squarePixelSize pixels square, with Primary100 as the light color.
    val qrCodeRenderer = QRCode(
        data
    ).render(
        cellSize = squarePixelSize.toInt(),
        brightColor = EvriNorColors.Primary100.hexInt
    )

    // The cast throws ClassCastException if the renderer's native image is not a BufferedImage.
    val image = qrCodeRenderer.nativeImage() as BufferedImage
    return image.toComposeImageBitmap()
}
