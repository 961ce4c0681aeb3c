/*
 * Creates a Kodein singleton binding for KnownServerManagement whose instance is built by
 * KnownServerManagementCreator. It takes the scope and context settings from the given DI builder,
 * cast to a scoped bind builder.
 */
package com.evrinor.common.client.components

import org.kodein.di.DI
import org.kodein.di.bindings.DIBinding
import org.kodein.di.bindings.Singleton
import org.kodein.type.generic

class KnownServerManagementBinding(private val ktorClientDI: DI.MainBuilder) : () -> DIBinding<*, *, KnownServerManagement> {
   @Suppress("UNCHECKED_CAST")
   override fun invoke() : DIBinding<*, *, KnownServerManagement> {
       val diKtorClientDIMainBuilder = ktorClientDI
       val diBindBuilder = diKtorClientDIMainBuilder as DI.BindBuilder.WithScope<Any>
       val createdType = generic<KnownServerManagement>()
       // Passing true makes the first creation synchronized, and null keeps the default reference
       // maker.
       return Singleton(diBindBuilder.scope, diBindBuilder.contextType, diBindBuilder.explicitContext, createdType, null, true, KnownServerManagementCreator)
   }
}
