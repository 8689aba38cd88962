package com.tornetia.iptv.player.ui

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import org.videolan.libvlc.util.VLCVideoLayout

// Capa de video negra que no toma foco (ni ella ni sus hijas); el tag guarda un estado de
// vinculación vacío.
internal val VlcLayoutFactory: (Context) -> VLCVideoLayout = { viewContext ->
    VLCVideoLayout(viewContext).apply {
        // Keeps the screen awake while this view is shown.
        keepScreenOn = true
        setBackgroundColor(Color.BLACK)
        isFocusable = false
        isFocusableInTouchMode = false
        // Children cannot take focus either, so focus stays with the other controls.
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        tag = VlcSurfaceAttachmentState()
    }
}
