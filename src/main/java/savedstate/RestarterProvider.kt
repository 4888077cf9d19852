package savedstate

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.util.ArrayList
import java.util.LinkedHashSet
import androidx.savedstate.SavedStateRegistry
import androidx.appcompat.app.AppCompatActivity as k_2
import androidx.savedstate.SavedStateRegistry as d_2
import androidx.savedstate.SavedStateRegistry.SavedStateProvider as c_2

class RestarterProvider : c_2 {

    /**
     * Mode 1 pairs with a LinkedHashSet<String> source and mode 0 with AppCompatActivity. The casts in saveState() rely
     * on this pairing.
     */
    final val mode: Int
    final val source: Any // * LinkedHashSet<String> or k_2

    constructor(registry: d_2) {
        this.mode = 1
        this.source = linkedSetOf<String>()

        // Both fields are set before this is registered.
        registry.registerSavedStateProvider("androidx.savedstate.Restarter", this)
    }

    constructor(source: k_2) {
        this.mode = 0
        this.source = source
    }

    // ^ REGION: override saveState
    override fun saveState(): Bundle {
        when (mode) {
            0 -> {
                // Mode 0 always returns an empty Bundle.
                return Bundle().also {
                    (source as k_2).delegate
                }
            }

            else -> {
                return Bundle().also {
                    // The copy keeps the set's insertion order and has no duplicates.
                    it.putStringArrayList("classes_to_restore", ArrayList(source as LinkedHashSet<String>))
                }
            }
        }
    }
    // ^ END REGION: override saveState
}
