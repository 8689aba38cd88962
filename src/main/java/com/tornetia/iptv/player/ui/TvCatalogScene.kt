/*
 * Lays out the TV catalog as a search row above a row that holds an optional 260 dp category
 * drawer, the caller's grid and an optional 340 dp side panel. The scene owns the drawer-open and
 * pending-focus flags. Callbacks built from them go to the grid, and an effect moves focus to the
 * selected category once the drawer is shown. A horizontal drag over the grid collects its
 * distance in a shared float box and passes it, with the selected movie, to the drag-end handler
 * along with showTmdbPanel and tmdbAutoCenterPending. The movie grid sizes its columns from its
 * own width, and the panel shows an optional poster, text and two buttons.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.tornetia.iptv.player.data.Category
import com.tornetia.iptv.player.data.TmdbMedia
import com.tornetia.iptv.player.data.VodItem
import com.tornetia.iptv.player.ui.theme.LX
import kotlin.jvm.internal.Ref

/**
 * TV catalog scene shared by Movies and Series: search row, the category drawer (opened by a
 * rightward drag or from a first-column tile, closed when a tile takes focus), the poster grid and,
 * while showTmdbPanel is set, the TMDB side panel. A left swipe over the grid opens the panel for
 * the selected title, a right swipe closes it.
 */
@Composable
internal fun TvCatalogScene(
    categories: List<Category>,
    selectedCategoryId: String,
    onSelectCategory: (String) -> Unit,
    searchItem: @Composable (LazyItemScope) -> Unit,
    selectedMovie: VodItem?,
    showTmdbPanel: MutableState<Boolean>,
    tmdbAutoCenterPending: MutableState<Boolean>,
    grid: @Composable BoxWithConstraintsScope.(onOpenCategories: () -> Unit, onHideCategories: () -> Unit) -> Unit,
    panel: @Composable () -> Unit,
) {
    val drawerOpen = remember { mutableStateOf(true) }
    val pendingCategoryFocus = remember { mutableStateOf(false) }
    val focusedCategoryId = remember(SelectedIdState)
    // There is one requester per category, rebuilt only when the count changes. A new list of the
    // same size keeps the old requesters, matched by position.
    val categoryRequesters = remember(categories.size) { List(categories.size) { FocusRequester() } }
    // Remembered against the state objects, so the grid gets the same callback instances across
    // recompositions.
    val onOpenCategories = remember(drawerOpen, pendingCategoryFocus) { OpenDrawerAndFocusCategories(drawerOpen, pendingCategoryFocus) }
    val onHideCategories = remember(drawerOpen) { CloseDrawer(drawerOpen) }
    // Holds the running drag distance. A Ref.FloatRef is a plain mutable box, so changing it
    // during a drag causes no recomposition.
    val horizontalDrag = remember { Ref.FloatRef() }
    // Re-runs when either flag changes. Focus is requested only when the drawer is open, so its
    // items are composed, and a request is pending.
    LaunchedEffect(drawerOpen.value, pendingCategoryFocus.value) {
        if (drawerOpen.value && pendingCategoryFocus.value) {
            // An id that matches no category gives -1, which is coerced to 0, so focus falls to
            // the first item. For example, ids [a, B] with selection "b" give index 1.
            val index = categories.indexOfFirst { it.categoryId.equals(selectedCategoryId, ignoreCase = true) }.coerceAtLeast(0)
            // getOrNull yields null for an empty category list, and runCatching swallows the
            // exception requestFocus throws for a requester that is not attached yet.
            runCatching { categoryRequesters.getOrNull(index)?.requestFocus() }
            // The flag is cleared even when the request failed, so focus is not retried until
            // something sets the flag again.
            pendingCategoryFocus.value = false
        }
    }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // A one-item LazyColumn hosts the search row, which gives searchItem the LazyItemScope it
        // takes.
        LazyColumn(Modifier.fillMaxWidth()) { item { searchItem(this) } }
        Row(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .pointerInput(drawerOpen) { detectTvCategoryDrawerDrag(drawerOpen, pendingCategoryFocus) },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // When the drawer closes it leaves composition, and the grid's weight takes up the
            // freed 260 dp.
            if (drawerOpen.value) {
                Box(Modifier.width(260.dp).fillMaxHeight()) {
                    TvMediaCatalogCategoryColumn(
                        categoryListState = rememberLazyListState(),
                        categories = categories,
                        selectedCategoryId = selectedCategoryId,
                        categoryFocusRequesters = categoryRequesters,
                        onSelectCategory = onSelectCategory,
                        focusedCategoryId = focusedCategoryId,
                        drawerOpen = drawerOpen,
                    )
                }
            }
            BoxWithConstraints(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .pointerInput(selectedMovie) {
                        detectHorizontalDragGestures(
                            onDragStart = ResetHorizontalDrag(horizontalDrag),
                            onDragEnd = HorizontalDragEnd(horizontalDrag, selectedMovie, tmdbAutoCenterPending, showTmdbPanel),
                            onHorizontalDrag = HorizontalDragChange(horizontalDrag),
                        )
                    }
            ) {
                grid(onOpenCategories, onHideCategories)
            }
            // The panel takes a fixed 340 dp, so the grid's weighted width, and with it the
            // maxWidth its columns are computed from, shrinks while the panel is shown.
            if (showTmdbPanel.value) {
                Box(Modifier.width(340.dp).fillMaxHeight()) { panel() }
            }
        }
    }
}

/** Movie poster grid of the TV catalog; columns follow the width as in the series grid. */
@Composable
internal fun BoxWithConstraintsScope.TvMovieCatalogBoxContent(
    catalogGridState: LazyGridState,
    showTmdbPanel: MutableState<Boolean>,
    tmdbAutoCenterPending: MutableState<Boolean>,
    filteredItems: State<List<VodItem>>,
    selectedId: MutableState<String>,
    armedMovieId: MutableState<String>,
    tileFocusRequesters: List<FocusRequester>,
    displayMetadata: Map<String, TmdbMedia>,
    selectedMovie: VodItem?,
    onOpenCategories: () -> Unit,
    onHideCategories: () -> Unit,
    onOpenMovie: (VodItem) -> Unit,
) {
    // maxWidth comes from the BoxWithConstraints receiver, so the column count follows the width
    // left by the drawer and the panel.
    val columns = tvCatalogColumns(maxWidth)
    // Re-runs when the panel toggles, the auto-center flag changes, the column count changes or
    // the item count changes. A new item list of the same size does not re-run it.
    LaunchedEffect(showTmdbPanel.value, tmdbAutoCenterPending.value, columns, filteredItems.value.size) {
        autoCenterSelectedMovie(columns, showTmdbPanel, tmdbAutoCenterPending, selectedId, filteredItems, catalogGridState, tileFocusRequesters)
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = Modifier.fillMaxSize(),
        state = catalogGridState,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        content = TvMovieCatalogGridContent(
            filteredItems, displayMetadata, columns, tileFocusRequesters, selectedMovie, showTmdbPanel,
            onOpenCategories, onHideCategories, selectedId, armedMovieId, onOpenMovie, tmdbAutoCenterPending,
        ),
    )
}

/** TMDB side panel of the selected title: poster, title, meta line, overview and two buttons. */
@Composable
internal fun TvTmdbPanel(
    title: String,
    media: TmdbMedia?,
    overview: String,
    posterUrl: String?,
    primaryLabel: String,
    onPrimaryClick: () -> Unit,
    secondaryLabel: String,
    onSecondaryClick: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        shape = RoundedCornerShape(14.dp),
        color = LX.superficie,
        border = BorderStroke(1.dp, LX.borde18),
    ) {
        // Vertical scrolling keeps both buttons reachable when a long overview overflows the
        // fixed-size panel.
        Column(
            Modifier.fillMaxSize().padding(14.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A null poster URL leaves out the image slot instead of showing an empty box.
            if (posterUrl != null) {
                AsyncImage(
                    model = posterUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth().aspectRatio(16f / 10f).clip(RoundedCornerShape(10.dp)),
                    contentScale = ContentScale.Crop,
                )
            }
            Text(title, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleLarge)
            // media may be null here. A blank meta line is hidden, as is a blank overview.
            val meta = buildMetaLine(media)
            if (meta.isNotBlank()) Text(meta, color = LX.textoApagado, style = MaterialTheme.typography.labelLarge)
            if (overview.isNotBlank()) Text(overview, color = LX.textoApagado2, style = MaterialTheme.typography.bodySmall)
            Button(onClick = onPrimaryClick, modifier = Modifier.fillMaxWidth()) {
                with(TvTmdbPrimaryLabel(primaryLabel)) { Content() }
            }
            OutlinedButton(onClick = onSecondaryClick, modifier = Modifier.fillMaxWidth()) {
                with(TvTmdbSecondaryLabel(secondaryLabel)) { Content() }
            }
        }
    }
}
