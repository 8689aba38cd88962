package com.tornetia.iptv.player.ui

/**
 * Entrega el progreso como lambda, para los indicadores que lo leen de forma diferida.
 */
internal fun progressSupplier(progress: Float?): () -> Float? = { progress }
