/*
 * Captures the full KnownServerManagement type for Kodein type lookup.
 */
package com.evrinor.common.client.components

import org.kodein.type.TypeReference

class KnownServerManagementTypeRef : TypeReference<KnownServerManagement>()
