/*
 * Action reporting a successful memento user creation for one operation, carrying the signing
 * server's public key alongside the signed creation record.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.memento.common.usecase.user.MementoUserCreationRecord

data class MementoUserCreated(
    val operationId: UInt,
    val signingServerPublicKey: SignaturePublicKey,
    val mementoUserCreationRecord: SignedData<MementoUserCreationRecord>
) : MementoUserAction()
