package com.evrinor.common.model.general

/**
 * Used as a marker interface for sendable/transmittable data to parse
 */
interface Transmittable
