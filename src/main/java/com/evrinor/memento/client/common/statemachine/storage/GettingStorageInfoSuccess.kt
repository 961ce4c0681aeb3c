package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoStorageInformation
import kotlinx.serialization.Serializable

/**
 * The storage information of one storage, answering the GetStorageInfo operation operationId.
 */
@Serializable
data class GettingStorageInfoSuccess(
    val storageId: String,
    val storageInfo: MementoStorageInformation,
    val operationId: UInt
) : FileStorageAction()
