/*
 * Publishes up to 30 recommendation entries as preview programs in one preview channel of the
 * Android TV provider, and can empty that channel. publish() filters, dedupes and caps the items,
 * then skips all provider work when a hash of the channel name and items matches the last
 * successful run. Otherwise ensureChannel reuses the channel id stored in SharedPreferences or
 * inserts a new channel, and replacePrograms deletes every program and reinserts them in order.
 * Every public call is gated by canPublishToTvHome. That check combines cached device and provider
 * checks with a flag which, once a provider-missing or permission error is seen, stays set for
 * this instance. The signature and that flag live only in memory, while the channel id persists
 * across instances.
 */
package com.tornetia.iptv.player.launcher

import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.ContentUris
import android.net.Uri
import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat
import com.tornetia.iptv.player.MainActivity
import com.tornetia.iptv.player.logging.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Publica recomendaciones (PreviewPrograms) en el canal de Android TV.
 * Todas las operaciones son best-effort: si el launcher no las soporta,
 * se loguea el error o se desactiva la publicación.
 */
class TvHomeRecommendationPublisher(private val context: Context) {

    /**
     * Holds only the channel id under KEY_CHANNEL_ID, so the same channel is reused after the
     * process restarts.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val packageManager: PackageManager = context.packageManager
    /**
     * Set only by disableTvHomePublishing; once true, publish and clear return at once for the
     * rest of this instance's life.
     */
    private var tvHomeUnavailable = false

    /**
     * Like the other lazy checks below, this is computed on first use and then cached, so a later
     * change in device state is not seen by this instance.
     */
    private val modeIsTelevision: Boolean by lazy {
        val uiModeManager = context.getSystemService(UiModeManager::class.java)
        uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /**
     * True when any one of the three signals holds: television UI mode, the leanback feature or
     * the television feature.
     */
    private val looksLikeTvDevice: Boolean by lazy {
        modeIsTelevision ||
            packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
            packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
    }

    /**
     * Any exception from the lookup counts as no provider.
     */
    private val hasAndroidTvProvider: Boolean by lazy {
        runCatching {
            packageManager.resolveContentProvider("android.media.tv", 0) != null
        }.getOrDefault(false)
    }

    /**
     * A probe query: true only when a non-null cursor comes back, which is closed at once; any
     * exception, such as a permission failure, yields false.
     */
    private val canAccessTvChannelsUri: Boolean by lazy {
        runCatching {
            context.contentResolver.query(
                TvContractCompat.Channels.CONTENT_URI,
                arrayOf(TvContractCompat.Channels._ID),
                null,
                null,
                null,
            )?.use { true } ?: false
        }.getOrDefault(false)
    }

    /**
     * Guarda la firma de los items ya publicados para evitar writes redundantes.
     * Dos publicaciones con la misma firma no producen cambios visibles.
     */
    private var lastPublishedSignature: Int = 0

    suspend fun publish(
        channelName: String,
        items: List<LauncherHomeItem>
    ) {
        // An empty list returns before any check and leaves existing programs in place; removing
        // them is clear()'s job.
        if (items.isEmpty()) return
        if (!canPublishToTvHome()) return
        withContext(Dispatchers.IO) {
            try {
                // Drops blank ids or titles and keeps the first item per raw type:contentId, then
                // caps the list; e.g. 40 items with 5 duplicates become 35, of which the first 30
                // are kept.
                val sanitized = items
                    .filter { it.contentId.isNotBlank() && it.title.isNotBlank() }
                    .distinctBy { "${it.type}:${it.contentId}" }
                    .take(MAX_PROGRAMS)

                if (sanitized.isEmpty()) return@withContext

                // Only name, type, id and title feed the signature, so a change that touches only
                // subtitle or image URL is treated as unchanged and skipped.
                val signature = buildSignature(channelName, sanitized)
                if (signature == lastPublishedSignature) {
                    // Nada cambió desde la última publicación.
                    return@withContext
                }

                // A null id leaves the signature unstored, so the next publish with the same items
                // tries again.
                val channelId = ensureChannel(channelName) ?: return@withContext
                replacePrograms(channelId, sanitized)
                // Reached only when no insert failed, because replacePrograms throws after a
                // rejection and skips this line.
                lastPublishedSignature = signature
            } catch (error: Throwable) {
                // Provider-missing or permission errors switch publishing off for good; any other
                // failure is only logged, and the next call retries.
                if (isTvHomeUnavailableError(error)) {
                    disableTvHomePublishing(error)
                } else {
                    AppLog.w(TAG, "No se pudo publicar recomendaciones en launcher: ${error.message}")
                }
            }
        }
    }

    suspend fun clear() {
        if (!canPublishToTvHome()) return
        withContext(Dispatchers.IO) {
            try {
                // Only programs of the stored channel are removed; the channel itself and its
                // saved id remain.
                val channelId = prefs.getLong(KEY_CHANNEL_ID, -1L)
                if (channelId > 0L) {
                    context.contentResolver.delete(
                        TvContractCompat.buildPreviewProgramsUriForChannel(channelId),
                        null,
                        null,
                    )
                    // Resetting the signature makes the next publish of the same items write them
                    // again instead of being skipped.
                    lastPublishedSignature = 0
                }
            } catch (error: Throwable) {
                // Other errors are swallowed without a log.
                if (isTvHomeUnavailableError(error)) {
                    disableTvHomePublishing(error)
                }
            }
        }
    }

    /**
     * Crea (o reutiliza) el canal tipo PREVIEW que contendrá las recomendaciones.
     * Devuelve su `channelId` o null si no se pudo.
     */
    private fun ensureChannel(channelName: String): Long? {
        // -1 means no id stored; any value of 0 or below is treated as absent.
        val cachedId = prefs.getLong(KEY_CHANNEL_ID, -1L)
        val displayName = channelName.ifBlank { DEFAULT_CHANNEL_NAME }
        if (cachedId > 0L) {
            // Verifica que el canal todavía existe en el provider, y le pone el nombre de esta
            // publicación.
            if (channelExists(cachedId)) {
                // The existing channel is renamed to the current display name on every publish
                // that reaches this point.
                val renamed = Channel.Builder().setDisplayName(displayName).build()
                context.contentResolver.update(TvContractCompat.buildChannelUri(cachedId), renamed.toContentValues(), null, null)
                return cachedId
            }
        }

        // Reached when no id is stored or the stored channel no longer exists; the new channel's
        // app link opens MainActivity.
        val channel = Channel.Builder()
            .setType(TvContractCompat.Channels.TYPE_PREVIEW)
            .setDisplayName(displayName)
            .setDescription(CHANNEL_DESCRIPTION)
            .setAppLinkIntentUri(buildAppLaunchIntentUri())
            .setInternalProviderId(CHANNEL_INTERNAL_ID)
            .build()

        val uri = context.contentResolver.insert(
            TvContractCompat.Channels.CONTENT_URI,
            channel.toContentValues()
        ) ?: return null

        // The new id is the trailing numeric segment of the URI the provider returned.
        val newChannelId = ContentUris.parseId(uri)
        // Pedir que el launcher muestre el canal — best-effort.
        runCatching { TvContractCompat.requestChannelBrowsable(context, newChannelId) }
        // Saved only after a successful insert, so a failed insert leaves the old id, which the
        // next call checks again.
        prefs.edit().putLong(KEY_CHANNEL_ID, newChannelId).apply()
        return newChannelId
    }

    private fun channelExists(channelId: Long): Boolean {
        val cursor = context.contentResolver.query(
            TvContractCompat.buildChannelUri(channelId),
            arrayOf(TvContractCompat.Channels._ID),
            null,
            null,
            null,
        )
        // True only for a non-null cursor with at least one row; the cursor is closed by use.
        return cursor?.use { it.moveToFirst() } == true
    }

    /**
     * Deletes first and then inserts, so if some inserts fail the channel keeps only the programs
     * that were accepted.
     */
    private fun replacePrograms(channelId: Long, items: List<LauncherHomeItem>) {
        val deleteUri = TvContractCompat.buildPreviewProgramsUriForChannel(channelId)
        context.contentResolver.delete(deleteUri, null, null)

        var rejected: Throwable? = null
        items.forEachIndexed { index, item ->
            // Se omiten los items cuyo tipo no se reconoce o que no tienen id.
            val canonicalType = normalizeType(item.type)
            val safeId = item.contentId.trim()
            // normalizeType gives "" for unknown types, so an item typed "podcast" is skipped here
            // even though it passed publish's filter.
            if (canonicalType.isBlank() || safeId.isBlank()) {
                return@forEachIndexed
            }
            val program = PreviewProgram.Builder()
                .setChannelId(channelId)
                .setType(programTypeFor(canonicalType))
                .setTitle(item.title.take(MAX_TEXT_LENGTH))
                .setDescription(item.subtitle.take(MAX_TEXT_LENGTH))
                .setWeight((MAX_PROGRAMS - index).coerceAtLeast(1))
                .setInternalProviderId("$canonicalType:$safeId")
                .setIntentUri(buildRecommendationIntentUri(canonicalType, safeId))

            // Only http or https addresses become poster art; any other value leaves the program
            // with no poster.
            val imageUrl = item.imageUrl.trim()
            if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                runCatching { program.setPosterArtUri(Uri.parse(imageUrl)) }
            }

            // Each insert is wrapped on its own, so one rejected program does not stop the rest.
            // The first rejection is thrown once all are tried, so publish() logs it and does not
            // store the signature.
            runCatching {
                context.contentResolver.insert(
                    TvContractCompat.PreviewPrograms.CONTENT_URI,
                    program.build().toContentValues()
                ) ?: error("Programa rechazado: $canonicalType:$safeId")
            }.onFailure { rejected = rejected ?: it }
        }
        // Rethrows only the first failure, after every item has been tried.
        rejected?.let { throw it }
    }

    /**
     * Serialized with the intent: scheme so the launcher can rebuild the same intent; NEW_TASK and
     * CLEAR_TOP are set.
     */
    private fun buildAppLaunchIntentUri(): Uri {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        return Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
    }

    /**
     * Carries the action and the normalized type and trimmed id as extras, so MainActivity can
     * open that exact item.
     */
    private fun buildRecommendationIntentUri(type: String, contentId: String): Uri {
        val intent = Intent(context, MainActivity::class.java).apply {
            action = LauncherContracts.ACTION_OPEN_HOME_RECOMMENDATION
            putExtra(LauncherContracts.EXTRA_CONTENT_TYPE, type)
            putExtra(LauncherContracts.EXTRA_CONTENT_ID, contentId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        return Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
    }

    private fun normalizeType(raw: String): String {
        // Case and surrounding spaces are ignored, e.g. " VOD " becomes "movie" and "TvShow"
        // becomes "series".
        return when (raw.trim().lowercase()) {
            "movie", "vod" -> "movie"
            "series", "tv", "tvshow" -> "series"
            "live", "channel" -> "live"
            else -> ""
        }
    }

    /**
     * Live content is shown as a clip; "movie" and any other value fall through to TYPE_MOVIE.
     */
    private fun programTypeFor(normalizedType: String): Int = when (normalizedType) {
        "live" -> TvContractCompat.PreviewProgramColumns.TYPE_CLIP
        "series" -> TvContractCompat.PreviewProgramColumns.TYPE_TV_SERIES
        else -> TvContractCompat.PreviewProgramColumns.TYPE_MOVIE
    }

    /**
     * Uses the raw type and untrimmed id, so "vod" and "movie" for the same id give different
     * signatures even though they publish the same program.
     */
    private fun buildSignature(
        channelName: String,
        items: List<LauncherHomeItem>
    ): Int {
        val sb = StringBuilder()
        sb.append(channelName)
        items.forEach { item ->
            sb.append('|').append(item.type).append(':').append(item.contentId).append(':').append(item.title)
        }
        return sb.toString().hashCode()
    }

    /**
     * The flag is tested first, and later checks run only if earlier ones pass, so on a non-TV
     * device the provider lookup and probe query never run.
     */
    private fun canPublishToTvHome(): Boolean {
        if (tvHomeUnavailable) return false
        if (!looksLikeTvDevice) return false
        if (!hasAndroidTvProvider) return false
        if (!canAccessTvChannelsUri) return false
        return true
    }

    private fun disableTvHomePublishing(error: Throwable? = null) {
        // The guard keeps the log to one line per instance.
        if (tvHomeUnavailable) return
        tvHomeUnavailable = true
        // Falls back to a fixed detail when the error is missing or has a blank message.
        val detail = error?.message?.takeIf { it.isNotBlank() } ?: "provider no disponible"
        AppLog.i(
            TAG,
            "TV Home recommendations desactivadas en este dispositivo: $detail",
        )
    }

    /**
     * Walks the cause chain so a wrapped provider error still matches; each pattern is a
     * case-insensitive substring test.
     */
    private fun isTvHomeUnavailableError(error: Throwable?): Boolean {
        var current: Throwable? = error
        while (current != null) {
            val message = current.message.orEmpty()
            if (
                message.contains("Unknown URL content://android.media.tv/channel", ignoreCase = true) ||
                message.contains("Unknown URL content://android.media.tv/channel/", ignoreCase = true) ||
                message.contains("Unknown URL content://android.media.tv/", ignoreCase = true) ||
                message.contains("No content provider", ignoreCase = true) ||
                message.contains("Failed to find provider info", ignoreCase = true) ||
                message.contains("Permission Denial", ignoreCase = true)
            ) {
                return true
            }
            current = current.cause
        }
        return false
    }

    companion object {
        private const val TAG = "TvHomePublisher"
        private const val PREFS_NAME = "launcher_home_rows"
        private const val KEY_CHANNEL_ID = "home_channel_id"
        private const val CHANNEL_INTERNAL_ID = "latiinx_recommendations"
        private const val DEFAULT_CHANNEL_NAME = "Recomendado para ti"
        private const val CHANNEL_DESCRIPTION = "Recomendaciones personalizadas de LatiinX"
        /**
         * Caps how many items are published and sets the top program weight.
         */
        private const val MAX_PROGRAMS = 30
        /**
         * Titles and subtitles are cut to this many characters.
         */
        private const val MAX_TEXT_LENGTH = 250
    }
}
