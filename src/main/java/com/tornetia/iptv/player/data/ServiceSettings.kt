package com.tornetia.iptv.player.data

/**
 * Addresses of the outside services the app talks to. A run or a test may change any of them
 * before the first request (tests point them at the local stand-ins on 127.0.0.1).
 */
object ServiceSettings {
    /**
     * Configuration backend. GET gives the bootstrap config; GET with "?code=<access code>" gives
     * the config for that code, and a 4xx answer refuses the code. Blank means none is set.
     */
    @Volatile var configUrl: String = ""

    @Volatile var tmdbApiBaseUrl: String = "https://api.themoviedb.org/3"

    /** Images are requested as "<base>/w500<poster_path>" and "<base>/w1280<backdrop_path>". */
    @Volatile var tmdbImageBaseUrl: String = "https://image.tmdb.org/t/p"

    /** A blank key turns TMDB metadata off. */
    @Volatile var tmdbApiKey: String = ""

    // Endpoint remoto para warnings/errores
    @Volatile var remoteLogEndpoint: String = "https://applog.example/AndroidApp/app-log.php"
}
