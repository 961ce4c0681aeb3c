package com.evrinor.common.model.crypto

import kotlinx.serialization.Serializable

@Serializable
enum class OrganizationalPermissions: EvriNorPermission {
    ROOT,
    SUB_ROOT,
    DEVELOPER,
    DEPLOY_SERVER,
    SIGN_USER_PUBLIC_KEY,
    NONE,
    TRUSTED_TIME_KEEPER,
    SHARED_STATE_UPDATER;

    companion object {
        /**
         * Check permission validity
         * @param parentPermission permission of a "parent" tag in a chain
         * @param currentPermission permission of a "current" tag in the chain which will use parent permission in validation
         * If the currentPermission isn't over-privileged, i.e. current permission is lower or equal to parent permission
         * it returns true, otherwise false
         *
         * We do not consider certain permissions to be "parent" levels of other permissions and thus do not forward them.
         *
         * E.g. ROOT -> DEVELOPER valid
         * DEVELOPER -> DEPLOY_SERVER valid
         * ROOT, DEVELOPER -> DEPLOY_SERVER valid
         */
        fun checkPermission(parentPermission: Set<OrganizationalPermissions>, currentPermission: Set<OrganizationalPermissions>): Boolean {
            var valid = false
            // Starts true, so an empty current set passes for any parent.
            valid = true
            // E.g. parent {DEVELOPER} with current {DEPLOY_SERVER, DEVELOPER} gives false, because
            // DEVELOPER needs ROOT or SUB_ROOT.
            for (permission in currentPermission) {
                // The when covers every entry, so adding an entry forces a new branch here.
                val permissionValid = when(permission) {
                    ROOT -> parentPermission.contains(ROOT)
                    // Only ROOT can grant SUB_ROOT; a SUB_ROOT parent cannot create another.
                    SUB_ROOT -> parentPermission.contains(ROOT)
                    DEVELOPER -> parentPermission.contains(ROOT) || parentPermission.contains(SUB_ROOT)
                    DEPLOY_SERVER -> parentPermission.contains(ROOT) || parentPermission.contains(SUB_ROOT) || parentPermission.contains(DEVELOPER)
                    // DEVELOPER cannot grant this, though DEPLOY_SERVER, which it may grant, can.
                    SIGN_USER_PUBLIC_KEY -> parentPermission.contains(DEPLOY_SERVER) || parentPermission.contains(ROOT) || parentPermission.contains(SUB_ROOT)
                    TRUSTED_TIME_KEEPER ->  parentPermission.contains(ROOT) || parentPermission.contains(SUB_ROOT)
                    SHARED_STATE_UPDATER ->  parentPermission.contains(ROOT) || parentPermission.contains(SUB_ROOT)
                    /**
                     * NONE is never a valid permission for the current tag
                     */
                    NONE -> false
                }
                // Every requested permission must pass; one failure makes the result false.
                valid = valid && permissionValid
            }
            return valid
        }
    }
}
