package com.tornetia.iptv.player.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Stand-in for the Android TV launcher's TV provider (authority `android.media.tv`), a host program that
 * this machine doesn't have. It keeps channels and preview programs in memory and answers the queries,
 * inserts, updates and deletes that launcher/TvHomeRecommendationPublisher makes: `channel`, `channel/<id>`,
 * `preview_program` and `preview_program?channel=<id>` (synchronized on the provider, as the publisher calls from IO
 * threads). Runs and tests register it with [register].
 */
open class StandInTvProvider : ContentProvider() {
    val channels = linkedMapOf<Long, ContentValues>()
    val programs = linkedMapOf<Long, ContentValues>()
    private var nextId = 1L

    override fun onCreate(): Boolean = true

    override fun getType(uri: Uri): String? = null

    private fun table(uri: Uri): MutableMap<Long, ContentValues> = when (uri.pathSegments.firstOrNull()) {
        "channel" -> channels
        "preview_program" -> programs
        else -> throw IllegalArgumentException("Unknown URL $uri")
    }

    private fun matches(uri: Uri, id: Long, row: ContentValues): Boolean {
        val pathId = uri.pathSegments.getOrNull(1)?.toLongOrNull()
        val channelId = uri.getQueryParameter("channel")?.toLongOrNull()
        return (pathId == null || pathId == id) && (channelId == null || row.getAsLong("channel_id") == channelId)
    }

    @Synchronized
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor {
        val rows = table(uri).filter { (id, row) -> matches(uri, id, row) }
        val columns = projection ?: (listOf("_id") + rows.values.flatMap { it.keySet() }.distinct()).toTypedArray()
        return MatrixCursor(columns).apply {
            rows.forEach { (id, row) -> addRow(columns.map { if (it == "_id") id else row.get(it) }) }
        }
    }

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = nextId++
        table(uri)[id] = ContentValues(values ?: ContentValues())
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id)
    }

    @Synchronized
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val rows = table(uri)
        val ids = rows.filter { (id, row) -> matches(uri, id, row) }.keys.toList()
        ids.forEach(rows::remove)
        return ids.size
    }

    @Synchronized
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val rows = table(uri).filter { (id, row) -> matches(uri, id, row) }.values
        rows.forEach { it.putAll(values ?: ContentValues()) }
        return rows.size
    }

    companion object {
        const val AUTHORITY = "android.media.tv"

        /** Registers [providerClass] for [AUTHORITY] with the content resolver and the package manager. */
        fun <T : StandInTvProvider> register(context: Context, providerClass: Class<T>): T {
            val info = ProviderInfo().apply {
                authority = AUTHORITY
                name = providerClass.name
                packageName = context.packageName
            }
            shadowOf(context.packageManager).addOrUpdateProvider(info)
            return Robolectric.buildContentProvider(providerClass).create(info).get()
        }

        fun register(context: Context): StandInTvProvider = register(context, StandInTvProvider::class.java)
    }
}
