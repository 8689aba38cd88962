/*
 * Turns the filtered movie list into lazy grid items, one TvCatalogTile per movie, using TMDB
 * metadata looked up by stream id for title, subtitle and artwork when it exists. The class is
 * passed as the grid's content lambda, and its tiles read and write the selection, armed-movie,
 * panel and auto-centre flags through the MutableState holders it is given.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem

internal class TvMovieCatalogGridContent(
    private val filteredItems: State<List<VodItem>>,
    private val displayMetadata: Map<String, TmdbMedia>,
    private val columns: Int,
    private val tileFocusRequesters: List<FocusRequester>,
    private val selectedMovie: VodItem?,
    private val showTmdbPanel: MutableState<Boolean>,
    private val onOpenCategories: () -> Unit,
    private val onHideCategories: () -> Unit,
    private val selectedId: MutableState<String>,
    private val armedMovieId: MutableState<String>,
    private val onOpenMovie: (VodItem) -> Unit,
    private val tmdbAutoCenterPending: MutableState<Boolean>,
) : (LazyGridScope) -> Unit {
    override fun invoke(lazyGrid: LazyGridScope) {
        // The list is read once, so the key lambda and the item lambda index the same list.
        val movies = filteredItems.value
        lazyGrid.items(
            count = movies.size,
            key = { i -> MovieListKey(i, movies[i]) },
            contentType = { null },
        ) { index ->
            val item = movies[index]
            val media = displayMetadata[item.streamId]
            // With columns = 4, indices 0, 4 and 8 start a row, so only those tiles get a
            // left-move handler.
            val firstColumn = index % columns == 0
            // Tiles with an index past the end of the requester list get a plain Modifier and
            // cannot be focused by request.
            val tileMod =
                tileFocusRequesters.getOrNull(index)?.let { Modifier.focusRequester(it) } ?: Modifier
            // Only tiles in the first column can go back to the category list.
            val onBack =
                if (firstColumn) {
                    // Keyed on both captured values, so the same lambda instance is reused across
                    // recompositions.
                    remember(showTmdbPanel, onOpenCategories) {
                        {
                            showTmdbPanel.value = false
                            onOpenCategories()
                        }
                    }
                } else {
                    null
                }
            TvCatalogTile(
                modifier = tileMod,
                title = media?.title ?: item.name,
                subtitle = buildCardLine(media),
                artworkUrl = movieArtworkUrl(item, media),
                isSelected = item.streamId == selectedMovie?.streamId,
                onFocused = SelectMovieAction(item, onHideCategories, selectedId, armedMovieId),
                onMoveLeft = onBack,
            ) {
                // A first click arms the movie and shows the TMDB panel; a second click opens it.
                selectedId.value = item.streamId
                // Opening needs the panel already showing and this same movie armed.
                if (showTmdbPanel.value && armedMovieId.value == item.streamId) {
                    onOpenMovie(item)
                } else {
                    armedMovieId.value = item.streamId
                    // Set together with the panel flag so the panel can centre on the newly armed
                    // movie.
                    tmdbAutoCenterPending.value = true
                    showTmdbPanel.value = true
                }
            }
        }
    }
}
