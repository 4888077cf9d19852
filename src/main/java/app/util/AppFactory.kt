/*
 * Bundles several factories in one class, with the constructor id choosing the result. get returns
 * a background executor for id 1, a transport scheduler configuration for id 4 and the Int 4 for
 * anything else. construct returns a new empty collection or map, and getTimestamp, and through it
 * getTime, returns boot-relative or wall-clock time. create builds view models through their
 * no-argument constructors and ignores id. The companion holds helpers for deleting text around
 * the cursor over emoji spans, for reading a calendar item style into an AppFactory with id 14,
 * and for creating navigation back stack entries.
 */
package app.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.Selection
import android.view.inputmethod.InputConnection
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.core.util.Preconditions
import androidx.emoji2.text.EmojiSpan
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavViewModelStoreProvider
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.ExecutionModule_ExecutorFactory
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_SchemaVersionFactory
import com.google.android.datatransport.runtime.time.Clock
import com.google.android.material.R as MaterialR
import com.google.android.material.resources.MaterialResources
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.internal.ObjectConstructor
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.TreeMap
import java.util.TreeSet
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.Executors
import kotlin.reflect.KClass

/**
 * id selects the behaviour of get, construct and getTimestamp, so one class serves several roles.
 */
class AppFactory(val id: Int) : Factory<Any>, ViewModelProvider.Factory, ObjectConstructor<Any>, Clock, MenuPresenter.Callback {

    // The calendar item style (id 14) as createCalendarItemStyle reads it
    var itemFillColor: ColorStateList? = null
    var itemTextColor: ColorStateList? = null
    var itemStrokeColor: ColorStateList? = null
    var itemStrokeWidth = 0
    var itemShape: ShapeAppearanceModel? = null
    var itemInsets: Rect? = null

    /**
     * Uses the class's declared no-argument constructor. A class with none, an abstract class or
     * an inaccessible constructor ends in a RuntimeException that names the class and wraps the
     * reflection error.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            return modelClass.getDeclaredConstructor().newInstance() as T
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }

    /**
     * Both extras-taking variants end in create(modelClass), so extras never affect the result.
     */
    fun <T : ViewModel> create(
        modelClass: KClass<T>,
        extras: CreationExtras,
    ): T = create(modelClass.java, extras)

    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T = create(modelClass)

    override fun get(): Any {
        return when (id) {
            // the library's SafeLoggingExecutor around Executors.newSingleThreadExecutor()
            1 -> ExecutionModule_ExecutorFactory.executor()
            4 -> {
                // Id 26 is not 25, so this clock's getTime returns System.currentTimeMillis.
                val clock = AppFactory(26)
                val priorityMap = HashMap<Priority, SchedulerConfig.ConfigValue>()
                val defaultFlags = Collections.emptySet<SchedulerConfig.Flag>()
                if (defaultFlags == null) {
                    throw NullPointerException("Null flags")
                }
                // DEFAULT gets a delta of 30000 ms (30 s), a maximum allowed delay of 86400000 ms
                // (24 h) and no flags.
                priorityMap[Priority.DEFAULT] = SchedulerConfig.ConfigValue.builder().setDelta(30000L).setMaxAllowedDelay(86400000L).setFlags(defaultFlags).build()
                val highestFlags = Collections.emptySet<SchedulerConfig.Flag>()
                if (highestFlags == null) {
                    throw NullPointerException("Null flags")
                }
                // HIGHEST gets a delta of 1000 ms (1 s), the same 24 h maximum delay and no flags.
                priorityMap[Priority.HIGHEST] = SchedulerConfig.ConfigValue.builder().setDelta(1000L).setMaxAllowedDelay(86400000L).setFlags(highestFlags).build()
                if (Collections.emptySet<SchedulerConfig.Flag>() == null) {
                    throw NullPointerException("Null flags")
                }
                val veryLowFlags = Collections.unmodifiableSet(
                    HashSet(Arrays.asList(SchedulerConfig.Flag.NETWORK_UNMETERED, SchedulerConfig.Flag.DEVICE_IDLE))
                )
                if (veryLowFlags == null) {
                    throw NullPointerException("Null flags")
                }
                // VERY_LOW gets 24 h for both delta and maximum delay, plus the unmetered-network
                // and device-idle flags.
                priorityMap[Priority.VERY_LOW] = SchedulerConfig.ConfigValue.builder().setDelta(86400000L).setMaxAllowedDelay(86400000L).setFlags(veryLowFlags).build()
                // Every Priority constant needs an entry; adding a constant without a row above
                // makes this throw.
                if (priorityMap.keys.size < Priority.values().size) {
                    throw IllegalStateException("Not all priorities have been configured")
                }
                // Entries come from a HashMap, so they are added in no fixed order, each priority
                // once.
                SchedulerConfig.builder().setClock(clock).apply {
                    priorityMap.forEach { (priority, value) -> addConfig(priority, value) }
                }.build()
            }
            else -> {
                // Any id other than 1 and 4, including 0 and negative ids, calls schemaVersion and
                // returns the Int 4 whatever that call gives.
                EventStoreModule_SchemaVersionFactory.schemaVersion()
                4
            }
        }
    }

    /**
     * Id 25 gives milliseconds since boot, which keep counting in deep sleep and ignore wall-clock
     * changes; any other id gives milliseconds since the epoch.
     */
    fun getTimestamp(): Long = when (id) {
        25 -> SystemClock.elapsedRealtime()
        else -> System.currentTimeMillis()
    }

    override fun getTime(): Long = getTimestamp()

    /**
     * Returning false tells the menu that this callback does not take over opening the submenu;
     * onCloseMenu ignores closes.
     */
    override fun onOpenSubMenu(menu: MenuBuilder): Boolean = false
    override fun onCloseMenu(menu: MenuBuilder, closeAll: Boolean) {}

    /**
     * Each call returns a fresh empty container: ids 15 to 18 give collections, 19 to 22 maps, any
     * other id a LinkedTreeMap built with true.
     */
    override fun construct(): Any {
        // No instance is cached, so two calls on AppFactory(18) give two distinct ArrayLists.
        return when (id) {
            15 -> TreeSet<Any>()
            16 -> LinkedHashSet<Any>()
            17 -> ArrayDeque<Any>()
            18 -> ArrayList<Any>()
            19 -> ConcurrentSkipListMap<Any, Any>()
            20 -> ConcurrentHashMap<Any, Any>()
            21 -> TreeMap<Any, Any>()
            22 -> LinkedHashMap<Any, Any>()

            else -> LinkedTreeMap<Any, Any>(true)
        }
    }

    companion object {
        @JvmField
        var sharedInstance: AppFactory? = null
        @JvmField
        var cachedInstance: AppFactory? = null

        /**
         * Deletes around a collapsed cursor and widens the range to whole EmojiSpans, returning
         * true only when it deleted text. With preserveLengthAndSelection the lengths count code
         * points, otherwise chars. A null editable or a negative length gives false and changes
         * nothing.
         */
        @JvmStatic
        fun deleteSurroundingCodePoints(
            ic: InputConnection?,
            editable: Editable?,
            beforeLength: Int,
            afterLength: Int,
            preserveLengthAndSelection: Boolean,
        ): Boolean {
            if (editable == null || beforeLength < 0 || afterLength < 0) {
                return false
            }
            val selectionStart = Selection.getSelectionStart(editable)
            val selectionEnd = Selection.getSelectionEnd(editable)
            // A caret is required: a missing selection (-1) or a range such as 2..5 gives false.
            if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
                return false
            }
            val newStart: Int
            val newEnd: Int
            if (preserveLengthAndSelection) {
                // Take "ab" followed by one surrogate pair at 2..3, with the cursor at 4 and
                // beforeLength 1: the start is 2, so both halves are covered. A -1 from either
                // helper marks a broken pair and gives false.
                newStart = findSurroundingCodepointStart(editable, selectionStart, beforeLength)
                newEnd = findSurroundingCodepointEnd(editable, selectionEnd, afterLength)
                if (newStart == -1 || newEnd == -1) {
                    return false
                }
            } else {
                // Char counts are clamped to the text, so cursor 3 with beforeLength 5 gives start
                // 0, and an afterLength past the end gives editable.length.
                newStart = Math.max(selectionStart - beforeLength, 0)
                newEnd = Math.min(selectionEnd + afterLength, editable.length)
            }
            // Text is deleted only when the range touches at least one EmojiSpan; otherwise the
            // call returns false.
            val spans = editable.getSpans(newStart, newEnd, EmojiSpan::class.java)
            if (spans.isNullOrEmpty()) {
                return false
            }
            var finalStart = newStart
            var finalEnd = newEnd
            // Each overlapping span widens the range to its own bounds. A span at 2..4 with range
            // 3..4 gives 2..4, so a partly covered emoji is deleted whole.
            for (span in spans) {
                val start = editable.getSpanStart(span)
                val end = editable.getSpanEnd(span)
                finalStart = Math.min(start, finalStart)
                finalEnd = Math.max(end, finalEnd)
            }
            finalStart = Math.max(finalStart, 0)
            finalEnd = Math.min(finalEnd, editable.length)
            // ic must be non-null whenever the range touches a span, because it is dereferenced
            // here. The batch edit groups the delete into one edit for the input method.
            ic!!.beginBatchEdit()
            editable.delete(finalStart, finalEnd)
            ic.endBatchEdit()
            return true
        }

        /**
         * Walks back from cursor over length code points, counting a surrogate pair as one, and
         * returns the index where deletion starts, or -1 for bad input or a broken pair. For "a"
         * followed by a pair, cursor 3 and length 2: index 2 is a low half, index 1 completes the
         * pair and index 0 is "a", so the result is 0. Length 0 returns cursor unchanged.
         */
        private fun findSurroundingCodepointStart(editable: Editable, cursor: Int, length: Int): Int {
            if (cursor < 0 || editable.length < cursor || length < 0) {
                return -1
            }
            var inPair = 0
            var codepointLength = length
            var index = cursor
            while (codepointLength > 0) {
                index--
                if (index < 0) {
                    // Running out of text ends the walk early: fewer code points than asked still
                    // yields 0, unless a low half is waiting for its high half.
                    return if (inPair == 0) 0 else -1
                }
                val char = editable.get(index)
                // inPair set means a low surrogate was read and its high half must come next.
                if (inPair != 0) {
                    if (!Character.isHighSurrogate(char)) {
                        // A low surrogate that is not preceded by a high one is unpaired, so no
                        // valid boundary exists.
                        return -1
                    }
                    codepointLength--
                    inPair = 0
                } else if (!Character.isSurrogate(char)) {
                    codepointLength--
                } else if (Character.isHighSurrogate(char)) {
                    // A high surrogate reached with no low half read just before it is unpaired or
                    // split by the cursor, so the result is -1.
                    return -1
                } else {
                    inPair = 1
                }
            }
            return index
        }

        /**
         * Mirrors findSurroundingCodepointStart going forward and returns the exclusive end index,
         * or -1. For a pair at 0..1 followed by "b", cursor 0 and length 1: index 0 is a high half
         * and index 1 completes it, so the result is 2.
         */
        private fun findSurroundingCodepointEnd(editable: Editable, cursor: Int, length: Int): Int {
            if (cursor < 0 || editable.length < cursor || length < 0) {
                return -1
            }
            var index = cursor
            var inPair = 0
            var codepointLength = length
            while (codepointLength > 0) {
                if (index >= editable.length) {
                    // Hitting the end of the text stops early with editable.length, unless a high
                    // half still lacks its low half.
                    return if (inPair == 0) editable.length else -1
                }
                val char = editable.get(index)
                // inPair set means a high surrogate was consumed and its low half must follow.
                if (inPair != 0) {
                    if (!Character.isLowSurrogate(char)) {
                        return -1
                    }
                    codepointLength--
                    index++
                    inPair = 0
                } else if (!Character.isSurrogate(char)) {
                    codepointLength--
                    index++
                } else if (Character.isLowSurrogate(char)) {
                    // A low surrogate met first is unpaired or split from its high half by the
                    // cursor.
                    return -1
                } else {
                    inPair = 1
                    index++
                }
            }
            return index
        }

        /**
         * Reads the MaterialCalendarItem attributes of styleResId into a new AppFactory with id
         * 14. A styleResId of 0 or any negative inset throws IllegalArgumentException.
         */
        @JvmStatic
        fun createCalendarItemStyle(context: Context, styleResId: Int): AppFactory {
            Preconditions.checkArgument(
                styleResId != 0,
                "Cannot create a CalendarItemStyle with a styleResId of 0",
            )
            // Attributes are read by index into MaterialR.styleable.MaterialCalendarItem: the margins
            // are its android:insetLeft (start), insetTop, insetRight (end) and insetBottom.
            val typedArray = context.obtainStyledAttributes(styleResId, MaterialR.styleable.MaterialCalendarItem)
            // A pixel offset truncates the dimension to an int, and an absent attribute gives 0.
            val marginStart = typedArray.getDimensionPixelOffset(MaterialR.styleable.MaterialCalendarItem_android_insetLeft, 0)
            val marginTop = typedArray.getDimensionPixelOffset(MaterialR.styleable.MaterialCalendarItem_android_insetTop, 0)
            val marginEnd = typedArray.getDimensionPixelOffset(MaterialR.styleable.MaterialCalendarItem_android_insetRight, 0)
            val marginBottom = typedArray.getDimensionPixelOffset(MaterialR.styleable.MaterialCalendarItem_android_insetBottom, 0)
            val itemInsets = Rect(marginStart, marginTop, marginEnd, marginBottom)
            val itemFillColor = MaterialResources.getColorStateList(context, typedArray, MaterialR.styleable.MaterialCalendarItem_itemFillColor)
            val itemTextColor = MaterialResources.getColorStateList(context, typedArray, MaterialR.styleable.MaterialCalendarItem_itemTextColor)
            val itemStrokeColor = MaterialResources.getColorStateList(context, typedArray, MaterialR.styleable.MaterialCalendarItem_itemStrokeColor)
            // Unlike the insets, the width is rounded to whole pixels, and a nonzero dimension
            // gives at least 1 px.
            val itemStrokeWidth = typedArray.getDimensionPixelSize(MaterialR.styleable.MaterialCalendarItem_itemStrokeWidth, 0)
            // Both ids are 0 when their attribute is absent and feed the shape builder below.
            val shapeStyle = typedArray.getResourceId(MaterialR.styleable.MaterialCalendarItem_itemShapeAppearance, 0)
            val overlayStyle = typedArray.getResourceId(MaterialR.styleable.MaterialCalendarItem_itemShapeAppearanceOverlay, 0)
            // the public builder gives the same default corner size, AbsoluteCornerSize(0)
            val itemShape = ShapeAppearanceModel.builder(
                context, shapeStyle, overlayStyle
            ).build()
            // Recycled only after every read, including those handed to getColorStateList and builder.
            typedArray.recycle()
            return AppFactory(14).apply {
                // Checked after all reads: an insetTop of -4 px, for example, throws here and no
                // style is returned.
                Preconditions.checkArgumentNonnegative(itemInsets.left)
                Preconditions.checkArgumentNonnegative(itemInsets.top)
                Preconditions.checkArgumentNonnegative(itemInsets.right)
                Preconditions.checkArgumentNonnegative(itemInsets.bottom)
                this.itemFillColor = itemFillColor
                this.itemTextColor = itemTextColor
                this.itemStrokeColor = itemStrokeColor
                this.itemStrokeWidth = itemStrokeWidth
                this.itemShape = itemShape
                this.itemInsets = itemInsets
            }
        }

        /**
         * Each call gives the entry a fresh random UUID string as its id, so entries built for the
         * same destination stay distinct. The saved state passed is null, so the entry starts with
         * nothing restored.
         */
        @JvmStatic
        fun createNavBackStackEntry(
            context: Context?,
            destination: NavDestination,
            arguments: Bundle?,
            hostLifecycleState: Lifecycle.State,
            viewModelStoreProvider: NavViewModelStoreProvider?,
        ): NavBackStackEntry {
            val id = UUID.randomUUID().toString()
            return NavBackStackEntry.create(context, destination, arguments, hostLifecycleState, viewModelStoreProvider, id, null)
        }
    }
}
