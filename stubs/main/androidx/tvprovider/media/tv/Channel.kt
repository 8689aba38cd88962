// Stand-in for androidx.tvprovider's Channel (the library is served by no registry here): a builder
// for the row a preview channel takes in the platform's TV provider (android.media.tv.TvContract
// column names), with only the setters launcher/TvHomeRecommendationPublisher.kt calls.
package androidx.tvprovider.media.tv

import android.content.ContentValues
import android.media.tv.TvContract
import android.net.Uri

class Channel private constructor(private val values: ContentValues) {
    /** A copy, so the caller may change it without touching this channel. */
    fun toContentValues(): ContentValues = ContentValues(values)

    class Builder {
        private val values = ContentValues()

        fun setType(type: String): Builder = apply { values.put(TvContract.Channels.COLUMN_TYPE, type) }

        fun setDisplayName(displayName: String): Builder =
            apply { values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName) }

        fun setDescription(description: String): Builder =
            apply { values.put(TvContract.Channels.COLUMN_DESCRIPTION, description) }

        fun setAppLinkIntentUri(uri: Uri): Builder =
            apply { values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, uri.toString()) }

        fun setInternalProviderId(internalProviderId: String): Builder =
            apply { values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId) }

        fun build(): Channel = Channel(ContentValues(values))
    }
}
