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
import app.actionbar.ToolbarCallback
import app.common.BaseClient
import app.common.DeferredTask
import app.common.PoolDelegate
import app.component.ComponentPart
import app.component.CompositeComponent
import app.component.SimpleComponent
import app.config.ComponentConfig
import app.extras.ModelExtras
import app.gms.ApiAvailability
import app.gms.ApiSource
import app.gms.ConnectionOutcome
import app.holder.ComponentHolder
import app.inject.Provider
import app.layout.BehaviorParams
import app.lifecycle.ModelProvider
import app.menu.MenuCallback
import app.menu.MenuItemModel
import app.menu.MenuModel
import app.menu.MenuPopup
import app.menu.PopupEntry
import app.menu.PresenterCallback
import app.menu.SubMenuModel
import app.paging.PageListener
import app.profile.InstallCallback
import app.reflection.ReflectionSupport
import app.scheduling.SchedulerSetup
import app.scheduling.SchedulerStore
import app.scheduling.SchedulingDefaults
import app.service.ResultTask
import app.service.ServiceCallbacks
import app.service.ServiceDefaults
import app.service.ServiceRequest
import app.source.ValueSource
import app.sources.SourceRef
import app.support.ContextBinding
import app.tasks.Scheduler
import app.threads.WorkerThreadFactory
import app.types.TypeNames
import app.util.AppFactory
import app.view.InsetsCompat
import app.view.InsetsImpl
import app.view.InsetsListener
import app.view.ViewSupport
import app.widget.MenuHoverListener
import app.widget.MenuItemClickListener
import app.widget.MenuPresenter
import app.widget.StateListener
import app.widget.ToolbarMenuListener
import com.google.android.gms.common.api.Scope
import com.google.android.gms.internal.measurement.f1_2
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
 * Behaviour depends on kind. Each interface method casts delegate to the type it expects, so
 * calling a method that does not match the wrapped object throws ClassCastException.
 */
open class MultiDelegate(
    val kind: Int,
    val delegate: Any?
) : Provider, ObjectConstructor<Any?>, MenuHoverListener, PresenterCallback, MenuCallback, StateListener, InstallCallback, InsetsListener, PageListener {

    constructor(kind: Int) : this(
        kind,
        when (kind) {
            // The third argument true makes this map access-ordered: a read moves its entry to the
            // end.
            21 -> LinkedHashMap<Any?, Any?>(0, 0.75f, true)
            23 -> LinkedHashSet<Any?>()
            else -> PoolDelegate(Scheduler.shared, TimeUnit.MINUTES)
        }
    )

    constructor(context: Context) : this(
        29,
        ContextBinding(context, 8)
    )

    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, defaultCreationExtras: ModelExtras) : this(
        4,
        ModelProvider(store, factory, defaultCreationExtras)
    )

    constructor(map: Map<*, *>) : this(
        5,
        map
    )

    constructor(view: TextView) : this(
        1,
        TextViewHelper(view)
    )

    constructor(text: EditText) : this(
        0,
        f1_2(text)
    )

    /**
     * There are no core threads, the maximum is unbounded, and the queue is a SynchronousQueue.
     * Each task is therefore handed straight to an idle or new thread, and idle threads end after
     * 60 seconds.
     */
    constructor(threadFactory: WorkerThreadFactory) : this(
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
     * Closing a submenu also closes its root menu, before the presenter's callback is told.
     */
    override fun onMenuClosed(menu: MenuModel, closeAll: Boolean) {
        if (menu is SubMenuModel) {
            menu.parentMenu.rootMenu().close(false)
        }
        val callback: PresenterCallback? = (delegate as MenuPresenter).callback
        callback?.onMenuClosed(menu, closeAll)
    }

    override fun notifyMenuChanged(menu: MenuModel) {
        val callback: MenuCallback? = (delegate as ActionMenuView).I
        callback?.notifyMenuChanged(menu)
    }

    override fun onOpenSubMenu(menu: MenuModel): Boolean {
        val presenter = delegate as MenuPresenter
        val ownMenu = presenter.menu
        var handled = false
        // The presenter's own menu is never passed on. Other menus go to the callback, and with no
        // callback the result is false.
        if (menu !== ownMenu) {
            val callback: PresenterCallback? = presenter.callback
            if (callback != null) {
                handled = callback.onOpenSubMenu(menu)
            }
            return handled
        }
        return handled
    }

    override fun onInstallResult(code: Int, serializable: Serializable?) {
        // Code 9 and codes above 11 log an empty message.
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Only codes 6 to 8 are failures and are logged as errors with the throwable. Every other
        // code is logged at debug level.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, serializable as Throwable?)
        }
        (delegate as ProfileInstallReceiver).setResultCode(code)
    }

    override fun onMenuItemHoverEnter(menu: MenuModel, item: MenuItemModel) {
        val popup = delegate as MenuPopup
        val handler = popup.handler
        val none: PopupEntry? = null
        // Every pending hover task is cancelled first, whichever menu it was posted for.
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
            if (menu === (popups[index] as PopupEntry).menu) break
            index++
        }
        // When the menu is not among the shown popups, nothing is scheduled.
        if (index == -1) {
            return
        }
        // Moves to the popup after the matched one, which is null when the matched menu is the
        // last.
        index++
        val next: PopupEntry? =
            if (index < popups.size) {
                popups[index] as PopupEntry
            } else {
                none
            }
        val task = DeferredTask(4, this, next, item, menu)
        // The task runs 200 ms after the hover. It is posted with menu as its token, so
        // cancelHover(menu) can remove it.
        val time = SystemClock.uptimeMillis() + 200L
        popup.handler.postAtTime(task, menu, time)
    }

    override fun onProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun onStateChanged(state: Int) {
    }

    /**
     * A new SchedulerSetup is built on every call; nothing is cached here.
     */
    override fun get(): Any? {
        val primaryFactory = AppFactory(26)
        val secondaryFactory = AppFactory(25)
        val defaults = SchedulingDefaults.standard
        val store = (delegate as ValueSource).get()
        return SchedulerSetup(primaryFactory, secondaryFactory, defaults, store as SchedulerStore)
    }

    override fun cancelHover(menu: MenuModel, item: MenuItemModel) {
        val handler = (delegate as MenuPopup).handler
        handler.removeCallbacksAndMessages(menu)
    }

    override fun onPanelStateChanged(state: Int) {
    }

    override fun applyWindowInsets(view: View, insets: InsetsCompat): InsetsCompat {
        val layout = delegate as CoordinatorLayout
        // Insets equal to the last applied ones cause no update and no relayout.
        if (!Objects.equals(layout.z_3, insets)) {
            layout.z_3 = insets
            val top = insets.topInset()
            var index = 0
            val hasTopInset = top > 0
            layout.B = hasTopInset
            // Drawing is skipped only when there is neither a top inset nor a background.
            layout.setWillNotDraw(!hasTopInset && layout.getBackground() == null)
            val impl: InsetsImpl = insets.impl
            if (!impl.isConsumed()) {
                val childCount = layout.getChildCount()
                while (index < childCount) {
                    val child: View = layout.getChildAt(index)
                    val viewMap = ViewSupport.viewMap
                    if (child.getFitsSystemWindows() && (child.getLayoutParams() as BehaviorParams).behavior != null && impl.isConsumed()) {
                        break
                    }
                    index++
                }
            }
            layout.requestLayout()
        }
        return insets
    }

    override fun onMenuItemSelected(menu: MenuModel, item: MenuItem): Boolean {
        val listener = (delegate as ActionMenuView).N
        var handled = false
        if (listener != null) {
            val toolbar = (listener as ToolbarMenuListener).toolbar
            var selected = false
            // When toolbar.T consumes the selection, the click listener is not called.
            if (toolbar.T.consumeSelection()) {
                selected = true
            } else {
                val clickListener: MenuItemClickListener? = toolbar.V
                if (clickListener != null) {
                    // The selection is forwarded to the wrapped window callback with feature id 0.
                    selected = (clickListener as ToolbarCallback).owner.windowCallback.wrapped.onMenuItemSelected(0, item)
                }
            }
            if (selected) {
                handled = true
            }
        }
        return handled
    }

    /**
     * Kind 9 allocates without running any constructor, so field initialisers do not run. Other
     * kinds call the no-args constructor.
     */
    override fun construct(): Any? {
        val target = delegate
        when (kind) {
            9 -> {
                val classToCreate = target as Class<*>
                try {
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
                val constructor = target as Constructor<*>
                try {
                    return constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException(
                        ("Failed to invoke constructor '"
                            + ReflectionSupport.describe(constructor) + "' with no args"), e
                    )
                } catch (e: InvocationTargetException) {
                    // The exception thrown inside the constructor becomes the cause, not the
                    // InvocationTargetException wrapper.
                    throw RuntimeException(
                        ("Failed to invoke constructor '"
                            + ReflectionSupport.describe(constructor) + "' with no args"),
                        e.cause
                    )
                } catch (e: IllegalAccessException) {
                    val records = ReflectionSupport.records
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
     * Kind 27 builds a SimpleComponent from a ComponentHolder. Any other kind expects a
     * ComponentConfig.
     */
    override fun createComponent(): Any? {
        when (kind) {
            27 -> {
                val holder = delegate as ComponentHolder
                val source = holder.source as ApiSource
                val store = holder.store as ModelProvider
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
                val provider = config.provider as ModelProvider
                return CompositeComponent(primarySource, secondarySource, tertiarySource, extraSource, firstPart, secondPart, provider)
            }
        }
    }

    /**
     * Local and anonymous classes have no qualified name and are rejected. The key is
     * "androidx.lifecycle.ViewModelProvider.DefaultKey:" plus the qualified name, so one class
     * always maps to one key.
     */
    fun createViewModel(modelClass: Class<*>): ViewModel {
        val kotlinClass = modelClass.kotlin
        val qualifiedName = TypeNames.qualifiedName(kotlinClass)
            ?: throw IllegalArgumentException(
            "Local and anonymous classes can not be ViewModels")
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:".plus(qualifiedName)
        return (delegate as ModelProvider).getModel(kotlinClass, key)
    }

    fun getRemoteService(outcome: ConnectionOutcome) {
        // Only code 0 requests the service; every other outcome goes to the failure listener, if
        // one is set.
        if (outcome.code == 0) {
            val client = delegate as BaseClient
            val collection: Collection<Scope>? = emptySet()
            val bundle = Bundle()
            val serviceId = client.serviceId
            val versionCode = ApiAvailability.versionCode
            val scopes = ServiceRequest.DEFAULT_SCOPES
            val requestExtras = Bundle()
            val features = ServiceRequest.DEFAULT_FEATURES
            val apiFeatures = features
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
                apiFeatures,
                true,
                0,
                false,
                null
            )
            request.callingPackage = client.context.packageName
            request.extras = bundle
            if (collection != null) {
                request.scopes = collection.toTypedArray()
            }
            request.defaultFeatures = ServiceDefaults.FEATURES
            request.apiFeatures = request.defaultFeatures
            var failure: Exception? = null
            try {
                // The broker is read and used while holding serviceBrokerLock. A null broker means
                // the client has disconnected, and the request is dropped with a warning.
                synchronized(client.serviceBrokerLock) {
                    val broker = client.serviceBroker
                    if (broker != null) {
                        val count = client.disconnectCount.get()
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
                // SecurityException is a RuntimeException, so it must be caught before the
                // RuntimeException branch. Otherwise it would be swallowed rather than rethrown.
                throw e
            } catch (e: RemoteException) {
                failure = e
            } catch (e: RuntimeException) {
                failure = e
            }
            // Remote and runtime failures are posted to the handler as message 1 with a
            // ResultTask, tagged with the current disconnect count.
            Log.w("GmsClient", "IGmsServiceBroker.getService failed", failure)
            val count = client.disconnectCount.get()
            val task = ResultTask(client, 8, null, null)
            val handler = client.handler
            handler.sendMessage(handler.obtainMessage(1, count, -1, task))
            return
        }
        val listener = (delegate as BaseClient).failureListener
        listener?.onFailure(outcome)
    }
}
