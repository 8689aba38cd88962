/*
 * Renders a scrollable filter panel that edits a DetailFilterState without holding any state of
 * its own: every section receives the current state and the onChange callback, so each edit leaves
 * as a new state value. The header shows a reset button only while filters are active, plus a
 * close button wired to onDismiss. A framed summary at the bottom shows resultCount and also
 * receives onDismiss. Padding and header typography switch on profile.isTv.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FilterList
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.tornetia.iptv.player.ui.theme.LX

/**
 * Content reads these constructor values directly, so a changed filter state or result count shows
 * only when the caller composes it again with the new values.
 */
internal class DetailFilterSheetContent(
    private val profile: DeviceProfile,
    private val availableGenres: List<String>,
    private val current: DetailFilterState,
    private val onChange: (DetailFilterState) -> Unit,
    private val onDismiss: () -> Unit,
    private val resultCount: Int,
) {
@Composable
    fun Content() {
// Scrolling keeps the lower sections reachable when the sheet is taller than the screen; the
// padding is 24dp on TV and 18dp elsewhere.
Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(if (profile.isTv) 24.dp else 18.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(18.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        Icon(Icons.Rounded.FilterList, contentDescription = null, tint = LX.acento)
                        // The weight of 1f gives the title all the width left over, which pushes
                        // the reset and close buttons to the end of the row.
                        Text("Filtros", color = Color.White, style = if (profile.isTv) MaterialTheme.typography.headlineSmall else MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
                        // ResetFilterClick builds the reset handler from onChange, so a reset
                        // reaches the caller the same way as any other edit.
                        if (current.isActive) TextButton(onClick = ResetFilterClick(onChange)) { DetailFilterResetLabel() }
                        IconButton(onClick = onDismiss) { DetailFilterCloseIcon() }
                    }
                    // Every section below is handed the same current state and onChange callback,
                    // and reports edits only through that callback.
                    FilterSheetSection("Ordenar por") { DetailFilterSortSection(current, onChange) }
                    FilterSheetSection("Tipo") { DetailFilterTypeSection(current, onChange) }
                    FilterSheetSection("Calificación mínima") { DetailFilterRatingSection(current, onChange) }
                    FilterSheetSection("Año desde") { DetailFilterYearSection(current, onChange) }
                    // The genres section and its heading are left out when there are no genres to
                    // choose from.
                    if (availableGenres.isNotEmpty()) FilterSheetSection("Géneros") { DetailFilterGenreSection(availableGenres, current, onChange) }
                    // While current.isActive, the summary frame uses a different background and
                    // border, so applied filters stand out next to the result count.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        color = if (current.isActive) Color(0xFF2A1215) else Color(0xFF161A26),
                        border = BorderStroke(1.dp, if (current.isActive) Color(0x66F5455C) else Color(0x33E9E6F0)),
                    ) {DetailFilterResult(onDismiss, resultCount, current)
                    }
                }
    }
}
