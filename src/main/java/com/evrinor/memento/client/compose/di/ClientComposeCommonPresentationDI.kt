/*
 * Registers one shared Json instance with default settings in the Kodein container; Kodein
 * singletons are created lazily on first retrieval.
 */
package com.evrinor.memento.client.compose.di

import kotlinx.serialization.json.Json
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

fun DI.MainBuilder.clientComposeCommonPresentationDI() {
    bind {
        singleton {
            Json {
            }
        }
    }
}
