/*
 * Lays out a two-column add-device screen: localized instructions sit on the left, and a card on
 * the right shows an exchange code as a QR image or as plain text. The caller owns the QR-or-text
 * choice and passes it in as a MutableState. Two click handlers here flip that state. The code and
 * failure arguments decide whether the card shows the QR, a spinner or a failure message.
 */
package com.evrinor.identity.client.compose.screens.add_device

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.identity.client.common.statemachine.AddingDeviceFailure
import com.evrinor.identity.client.compose.StringToQRCodeImageBitmap
import com.evrinor.identity.common.localization.IdentityStrings

/**
 * A null exchangeCode means the code is still loading unless exchangeCodeFailed is non-null. Both
 * may be null, and a non-null code is shown even if a failure is also passed.
 */
@Composable
internal fun AddDeviceQrContent(
    showCodeInsteadOfQrState: MutableState<Boolean>,
    exchangeCode: String?,
    exchangeCodeFailed: AddingDeviceFailure?
) {
    // Delegating to the caller's MutableState means the assignments in the click handlers below
    // write straight into it. That triggers recomposition here and in any other reader of the same
    // state.
    var showCodeInsteadOfQr by showCodeInsteadOfQrState
    Row(
        modifier = Modifier.padding(bottom = 40.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // Both columns take weight 0.5f, so the Row gives each half of its width. The 88dp end
        // padding falls inside the left half rather than between the halves.
        Column(
            modifier = Modifier.padding(end = 88.dp).weight(0.5f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                modifier = Modifier.padding(start = 32.dp, top = 32.dp),
                text = IdentityStrings.registerOrAddDeviceScreenStrings.addDeviceTitle,
                style = EvriNorTextStyles.h3,
                color = EvriNorColors.Primary800.composeColor()
            )
            Text(
                modifier = Modifier.padding(start = 32.dp, top = 40.dp),
                text = IdentityStrings.registerOrAddDeviceScreenStrings.heresHowTitle,
                style = EvriNorTextStyles.h4,
                color = EvriNorColors.Primary500.composeColor()
            )
            Text(
                modifier = Modifier.padding(start = 32.dp, top = 40.dp),
                text = IdentityStrings.registerOrAddDeviceScreenStrings.explanationText,
                style = EvriNorTextStyles.body
            )
            Text(
                modifier = Modifier.padding(start = 32.dp, top = 40.dp),
                text = IdentityStrings.registerOrAddDeviceScreenStrings.explanationBulletPoints,
                style = EvriNorTextStyles.body
            )
            Text(
                modifier = Modifier.padding(start = 32.dp, top = 40.dp),
                text = IdentityStrings.registerOrAddDeviceScreenStrings.explanationLastLine,
                style = EvriNorTextStyles.body
            )
        }
        Column(
            modifier = Modifier.weight(0.5f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier.padding(top = 104.dp, end = 40.dp).background(EvriNorColors.Primary100.composeColor(), RoundedCornerShape(8.dp)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(top = 40.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The branches are checked in order. A present code always wins, the spinner
                    // shows only while both arguments are null, and the failure text needs a null
                    // code with a non-null failure.
                    if (exchangeCode != null) {
                        // 30.dp.value is the plain Float 30f, turned into 30u. The raw number is
                        // passed on, not a density-scaled pixel count.
                        val qrCodeImage = StringToQRCodeImageBitmap(exchangeCode, 30.dp.value.toUInt())

                        Image(
                            modifier = Modifier.size(if (showCodeInsteadOfQr) { 88.dp } else { 260.dp} ).clickable {
                                showCodeInsteadOfQr = !showCodeInsteadOfQr
                            },
                            bitmap = qrCodeImage,
                            contentDescription = ""
                        )
                    } else {
                        if (exchangeCodeFailed == null) {
                            CircularProgressIndicator()
                        } else {
                            Text("Failed, try again later")
                        }
                    }
                }
                Text(
                    modifier = Modifier.padding(start = 32.dp, top = 24.dp),
                    text = IdentityStrings.registerOrAddDeviceScreenStrings.noCamera,
                    style = EvriNorTextStyles.h5,
                    color = EvriNorColors.Primary900.composeColor()
                )
                Text(
                    modifier = Modifier.padding(start = 32.dp, top = 8.dp),
                    text = IdentityStrings.registerOrAddDeviceScreenStrings.noWorries,
                    style = EvriNorTextStyles.body
                )
                // The link shows only in QR mode and switches to text mode. It does not check
                // exchangeCode, so text mode can be entered while the code is still loading or
                // after a failure.
                if (!showCodeInsteadOfQr) {
                    Text(
                        modifier = Modifier.padding(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 32.dp).clickable {
                            showCodeInsteadOfQr = !showCodeInsteadOfQr
                        },
                        text = IdentityStrings.registerOrAddDeviceScreenStrings.selectCode,
                        style = EvriNorTextStyles.body,
                        color = EvriNorColors.Primary500.composeColor(),
                        textDecoration = TextDecoration.Underline
                    )
                } else {
                    Text(
                        modifier = Modifier.padding(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 32.dp),
                        text = IdentityStrings.registerOrAddDeviceScreenStrings.syncCodeTitle,
                        style = EvriNorTextStyles.body,
                        color = EvriNorColors.Primary500.composeColor()
                    )
                    // The fallback string covers text mode entered before any code exists. No
                    // image is drawn then, so the mode cannot be switched back until a code
                    // arrives.
                    Text(
                        modifier = Modifier.padding(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 32.dp),
                        text = exchangeCode ?: "Retrieving personal code",
                        style = EvriNorTextStyles.h3,
                        color = EvriNorColors.Primary900.composeColor()
                    )
                }
            }
        }
    }
}
