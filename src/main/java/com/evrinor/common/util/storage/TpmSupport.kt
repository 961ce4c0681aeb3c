/*
 * Probes for a platform TPM and runs AES-256 CFB encryption and decryption inside it. Each crypto
 * call opens its own TPM connection, creates a primary symmetric key under the owner hierarchy
 * from a fixed template, runs EncryptDecrypt with the caller's IV, then flushes the key handle and
 * closes the connection, in that order. A TPM derives a primary key from the hierarchy seed and
 * the template, so the identical templates in both methods yield the same key. Data encrypted by
 * one call can therefore be decrypted by a later call with the same IV. No state is kept between
 * calls.
 */
package com.evrinor.common.util.storage

import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
import samples.Samples
import tss.TpmException
import tss.TpmFactory
import tss.tpm.TPM2B_DIGEST_SYMCIPHER
import tss.tpm.TPMA_OBJECT
import tss.tpm.TPMS_PCR_SELECTION
import tss.tpm.TPMS_SENSITIVE_CREATE
import tss.tpm.TPMS_SYMCIPHER_PARMS
import tss.tpm.TPMT_PUBLIC
import tss.tpm.TPMT_SYM_DEF_OBJECT
import tss.tpm.TPM_ALG_ID

object TpmSupport {
    val logger: Logger = LoggerFactory.createLogger("TpmSupport")

    /**
     * Returns true only if a TPM connection opens and answers a 10-byte GetRandom. A TpmException
     * from either step gives false, and the connection is closed even when the probe fails.
     */
    fun isTpmPresent(): Boolean {
        try {
            val tpm = TpmFactory.platformTpm()
            return if (tpm != null) {
                try {
                    tpm.GetRandom(10)
                } finally {
                    tpm.close()
                }
                true
            } else {
                false
            }
        } catch (exception: TpmException) {
            return false
        }
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    fun decryptData(data: UByteArray, initializationVector: UByteArray): UByteArray {
        val dataToDecrypt = data.asByteArray()
        val tpm = TpmFactory.platformTpm()
        val nameAlg = TPM_ALG_ID.SHA256
        // This template must match the one in encryptData exactly. Any change to the attributes,
        // algorithm or key size derives a different primary key, and existing ciphertext would no
        // longer decrypt.
        val objectAttributes = TPMA_OBJECT(
            // object is used for decryption
            TPMA_OBJECT.decrypt,
            TPMA_OBJECT.sign,
            // object cannot change parents
            TPMA_OBJECT.fixedParent,
            TPMA_OBJECT.fixedTPM,
            TPMA_OBJECT.userWithAuth,
            // TPM generated
            TPMA_OBJECT.sensitiveDataOrigin
        )
        val parms: TPMS_SYMCIPHER_PARMS =
            TPMS_SYMCIPHER_PARMS(
                TPMT_SYM_DEF_OBJECT(TPM_ALG_ID.AES, 256, TPM_ALG_ID.CFB)
            )
        val unique = TPM2B_DIGEST_SYMCIPHER()
        val pub = TPMT_PUBLIC(
            nameAlg, objectAttributes,  /* authPolicy */
            ByteArray(0), parms, unique
        )

        val sensitive = TPMS_SENSITIVE_CREATE(Samples.nullVec, Samples.nullVec)


        // Run CreatePrimary to create the AES key.
        try {
            // This creates a transient object whose handle occupies TPM resources until it is
            // flushed below.
            val rsaKey = tpm.CreatePrimary(
                tpm._OwnerHandle, sensitive,
                pub,  /* outsideInfo */Samples.nullVec,  /* creationPCR */arrayOf<TPMS_PCR_SELECTION>()
            )
            val aesHandle = rsaKey.handle

            try {
                // 1 selects decryption
                val aesDecrypt = tpm.EncryptDecrypt(
                    aesHandle,
                    1.toByte(),
                    TPM_ALG_ID.CFB,
                    initializationVector.asByteArray(),
                    dataToDecrypt
                )
                // CFB needs no padding, so the output is as long as the input. The IV must be the
                // one that was used when encrypting.
                return aesDecrypt.outData.asUByteArray()
            } finally {
                // The handle is flushed before the outer finally closes the connection, because
                // flushing needs the connection to still be open.
                tpm.FlushContext(aesHandle)
            }
        } finally {
            tpm.close()
        }
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    fun encryptData(data: UByteArray, initializationVector: UByteArray): UByteArray {
        val dataToDecrypt = data.asByteArray()
        val tpm = TpmFactory.platformTpm()
        val nameAlg = TPM_ALG_ID.SHA256
        val objectAttributes = TPMA_OBJECT(
            // object is used for decryption
            TPMA_OBJECT.decrypt,
            TPMA_OBJECT.sign,
            // object cannot change parents
            TPMA_OBJECT.fixedParent,
            TPMA_OBJECT.fixedTPM,
            TPMA_OBJECT.userWithAuth,
            // TPM generated
            TPMA_OBJECT.sensitiveDataOrigin
        )
        val parms: TPMS_SYMCIPHER_PARMS =
            TPMS_SYMCIPHER_PARMS(
                TPMT_SYM_DEF_OBJECT(TPM_ALG_ID.AES, 256, TPM_ALG_ID.CFB)
            )
        val unique = TPM2B_DIGEST_SYMCIPHER()
        val pub = TPMT_PUBLIC(
            nameAlg, objectAttributes,  /* authPolicy */
            ByteArray(0), parms, unique
        )

        val sensitive = TPMS_SENSITIVE_CREATE(Samples.nullVec, Samples.nullVec)


        // Run CreatePrimary to create the AES key.
        try {
            val aesPrimary = tpm.CreatePrimary(
                tpm._OwnerHandle, sensitive,
                pub,  /* outsideInfo */Samples.nullVec,  /* creationPCR */arrayOf<TPMS_PCR_SELECTION>()
            )
            val aesHandle = aesPrimary.handle

            try {
                // 0 selects encryption
                val aesEncrypt = tpm.EncryptDecrypt(
                    aesHandle,
                    0.toByte(),
                    TPM_ALG_ID.CFB,
                    initializationVector.asByteArray(),
                    dataToDecrypt
                )
                return aesEncrypt.outData.asUByteArray()
            } finally {
                tpm.FlushContext(aesHandle)
            }
        } finally {
            tpm.close()
        }
    }
}
