// Stands for datatransport's CctTransportBackend.HttpResponse (package-private): status code, redirect and next-request wait.
package U0

import java.net.URL

class c_2(val code: Int, val redirectUrl: URL?, val nextRequestMillis: Long)
