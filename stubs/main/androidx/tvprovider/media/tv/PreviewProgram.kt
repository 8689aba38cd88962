// Stand-in for androidx.tvprovider's PreviewProgram (the library is served by no registry here): a
// builder for the row a preview program takes in the platform's TV provider
// (android.media.tv.TvContract column names), with only the setters
// launcher/TvHomeRecommendationPublisher.kt calls.
package androidx.tvprovider.media.tv

import android.content.ContentValues
import android.media.tv.TvContract
import android.net.Uri

class PreviewProgram private constructor(private val values: ContentValues) {
    /** A copy, so the caller may change it without touching this program. */
    fun toContentValues(): ContentValues = ContentValues(values)

    /** Each setter changes this builder and returns it, so a call whose result is dropped still counts. */
    class Builder {
        private val values = ContentValues()

        fun setChannelId(channelId: Long): Builder =
            apply { values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId) }

        fun setType(type: Int): Builder = apply { values.put(TvContract.PreviewPrograms.COLUMN_TYPE, type) }

        fun setTitle(title: String): Builder = apply { values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title) }

        fun setDescription(description: String): Builder =
            apply { values.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description) }

        fun setWeight(weight: Int): Builder = apply { values.put(TvContract.PreviewPrograms.COLUMN_WEIGHT, weight) }

        fun setInternalProviderId(internalProviderId: String): Builder =
            apply { values.put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId) }

        fun setIntentUri(uri: Uri): Builder =
            apply { values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, uri.toString()) }

        fun setPosterArtUri(uri: Uri): Builder =
            apply { values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, uri.toString()) }

        fun build(): PreviewProgram = PreviewProgram(ContentValues(values))
    }
}
