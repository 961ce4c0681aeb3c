/*
 * Fills a Kodein DI builder with client dependencies: it hands the optional Json and HTTP
 * configuration to the components setup, then binds key-value storages named by environment, then
 * address providers, a shutdown notifier and use cases.
 */
package com.evrinor.common.client

import com.evrinor.common.client.components.evrinorClientCommonComponentsDI
import com.evrinor.common.client.components.shutdownNotifier
import com.evrinor.common.client.usecase.evrinorClientCommonUseCaseDI
import com.evrinor.common.deployment.identityServerAddressProvider
import com.evrinor.common.deployment.mementoServerAddressProvider
import com.evrinor.common.deployment.selectedEnvironment
import com.evrinor.common.util.storage.EncryptedSlowKeyValueStorage
import com.evrinor.utils.storage.EncryptedKeyValueStorage
import com.evrinor.utils.storage.KeyValueStorage
import com.evrinor.utils.storage.SlowKeyValueStorage
import io.ktor.client.HttpClientConfig
import kotlinx.serialization.json.Json
import org.kodein.di.DI
import org.kodein.di.DirectDI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton

fun DI.MainBuilder.evrinorClientCommonDI(
    json: Json? = null,
    clientConfiguration: HttpClientConfig<*>.(DirectDI) -> Unit = { _ -> }
) {
    evrinorClientCommonComponentsDI(json, clientConfiguration)

    // This is read once while the module is built, so every storage name below keeps the
    // environment that was active then.
    val env = selectedEnvironment.name

    bind<KeyValueStorage> {
        singleton {
            SlowKeyValueStorage("commonKeyValueStorage-$env", instance())
        }
    }
    // This binding takes a String argument, so it sits beside the singleton above; environment
    // "prod" with name "cache" gives "prod-cache".
    bind<KeyValueStorage> {
        factory { name: String ->
            SlowKeyValueStorage("$env-$name", instance())
        }
    }
    // It names storages the same way as the plain factory, but yields the encrypted type and makes
    // a new instance on each call.
    bind<EncryptedKeyValueStorage> {
        factory { name: String ->
            EncryptedSlowKeyValueStorage("$env-$name", instance())
        }
    }

    identityServerAddressProvider()
    mementoServerAddressProvider()
    shutdownNotifier()

    evrinorClientCommonUseCaseDI()
}
