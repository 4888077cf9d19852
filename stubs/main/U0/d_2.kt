// Stands for datatransport's CctTransportBackend (package-private) as far as an upload reads it: its JSON data encoder and read timeout.
package U0

import com.google.firebase.encoders.DataEncoder

class d_2(val dataEncoder: DataEncoder, val readTimeout: Int)
