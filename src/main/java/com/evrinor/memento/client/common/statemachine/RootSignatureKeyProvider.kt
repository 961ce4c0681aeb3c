/*
 * Provides the root signature public key to a DI binding by calling getRootSignaturePublicKey. The
 * binding context passed in is not used.
 */
package com.evrinor.memento.client.common.statemachine

import com.evrinor.common.deployment.getRootSignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey

import org.kodein.di.bindings.NoArgBindingDI

internal object RootSignatureKeyProvider : (NoArgBindingDI<*>) -> SignaturePublicKey {
    override fun invoke(singleton: NoArgBindingDI<*>): SignaturePublicKey {
        return getRootSignaturePublicKey()
    }
}
