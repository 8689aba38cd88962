// Stand-in for androidx.tvprovider's TvContractCompat (the library is served by no registry here):
// only the members launcher/TvHomeRecommendationPublisher.kt calls, read from the platform's
// android.media.tv.TvContract, whose provider (authority android.media.tv) stores the rows.
package androidx.tvprovider.media.tv

import android.content.Context
import android.media.tv.TvContract
import android.net.Uri
import android.provider.BaseColumns

object TvContractCompat {
    /** content://android.media.tv/channel/<channelId> */
    fun buildChannelUri(channelId: Long): Uri = TvContract.buildChannelUri(channelId)

    /** content://android.media.tv/preview_program?channel=<channelId> */
    fun buildPreviewProgramsUriForChannel(channelId: Long): Uri =
        TvContract.buildPreviewProgramsUriForChannel(channelId)

    /** Asks the system to show the channel on the TV home screen. */
    fun requestChannelBrowsable(context: Context, channelId: Long) {
        TvContract.requestChannelBrowsable(context, channelId)
    }

    object Channels {
        val CONTENT_URI: Uri = TvContract.Channels.CONTENT_URI
        const val _ID = BaseColumns._ID
        const val TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW
    }

    object PreviewPrograms {
        val CONTENT_URI: Uri = TvContract.PreviewPrograms.CONTENT_URI
    }

    object PreviewProgramColumns {
        const val TYPE_MOVIE = TvContract.PreviewPrograms.TYPE_MOVIE
        const val TYPE_TV_SERIES = TvContract.PreviewPrograms.TYPE_TV_SERIES
        const val TYPE_CLIP = TvContract.PreviewPrograms.TYPE_CLIP
    }
}
