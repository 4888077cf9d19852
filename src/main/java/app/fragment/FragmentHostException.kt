package app.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.Fragment as y_2

abstract class FragmentHostException(val fragment: y_2,
    message: String?
) : RuntimeException(message)
