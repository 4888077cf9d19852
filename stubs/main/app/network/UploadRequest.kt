// Stands for datatransport's CctTransportBackend.HttpRequest (package-private): the URL, body and API key of one upload.
package app.network

import com.google.android.datatransport.cct.internal.BatchedLogRequest
import java.net.URL

class UploadRequest(val url: URL, val requestBody: BatchedLogRequest, val apiKey: String?)
