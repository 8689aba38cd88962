package com.tornetia.iptv.player.ui

// Duración en segundos del primer grupo de la coincidencia, o null si falta o no es numérica.
internal fun MatchResult.asHlsDurationSeconds(): Double? = groupValues.getOrNull(1)?.toDoubleOrNull()
