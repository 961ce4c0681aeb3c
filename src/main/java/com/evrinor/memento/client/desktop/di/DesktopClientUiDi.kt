/*
 * Kodein module extension for the desktop client; its body registers no bindings.
 */
package com.evrinor.memento.client.desktop.di

import org.kodein.di.DI

fun DI.MainBuilder.desktopClientDi() {
}
