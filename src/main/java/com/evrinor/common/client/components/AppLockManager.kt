/*
 * Declares the contract for an app lock component: setting a user access code, locking the app,
 * and exposing an in-memory encryption key.
 */
package com.evrinor.common.client.components

import com.evrinor.common.architecture.Component
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionKey

@OptIn(ExperimentalUnsignedTypes::class)
interface AppLockManager: Component {

    val inMemoryKey : SymmetricAuthenticatedEncryptionKey

    fun setNewAccessCode(userAccessCode: String)
    /**
     * Takes a callback that receives two keys: the in-memory key and a hash key.
     */
    fun listenForAccessCodeChange(onNewInMemoryKey: (inMemoryKey: SymmetricAuthenticatedEncryptionKey, hashKey: SymmetricAuthenticatedEncryptionKey) -> Unit)
    suspend fun lockApp()

    companion object {
        const val CODE_SET = "codeSet"
        const val SALT_KEY = "saltKey"
        const val HASH_KEY = "hashKey"
        const val UNSAFE_KEY_KEY = "unsafeKeyKey"
        const val SAFER_KEY_KEY = "saferKeyKey"
    }
}
