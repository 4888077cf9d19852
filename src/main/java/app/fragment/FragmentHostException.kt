/*
 * Abstract unchecked exception base that carries the Fragment its failure concerns.
 */
package app.fragment

import androidx.fragment.app.Fragment

abstract class FragmentHostException(val fragment: Fragment,
    message: String?
) : RuntimeException(message)
