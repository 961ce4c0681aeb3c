/*
 * Holds the signature key-size constants, a shortened Base64 preview of byte arrays, and a verify
 * extension that follows the same path as CryptoSignature.verifyAndReturnData, for non-null types.
 */
@file:JvmName("CryptoSignatureKt")

package com.evrinor.crypto.ppe.signatures

import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.utils.conversion.toBase64String
import kotlinx.serialization.decodeFromString

val CRYPTO_SIGNATURE_PUBLIC_KEY_SIZE = 32

val CRYPTO_SIGNATURE_SECRET_KEY_SIZE = 64

fun UByteArray.partialBase64String() : String {
    val string = toBase64String()
    // Keeps the first and last 8 Base64 characters; a string shorter than 8 characters makes slice
    // throw.
    return "[${string.slice(0..7)}...${string.slice(string.length - 8 until string.length)}]"
}

inline fun <reified SignedType : Any> SignedData<SignedType>.verify(signingKey: SignaturePublicKey): SignedType {
    val stringData = CryptoSignature.verifyAndReturnDataAsString(this, signingKey)
    return cryptoJson.decodeFromString(stringData)
}
