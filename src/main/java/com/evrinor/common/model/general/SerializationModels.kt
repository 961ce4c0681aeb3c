/*
 * Turns a server Result into its payload of type T or into a thrown exception.
 * verifyAndDeserialize first checks the signature with the given key and decodes the JSON text. It
 * then maps the result the same way deserializeAndThrowIfFailure does, which starts from a Result
 * that is already decoded. Failures are printed, and the exception they carry is rethrown.
 */
package com.evrinor.common.model.general

import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.UseCaseException
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson

@Throws(CommonServerException::class, UseCaseException::class)
inline public fun <reified T> SignedData<Result>.verifyAndDeserialize(publicKey: SignaturePublicKey): T {
    val stringData = CryptoSignature.verifyAndReturnDataAsString(this, publicKey)
    // Result is sealed, so this when needs no else branch, and adding a new variant stops
    // compilation here.
    return when (val result = cryptoJson.decodeFromString(Result.serializer(), stringData)) {
        is Success -> {
            val data = result.data
            // For a generic T such as List<String>, only the outer class is checked. A mismatch
            // throws RuntimeException, which is not one of the declared exceptions.
            if (data is T) {
                data
            } else {
                throw RuntimeException("Unexpected type $result")
            }
        }
        is CommonServerFailure -> {
            println(result.exception)
            throw result.exception
        }
        is UseCaseFailure -> {
            println("Use case exception !!! ------------------------------------------------------------------- !!!")
            println(result.exception)
            throw result.exception
        }
    }
}




@Throws(CommonServerException::class, UseCaseException::class)
inline public fun <reified T> Result.deserializeAndThrowIfFailure(): T {
    return when (this) {
        is Success -> {
            val data = this.data
            if (data is T) {
                data
            } else {
                throw RuntimeException("Unexpected type $this")
            }
        }
        is CommonServerFailure -> {
            println(this.exception)
            throw this.exception
        }
        is UseCaseFailure -> {
            println("Use case exception !!! ------------------------------------------------------------------- !!!")
            println(this.exception)
            throw this.exception
        }
    }
}
