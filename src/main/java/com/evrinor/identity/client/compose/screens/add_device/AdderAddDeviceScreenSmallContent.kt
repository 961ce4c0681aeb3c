/*
 * Renders a compact add-device screen: a column of fixed instruction texts, then a tinted panel
 * that shows a QR code for the exchange code, a spinner while waiting, or a failure message. The
 * one piece of mutable state is showCodeInsteadOfQr, which is passed in rather than created here.
 * Tapping the QR image or the "select code" link flips it, which shrinks the QR and swaps the link
 * for the code written out as text. Because its value is read during composition, the panel
 * recomposes whenever it changes.
 */
package com.evrinor.identity.client.compose.screens.add_device

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.identity.client.common.statemachine.AddingDeviceFailure
import com.evrinor.identity.client.compose.StringToQRCodeImageBitmap
import com.evrinor.identity.common.localization.IdentityStrings

/**
 * A null exchangeCode means no code is available yet. exchangeCodeFailed is only checked when
 * exchangeCode is null, so a code that is present always wins over a recorded failure.
 */
internal data class AdderAddDeviceScreenSmallContent (val exchangeCode: String?, val showCodeInsteadOfQr: MutableState<Boolean>, val exchangeCodeFailed: AddingDeviceFailure?) {

    @Composable
    fun get() {
        // All five header texts use the same 32dp start and 40dp top padding, so they stack with
        // even gaps.
        Column(horizontalAlignment = Alignment.Start) {

            Text(
                text = IdentityStrings.registerOrAddDeviceScreenStrings.addDeviceTitle,
                modifier = Modifier.padding(start = 32.dp, top = 40.dp),
                style = EvriNorTextStyles.h3
            )

            Text(
                text = IdentityStrings.registerOrAddDeviceScreenStrings.heresHowTitle,
                modifier = Modifier.padding(start = 32.dp, top = 40.dp),
                color = EvriNorColors.Primary500.composeColor(),
                style = EvriNorTextStyles.h4
            )

            Text(
                text = IdentityStrings.registerOrAddDeviceScreenStrings.explanationText,
                modifier = Modifier.padding(start = 32.dp, top = 40.dp),
                style = EvriNorTextStyles.body
            )

            Text(
                text = IdentityStrings.registerOrAddDeviceScreenStrings.explanationBulletPoints,
                modifier = Modifier.padding(start = 32.dp, top = 40.dp),
                style = EvriNorTextStyles.body
            )

            Text(
                text = IdentityStrings.registerOrAddDeviceScreenStrings.explanationLastLine,
                modifier = Modifier.padding(start = 32.dp, top = 40.dp),
                style = EvriNorTextStyles.body
            )

            // Padding comes before background in the chain, so the 24dp top gap stays untinted and
            // the rounded panel starts below it, inside the fixed 424dp height.
            Box(modifier = Modifier.fillMaxWidth()
                .height(424.dp)
                .padding(top = 24.dp)
                .background(color = EvriNorColors.Primary100.composeColor(), shape = RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.TopStart) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    if (exchangeCode != null) {
                        // 30.dp.value is just the float 30, so the generator always receives 30u
                        // whatever the screen density. The image's displayed size is set
                        // separately by the size modifier below.
                        val qrCodeImageBitmap = StringToQRCodeImageBitmap(exchangeCode, 30.dp.value.toUInt())
                        // Tapping the image toggles the state in both directions. The lambda is
                        // remembered with the state object as its key, so it is rebuilt only when
                        // a different state instance is passed in.
                        Image(
                            bitmap = qrCodeImageBitmap, contentDescription = "",
                            modifier = Modifier.padding(top = 24.dp)
                                .size(
                                    // The QR code shrinks while the code is shown as text
                                    if (!showCodeInsteadOfQr.value) {
                                        200.dp
                                    } else {
                                        88.dp
                                    }
                                )
                                .clickable(onClick = remember(showCodeInsteadOfQr) { { showCodeInsteadOfQr.value = !showCodeInsteadOfQr.value } })
                        )
                    } else {
                        // The spinner shows while neither a code nor a failure exists. The failure
                        // message is a fixed English string rather than one from IdentityStrings.
                        if (exchangeCodeFailed == null) {
                            CircularProgressIndicator()
                        } else {
                            Text(text = "Failed, try again later")
                        }

                    }
                    // These two help texts appear in every state, whether the panel shows a code,
                    // a spinner or a failure.
                    Text(
                        text = IdentityStrings.registerOrAddDeviceScreenStrings.noCamera,
                        modifier = Modifier.padding(start = 8.dp, top = 16.dp, end = 8.dp),
                        color = EvriNorColors.Primary900.composeColor(),
                        style = EvriNorTextStyles.h5
                    )

                    Text(
                        text = IdentityStrings.registerOrAddDeviceScreenStrings.noWorries,
                        modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
                        textAlign = TextAlign.Center,
                        style = EvriNorTextStyles.body
                    )
                    // The link only ever sets the flag to true. The only way back to the large QR
                    // is tapping the image, and the image exists only when exchangeCode is
                    // non-null.
                    if (!showCodeInsteadOfQr.value) {
                        Text(
                            text = IdentityStrings.registerOrAddDeviceScreenStrings.selectCode,
                            modifier = Modifier.padding(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 32.dp)
                                .clickable(onClick = remember(showCodeInsteadOfQr) { { showCodeInsteadOfQr.value = true } }),
                            color = EvriNorColors.Primary500.composeColor(),
                            textDecoration = TextDecoration.Underline,
                            style = EvriNorTextStyles.body
                        )
                    } else {
                        Text(
                            text = IdentityStrings.registerOrAddDeviceScreenStrings.syncCodeTitle,
                            modifier = Modifier.padding(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 32.dp),
                            color = EvriNorColors.Primary500.composeColor(),
                            style = EvriNorTextStyles.body
                        )
                        // The link is offered even while the code is still loading. If the user
                        // taps it then, the spinner stays and this line shows the placeholder.
                        // Once the code arrives, the QR appears at 88dp and the code text replaces
                        // the placeholder.
                        Text(
                            text = if (exchangeCode != null) exchangeCode else "Retrieving personal code",
                            modifier = Modifier.padding(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 32.dp),
                            color = EvriNorColors.Primary900.composeColor(),
                            style = EvriNorTextStyles.h3
                        )
                    }


                }
            }



        }
    }

}
