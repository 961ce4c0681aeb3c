package com.evrinor.common.deployment

import io.ktor.http.URLBuilder

/**
 * CouchDB used by the test helpers, setting "couchdb.test.url".
 */
fun getTestCouchDbUrlBuilder(): URLBuilder = URLBuilder(DeploymentSettings.get("couchdb.test.url"))
