/*
 * Robolectric tests check MultiDelegate, whose mode number picks which callback or factory role it
 * plays for the object it wraps, along with AppFactory and several view model, saved state and
 * component helpers. Plain, Throwing, PlainModel, NoDefault, PrivateModel and Named are small
 * targets that tell creation paths apart: skipping the constructor, running it, failing inside it,
 * or lacking a usable no-argument constructor. Each test builds real AndroidX, material, profile
 * installer or Play services objects, routes one call through the delegate, and checks the
 * recorded effects or returned objects.
 */
package dralalia.app.library

import android.content.Intent
import android.os.*
import android.view.*
import androidx.appcompat.view.menu.*
import androidx.appcompat.widget.*
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.Insets
import androidx.core.view.*
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.*
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavDestination
import androidx.profileinstaller.ProfileInstallReceiver
import app.common.BaseClient
import app.component.*
import app.config.ComponentConfig
import app.delegate.MultiDelegate
import app.holder.ComponentHolder
import app.menu.*
import app.network.ApiClient
import app.scheduling.*
import app.service.*
import app.ui.LoginViewModelFactory
import app.util.AppFactory
import app.view.drawStatusBarBackground
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.internal.BaseGmsClient.BaseOnConnectionFailedListener
import com.google.android.material.R as MaterialR
import com.google.gson.internal.LinkedTreeMap
import dralalia.app.AppHarness
import dralalia.app.ui.activity.MainActivity
import java.time.Duration
import java.util.*
import java.util.concurrent.*
import login.LoginViewModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import savedstate.RestarterProvider
import viewmodel.*

class Plain { val mark = "init" }
/**
 * Its constructor always throws, so construct's wrapping of constructor failures can be checked.
 */
class Throwing { init { throw IllegalStateException("boom") } }
class PlainModel : ViewModel()

@RunWith(RobolectricTestRunner::class)
class MultiDelegateTest : AppHarness() {
    private fun fails(block: () -> Unit) = assertThrows(Throwable::class.java) { block() }

    @Test fun construct() {
        // Mode 9 creates the object without running its initializer, so mark is null.
        assertNull((MultiDelegate(9, Plain::class.java).construct() as Plain).mark)
        // Mode 9 cannot create java.lang.Class and fails with a message naming the class.
        assertTrue(fails { MultiDelegate(9, Class::class.java).construct() }.message!!.startsWith("Unable to create instance of class java.lang.Class. Registering"))
        // Mode 3 calls the given constructor, so the initializer sets mark.
        assertEquals("init", (MultiDelegate(3, Plain::class.java.getDeclaredConstructor()).construct() as Plain).mark)
        val thrown = fails { MultiDelegate(3, Throwing::class.java.getDeclaredConstructor()).construct() }
        // The constructor failure is wrapped, and the original boom is kept as the cause.
        assertEquals("Failed to invoke constructor 'dralalia.app.library.Throwing()' with no args: boom", thrown.message + ": " + thrown.cause!!.message)
    }

    @Test fun menuCallbacksHoverAndToolbarSelection() {
        val seen = mutableListOf<String>()
        val presenter = object : BaseMenuPresenter(app, 0, 0) { override fun bindItemView(i: MenuItemImpl, v: MenuView.ItemView) {}
            override fun onSaveInstanceState(): Parcelable? = null; override fun onRestoreInstanceState(p: Parcelable?) {} }
        val menu = MenuBuilder(app); val other = MenuBuilder(app)
        presenter.initForMenu(app, menu)
        presenter.setCallback(object : MenuPresenter.Callback {
            override fun onCloseMenu(m: MenuBuilder, all: Boolean) { seen += "close $all" }
            override fun onOpenSubMenu(m: MenuBuilder) = true.also { seen += "open" } })
        val byPresenter = MultiDelegate(2, presenter)
        // Mode 2 forwards the close to the presenter's callback with all set to true.
        byPresenter.onCloseMenu(SubMenuBuilder(app, menu, menu.add("s") as MenuItemImpl), true)
        // The presenter's own menu answers false without reaching the callback; another menu is
        // forwarded, which records open.
        assertEquals(listOf(false, true), listOf(menu, other).map { byPresenter.onOpenSubMenu(it) })
        val menuView = ActionMenuView(app)
        menuView.setMenuCallbacks(null, object : MenuBuilder.Callback {
            override fun onMenuItemSelected(m: MenuBuilder, i: MenuItem) = false
            override fun onMenuModeChange(m: MenuBuilder) { seen += "mode" } })
        // The mode change reaches the menu view's callback.
        MultiDelegate(2, menuView).onMenuModeChange(menu)
        assertEquals(listOf("close true", "open", "mode"), seen)
        assertFalse(MultiDelegate(2, menuView).onMenuItemSelected(menu, menu.add("x")))

        val handler = Handler(Looper.getMainLooper())
        // A popup with two entries; the first entry's menu is the one hovered.
        val hover = MultiDelegate(2, MenuPopup(handler, listOf(PopupEntry(menu), PopupEntry(MenuBuilder(app)))))
        // Hovering posts a message tagged with the menu, due 200 ms later.
        hover.onItemHoverEnter(menu, menu.add("h"))
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(199)); val waiting = handler.hasMessages(0, menu)
        looper.idleFor(Duration.ofMillis(1))
        // The message is still pending at 199 ms and gone at 200 ms.
        assertEquals(listOf(true, false), listOf(waiting, handler.hasMessages(0, menu)))
        hover.onItemHoverEnter(menu, menu.add("h")); hover.onItemHoverExit(menu, menu.add("h"))
        // Hover exit removes the pending message before it runs.
        assertFalse(handler.hasMessages(0, menu))

        val activity = Robolectric.buildActivity(MainActivity::class.java)
            .apply { get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) }.create().get()
        val toolbar = Toolbar(activity)
        activity.setSupportActionBar(toolbar)
        // Reading menu makes the toolbar create its ActionMenuView child, which the next line
        // finds.
        toolbar.menu
        val actionMenu = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ActionMenuView }
        fun provider(tag: String, take: Boolean) = object : MenuProvider {
            override fun onCreateMenu(m: Menu, i: MenuInflater) {}
            override fun onMenuItemSelected(i: MenuItem) = take.also { seen += tag } }
        activity.addMenuProvider(provider("activity", true))
        val toolbarProvider = provider("toolbar", false)
        toolbar.addMenuProvider(toolbarProvider)
        seen.clear()
        // The toolbar provider returns false, so selection falls through to the activity provider,
        // which returns true.
        assertTrue(MultiDelegate(2, actionMenu).onMenuItemSelected(menu, menu.add("i")))
        toolbar.removeMenuProvider(toolbarProvider)
        toolbar.addMenuProvider(provider("toolbar", true))
        // A toolbar provider that returns true stops the selection there.
        assertTrue(MultiDelegate(2, actionMenu).onMenuItemSelected(menu, menu.add("i")))
        assertEquals(listOf("toolbar", "activity", "toolbar"), seen)
    }

    @Test fun profileSchedulerInsetsComponentsModelsAndService() {
        val receiver = ProfileInstallReceiver()
        // The shadow's create method is private, so it is called through reflection to give the
        // receiver a pending result.
        val pending = ShadowBroadcastPendingResult::class.java.declaredMethods.first { it.name == "create" }.apply { isAccessible = true }
        receiver.setPendingResult(pending.invoke(null, 0, null, null, true) as android.content.BroadcastReceiver.PendingResult)
        val profile = MultiDelegate(2, receiver)
        profile.onResultReceived(1, null)
        // Mode 2 copies the result code into the receiver.
        assertEquals(1, receiver.resultCode)
        profile.onResultReceived(7, java.io.IOException("io")); profile.onDiagnosticReceived(1, null)
        assertEquals(7, receiver.resultCode)
        val logs = ShadowLog.getLogsForTag("ProfileInstaller")
        // Success and the diagnostic are logged at Log.DEBUG (3), the IO failure at Log.ERROR (6).
        assertEquals(listOf("RESULT_INSTALL_SUCCESS" to 3, "RESULT_IO_EXCEPTION" to 6, "DIAGNOSTIC_PROFILE_IS_COMPRESSED" to 3), logs.map { it.msg to it.type })

        val store = object : SchedulerStore {}
        val setup = MultiDelegate(2, javax.inject.Provider<Any> { store }).get() as SchedulerSetup
        // Mode 2 on a Provider builds a SchedulerSetup with clocks 26 and 25 and the provided
        // store.
        assertEquals(listOf(26, 25, store), listOf(setup.wallClock.id, setup.monotonicClock.id, setup.store))

        val layout = CoordinatorLayout(app)
        val seen = mutableListOf<WindowInsetsCompat>()
        layout.addView(View(app).apply { fitsSystemWindows = true }, CoordinatorLayout.LayoutParams(1, 1).apply {
            behavior = object : CoordinatorLayout.Behavior<View>() {
                // Records each time the child's behavior receives insets.
                override fun onApplyWindowInsets(parent: CoordinatorLayout, child: View, insets: WindowInsetsCompat) = insets.also { seen += it }
            }
        })
        val top = WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build()
        // The insets come back unchanged and reach the child's behavior once.
        assertSame(top, MultiDelegate(2, layout).onApplyWindowInsets(layout, top))
        assertEquals(listOf(top), seen)
        assertSame(top, layout.lastWindowInsets)
        // Insets with a top inset turn on status bar background drawing and request a layout.
        assertTrue(layout.drawStatusBarBackground && !layout.willNotDraw() && layout.isLayoutRequested)
        layout.layout(0, 0, 10, 10)
        MultiDelegate(2, layout).onApplyWindowInsets(layout, top)
        // After a layout pass, applying the same insets again does not request a new layout.
        assertFalse(layout.isLayoutRequested)

        val provider = ViewModelProvider(ViewModelStore(), AppFactory(0))
        val source = object : app.gms.ApiSource {}
        // Mode 27 builds a SimpleComponent holding the given source.
        assertSame(source, (MultiDelegate(27, ComponentHolder(source, provider)).createComponent() as SimpleComponent).source)
        val s = object : app.sources.SourceRef {}; val p = object : ComponentPart {}
        assertTrue(MultiDelegate(3, ComponentConfig(s, p, p, s, s, s, provider)).createComponent() is CompositeComponent)

        val models = ViewModelStore()
        val byKey = MultiDelegate(models, AppFactory(0), CreationExtras.Empty)
        // The second request returns the stored instance instead of creating a new one.
        assertSame(byKey.createViewModel(PlainModel::class.java), byKey.createViewModel(PlainModel::class.java))
        // The model is stored under the default key plus the class's name.
        assertEquals(setOf("androidx.lifecycle.ViewModelProvider.DefaultKey:dralalia.app.library.PlainModel"), models.keys())
        // An anonymous class has no canonical name, so it is rejected.
        assertTrue(fails { byKey.createViewModel(object : ViewModel() {}.javaClass) } is IllegalArgumentException)

        val failures = mutableListOf<ConnectionResult>(); val sent = mutableListOf<Message>()
        val handler = object : Handler(Looper.getMainLooper()) {
            // Copies each message instead of queueing it, so sends can be inspected later.
            override fun sendMessageAtTime(msg: Message, uptimeMillis: Long) = sent.add(Message.obtain(msg)) }
        val client = BaseClient(app, 5, handler, BaseOnConnectionFailedListener { failures += it })
        val service = MultiDelegate(2, client)
        val requests = mutableListOf<ServiceRequest>(); var error: Exception? = null
        client.serviceBroker = object : BaseClient.ServiceBroker {
            override fun getService(callbacks: ServiceCallbacks, request: ServiceRequest) { error?.let { throw it }; requests += request } }
        service.getRemoteService(ConnectionResult(0))
        // A successful connection calls the broker with a request carrying the app's package name.
        assertEquals(app.packageName, requests.single().callingPackage)
        error = DeadObjectException(); service.getRemoteService(ConnectionResult(0))
        error = RemoteException(); service.getRemoteService(ConnectionResult(0))
        // DeadObjectException and RemoteException from the broker each send one message: what 6
        // with arg2 3, then what 1 with arg2 -1.
        assertEquals(listOf(6 to 3, 1 to -1), sent.map { it.what to it.arg2 })
        val failed = ConnectionResult(2); service.getRemoteService(failed)
        // A failed ConnectionResult goes to the failure listener and never reaches the broker.
        assertEquals(listOf(failed), failures)
    }
}

class NoDefault(val x: Int) : ViewModel()
class PrivateModel private constructor() : ViewModel()
class Named(val name: String?) : ViewModel()

@RunWith(RobolectricTestRunner::class)
class FactoriesTest : AppHarness() {
    @Test fun appFactory() {
        val f = AppFactory(0)
        assertTrue(f.create(PlainModel::class, CreationExtras.Empty) is PlainModel)
        // NoDefault has no no-argument constructor and PrivateModel's is private, giving two
        // different causes under the same message.
        for ((type, cause) in listOf(NoDefault::class.java to NoSuchMethodException::class, PrivateModel::class.java to IllegalAccessException::class)) {
            val e = assertThrows(RuntimeException::class.java) { f.create(type) }
            assertEquals("Cannot create an instance of $type", e.message); assertTrue(cause.isInstance(e.cause))
        }
        // Mode 1 yields an executor that runs the task, so the future completes with 7.
        assertEquals(7, FutureTask { 7 }.also { (AppFactory(1).get() as Executor).execute(it) }.get(5, TimeUnit.SECONDS))
        val config = AppFactory(4).get() as SchedulerConfig
        // VERY_LOW work waits for an unmetered network and an idle device; DEFAULT and HIGHEST
        // need neither.
        assertEquals(setOf(SchedulerConfig.Flag.NETWORK_UNMETERED, SchedulerConfig.Flag.DEVICE_IDLE), config.getFlags(Priority.VERY_LOW))
        assertEquals(setOf<Any>(), config.getFlags(Priority.DEFAULT) + config.getFlags(Priority.HIGHEST))
        assertEquals(4, AppFactory(7).get())
        // Robolectric's clock does not move here, so the two reads match.
        assertEquals(SystemClock.elapsedRealtime(), AppFactory(25).time)
        val made = listOf(TreeSet::class, LinkedHashSet::class, ArrayDeque::class, ArrayList::class, ConcurrentSkipListMap::class,
            ConcurrentHashMap::class, TreeMap::class, LinkedHashMap::class, LinkedTreeMap::class)
        // Modes 15 to 23 construct these nine collection types in this order.
        assertEquals(made.map { it.java }, (15..23).map { AppFactory(it).construct().javaClass })
        val themed = ContextThemeWrapper(app, MaterialR.style.Theme_MaterialComponents_Light)
        val day = AppFactory.createCalendarItemStyle(themed, MaterialR.style.Widget_MaterialComponents_MaterialCalendar_Day)
        assertEquals(14, day.id)
        val (h, v) = listOf(MaterialR.dimen.mtrl_calendar_day_horizontal_padding, MaterialR.dimen.mtrl_calendar_day_vertical_padding).map { app.resources.getDimensionPixelOffset(it) }
        // The day item's insets come from the horizontal and vertical padding dimens.
        assertEquals(android.graphics.Rect(h, v, h, v), day.itemInsets)
        assertEquals(listOf(1, android.graphics.Color.TRANSPARENT), listOf(day.itemStrokeWidth, day.itemFillColor!!.defaultColor))
        assertEquals(themed.getColorStateList(MaterialR.color.material_on_surface_emphasis_high_type).defaultColor, day.itemTextColor!!.defaultColor)
        assertNotNull(day.itemStrokeColor); assertNotNull(day.itemShape)
        val dest = NavDestination("test")
        // Two entries built from the same inputs.
        val entries = List(2) { AppFactory.createNavBackStackEntry(app, dest, Bundle().apply { putString("k", "v") }, Lifecycle.State.CREATED, null) }
        assertSame(dest, entries[0].destination); assertEquals("v", entries[0].arguments!!.getString("k"))
        // Each entry gets its own id even with equal inputs.
        assertNotEquals(entries[0].id, entries[1].id)
    }

    @Test fun viewModelFactoryPresenterRestarterAndContract() {
        val key = object : CreationExtras.Key<String> {}
        val extras = MutableCreationExtras(androidx.lifecycle.viewmodel.MutableCreationExtras().apply { set(key, "initial") })
        assertEquals("initial", extras[key])
        extras[key] = "set"
        // Two initializers target Named; the first one, which reads the key, is the one used.
        val factory = ViewModelFactory(Initializer(PlainModel::class) { PlainModel() },
            Initializer(Named::class) { Named(this[key]) }, Initializer(Named::class) { Named("second") })
        val passed = androidx.lifecycle.viewmodel.MutableCreationExtras().apply { set(key, extras[key]!!) }
        assertEquals("set", factory.create(Named::class.java, passed).name)
        // A class with no initializer is rejected with its name in the message.
        assertEquals("No initializer set for given class dralalia.app.library.NoDefault",
            assertThrows(IllegalArgumentException::class.java) { factory.create(NoDefault::class.java, passed) }.message)
        val api = ApiClient.getApi()
        // The factory returns a LoginViewModel holding the given api, whatever class is requested.
        assertSame(api, (LoginViewModelFactory(api).create(PlainModel::class.java as Class<ViewModel>) as LoginViewModel).api)

        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // With no classes registered, the saved state is an empty bundle.
        assertTrue(RestarterProvider(activity).saveState().isEmpty)
        (RestarterProvider(activity.savedStateRegistry).source as MutableSet<String>).addAll(listOf("b.B", "a.A", "b.B"))
        val saved = activity.savedStateRegistry.getSavedStateProvider("androidx.savedstate.Restarter")!!.saveState()
        // The set keeps first-insertion order and drops the repeated b.B.
        assertEquals(arrayListOf("b.B", "a.A"), saved.getStringArrayList("classes_to_restore"))
        // With no synchronous result, getSynchronousResult returns null.
        assertNull(object : intent.IntentContract() {
            override fun createIntent(context: FragmentActivity, input: Parcelable?) = Intent("x")
            override fun parseResult(intent: Intent?, resultCode: Int) = resultCode
        }.getSynchronousResult(activity, null))
    }
}
