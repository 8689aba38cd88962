/*
 * Three startup outcomes: a code is needed, a login is needed, or config, auth and prepared data
 * are all ready.
 */
package com.tornetia.iptv.player.data

sealed interface BootstrapState {
    data class NeedCode(val bootstrapConfig: AppConfig) : BootstrapState
    data class NeedLogin(val config: AppConfig) : BootstrapState
    data class Ready(
        val config: AppConfig,
        val auth: XtreamAuthResponse,
        val prepared: PreparedData
    ) : BootstrapState
}
