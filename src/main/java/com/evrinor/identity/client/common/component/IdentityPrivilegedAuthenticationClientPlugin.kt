package com.evrinor.identity.client.common.component

import com.evrinor.common.model.crypto.ServerIdentityChainWithPermissions
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import io.ktor.client.HttpClientConfig
import kotlinx.serialization.json.Json
import org.kodein.di.DirectDIAware
import org.kodein.di.instance

/**
 * Installs the privileged authentication plugin on this client, taking the Json instance from the
 * DI container rather than from the caller.
 */
public fun HttpClientConfig<*>.installPrivilegedAuth(
    di: DirectDIAware,
    signatureKeyPair: SignatureKeyPair,
    chainWithPermissions: ServerIdentityChainWithPermissions
) {
    install(IdentityPrivilegedAuthenticationClientPlugin.Plugin) {
        this.signatureKeyPair = signatureKeyPair
        this.chainWithPermissions = chainWithPermissions
        // The Json is resolved once, when the client is configured, not per request.
        this.json = di.instance<Json>()
    }
}
