/*
 * Reads the buildVersion system property, returning "Not set" when absent.
 */
package com.evrinor.utils.versioning

public inline fun getBuildVersionName(): String {
    val buildVersion = System.getProperty("buildVersion") ?: "Not set"
    return buildVersion
}
