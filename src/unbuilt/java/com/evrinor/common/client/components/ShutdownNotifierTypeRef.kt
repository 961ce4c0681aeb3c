/*
 * Captures the full ShutdownNotifier type for Kodein type lookup.
 */
package com.evrinor.common.client.components

import org.kodein.type.TypeReference

class ShutdownNotifierTypeRef : TypeReference<ShutdownNotifier>()
