package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.memento.common.model.MementoUser
import com.evrinor.memento.common.usecase.user.ClientConfiguration
import com.evrinor.memento.common.usecase.user.MementoUserSyncState
import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.DataClassCloneCreator
import kotlinx.serialization.Serializable

/**
 * Generated, do not edit!
 */
@Serializable
data class VersionedSerializationGeneratedMementoUserSyncStateNullable(
  val configuration: ClientConfiguration = ClientConfiguration(),
  @Serializable(with = MementoUserDataModelMarkerSerializer::class)
  val mementoUser: MementoUser? = null,
) : DataClassClone<MementoUserSyncState?> {
  companion object : DataClassCloneCreator<MementoUserSyncState?> {
    override fun fromOriginal(original: MementoUserSyncState?):
        VersionedSerializationGeneratedMementoUserSyncStateNullable? = if(original == null) {
      null
    } else {
      VersionedSerializationGeneratedMementoUserSyncStateNullable(
        configuration = original.configuration,
        mementoUser = original.mementoUser,
      )
    }
  }


  override fun toOriginal(): MementoUserSyncState? = MementoUserSyncState(
    configuration = this.configuration,
    mementoUser = this.mementoUser,
  )
}
