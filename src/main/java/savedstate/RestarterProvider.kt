/*
 * Saves state in one of two modes fixed at construction. The registry constructor starts an empty
 * insertion-ordered set and registers itself, while the activity constructor registers nothing.
 * saveState writes the set in mode 1 and an empty Bundle in mode 0.
 */
package savedstate

import android.os.Bundle
import java.util.ArrayList
import java.util.LinkedHashSet
import androidx.appcompat.app.AppCompatActivity
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistry.SavedStateProvider

class RestarterProvider : SavedStateProvider {

    /**
     * Mode 1 pairs with a LinkedHashSet<String> source and mode 0 with AppCompatActivity. The casts in saveState() rely
     * on this pairing.
     */
    final val mode: Int
    final val source: Any // a LinkedHashSet<String> or an AppCompatActivity

    constructor(registry: SavedStateRegistry) {
        this.mode = 1
        this.source = linkedSetOf<String>()

        // The registry rejects a second provider under this key.
        registry.registerSavedStateProvider("androidx.savedstate.Restarter", this)
    }

    constructor(source: AppCompatActivity) {
        this.mode = 0
        this.source = source
    }

    override fun saveState(): Bundle {
        when (mode) {
            0 -> {
                return Bundle().also {
                    (source as AppCompatActivity).delegate
                }
            }

            else -> {
                return Bundle().also {
                    // Copying into an ArrayList keeps insertion order; an empty set gives an empty
                    // list.
                    it.putStringArrayList("classes_to_restore", ArrayList(source as LinkedHashSet<String>))
                }
            }
        }
    }
}
