/*
 * Exposes liveDecoderLabel as a function object that turns a LiveDecoderPreference into its
 * display text.
 */
package com.tornetia.iptv.player.ui

import com.tornetia.iptv.player.data.LiveDecoderPreference

internal object LiveDecoderLabel : (LiveDecoderPreference) -> String {
    override fun invoke(preference: LiveDecoderPreference): String {
        return liveDecoderLabel(preference)
    }
}
