/*
 * Signs and verifies data with Signature key pairs, either with the signature attached to the
 * message or as a separate detached signature. Typed values are turned into JSON through
 * cryptoJson, then into bytes through encodeToUByteArray, and are then passed to Signature;
 * verification runs these steps in reverse, so both sides must use the same cryptoJson
 * configuration. Every InvalidSignatureException from the library is rethrown as
 * CryptoSignatureValidationFailed.
 */
package com.evrinor.crypto.ppe.signatures

import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.kotlin.crypto.signature.InvalidSignatureException
import com.evrinor.kotlin.crypto.signature.Signature
import com.evrinor.kotlin.crypto.util.encodeToUByteArray
import com.evrinor.kotlin.crypto.util.decodeFromUByteArray
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

object CryptoSignature {

    inline fun <reified SignedDataType : Any> sign(data: SignedDataType, secretKey: SignatureSecretKey): SignedData<SignedDataType> {
        val dataToBeSignedAsString = cryptoJson.encodeToString(data)
        // The cast only changes the type argument, which is erased at runtime; it records which
        // type the signed JSON decodes back to.
        return signString(dataToBeSignedAsString, secretKey) as SignedData<SignedDataType>
    }

    fun signString(data: String, secretKey: SignatureSecretKey): SignedData<String> {
        return signUByteArray(data.encodeToUByteArray(), secretKey) as SignedData<String>
    }

    fun signUByteArray(data: UByteArray, secretKey: SignatureSecretKey) : SignedData<UByteArray> {
        return SignedData(Signature.sign(data, secretKey.data))
    }

    /**
     * Returns the message bytes that Signature.open recovers from the signed blob once the
     * signature check passes.
     */
    fun verifyAndReturnDataAsArray(signedData: SignedData<*>, publicKey: SignaturePublicKey): UByteArray {
        return try {
            Signature.open(signedData.data, publicKey.data)
        } catch (invalidSignatureException: InvalidSignatureException) {
            throw CryptoSignatureValidationFailed()
        }
    }

    fun verifyAndReturnDataAsString(signedData: SignedData<*>, publicKey: SignaturePublicKey): String {
        return verifyAndReturnDataAsArray(
            signedData,
            publicKey
        ).decodeFromUByteArray()
    }

    /**
     * The type argument must match the one given to sign, or decodeFromString fails on the
     * verified JSON.
     */
    inline fun <reified SignedDataType> verifyAndReturnData (signedData: SignedData<SignedDataType>, publicKey: SignaturePublicKey): SignedDataType {
        val stringData = verifyAndReturnDataAsString(
            signedData,
            publicKey
        )
        return cryptoJson.decodeFromString<SignedDataType>(stringData)
    }

    fun generateKeyPair(): SignatureKeyPair {
        val keypair = Signature.keypair()
        return SignatureKeyPair(SignaturePublicKey(keypair.publicKey), SignatureSecretKey(keypair.secretKey))
    }

    /**
     * Signs the string's bytes but returns only the signature, so the verifier must be given the
     * exact same string.
     */
    fun detachedSign(data: String, secretKey: SignatureSecretKey): DetachedSignature {
        val signature = Signature.detached(
            data.encodeToUByteArray(),
            secretKey.data
        )
        return DetachedSignature(signature)
    }

    fun verifyDetachedSignature(data: String, signature: DetachedSignature, publicKey: SignaturePublicKey) {
        try {
            Signature.verifyDetached(
                signature.data,
                data.encodeToUByteArray(),
                publicKey.data
            )
        } catch (invalidSignatureException: InvalidSignatureException) {
            throw CryptoSignatureValidationFailed()
        }
    }
}
