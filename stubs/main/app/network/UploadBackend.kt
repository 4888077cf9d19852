// Stands for datatransport's CctTransportBackend (package-private) as far as an upload reads it: its JSON data encoder and read timeout.
package app.network

import com.google.firebase.encoders.DataEncoder

class UploadBackend(val dataEncoder: DataEncoder, val readTimeout: Int)
