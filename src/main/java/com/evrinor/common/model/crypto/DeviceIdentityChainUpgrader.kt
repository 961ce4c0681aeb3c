package com.evrinor.common.model.crypto

object DeviceIdentityChainUpgrader {
    /**
     * Calling this on already upgraded data returns the same instance, so repeated upgrades change
     * nothing.
     */
    fun upgrade(data: DeviceIdentityChainDataModelMarker): DeviceIdentityChain {
        return when (data) {
            is DeviceIdentityChain -> data //This is a new version
            is DeviceIdentityChainV0 -> {
                //serverIdentityChain is not carried over to the new version
                DeviceIdentityChain(data.userId, data.chain)
            }
        }

    }
}
