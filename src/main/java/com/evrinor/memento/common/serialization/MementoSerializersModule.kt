/*
 * Registers which concrete classes kotlinx.serialization may encode and decode polymorphically,
 * both as a Transmittable payload and as a UseCaseException failure. A Json built with this module
 * writes the subclass's serial name when encoding and looks the class up by that name when
 * decoding, so a class missing from this registry cannot cross. Other layers' modules are combined
 * with this one through plus, as the test helpers do.
 */
package com.evrinor.memento.common.serialization

import com.evrinor.common.model.UseCaseException
import com.evrinor.common.model.general.Transmittable
import com.evrinor.memento.common.model.MementoUser
import com.evrinor.memento.common.usecase.remote_storage.AccountLimitReached
import com.evrinor.memento.common.usecase.remote_storage.EncryptedProvidersRecordsCollection
import com.evrinor.memento.common.usecase.remote_storage.RegisteredProviderCredentialsIdAndCurrentHash
import com.evrinor.memento.common.usecase.remote_storage.StorageDoesntExist
import com.evrinor.memento.common.usecase.remote_storage.UnathorizedUserId
import com.evrinor.memento.common.usecase.remote_storage.UserDoesntExist
import com.evrinor.memento.common.usecase.user.EncryptedMementoUserSyncState
import com.evrinor.memento.common.usecase.user.MementoUserCrudUseCase
import com.evrinor.memento.common.usecase.user.MementoUserSyncUseCase
import com.evrinor.memento.common.usecase.user.SignedMementoUserCreationRecord

import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

/**
 * Values sent as Transmittable or UseCaseException are encoded with their registered subclass
 * name, so a subclass missing here fails to serialize or deserialize at runtime; both ends must
 * use this module.
 */
val mementoSerializersModule = SerializersModule {
    // Adding a new Transmittable type requires a subclass line here before it can be sent.
    polymorphic(Transmittable::class) {
        // Each line pairs a class with the serializer the @Serializable plugin generated for it.
        // Order inside the block does not affect lookup: encoding looks the class up by its type
        // and decoding by its serial name.
        subclass(MementoUser::class, MementoUser.serializer())
        subclass(SignedMementoUserCreationRecord::class, SignedMementoUserCreationRecord.serializer())
        subclass(RegisteredProviderCredentialsIdAndCurrentHash::class, RegisteredProviderCredentialsIdAndCurrentHash.serializer())
        subclass(EncryptedProvidersRecordsCollection::class, EncryptedProvidersRecordsCollection.serializer())
        subclass(EncryptedMementoUserSyncState::class, EncryptedMementoUserSyncState.serializer())
    }
    // Exceptions travel polymorphically too, so a client can rebuild the exact failure a remote
    // use case threw.
    polymorphic(UseCaseException::class) {
        // The nested exceptions are named through their enclosing use case. Their default serial
        // name is the fully qualified name, which includes the outer class, so same-named nested
        // classes differ unless a @SerialName override makes them equal.
        subclass(MementoUserCrudUseCase.MementoUserDoesntExistException::class, MementoUserCrudUseCase.MementoUserDoesntExistException.serializer())
        subclass(MementoUserCrudUseCase.MementoUserCreationIdentityException::class, MementoUserCrudUseCase.MementoUserCreationIdentityException.serializer())
        subclass(MementoUserCrudUseCase.MementoUserAlreadyExists::class, MementoUserCrudUseCase.MementoUserAlreadyExists.serializer())
        // Both use cases declare a MementoUserDoesntExistException; each nested class is
        // registered separately, so their serial names must stay distinct or registration clashes.
        subclass(MementoUserSyncUseCase.MementoUserDoesntExistException::class, MementoUserSyncUseCase.MementoUserDoesntExistException.serializer())
        subclass(MementoUserSyncUseCase.MementoUserNoSyncState::class, MementoUserSyncUseCase.MementoUserNoSyncState.serializer())
        // subclass only accepts classes that extend the polymorphic base. StorageDoesntExist
        // extends ManageRemoteStorageCredentialsUseCaseException, so that class must itself
        // descend from UseCaseException.
        subclass(AccountLimitReached::class, AccountLimitReached.serializer())
        subclass(UserDoesntExist::class, UserDoesntExist.serializer())
        subclass(UnathorizedUserId::class, UnathorizedUserId.serializer())
        subclass(StorageDoesntExist::class, StorageDoesntExist.serializer())
    }
}
