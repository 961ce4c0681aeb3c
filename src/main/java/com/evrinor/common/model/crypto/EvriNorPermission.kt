/*
 * Marker interface with no members, implemented by permission enums such as
 * OrganizationalPermissions.
 */
package com.evrinor.common.model.crypto

interface EvriNorPermission
