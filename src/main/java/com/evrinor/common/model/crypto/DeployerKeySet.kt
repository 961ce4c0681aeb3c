/*
 * Wraps a DeployableKeySet as a DeployerKeySet by copying its three fields into the superclass.
 * Its factory methods build or deserialize through DeployableKeySet and then wrap the result, so
 * the byte format and key handling are exactly those of the parent.
 */
package com.evrinor.common.model.crypto

import com.evrinor.crypto.ppe.aead.NoAssociatedData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionKey

/**
 * equals and hashCode are inherited and final, so a wrapper compares equal to the set it was built
 * from.
 */
class DeployerKeySet(deployableKeySet: DeployableKeySet
) : DeployableKeySet(deployableKeySet.universalKeySet, deployableKeySet.identityChain, deployableKeySet.storageKey) {


    companion object {

        fun createFromUniversalKeyAndChain(universalKeySet: UniversalKeySet,
                                           storageKey: SymmetricAuthenticatedEncryptionKey,
                                           identityChain: ServerIdentityChainWithPermissions): DeployerKeySet {
            return DeployerKeySet(DeployableKeySet.createFromUniversalKeyAndChain(universalKeySet, storageKey, identityChain))
        }

        fun deserialize(data: SymmetricAuthenticatedEncryptionData<UByteArray, NoAssociatedData>, encryptionKey: SymmetricAuthenticatedEncryptionKey): DeployerKeySet {
            return DeployerKeySet(DeployableKeySet.deserialize(data, encryptionKey))
        }
    }

}
