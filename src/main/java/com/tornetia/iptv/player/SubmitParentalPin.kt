package com.tornetia.iptv.player

import com.tornetia.iptv.player.ui.AppViewModel

/**
 * Forwards the entered pin unchanged; no length or digit check happens here.
 */
internal class SubmitParentalPin(private val receiver: AppViewModel) : kotlin.jvm.functions.Function1<kotlin.String, kotlin.Unit> {
    override fun invoke(pin: kotlin.String) {
        receiver.submitParentalPin(
        pin
        )
    }
}
