/*
 * Turns any versioned user model into a MementoUser, copying fields and rebuilding only the
 * subscription.
 */
package com.evrinor.memento.common.model

import com.evrinor.payments.model.EvriNorSubscription
import com.evrinor.payments.model.MerchantOfRecord

object MementoUserUpgrader {
    /**
     * For example, a V0 user with a PROFESSIONAL permit gets a non-null subscription with product
     * PROFESSIONAL and merchant ADMIN.
     */
    fun upgrade(data: MementoUserDataModelMarker): MementoUser {
        // The marker is sealed, so no else branch is needed; a new versioned model added to it
        // breaks compilation until handled here.
        return when (data) {
            is MementoUserV0 -> {
                // A V0 subscription becomes an admin-issued EvriNorSubscription with placeholder
                // subscription id and transaction id "old". Its validity dates carry over unchanged.
                MementoUser(
                    identityUserId = data.identityUserId,
                    devicePublicKey = data.devicePublicKey,
                    registrationRequest = data.registrationRequest,
                    subscription = EvriNorSubscription(
                        subscriptionId = "old",
                        product = when(data.subscription.permitType) {
                            // Each permit type maps to the same-named product; with no else
                            // branch, a new SubscriptionType value must be mapped here.
                            SubscriptionType.FREE -> MementoSubscriptionsProducts.FREE
                            SubscriptionType.PERSONAL-> MementoSubscriptionsProducts.PERSONAL
                            SubscriptionType.PROFESSIONAL -> MementoSubscriptionsProducts.PROFESSIONAL
                        },
                        merchantOfRecord = MerchantOfRecord.ADMIN,
                        merchantTransactionId = "old",
                        subscriptionStartTime = data.subscription.validFrom,
                        subscriptionEndTime = data.subscription.validUntil
                    ),
                    encryptedRemoteStorageProvidersRecords = data.encryptedRemoteStorageProvidersRecords,
                    userSyncState = data.userSyncState
                )
            }
            is MementoUser -> data
        }
    }
}
