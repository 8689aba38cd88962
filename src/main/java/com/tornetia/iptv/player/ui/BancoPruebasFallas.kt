package com.tornetia.iptv.player.ui

/** Falla de prueba asociada a la url; en producción siempre es NINGUNA. */
internal fun fallaPruebaParaUrl(url: String): FallaPrueba {
    return FallaPrueba.NINGUNA
}
