/*
 * Implements many callback and factory interfaces in one class. kind, fixed by the constructor,
 * records what delegate holds, and each method casts delegate to the one type its job needs, so
 * calling a method on an instance that holds another type throws at the cast. Menu callbacks
 * forward to a menu presenter, action menu view or popup. Profile-installer results are logged and
 * stored on a receiver, and window insets pass through a coordinator layout's child behaviors.
 * construct builds objects for Gson; get, createComponent and createViewModel assemble objects
 * from held providers and configs; getRemoteService asks a Play services client's broker for its
 * service.
 */
package app.delegate

import android.content.Context
import android.os.Bundle
import android.os.DeadObjectException
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.appcompat.widget.Toolbar
import app.common.BaseClient
import app.common.DeferredTask
import okhttp3.internal.connection.RealConnectionPool
import app.component.ComponentPart
import app.component.CompositeComponent
import app.component.SimpleComponent
import app.config.ComponentConfig
import androidx.lifecycle.viewmodel.CreationExtras
import com.google.android.gms.common.GoogleApiAvailabilityLight
import app.gms.ApiSource
import com.google.android.gms.common.ConnectionResult
import app.holder.ComponentHolder
import javax.inject.Provider
import androidx.appcompat.view.menu.MenuBuilder
import app.menu.MenuPopup
import app.menu.PopupEntry
import androidx.appcompat.view.menu.MenuPresenter
import androidx.appcompat.view.menu.presenterMenu
import androidx.appcompat.view.menu.SubMenuBuilder
import app.paging.PageListener
import androidx.profileinstaller.ProfileInstaller
import androidx.profileinstaller.ProfileInstaller.RESULT_INSTALL_SUCCESS
import androidx.profileinstaller.ProfileInstaller.RESULT_ALREADY_INSTALLED
import androidx.profileinstaller.ProfileInstaller.RESULT_UNSUPPORTED_ART_VERSION
import androidx.profileinstaller.ProfileInstaller.RESULT_NOT_WRITABLE
import androidx.profileinstaller.ProfileInstaller.RESULT_DESIRED_FORMAT_UNSUPPORTED
import androidx.profileinstaller.ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND
import androidx.profileinstaller.ProfileInstaller.RESULT_IO_EXCEPTION
import androidx.profileinstaller.ProfileInstaller.RESULT_PARSE_EXCEPTION
import androidx.profileinstaller.ProfileInstaller.RESULT_INSTALL_SKIP_FILE_SUCCESS
import androidx.profileinstaller.ProfileInstaller.RESULT_DELETE_SKIP_FILE_SUCCESS
import com.google.gson.internal.reflect.ReflectionHelper
import app.scheduling.SchedulerSetup
import app.scheduling.SchedulerStore
import app.scheduling.SchedulingDefaults
import app.service.ResultTask
import app.service.ServiceCallbacks
import app.service.ServiceDefaults
import app.service.ServiceRequest
import app.sources.SourceRef
import app.support.ContextBinding
import okhttp3.internal.concurrent.TaskRunner
import java.util.concurrent.ThreadFactory
import app.util.AppFactory
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.OnApplyWindowInsetsListener
import app.view.ViewSupport
import app.view.drawStatusBarBackground
import app.view.lastInsets
import androidx.appcompat.widget.MenuItemHoverListener
import androidx.appcompat.view.menu.BaseMenuPresenter
import app.widget.StateListener
import androidx.appcompat.widget.menuBuilderCallback
import androidx.appcompat.widget.menuHostHelper
import androidx.appcompat.widget.menuItemClickListener
import androidx.appcompat.widget.toolbar
import androidx.appcompat.app.owner
import androidx.appcompat.app.windowCallback
import com.google.android.gms.common.api.Scope
import androidx.emoji2.viewsintegration.EmojiEditTextHelper
import androidx.emoji2.viewsintegration.EmojiTextViewHelper
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import java.io.Serializable
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Objects
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Neither property changes after construction. Each secondary constructor pairs a delegate type
 * with its kind: for example, kind 22 for a thread pool, kind 4 for a ViewModelProvider and kind 5
 * for a plain map.
 */
open class MultiDelegate(
    val kind: Int,
    val delegate: Any?
) : Provider<Any?>, ObjectConstructor<Any?>, MenuItemHoverListener, MenuPresenter.Callback, MenuBuilder.Callback, StateListener, ProfileInstaller.DiagnosticsCallback, OnApplyWindowInsetsListener, PageListener {

    /**
     * Kind 21 gets an access-ordered map, because the third argument is true: reading or writing a
     * key moves it to the end, so iteration runs from least to most recently used. Kind 23 gets an
     * insertion-ordered set, and any other kind gets a connection pool.
     */
    constructor(kind: Int) : this(
        kind,
        when (kind) {
            21 -> LinkedHashMap<Any?, Any?>(0, 0.75f, true)
            23 -> LinkedHashSet<Any?>()
            // OkHttp's default pool (ConnectionPool()): at most 5 idle connections, each kept 5 minutes.
            else -> RealConnectionPool(TaskRunner.INSTANCE, 5, 5L, TimeUnit.MINUTES)
        }
    )

    constructor(context: Context) : this(
        29,
        ContextBinding(context, 8)
    )

    /**
     * Kind 4: createViewModel later looks models up through this provider, which is built from the
     * store, factory and default extras.
     */
    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, defaultCreationExtras: CreationExtras) : this(
        4,
        ViewModelProvider(store, factory, defaultCreationExtras)
    )

    constructor(map: Map<*, *>) : this(
        5,
        map
    )

    constructor(view: TextView) : this(
        1,
        EmojiTextViewHelper(view)
    )

    constructor(text: EditText) : this(
        0,
        EmojiEditTextHelper(text)
    )

    /**
     * Kind 22: there are no core threads and the queue is a SynchronousQueue, so each task goes
     * straight to an idle thread or to a new one, and the thread count has no upper bound. Threads
     * idle for 60 seconds end, so a quiet pool shrinks to zero.
     */
    constructor(threadFactory: ThreadFactory) : this(
        22,
        ThreadPoolExecutor(
            0,
            Int.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            SynchronousQueue(),
            threadFactory
        )
    )

    /**
     * A closed submenu calls close(false) on its parent's root menu. The presenter's callback, if
     * one is set, then hears of the close.
     */
    override fun onCloseMenu(menu: MenuBuilder, closeAll: Boolean) {
        if (menu is SubMenuBuilder) {
            (menu.parentMenu as MenuBuilder).rootMenu.close(false)
        }
        val callback: MenuPresenter.Callback? = (delegate as BaseMenuPresenter).callback
        callback?.onCloseMenu(menu, closeAll)
    }

    override fun onMenuModeChange(menu: MenuBuilder) {
        // Forwards to the action menu view's menu builder callback; nothing happens when that
        // callback is null.
        val callback: MenuBuilder.Callback? = (delegate as ActionMenuView).menuBuilderCallback
        callback?.onMenuModeChange(menu)
    }

    /**
     * Returns false for the presenter's own menu and when no callback is set; otherwise it returns
     * whatever the presenter's callback decides for the submenu.
     */
    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        val presenter = delegate as BaseMenuPresenter
        val ownMenu = presenter.presenterMenu
        var handled = false
        // This is a reference comparison, so only the very same menu object counts as the
        // presenter's own menu.
        if (menu !== ownMenu) {
            val callback: MenuPresenter.Callback? = presenter.callback
            if (callback != null) {
                handled = callback.onOpenSubMenu(menu)
            }
            return handled
        }
        return handled
    }

    /**
     * Maps code to its constant name for the log, logs it, then stores code on the receiver in
     * every case, failures included.
     */
    override fun onResultReceived(code: Int, data: Any?) {
        // Code 9 (RESULT_META_FILE_REQUIRED_BUT_NOT_FOUND) and codes above 11 log an empty message.
        val message = when (code) {
            RESULT_INSTALL_SUCCESS -> "RESULT_INSTALL_SUCCESS"
            RESULT_ALREADY_INSTALLED -> "RESULT_ALREADY_INSTALLED"
            RESULT_UNSUPPORTED_ART_VERSION -> "RESULT_UNSUPPORTED_ART_VERSION"
            RESULT_NOT_WRITABLE -> "RESULT_NOT_WRITABLE"
            RESULT_DESIRED_FORMAT_UNSUPPORTED -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            RESULT_BASELINE_PROFILE_NOT_FOUND -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            RESULT_IO_EXCEPTION -> "RESULT_IO_EXCEPTION"
            RESULT_PARSE_EXCEPTION -> "RESULT_PARSE_EXCEPTION"
            RESULT_INSTALL_SKIP_FILE_SUCCESS -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            RESULT_DELETE_SKIP_FILE_SUCCESS -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Only codes 6 to 8 (profile not found, I/O and parse errors) are failures and are logged as errors with the throwable. Every other
        // code is logged at debug level.
        if (code != RESULT_BASELINE_PROFILE_NOT_FOUND && code != RESULT_IO_EXCEPTION && code != RESULT_PARSE_EXCEPTION) {
            Log.d("ProfileInstaller", message)
        } else {
            // For these three codes data is cast to Throwable, so it must be a Throwable or null,
            // or the cast throws before the code is stored.
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
        (delegate as ProfileInstallReceiver).setResultCode(code)
    }

    /**
     * Schedules a delayed task for the popup after the one showing menu, after cancelling anything
     * scheduled before.
     */
    override fun onItemHoverEnter(menu: MenuBuilder, item: MenuItem) {
        val popup = delegate as MenuPopup
        val handler = popup.handler
        // A null token removes every pending callback and message on the handler, so hovering any
        // item also cancels tasks posted for other menus.
        handler.removeCallbacksAndMessages(null)
        val popups = popup.popups
        val size = popups.size
        var index = 0
        // Find the popup showing this menu
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === popups[index].menu) break
            index++
        }
        // menu is not in any popup: nothing is posted, although the handler was already cleared
        // above.
        if (index == -1) {
            return
        }
        // Example: with popups [A, B], hovering in A's menu (index 0) gives next = B. Hovering in
        // B's menu (index 1) gives next = null, because index 2 is past the end.
        index++
        val next: PopupEntry? =
            if (index < popups.size) {
                popups[index]
            } else {
                null
            }
        val task = DeferredTask(4, this, next, item, menu)
        // The task runs 200 ms after the hover. It is posted with menu as its token, so
        // onItemHoverExit(menu, item) can remove it.
        val time = SystemClock.uptimeMillis() + 200L
        popup.handler.postAtTime(task, menu, time)
    }

    /**
     * Logs the same fixed message whatever code and data are.
     */
    override fun onDiagnosticReceived(code: Int, data: Any?) {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun onStateChanged(state: Int) {
    }

    /**
     * Builds a new SchedulerSetup on every call from two new AppFactory objects, the standard
     * scheduling defaults and the value the wrapped provider returns. That value must be a
     * SchedulerStore, or the cast throws.
     */
    override fun get(): Any? {
        val wallClock = AppFactory(26)
        val monotonicClock = AppFactory(25)
        val defaults = SchedulingDefaults.standard
        val store = (delegate as Provider<*>).get()
        return SchedulerSetup(wallClock, monotonicClock, defaults, store as SchedulerStore)
    }

    /**
     * Removes only callbacks posted with menu as their token, so a task pending for another menu
     * survives when the pointer leaves this one.
     */
    override fun onItemHoverExit(menu: MenuBuilder, item: MenuItem) {
        val handler = (delegate as MenuPopup).handler
        handler.removeCallbacksAndMessages(menu)
    }

    override fun onPanelStateChanged(state: Int) {
    }

    /**
     * Acts only when insets differ from the layout's last insets; receiving the same insets again
     * changes nothing and requests no layout.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val layout = delegate as CoordinatorLayout
        if (!Objects.equals(layout.lastWindowInsets, insets)) {
            layout.lastInsets = insets
            val top = insets.systemWindowInsetTop
            var index = 0
            val hasTopInset = top > 0
            layout.drawStatusBarBackground = hasTopInset
            // The layout skips drawing only when there is no top inset and no background. For
            // example, a top inset of 24 turns the status bar background on, and drawing stays
            // enabled.
            layout.setWillNotDraw(!hasTopInset && layout.getBackground() == null)
            var remaining: WindowInsetsCompat = insets // what the behaviors so far have left
            // Insets that are already consumed skip the behaviors entirely, but a layout is still
            // requested.
            if (!remaining.isConsumed()) {
                val childCount = layout.getChildCount()
                while (index < childCount) {
                    val child: View = layout.getChildAt(index)
                    val viewMap = ViewSupport.viewMap
                    val behavior = (child.getLayoutParams() as CoordinatorLayout.LayoutParams).behavior as CoordinatorLayout.Behavior<View>?
                    // each behavior of a child that fits system windows gets the insets the ones before it left
                    if (child.getFitsSystemWindows() && behavior != null && behavior.onApplyWindowInsets(layout, child, remaining).also { remaining = it }.isConsumed()) {
                        // The first behavior that consumes the insets stops the walk, so children
                        // after it never receive them.
                        break
                    }
                    index++
                }
            }
            layout.requestLayout()
        }
        // The incoming insets are returned unchanged, whatever the behaviors consumed.
        return insets
    }

    /**
     * Returns true only when the action menu view has a click listener and the item is handled,
     * either by the toolbar's menu providers or through the toolbar's click listener; otherwise it
     * returns false.
     */
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        val listener = (delegate as ActionMenuView).menuItemClickListener
        var handled = false
        if (listener != null) {
            val toolbar = (listener as ActionMenuView.OnMenuItemClickListener).toolbar
            var selected = false
            // When the toolbar's menu providers consume the selection, the click listener is not called.
            if (toolbar.menuHostHelper.onMenuItemSelected(item)) {
                selected = true
            } else {
                val clickListener: Toolbar.OnMenuItemClickListener? = toolbar.menuItemClickListener
                if (clickListener != null) {
                    // The click listener counts as handling the item only when the wrapped window
                    // callback of its owner returns true from onMenuItemSelected with 0 as the
                    // first argument.
                    selected = (clickListener as Toolbar.OnMenuItemClickListener).owner.windowCallback.wrapped.onMenuItemSelected(0, item)
                }
            }
            if (selected) {
                handled = true
            }
        }
        return handled
    }

    /**
     * Kind 9 holds a Class and allocates it; any other kind holds a no-argument Constructor and
     * invokes it. Each failure is rethrown as a RuntimeException that names the class or the
     * constructor.
     */
    override fun construct(): Any? {
        when (kind) {
            9 -> {
                val classToCreate = delegate as Class<*>
                try {
                    // The allocator runs no constructor, so fields keep their defaults (0, false,
                    // null) and no initializer runs.
                    return UnsafeAllocator.INSTANCE.newInstance(classToCreate)
                } catch (e: Exception) {
                    throw RuntimeException(
                        ("Unable to create instance of " + classToCreate
                            + ". Registering an InstanceCreator" +
                            " or a TypeAdapter for this type, or adding a no-args constructor" +
                            " may fix this problem."), e
                    )
                }
            }
            else -> {
                val constructor = delegate as Constructor<*>
                try {
                    return constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException(
                        ("Failed to invoke constructor '"
                            + ReflectionHelper.constructorToString(constructor) + "' with no args"), e
                    )
                } catch (e: InvocationTargetException) {
                    // The target exception is unwrapped, so the error the constructor itself threw
                    // becomes the cause instead of the reflection wrapper.
                    throw RuntimeException(
                        ("Failed to invoke constructor '"
                            + ReflectionHelper.constructorToString(constructor) + "' with no args"),
                        e.cause
                    )
                } catch (e: IllegalAccessException) {
                    val records = ReflectionHelper.isRecord(constructor.declaringClass)
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.10.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }
        }
    }

    override fun onScrolled(position: Int, offset: Float) {
    }

    /**
     * Kind 27 reads an API source and a ViewModelProvider from a holder; any other kind reads four
     * source refs, two parts and a provider from a config. Each call builds a new component, and
     * each property cast throws when its value has another type.
     */
    fun createComponent(): Any? {
        when (kind) {
            27 -> {
                val holder = delegate as ComponentHolder
                val source = holder.source as ApiSource
                val store = holder.store as ViewModelProvider
                return SimpleComponent(source, store)
            }
            else -> {
                val config = delegate as ComponentConfig
                val primarySource = config.primarySource as SourceRef
                val firstPart = config.firstPart as ComponentPart
                val secondPart = config.secondPart as ComponentPart
                val secondarySource = config.secondarySource as SourceRef
                val tertiarySource = config.tertiarySource as SourceRef
                val extraSource = config.extraSource as SourceRef
                val provider = config.provider as ViewModelProvider
                // The constructor takes the four sources first, then the two parts, then the
                // provider, which differs from the order the values are read in.
                return CompositeComponent(primarySource, secondarySource, tertiarySource, extraSource, firstPart, secondPart, provider)
            }
        }
    }

    /**
     * Keys the model by class name within the provider, so repeated calls for the same class on
     * the same store return the same stored instance.
     */
    fun createViewModel(modelClass: Class<*>): ViewModel {
        val kotlinClass = modelClass.kotlin
        // Local and anonymous classes have no qualified name, so they are rejected before the
        // provider is used.
        val qualifiedName = kotlinClass.qualifiedName
            ?: throw IllegalArgumentException(
            "Local and anonymous classes can not be ViewModels")
        // Example: a class com.example.MainModel gives the key
        // androidx.lifecycle.ViewModelProvider.DefaultKey:com.example.MainModel.
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:".plus(qualifiedName)
        @Suppress("UNCHECKED_CAST")
        return (delegate as ViewModelProvider).get(key, modelClass as Class<ViewModel>)
    }

    /**
     * delegate must be a BaseClient. Failures of the broker call are reported as messages to the
     * client's handler; only a SecurityException reaches the caller.
     */
    fun getRemoteService(outcome: ConnectionResult) {
        // Only SUCCESS requests the service; every other outcome goes to the failure listener, if
        // one is set.
        if (outcome.errorCode == ConnectionResult.SUCCESS) {
            val client = delegate as BaseClient
            val collection: Collection<Scope>? = emptySet()
            val bundle = Bundle()
            val serviceId = client.serviceId
            val versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE
            val scopes = ServiceRequest.DEFAULT_SCOPES
            val requestExtras = Bundle()
            val features = ServiceRequest.DEFAULT_FEATURES
            // The request starts with the default scopes and features, and several of its fields
            // are overwritten below.
            val request = ServiceRequest(
                6,
                serviceId,
                versionCode,
                null,
                null,
                scopes,
                requestExtras,
                null,
                features,
                features,
                true,
                0,
                false,
                null
            )
            request.callingPackage = client.context.packageName
            request.extras = bundle
            // collection is an empty set and is never null, so scopes is always replaced by an
            // empty array.
            if (collection != null) {
                request.scopes = collection.toTypedArray()
            }
            // Both feature fields end up as ServiceDefaults.FEATURES, replacing the
            // DEFAULT_FEATURES passed to the constructor.
            request.defaultFeatures = ServiceDefaults.FEATURES
            request.apiFeatures = request.defaultFeatures
            var failure: Exception? = null
            try {
                // The broker is read and used under its lock. When the broker is null, the request
                // is dropped with a warning and nothing is sent to the handler.
                synchronized(client.serviceBrokerLock) {
                    val broker = client.serviceBroker
                    if (broker != null) {
                        val count = client.disconnectCount.get()
                        // The callbacks receive the disconnect count that is current when the
                        // request is made.
                        broker.getService(ServiceCallbacks(client, count), request)
                    } else {
                        Log.w("GmsClient", "mServiceBroker is null, client disconnected")
                    }
                }
                return
            } catch (e: DeadObjectException) {
                Log.w("GmsClient", "IGmsServiceBroker.getService failed", e)
                val handler = client.handler
                handler.sendMessage(handler.obtainMessage(6, client.disconnectCount.get(), 3))
                return
            } catch (e: SecurityException) {
                throw e
            } catch (e: RemoteException) {
                failure = e
            } catch (e: RuntimeException) {
                failure = e
            }
            // Other remote and runtime failures end here: a ResultTask carrying INTERNAL_ERROR is
            // posted as message 1 with the disconnect count and -1.
            Log.w("GmsClient", "IGmsServiceBroker.getService failed", failure)
            val count = client.disconnectCount.get()
            val task = ResultTask(client, ConnectionResult.INTERNAL_ERROR, null, null)
            val handler = client.handler
            handler.sendMessage(handler.obtainMessage(1, count, -1, task))
            return
        }
        // Any outcome other than SUCCESS is passed on unchanged; when no listener is set, it is
        // dropped.
        val listener = (delegate as BaseClient).failureListener
        listener?.onConnectionFailed(outcome)
    }
}
