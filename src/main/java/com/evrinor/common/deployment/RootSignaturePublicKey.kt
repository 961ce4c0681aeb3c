/*
 * Resolves the root signing key that server identity chains are checked against.
 */
package com.evrinor.common.deployment

import com.evrinor.common.test.getTestRootUniversalKeySet
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.kotlin.crypto.util.Base64Variants
import com.evrinor.kotlin.crypto.util.LibsodiumUtil

/**
 * Public key at the root of every server identity chain: setting "root.signature.public.key"
 * (URL-safe base64); in TEST without that setting, the deterministic test root key.
 */
fun getRootSignaturePublicKey(): SignaturePublicKey {
    // An explicit setting wins even in TEST; outside TEST a missing setting goes on to
    // DeploymentSettings.get below.
    if (DeploymentSettings.getOrNull("root.signature.public.key") == null && selectedEnvironment == DeploymentEnvironment.TEST) {
        return getTestRootUniversalKeySet().signatureKeyPair.publicKey
    }
    // URL-safe base64 uses '-' and '_' where standard base64 uses '+' and '/', so the setting must
    // be written in that alphabet.
    return SignaturePublicKey(LibsodiumUtil.fromBase64(DeploymentSettings.get("root.signature.public.key"), Base64Variants.URLSAFE))
}
