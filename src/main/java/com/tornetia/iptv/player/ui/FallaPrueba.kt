package com.tornetia.iptv.player.ui

/** Falla de prueba provocada. */
internal enum class FallaPrueba { NINGUNA, CONGELON, ERROR_70S, ERROR_100S, RECLAMADO_70S }
