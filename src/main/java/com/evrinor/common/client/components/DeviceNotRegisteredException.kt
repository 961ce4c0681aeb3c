/*
 * Unchecked exception with the fixed message "Device not registered"; callers needn't declare it.
 */
package com.evrinor.common.client.components

class DeviceNotRegisteredException: RuntimeException("Device not registered")
