package app.fragment

import androidx.fragment.app.y_2

abstract class FragmentHostException(val fragment: y_2,
    message: String?
) : RuntimeException(message)
