// Stands for datatransport's CctTransportBackend.HttpResponse (package-private): status code, redirect and next-request wait.
package app.network

import java.net.URL

class UploadResponse(val code: Int, val redirectUrl: URL?, val nextRequestMillis: Long)
