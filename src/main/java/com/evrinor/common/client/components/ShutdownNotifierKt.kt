package com.evrinor.common.client.components

import org.kodein.di.DI
import org.kodein.di.bindings.Singleton
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.typeToken

@Suppress("UNCHECKED_CAST")
fun DI.MainBuilder.shutdownNotifier() {
    // Same token that generic<ShutdownNotifier>() would produce
    val createdType = GenericJVMTypeTokenDelegate(
            typeToken(ShutdownNotifierTypeRef().superType) as JVMTypeToken<ShutdownNotifier>,
            ShutdownNotifier::class.java
    )
    // Binds under the default tag with override unspecified, so duplicate binding follows the
    // container's override rules; true lets resolution run on another thread.
    Bind(null, null, Singleton(scope, contextType, explicitContext, createdType, null, true, ShutdownNotifierCreator))
}
