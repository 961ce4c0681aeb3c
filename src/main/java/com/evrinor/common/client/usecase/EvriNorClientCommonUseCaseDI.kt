/*
 * Registers the client's common use cases into a Kodein DI main builder.
 */
package com.evrinor.common.client.usecase

import com.evrinor.common.usecase.identity.clientGetServerIdentityUseCaseDI
import org.kodein.di.DI

fun DI.MainBuilder.evrinorClientCommonUseCaseDI() {
    clientGetServerIdentityUseCaseDI()
}
