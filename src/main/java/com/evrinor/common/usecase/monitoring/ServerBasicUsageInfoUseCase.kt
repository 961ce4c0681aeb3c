/*
 * Groups both sides of the usage-info query under one use-case object: the client side suspends
 * while fetching a report from a named server, identified by its signature public key, and may
 * throw server or use-case exceptions.
 */
package com.evrinor.common.usecase.monitoring

import com.evrinor.common.architecture.ClientUseCase
import com.evrinor.common.architecture.ServerUseCase
import com.evrinor.common.architecture.UseCase
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.UseCaseException
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey

object ServerBasicUsageInfoUseCase: UseCase {

    interface ClientServerBasicUsageInfoUseCase : ClientUseCase {

        /**
         * Get basic usage info from the server
         */
        @Throws(CommonServerException::class, UseCaseException::class)
        suspend fun getServerBasicUsageInfo(targetServer: String, targetServerPublicKey: SignaturePublicKey): ServerBasicUsageInfo

    }

    interface ServerServerBasicUsageInfoUseCase : ServerUseCase {
        /**
         * Takes no arguments and does not suspend; the server builds its own report.
         */
        fun getServerBasicUsageInfo(): ServerBasicUsageInfo

    }
}
