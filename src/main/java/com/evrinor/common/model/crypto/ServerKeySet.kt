/*
 * Wraps a DeployableKeySet as a ServerKeySet by passing its universal key set, identity chain and
 * storage key to the superclass constructor; each factory first builds or decrypts a
 * DeployableKeySet, then wraps it.
 */
package com.evrinor.common.model.crypto

import com.evrinor.crypto.ppe.aead.NoAssociatedData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionKey

class ServerKeySet(deployableKeySet: DeployableKeySet): DeployableKeySet(deployableKeySet.universalKeySet, deployableKeySet.identityChain, deployableKeySet.storageKey) {
    companion object {
        /**
         * Storage key is passed before the identity chain, unlike this method's parameter order.
         */
        fun createFromUniversalKeyAndChain(universalKeySet: UniversalKeySet, storageKey: SymmetricAuthenticatedEncryptionKey, identityChain: ServerIdentityChainWithPermissions): ServerKeySet {
            return ServerKeySet(DeployableKeySet.createFromUniversalKeyAndChain(universalKeySet, storageKey, identityChain))
        }

        /**
         * Any failure in DeployableKeySet.deserialize propagates before a ServerKeySet is built.
         */
        fun deserialize(data: SymmetricAuthenticatedEncryptionData<UByteArray, NoAssociatedData>, encryptionKey: SymmetricAuthenticatedEncryptionKey): ServerKeySet {
            return ServerKeySet(DeployableKeySet.deserialize(data, encryptionKey))
        }
    }
}
