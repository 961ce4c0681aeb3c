package com.evrinor.identity.common.components

interface EvriNorIdentityPrivilegedAuthentication {
    /**
     * Signature and identity-chain names duplicate EvriNorIdentityAuthentication's; change both
     * together. Only this set has HEADER_CHAIN_EXPIRED.
     */
    companion object {
        val HEADER_SIGNATURE = "evrinor_identity_signature"
        val HEADER_PRIVILEGED_USER_ID_VERSION = "evrinor_privileged_user_id_version"
        val HEADER_PRIVILEGED_USER_PUBLIC_KEY = "evrinor_privileged_user_public_key"
        val HEADER_REQUEST_IDENTITY_CHAIN = "evrinor_request_identity_chain"
        val HEADER_CHAIN_EXPIRED = "evrinor_chain_expired"
    }
    interface ClientAuthentication {


    }

    interface ServerAuthentication {

    }
}
