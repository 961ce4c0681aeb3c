/*
 * Declares the identity server's HTTP routes as constants grouped in nested RouteHolder objects,
 * each pairing an HTTP method with a path template. Top-level groups start from
 * CommonApiEndpoints.baseV1, while nested groups pass their parent's complete value as their base,
 * so device and exchange-point routes build on the user group's path. Curly-brace segments are
 * path parameters that handlers read by name.
 */
package com.evrinor.identity.common.endpoints

import com.evrinor.common.routing.CommonApiEndpoints
import com.evrinor.common.routing.RouteHolder
import io.ktor.http.HttpMethod

object IdentityServerEndpoints {
    object UserEndpoints: RouteHolder(CommonApiEndpoints.baseV1, "user") {
        /**
         * Shares the {userId} template with getUserEmail, so only the method (Delete versus Get)
         * tells the two routes apart.
         */
        val deleteAccount = route(HttpMethod.Delete, "{userId}")
        val getUserEmail = route(HttpMethod.Get, "{userId}")

        object DevicesEndpoints: RouteHolder(complete, "devices") {
            val addNewDevice = route(HttpMethod.Post, "")
            val provideNewEvriNorTicket = route(HttpMethod.Post, "requestNewEvriNorTicket")
            // The literal all/ prefix keeps this Get apart from getDeviceById, whose template is a
            // single {deviceId} segment.
            val listDevices = route(HttpMethod.Get, "all/{userId}")
            val modifyDevice = route(HttpMethod.Patch, "{userId}/{deviceId}")
            val deleteDevice = route(HttpMethod.Delete, "{userId}/{deviceId}")
            val getDeviceById = route(HttpMethod.Get, "{deviceId}")

            object ExchangePointEndpoints: RouteHolder(complete, "exchangePoint") {
                val createExchangePoint = route(HttpMethod.Post, "")
                // Declared above the routes that interpolate it, because object properties
                // initialise from top to bottom; handlers can read the code under this same
                // parameter name.
                val EXCHANGE_POINT_CODE_ARGUMENT = "exchangePointCode"
                val supplyNewDeviceTemporaryKeys = route(HttpMethod.Patch, "{$EXCHANGE_POINT_CODE_ARGUMENT}/supplyNewDeviceTemporaryKeys")
                val supplyOnBoardingPackage = route(HttpMethod.Patch, "{$EXCHANGE_POINT_CODE_ARGUMENT}/supplyOnBoardingPackage")
                val getExchangePoint = route(HttpMethod.Get, "{$EXCHANGE_POINT_CODE_ARGUMENT}")
                val cancelExchange = route(HttpMethod.Delete, "{$EXCHANGE_POINT_CODE_ARGUMENT}")
                val getOnBoardingPackage = route(HttpMethod.Get, "{$EXCHANGE_POINT_CODE_ARGUMENT}/onboardingPackage")
            }
        }
    }
    object RegistrationEndpoints: RouteHolder(CommonApiEndpoints.baseV1, "register") {
        val connectorCode = route(HttpMethod.Post, "connectorCode")
        val registerInitialDevice = route(HttpMethod.Post, "claimConnectorCode")
    }

    object IdentityChainEndpoints: RouteHolder(CommonApiEndpoints.baseV1, "identity") {
        val provideIdentityChain = route(HttpMethod.Post, "provideChain")
        val provideIdentityChainWithValidTicket = route(HttpMethod.Post, "provideChainWithValidTicket")
        val providePrivilegedIdentityChain = route(HttpMethod.Post, "providePrivilegedIdentityChain")
    }
}
