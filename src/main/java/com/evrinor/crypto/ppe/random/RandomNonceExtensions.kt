/*
 * Adds newNonce() factories on the nonce types' companions, each delegating straight to
 * RandomNonce; the JvmName sets the Java-facing class name for these top-level functions.
 */
@file:JvmName("RandomNonceKt")

package com.evrinor.crypto.ppe.random

import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionNonce
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionNonce

fun SymmetricAuthenticatedEncryptionNonce.Companion.newNonce() : SymmetricAuthenticatedEncryptionNonce = RandomNonce.newSymmetricAuthenticatedEncryptionNonce()
fun AsymmetricAuthenticatedEncryptionNonce.Companion.newNonce() : AsymmetricAuthenticatedEncryptionNonce = RandomNonce.newAsymmetricAuthenticatedEncryptionNonce()
fun GenericNonce.Companion.newNonce(size: Int) : GenericNonce = RandomNonce.genericNonce(size)
