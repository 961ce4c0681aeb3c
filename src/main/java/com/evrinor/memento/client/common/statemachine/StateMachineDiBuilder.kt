/*
 * Registers the state machine's dependencies on a Kodein main builder. These are the shared
 * client, memento and identity modules, a tagged root signature key, a singleton
 * ClientAppStateMachine and a binding built from the builder itself, followed by the caller's own
 * block.
 */
package com.evrinor.memento.client.common.statemachine

import com.evrinor.common.client.evrinorClientCommonDI
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.identity.client.common.identityClientDI
import com.evrinor.memento.client.common.di.mementoClientDI
import kotlinx.serialization.json.Json
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

internal class StateMachineDiBuilder(
    val appUnlockCode: String?,
    val customStateMachineDi: DI.MainBuilder.() -> Unit,
    val processPreserver: ((Boolean, String) -> Unit)?
) : (DI.MainBuilder) -> Unit  {
    override fun invoke(mainBuilder: DI.MainBuilder) {
        println("Building state machine DI")
        mainBuilder.evrinorClientCommonDI(Json(builderAction = JsonSettings), ClientAuthInstaller)
        mainBuilder.mementoClientDI()
        mainBuilder.identityClientDI(appUnlockCode)

        // Lookups must ask for the "RootSignaturePublicKey" tag to get this key.
        mainBuilder.bind<SignaturePublicKey>("RootSignaturePublicKey") with mainBuilder.singleton {
            RootSignatureKeyProvider.invoke(this)
        }

        mainBuilder.bind<ClientAppStateMachine>() with mainBuilder.singleton {
            ClientAppStateMachineProvider(processPreserver).invoke(this)
        }

        mainBuilder.bind(createBinding = StateMachineBinding(mainBuilder))

        // Runs last, after every default is bound, so it can add to them.
        customStateMachineDi.invoke(mainBuilder)

    println("Done Building state machine DI")
    }
}
