/*
 * Sends warning, error, crash and main-thread-stall reports as JSON POSTs to the endpoint in
 * ServiceSettings, with no disk storage. initialize() must run first so lifecycle tracking, the
 * stall watchdog and the crash handler are installed; reportWarning/reportError can be called
 * without it, but then screen and foreground fields keep their defaults. Every path goes through
 * report(), which drops reports when the endpoint is blank, throttles repeats by signature, and
 * builds and sends the payload on an IO coroutine. Credentials in URLs are masked in the message
 * and the throwable text before sending.
 */
package com.tornetia.iptv.player.logging

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.tornetia.iptv.player.data.ServiceSettings
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object RemoteLogReporter {

    private const val LOCAL_TAG = "SampleTv-RemoteLog"

    // Anti-spam: no repetir el mismo warning/error demasiado seguido.
    private const val THROTTLE_WINDOW_MS = 20_000L
    /**
     * Message and stack text are cut to these many characters after masking, so payload size stays
     * bounded.
     */
    private const val MAX_MESSAGE_LENGTH = 1_200
    private const val MAX_STACK_LENGTH = 4_000

    // Detección propia de ANRs (main thread bloqueado).
    private const val ANR_PING_INTERVAL_MS = 4_000L
    /**
     * The watchdog waits this long for its posted runnable; the cooldown then allows at most one
     * stall report per 60 seconds of wall-clock time.
     */
    private const val ANR_TIMEOUT_MS = 7_000L
    private const val ANR_REPORT_COOLDOWN_MS = 60_000L

    // Regex compiladas una sola vez: maskCredentials() las aplica a cada mensaje/stack.
    private val CREDENTIAL_PATH_REGEX =
        Regex("/(live|movie|series|timeshift)/[^/\\s\"']+/[^/\\s\"']+/")
    private val CREDENTIAL_QUERY_REGEX =
        Regex("([?&](?:username|password)=)[^&\\s\"']+")

    /**
     * Flipped once by initialize() so that repeated calls do not register callbacks, threads or
     * handlers twice.
     */
    private val initialized = AtomicBoolean(false)

    @Volatile
    private var appContext: Context? = null

    // Estado de ciclo de vida (cuántas actividades siguen visibles) y pantalla actual.
    private val foregroundActivityCount = AtomicInteger(0)
    @Volatile
    private var appInForeground = false

    @Volatile
    private var currentScreen = "unknown"

    /**
     * Wall-clock time of the last stall report, compared against ANR_REPORT_COOLDOWN_MS; zero lets
     * the first stall report at once.
     */
    private val lastAnrReportedAt = AtomicLong(0L)

    /**
     * Built on the first send, not at initialization; the call timeout of 10 s caps a whole
     * request, including retries.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .writeTimeout(8, TimeUnit.SECONDS)
            .callTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * SupervisorJob keeps one failed send from cancelling the scope, so later reports still
     * launch.
     */
    private val sendScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Maps a report signature to the wall time it was last accepted, shared by all threads that
     * call report().
     */
    private val lastSentBySignature = ConcurrentHashMap<String, Long>()

    fun initialize(context: Context) {
        // getAndSet makes only the first caller proceed, even under concurrent calls.
        if (initialized.getAndSet(true)) {
            return
        }

        // Lifecycle tracking and the watchdog need an Application; if the context is not one, only
        // the crash handler is installed.
        appContext = context.applicationContext
        (context.applicationContext as? Application)?.let { app ->
            registerLifecycleCallbacks(app)
            installAnrWatchdog()
        }
        installUncaughtExceptionHandler()
    }

    fun reportWarning(tag: String, message: String, throwable: Throwable? = null) {
        report(
            level = "warning",
            tag = tag,
            message = message,
            throwable = throwable
        )
    }

    fun reportError(tag: String, message: String, throwable: Throwable? = null) {
        report(
            level = "error",
            tag = tag,
            message = message,
            throwable = throwable
        )
    }

    private fun report(
        level: String,
        tag: String,
        message: String,
        throwable: Throwable?,
        customStacktrace: String? = null,
        extraFields: Map<String, Any?> = emptyMap()
    ) {
        // The endpoint is read on every call, so a blank value turns reporting off without any
        // other state.
        val endpoint = ServiceSettings.remoteLogEndpoint.trim()
        if (endpoint.isBlank()) {
            return
        }

        // Two reports match when level, tag, the first 180 message characters and the exception
        // class agree; text that differs only after character 180 is throttled together.
        val signature = buildString {
            append(level.lowercase(Locale.US))
            append('|')
            append(tag)
            append('|')
            append(message.take(180))
            append('|')
            append(throwable?.javaClass?.name.orEmpty())
        }

        val now = System.currentTimeMillis()
        val lastSentAt = lastSentBySignature[signature]
        // For example, a warning sent at 1,000 ms and repeated at 15,000 ms is dropped (14,000 <
        // 20,000); a repeat at 21,000 ms is sent and becomes the new mark.
        if (lastSentAt != null && now - lastSentAt < THROTTLE_WINDOW_MS) {
            return
        }
        lastSentBySignature[signature] = now
        // Pruning only runs past 512 entries and only removes entries older than the window, so
        // the map can stay above 512 while many recent signatures exist.
        if (lastSentBySignature.size > 512) {
            lastSentBySignature.entries.removeIf { now - it.value > THROTTLE_WINDOW_MS }
        }

        // Building and sending happen off the caller's thread; now was taken before launch, so
        // timestampMs is the time of the call, not of the send.
        sendScope.launch {
            runCatching {
                val payload = JSONObject().apply {
                    put("appId", "com.sampletv.app")
                    put("versionName", "1.3.3")
                    put("versionCode", 23)
                    put("flavor", "page")
                    put("buildType", "release")
                    put("level", level)
                    put("tag", tag.take(80))
                    put("message", maskCredentials(message).take(MAX_MESSAGE_LENGTH))
                    put("device", Build.DEVICE)
                    put("model", Build.MODEL)
                    put("brand", Build.BRAND)
                    put("manufacturer", Build.MANUFACTURER)
                    put("hardware", Build.HARDWARE)
                    put("board", Build.BOARD)
                    put("product", Build.PRODUCT)
                    put("sdkInt", Build.VERSION.SDK_INT)
                    put("release", Build.VERSION.RELEASE.orEmpty())
                    put("timestampMs", now)
                    // Contexto de ciclo de vida capturado en memoria (sin disco).
                    put("screen", currentScreen)
                    put("appInForeground", appInForeground)
                    if (throwable != null) {
                        put("throwable", maskCredentials(throwable.toString()).take(800))
                        put(
                            "stacktrace",
                            maskCredentials(Log.getStackTraceString(throwable)).take(MAX_STACK_LENGTH)
                        )
                    } else if (!customStacktrace.isNullOrBlank()) {
                        put("stacktrace", customStacktrace.take(MAX_STACK_LENGTH))
                    }
                    // Null extras are skipped, numbers, booleans and strings keep their JSON type,
                    // and anything else is sent as its toString().
                    for ((key, value) in extraFields) {
                        if (value == null) continue
                        if (value is Number || value is Boolean || value is String) {
                            put(key, value)
                        } else {
                            put(key, value.toString())
                        }
                    }
                }

                sendPayload(endpoint, payload)
            }.onFailure {
                Log.d(LOCAL_TAG, "remote log failed: ${it.message}")
            }
        }
    }

    // Enmascara credenciales (en ruta y en query) antes de salir por red.
    private fun maskCredentials(value: String): String {
        if (value.isEmpty()) return value
        return value
            .replace(CREDENTIAL_PATH_REGEX) { m -> "/${m.groupValues[1]}/U/P/" }
            .replace(CREDENTIAL_QUERY_REGEX) { m -> "${m.groupValues[1]}***" }
    }

    @Throws(IOException::class)
    private fun sendPayload(endpoint: String, payload: JSONObject) {
        val body = payload
            .toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder()
            .url(endpoint)
            .post(body)
            .header("Accept", "application/json")
            .header("User-Agent", "SampleTv-Android/1.3.3")
            .build()

        // execute() blocks, which is acceptable because it runs on the IO dispatcher; use closes
        // the response, and a non-2xx reply is only logged.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                Log.d(
                    LOCAL_TAG,
                    "remote log rejected code=${response.code} endpoint=$endpoint"
                )
            }
        }
    }

    private fun installUncaughtExceptionHandler() {
        // The previous handler is captured so the crash still reaches it after the report is
        // queued.
        val prev = Thread.getDefaultUncaughtExceptionHandler()
        // report() only launches a coroutine, so the sleep below gives the send a short chance to
        // start before the process ends.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            report(
                level = "fatal",
                tag = "UncaughtException",
                message = "thread=${thread.name} message=${throwable.message.orEmpty()}",
                throwable = throwable,
                extraFields = mapOf(
                    "threadName" to thread.name,
                    "threadId" to thread.id
                )
            )
            // Pequeño respiro para encolar el post antes de matar el proceso.
            runCatching { Thread.sleep(400) }

            if (prev != null) {
                prev.uncaughtException(thread, throwable)
            } else {
                // With no previous handler, the process is killed directly so the crashed app does
                // not linger.
                android.os.Process.killProcess(android.os.Process.myPid())
            }
        }
    }

    // Rastrea la actividad visible y la pantalla actual (solo memoria).
    private fun registerLifecycleCallbacks(app: Application) {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {
                // The count rises on every start, so overlapping activity transitions keep the app
                // marked foreground until the last stop.
                foregroundActivityCount.incrementAndGet()
                appInForeground = foregroundActivityCount.get() > 0
                currentScreen = activity.javaClass.simpleName
            }

            override fun onActivityResumed(activity: Activity) {
                currentScreen = activity.javaClass.simpleName
                appInForeground = true
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {
                // If stops outnumber starts, the count is reset to zero rather than left negative.
                val count = foregroundActivityCount.decrementAndGet().coerceAtLeast(0)
                foregroundActivityCount.set(count)
                appInForeground = count > 0
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    // Watchdog que detecta ANRs de la app (main thread bloqueado). Solo en foreground y con
    // cooldown para no enviar una ANR por cada ping.
    private fun installAnrWatchdog() {
        val mainHandler = Handler(Looper.getMainLooper())
        // Each cycle posts a marker to the main looper, waits 7 s, then checks it; a cycle lasts
        // about 7.25 s.
        Thread({
            while (true) {
                val postedAt = SystemClock.uptimeMillis()
                // A fresh holder per cycle keeps a late acknowledgement from an earlier ping from
                // hiding a current stall.
                val acknowledged = AtomicLong(0L)
                runCatching { mainHandler.post { acknowledged.set(SystemClock.uptimeMillis()) } }
                Thread.sleep(ANR_TIMEOUT_MS)
                // Stalls in the background are ignored, since appInForeground is false there.
                if (appInForeground && acknowledged.get() == 0L) {
                    val nowWall = System.currentTimeMillis()
                    val last = lastAnrReportedAt.get()
                    // For example, with a last report at 100,000 ms wall time, the next report is
                    // allowed only from 160,000 ms on.
                    if (nowWall - last >= ANR_REPORT_COOLDOWN_MS &&
                        lastAnrReportedAt.compareAndSet(last, nowWall)
                    ) {
                        // The main thread's stack is captured at detection time and sent as the
                        // custom stacktrace.
                        val main = Looper.getMainLooper().thread
                        val stack = main.stackTrace.joinToString("\n") { "at $it" }
                        report(
                            level = "fatal",
                            tag = "ANRWatchdog",
                            message = "main thread unresponsive timeoutMs=$ANR_TIMEOUT_MS screen=$currentScreen",
                            throwable = null,
                            customStacktrace = stack,
                            extraFields = mapOf(
                                "threadName" to main.name,
                                "threadId" to main.id,
                                "watchdogPostedAtUptimeMs" to postedAt,
                                "watchdogTimedOut" to true
                            )
                        )
                    }
                }
                Thread.sleep(250)
            }
        }, "SampleTv-AnrWatchdog").apply { isDaemon = true }.start()
    }

}
