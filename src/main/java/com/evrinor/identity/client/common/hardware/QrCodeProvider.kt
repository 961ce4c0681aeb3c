/*
 * Supplies the text of a QR code that has been scanned.
 */
package com.evrinor.identity.client.common.hardware

public interface QrCodeProvider {
    public fun provideScannedQrCodeString(): String
}
