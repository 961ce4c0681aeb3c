// Small stand-in replacement of the maker's libsodium binding library: it hands the work to the
// system libsodium through JNA.
package com.evrinor.kotlin.crypto

import com.sun.jna.Library
import com.sun.jna.Pointer

/**
 * The libsodium functions this project calls, bound by JNA. Every size_t and unsigned long long is
 * a Long, which matches the native width on the 64-bit targets (x86_64, arm64). Byte buffers are
 * passed as ByteArray: JNA copies them in and back out, so output buffers are filled in place. A
 * nullable LongArray stands for an optional length out-pointer and is always passed as null.
 */
@Suppress("FunctionName", "LocalVariableName")
interface JnaLibsodiumInterface : Library {
    fun sodium_init(): Int

    // Utilities
    fun randombytes_buf(buf: ByteArray, size: Long)
    fun sodium_memzero(pnt: ByteArray, len: Long)
    fun sodium_base64_encoded_len(bin_len: Long, variant: Int): Long
    fun sodium_bin2base64(b64: ByteArray, b64_maxlen: Long, bin: ByteArray, bin_len: Long, variant: Int): Pointer?
    fun sodium_base642bin(
        bin: ByteArray, bin_maxlen: Long, b64: ByteArray, b64_len: Long,
        ignore: ByteArray?, bin_len: LongArray, b64_end: Pointer?, variant: Int
    ): Int
    fun sodium_hex2bin(
        bin: ByteArray, bin_maxlen: Long, hex: ByteArray, hex_len: Long,
        ignore: ByteArray?, bin_len: LongArray, hex_end: Pointer?
    ): Int

    // SHA-256
    fun crypto_hash_sha256(out: ByteArray, input: ByteArray, inlen: Long): Int
    fun crypto_hash_sha256_statebytes(): Long
    fun crypto_hash_sha256_init(state: Pointer): Int
    fun crypto_hash_sha256_update(state: Pointer, input: ByteArray, inlen: Long): Int
    fun crypto_hash_sha256_final(state: Pointer, out: ByteArray): Int

    // BLAKE2b
    fun crypto_generichash(out: ByteArray, outlen: Long, input: ByteArray, inlen: Long, key: ByteArray?, keylen: Long): Int
    fun crypto_generichash_keygen(k: ByteArray)

    // XChaCha20-Poly1305 (IETF)
    fun crypto_aead_xchacha20poly1305_ietf_encrypt(
        c: ByteArray, clen_p: LongArray?, m: ByteArray, mlen: Long, ad: ByteArray, adlen: Long,
        nsec: ByteArray?, npub: ByteArray, k: ByteArray
    ): Int
    fun crypto_aead_xchacha20poly1305_ietf_decrypt(
        m: ByteArray, mlen_p: LongArray?, nsec: ByteArray?, c: ByteArray, clen: Long, ad: ByteArray, adlen: Long,
        npub: ByteArray, k: ByteArray
    ): Int

    // Box (X25519, XSalsa20-Poly1305)
    fun crypto_box_keypair(pk: ByteArray, sk: ByteArray): Int
    fun crypto_box_seed_keypair(pk: ByteArray, sk: ByteArray, seed: ByteArray): Int
    fun crypto_box_easy(c: ByteArray, m: ByteArray, mlen: Long, n: ByteArray, pk: ByteArray, sk: ByteArray): Int
    fun crypto_box_open_easy(m: ByteArray, c: ByteArray, clen: Long, n: ByteArray, pk: ByteArray, sk: ByteArray): Int

    // Ed25519 signatures
    fun crypto_sign_keypair(pk: ByteArray, sk: ByteArray): Int
    fun crypto_sign_seed_keypair(pk: ByteArray, sk: ByteArray, seed: ByteArray): Int
    fun crypto_sign(sm: ByteArray, smlen_p: LongArray?, m: ByteArray, mlen: Long, sk: ByteArray): Int
    fun crypto_sign_open(m: ByteArray, mlen_p: LongArray?, sm: ByteArray, smlen: Long, pk: ByteArray): Int
    fun crypto_sign_detached(sig: ByteArray, siglen_p: LongArray?, m: ByteArray, mlen: Long, sk: ByteArray): Int
    fun crypto_sign_verify_detached(sig: ByteArray, m: ByteArray, mlen: Long, pk: ByteArray): Int

    // Key derivation
    fun crypto_kdf_keygen(key: ByteArray)
    fun crypto_kdf_derive_from_key(subkey: ByteArray, subkey_len: Long, subkey_id: Long, ctx: ByteArray, key: ByteArray): Int

    // Password hashing (Argon2)
    fun crypto_pwhash(
        out: ByteArray, outlen: Long, passwd: ByteArray, passwdlen: Long, salt: ByteArray,
        opslimit: Long, memlimit: Long, alg: Int
    ): Int
    fun crypto_pwhash_str(out: ByteArray, passwd: ByteArray, passwdlen: Long, opslimit: Long, memlimit: Long): Int
    fun crypto_pwhash_str_verify(str: ByteArray, passwd: ByteArray, passwdlen: Long): Int
}
