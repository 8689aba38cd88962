package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.tornetia.iptv.player.data.LiveChannel

private class LiveGridItemLambda(
    private val items: List<LiveChannel>,
    private val profile: DeviceProfile,
    private val onOpenChannel: (LiveChannel) -> Unit
) : (LazyGridItemScope, Int, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C494@21216L26:LazyGridDsl.kt#7791vq")
        var dirty = changed
        // A zero in the scope slot means the caller gave no change info. Set 4 if scope changed,
        // otherwise 2.
        if (changed and 0xE == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // Same for index in the next slot: 32 if changed, 16 if not.
        if (changed and 112 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Both slots are marked unchanged and the composer may skip, so keep the last output and
        // end the group early.
        if (dirty and 731 == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1229287273,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.grid.itemsIndexed.<anonymous> (LazyGridDsl.kt:494)"
            )
        }
        val item = items[index]
        // Every startReplaceableGroup needs a matching end on the same path, or the composer's
        // group table is corrupted.
        composer.startReplaceableGroup(-639839527)
        // Phones get the compact tile and other profiles get the media tile, each in its own group
        // so switching rebuilds the cell.
        if (profile.isPhone()) {
            composer.startReplaceableGroup(-639829329)
            composer.startReplaceableGroup(-1267555959)
            // Rebuild the click action when the callback or channel changes. Otherwise the
            // remembered action would open the old channel.
            val invalid = composer.changed(onOpenChannel) or composer.changed(item)
            var remembered = composer.rememberedValue()
            // Composer.Empty means nothing is remembered yet, which is the first composition of
            // this slot.
            if (invalid || remembered === Composer.Empty) {
                remembered = LiveCompactTileOpenAction(onOpenChannel, item)
                composer.updateRememberedValue(remembered)
            }
            val action = remembered as () -> Unit
            composer.endReplaceableGroup()
            LiveChannelCompactTile(
                item.name,
                "Canal en vivo",
                "ID ${item.streamId}",
                item.icon.firstNonBlankUrl(),
                action,
                composer,
                48
            )
            composer.endReplaceableGroup()
        } else {
            composer.startReplaceableGroup(-639445518)
            composer.startReplaceableGroup(-1267545655)
            val invalid = composer.changed(onOpenChannel) or composer.changed(item)
            var remembered = composer.rememberedValue()
            // Same rule as the phone branch, with its own remembered slot.
            if (invalid || remembered === Composer.Empty) {
                remembered = LiveMediaTileOpenAction(onOpenChannel, item)
                composer.updateRememberedValue(remembered)
            }
            val action = remembered as () -> Unit
            composer.endReplaceableGroup()
            // 24 marks the progress and badge arguments as defaulted
            MediaTile(
                item.name,
                "Live \u2022 ${item.streamId}",
                item.icon.firstNonBlankUrl(),
                0.0f,
                false,
                action,
                composer,
                0,
                24
            )
            composer.endReplaceableGroup()
        }
        composer.endReplaceableGroup()
        // Close the trace only when it was opened above.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
