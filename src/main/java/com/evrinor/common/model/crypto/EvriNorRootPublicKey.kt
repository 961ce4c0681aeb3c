/*
 * Holds the string tag naming the root signature public key.
 */
package com.evrinor.common.model.crypto

const val EVRINOR_ROOT_PUBLIC_KEY_TAG = "RootSignaturePublicKey"
