/*
 * One class serves as a Firebase component factory, an activity-result callback, a synchronized
 * critical section and an upload client. onActivityResult reads a URL returned by another activity
 * and loads it into a HomeFragment's WebView. execute either purges old events from an
 * SQLiteEventStore or reschedules its active contexts, and upload posts a gzipped JSON body and
 * turns the HTTP reply into an UploadResponse. The two constructor values are the only state, so
 * an instance works in a casting method only when its payload has the type that method casts to.
 */
package app.network

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import app.data.RootDetector
import app.log.DebugLog
import app.component.ProvidedComponent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.google.android.datatransport.cct.internal.LogResponse
import com.google.android.datatransport.runtime.logging.Logging
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.encoders.EncodingException
import dralalia.app.ui.frag.home.HomeFragment
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

// Shared implementation of several callbacks; kind selects the behaviour for the payload
class RequestDispatcher(val kind: Int, val payload: Any?) : ComponentFactory<Any?>,
    ActivityResultCallback<ActivityResult>, SynchronizationGuard.CriticalSection<Any?> {

    /**
     * For kind 6 the payload is cast to ProvidedComponent, so a payload of another type throws
     * ClassCastException here. Every other kind returns the payload unchanged.
     */
    override fun create(container: ComponentContainer): Any? {
        return when (kind) {
            6 -> payload as ProvidedComponent
            else -> payload
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        // The cast happens before the result code is checked, so a payload that is not a
        // HomeFragment throws even for a cancelled result.
        val fragment = payload as HomeFragment
        if (result.resultCode != Activity.RESULT_OK) return

        val intent = result.data
        intent?.extras?.toString()
        DebugLog.log()

        val newUrl = intent?.getStringExtra("STRING_DATA")
        DebugLog.log()


        // A null or empty extra reloads the current page; otherwise the value is resolved to an
        // absolute URL.
        if (TextUtils.isEmpty(newUrl)){
            fragment.webView?.reload()
        }else {

            var url: String = newUrl ?: "/"

            url = when {
                url.equals("/", ignoreCase = true) -> RootDetector.getWebUrl()
                !TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("https") ->
                    RootDetector.buildWebUrl(url)
                else -> url
            }

            fragment.loadUrl(url)
        }
    }

    override fun execute(): Any? {
        when (kind) {
            2 -> {
                val store = payload as SQLiteEventStore
                // Rows older than the configured age are removed: a clock of 100000 ms and an age
                // of 40000 ms deletes events with timestamp_ms below 60000.
                val cutoffTime = store.wallClock.time - store.eventCleanUpAge
                val db = store.db

                db.beginTransaction()
                // Returns the number of removed rows, boxed. If delete throws, endTransaction runs
                // without setTransactionSuccessful and the transaction is rolled back.
                return try {
                    val deleted = db.delete(
                        "events", "timestamp_ms < ?",
                        arrayOf(cutoffTime.toString()))
                    db.setTransactionSuccessful()
                    deleted
                }
                finally {
                    db.endTransaction()
                }
            }

            else -> {
                val initializer = payload as WorkInitializer
                // Every kind other than 2 takes this path. Each item returned for the query is
                // passed to scheduler.schedule with 1 and false.
                for (context in (initializer.store as SQLiteEventStore).loadActiveContexts()) {
                    initializer.scheduler.schedule(context, 1, false)
                }
                return null
            }
        }
    }

    @Throws(IOException::class)
    fun upload(request: UploadRequest): UploadResponse {
        val backend = payload as UploadBackend
        Logging.d("CctTransportBackend", "Making request to: %s", request.url)

        // The connect timeout is fixed at 30000 ms and the read timeout comes from the backend.
        // Redirects are not followed, so their Location can be returned to the caller.
        val urlConnection: HttpURLConnection = request.url.openConnection() as HttpURLConnection
        urlConnection.connectTimeout = 30000
        urlConnection.readTimeout = backend.readTimeout

        urlConnection.doOutput = true
        urlConnection.instanceFollowRedirects = false
        urlConnection.requestMethod = "POST"
        urlConnection.setRequestProperty(
            "User-Agent", "datatransport/3.0.0 android/"
        )
        urlConnection.setRequestProperty("Content-Encoding", "gzip")
        urlConnection.setRequestProperty("Content-Type", "application/json")
        urlConnection.setRequestProperty("Accept-Encoding", "gzip")
        // The API key header is sent only when the request carries one.
        val apiKey = request.apiKey
        if (apiKey != null) {
            urlConnection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }

        // Write the request body as gzipped JSON
        try {
            // Closing the GZIPOutputStream at the end of its use block writes the gzip trailer, so
            // the body is complete before responseCode is read. The writer is flushed but never
            // closed, so flush is what moves its buffered text into the gzip stream.
            urlConnection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { gzipOS ->
                    // encode runs the encoder's JSON context over the writer: add(body), then close().
                    val encoderConfig = backend.dataEncoder
                    val writer = BufferedWriter(OutputStreamWriter(gzipOS))
                    encoderConfig.encode(request.requestBody, writer)
                    writer.flush()
                }
            }
        } catch (e: ConnectException) {
            // ConnectException and UnknownHostException are IOException subclasses, so they must
            // be caught before the IOException branch. Otherwise connection failures would be
            // reported as 400 instead of 500.
            Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return UploadResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L)
        } catch (e: UnknownHostException) {
            Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return UploadResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L)
        } catch (e: EncodingException) {
            Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return UploadResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L)
        } catch (e: IOException) {
            Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return UploadResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L)
        }

        // Reading responseCode waits for the reply; an IOException here is not caught and
        // propagates to the caller.
        val responseCode = urlConnection.responseCode
        val codeMsg = "Status Code: $responseCode"
        Log.i("TransportRuntime." + "CctTransportBackend", codeMsg)
        Log.i("TransportRuntime." + "CctTransportBackend", "Content-Type: " + urlConnection.getHeaderField("Content-Type"))
        Log.i("TransportRuntime." + "CctTransportBackend", "Content-Encoding: " + urlConnection.getHeaderField("Content-Encoding"))

        // 301, 302 and 307 return the Location header as the redirect URL, with a wait of 0.
        if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == 307) {
            val redirectUrl = urlConnection.getHeaderField("Location")
            return UploadResponse(responseCode, URL(redirectUrl), 0L)
        }

        // Any other code that is not 200 returns with no redirect and no wait time.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            return UploadResponse(responseCode, null, 0L)
        }

        return urlConnection.inputStream.use { input ->
            val inputStream = if ("gzip" == urlConnection.getHeaderField("Content-Encoding")) {
                GZIPInputStream(input)
            } else {
                input
            }
            inputStream.use { gzipIS ->
                UploadResponse(
                    responseCode,
                    null,
                    LogResponse.fromJson(
                        BufferedReader(InputStreamReader(gzipIS))
                    ).nextRequestWaitMillis
                )
            }
        }
    }
}
