/*
 * Groups three fixed products, each an EvriNorProduct built from a string code.
 */
package com.evrinor.memento.common.model

import com.evrinor.payments.model.EvriNorProduct

object MementoSubscriptionsProducts {

    val FREE = EvriNorProduct("FREE")
    val PERSONAL = EvriNorProduct("personal")
    val PROFESSIONAL = EvriNorProduct("professional")
}
