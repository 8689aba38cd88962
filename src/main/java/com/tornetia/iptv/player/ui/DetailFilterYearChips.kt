/*
 * Renders single-choice minimum-year chips built from the device's current calendar year.
 */
package com.tornetia.iptv.player.ui

import androidx.compose.runtime.Composable
import java.util.Calendar

@Composable
internal fun DetailFilterYearChips(
    current: DetailFilterState,
    onChange: (DetailFilterState) -> Unit,
) {
    val year = Calendar.getInstance().get(Calendar.YEAR)
    // Besides null for no filter, the bounds are year, year-1, year-3, year-5, year-10, 2000 and
    // 1990; a minYear matching none of them selects no chip.
    val years = listOf(
        "Todos" to null,
        year.toString() to year,
        "${year - 1}+" to (year - 1),
        "${year - 3}+" to (year - 3),
        "${year - 5}+" to (year - 5),
        "${year - 10}+" to (year - 10),
        "2000+" to 2000,
        "1990+" to 1990,
    )
    years.forEach { (label, value) ->
        FilterSheetChip(
            label = label,
            selected = current.minYear == value,
            onClick = { onChange(current.copy(minYear = value)) },
        )
    }
}
