/*
 * Gathers the identity client's Kodein setup into one builder extension, so a host container pulls
 * in the identity state machine, device, registration, ticket and user use cases, app lock and
 * encryption persistor with a single call.
 */
package com.evrinor.identity.client.common

import com.evrinor.common.client.components.appLockManager
import com.evrinor.common.client.components.encryptionPersistor
import com.evrinor.identity.client.common.statemachine.identitySubMachineDI
import com.evrinor.identity.client.common.usecase.clientAddDeviceUseCaseImpl
import com.evrinor.identity.client.common.usecase.clientGetDevicesUseCase
import com.evrinor.identity.client.common.usecase.clientModifyDeviceUseCase
import com.evrinor.identity.client.common.usecase.passwordlessRegistrationUseCaseImpl
import com.evrinor.identity.client.common.usecase.clientRefreshEvriNorTicketUseCase
import com.evrinor.identity.client.common.usecase.users.deletion.accountDeletionUseCaseClientDI
import com.evrinor.identity.client.common.usecase.users.info.getUserEmailUseCaseDI

import org.kodein.di.DI

/**
 * appUnlockCode is handed only to appLockManager, and its default of null is what reaches it when
 * the caller gives none.
 */
public fun DI.MainBuilder.identityClientDI(appUnlockCode: String? = null) {
    identitySubMachineDI()
    accountDeletionUseCaseClientDI()
    getUserEmailUseCaseDI()
    passwordlessRegistrationUseCaseImpl()
    clientAddDeviceUseCaseImpl()
    clientGetDevicesUseCase()
    clientModifyDeviceUseCase()
    clientRefreshEvriNorTicketUseCase()
    appLockManager(appUnlockCode)
    encryptionPersistor()
}
