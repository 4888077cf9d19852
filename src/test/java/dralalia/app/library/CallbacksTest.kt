/*
 * Robolectric tests exercise small callback classes that each take a mode number and run one of
 * several behaviours: ActivityLifecycleObserver, WebViewResultLambda, PermissionResultHandler,
 * JsDialogCallback, FinishActivityLambda, UrlLoadRunnable and CookieSyncCallback. TransportTest
 * checks RequestDispatcher, UploadBackend and AuthInterceptor against real datatransport and
 * OkHttp objects and a MockWebServer. Probe, TestNavigator and Recorder are helpers that record
 * what the callbacks touched. Each test builds its inputs, calls one mode, and compares a list of
 * recorded effects.
 */
package dralalia.app.library

import android.content.*
import android.os.*
import android.view.View
import android.webkit.JsResult
import android.widget.FrameLayout
import androidx.activity.ActivityLifecycleObserver
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.*
import androidx.lifecycle.Lifecycle.Event
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.*
import app.data.AuthInterceptor
import app.network.RequestDispatcher
import app.ui.*
import app.ui.callback.*
import app.webview.*
import com.google.android.datatransport.Encoding
import com.google.android.datatransport.cct.internal.BatchedLogRequest
import com.google.android.datatransport.runtime.*
import com.google.android.datatransport.runtime.scheduling.jobscheduling.*
import com.google.android.datatransport.runtime.scheduling.persistence.*
import com.google.android.datatransport.runtime.time.Clock
import com.google.firebase.components.ComponentContainer
import com.google.firebase.encoders.DataEncoder
import com.google.firebase.encoders.EncodingException
import com.gun0912.tedpermission.TedPermissionResult
import dralalia.app.*
import dralalia.app.R
import dralalia.app.ui.activity.WebViewActivity
import dralalia.app.ui.frag.extra.TutorialFragment
import dralalia.app.ui.widget.DkWebView
import java.lang.reflect.Proxy
import java.net.ProtocolException
import java.net.URL
import java.util.zip.GZIPInputStream
import okhttp3.*
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

class Probe : FragmentActivity() {
    var asked = 0
    /**
     * Counts each lookup; activityObserverModes expects mode 3 to ask exactly once across ON_START
     * and ON_CREATE.
     */
    override fun getOnBackInvokedDispatcher() = super.getOnBackInvokedDispatcher().also { asked++ }
}

@Navigator.Name("test")
class TestNavigator : Navigator<NavDestination>() {
    var answer: NavDestination? = null
    override fun createDestination() = NavDestination(this)
    /**
     * Returns answer when it is set, otherwise the destination passed in, so a test can make
     * navigate yield a different destination.
     */
    override fun navigate(destination: NavDestination, args: Bundle?, navOptions: NavOptions?, navigatorExtras: Extras?) = answer ?: destination
}

class Recorder : BaseFragment<androidx.databinding.ViewDataBinding>() {
    val calls = mutableListOf<String>()
    /**
     * Each hook appends a code: the digit is the first or second permission hook, and + or - means
     * granted or denied.
     */
    override fun onFirstPermissionGranted() { calls += "1+" }
    override fun onFirstPermissionDenied() { calls += "1-" }
    override fun onSecondPermissionGranted() { calls += "2+" }
    override fun onSecondPermissionDenied() { calls += "2-" }
}

@RunWith(RobolectricTestRunner::class)
class CallbacksTest : AppHarness() {
    @Test fun activityObserverModes() {
        val probe = Robolectric.setupActivity(Probe::class.java)
        val seen = mutableListOf<String>()
        // A child view that records when its pending input events are cancelled.
        probe.setContentView(FrameLayout(probe).apply { addView(object : View(probe) {
            override fun onCancelPendingInputEvents() { super.onCancelPendingInputEvents(); seen += "cancelled" } }) })
        // The closeable runs when the activity's view models are cleared.
        ViewModelProvider(probe)[PlainModel::class.java].addCloseable { seen += "cleared" }
        // Mode 1 on ON_STOP cancels pending input on the view tree, and mode 0 on ON_DESTROY
        // clears the view models, in that order.
        ActivityLifecycleObserver(probe, 1).onStateChanged(probe, Event.ON_STOP)
        ActivityLifecycleObserver(probe, 0).onStateChanged(probe, Event.ON_DESTROY)
        assertEquals(listOf("cancelled", "cleared"), seen)
        // After mode 0, the activity has no available context.
        assertNull(probe.peekAvailableContext())
        val registry = probe.lifecycle as LifecycleRegistry
        val observers = registry.observerCount
        registry.addObserver(ActivityLifecycleObserver(probe, 2))
        // The count is unchanged, so a mode 2 observer does not stay registered after it is added
        // to a running activity.
        assertEquals(observers, registry.observerCount)
        probe.asked = 0
        ActivityLifecycleObserver(probe, 3).onStateChanged(probe, Event.ON_START)
        ActivityLifecycleObserver(probe, 3).onStateChanged(probe, Event.ON_CREATE)
        // Mode 3 looks up the back dispatcher once over two events.
        assertEquals(1, probe.asked)
    }

    @Test fun navigationModes() {
        val nav = NavController(app)
        val navigator = TestNavigator().also { nav.navigatorProvider.addNavigator(it) }
        fun graph(id: Int) = NavGraph(nav.navigatorProvider.getNavigator(NavGraphNavigator::class.java)).also { it.id = id }
        val root = graph(10)
        val start = navigator.createDestination().apply { id = 1 }
        val other = navigator.createDestination().apply { id = 2
            // Argument d defaults to "dv", which a new back stack entry must pick up.
            addArgument("d", NavArgument.Builder().setType(NavType.StringType).setDefaultValue("dv").build()) }
        root.addDestination(start); root.addDestination(other); root.setStartDestination(1)
        nav.setGraph(root, null)
        // Builds NavOptions by running the mode 2 lambda for a target destination.
        fun options(to: NavDestination) = navOptions { WebViewResultLambda(2, to, nav).invoke(this) }
        val plain = options(other)
        // A target inside the current graph gets zero animations and no popUpTo target (-1).
        assertEquals(listOf(0, 0, -1, -1, -1), listOf(plain.enterAnim, plain.exitAnim, plain.popEnterAnim, plain.popExitAnim, plain.popUpToId))
        assertEquals(-1, options(root).popUpToId)
        val elsewhere = options(graph(20))
        // A destination from another graph pops up to 1, the start destination, and includes it.
        assertTrue(elsewhere.popUpToId == 1 && elsewhere.isPopUpToInclusive())
        val entry = nav.currentBackStackEntry!!
        // When the navigator returns the same destination, mode 3 returns the existing entry.
        assertSame(entry, WebViewResultLambda(3, navigator, null).invoke(entry))
        navigator.answer = other
        // When it returns another destination, mode 3 builds a new entry for it, filled with that
        // destination's default arguments.
        val made = WebViewResultLambda(3, navigator, null).invoke(entry) as NavBackStackEntry
        assertSame(other, made.destination); assertEquals("dv", made.arguments!!.getString("d"))
    }

    @Test fun fragmentAndWebCallbacks() {
        val activity = launch(null)
        val fm = activity.supportFragmentManager
        val backs = mutableListOf<String>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            // Collects each local broadcast action in the order received.
            override fun onReceive(c: Context, i: Intent) { backs += i.action!! } }, IntentFilter("onBackPressed"))
        val tutorial = TutorialFragment()
        fm.beginTransaction().add(R.id.container, tutorial).addToBackStack(null).commit()
        fm.executePendingTransactions()
        // Tapping the tutorial text pops the tutorial off the back stack.
        tutorial.requireView().findViewById<View>(R.id.tutorial_text).performClick()
        fm.executePendingTransactions()
        assertEquals(0, fm.backStackEntryCount)
        // Mode 6 with a null result on the top fragment sends onBackPressed.
        PermissionResultHandler(top(activity) as BaseFragment<*>, 6).invoke(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onBackPressed"), backs)

        val rec = Recorder()
        // Kinds 0 to 5, each called once with no denied permissions and once with one denied.
        for (kind in 0..5) for (denied in listOf(emptyList(), listOf("p")))
            FunctionConsumer(PermissionResultHandler(rec, kind), kind).accept(TedPermissionResult(denied))
        // Read in pairs: kinds 0, 2 and 4 follow the denied list (granted when empty), kind 1
        // always calls the first denied hook, and kinds 3 and 5 the second denied hook.
        assertEquals("1+ 1- 1- 1- 2+ 2- 2- 2- 2+ 2- 2- 2-", rec.calls.joinToString(" "))

        IgnoreIntLambda.instance.invoke(3)
        // The lambda casts its argument to Int, so a String fails.
        assertThrows(ClassCastException::class.java) { IgnoreIntLambda.instance.invoke("3") }
        for (mode in 0..1) {
            val web = Robolectric.buildActivity(WebViewActivity::class.java).get()
            // Both modes finish the activity.
            FinishActivityLambda(web, mode).invoke(0)
            assertTrue(web.isFinishing)
        }
        val outcomes = mutableListOf<String>()
        for (kind in 0..3) for (which in 0..1) {
            // The receiver records ok when the result completes; a cancel is read from the shadow.
            val result = JsResult(JsResult.ResultReceiver { outcomes += "ok" })
            JsDialogCallback(result, kind).invoke(which)
            if (shadowOf(result).wasCancelled()) outcomes += "cancel"
        }
        assertEquals("ok ok ok cancel ok ok ok cancel", outcomes.joinToString(" "))
        val webView = DkWebView(app, Robolectric.buildAttributeSet().build())
        // Loads one URL with each kind; the last URL recorded is the one given with kind 1.
        for (kind in 0..1) UrlLoadRunnable(webView, "https://front.cafe.example/$kind", kind).run()
        assertEquals("https://front.cafe.example/1", shadowOf(webView).lastLoadedUrl)
        // Accepts true and null; any other type fails the cast below.
        CookieSyncCallback("a=b").run { onReceiveValue(true); onReceiveValue(null) }
        assertThrows(ClassCastException::class.java) { CookieSyncCallback("a=b").onReceiveValue("true") }
    }
}

@RunWith(RobolectricTestRunner::class)
class TransportTest {
    /**
     * Builds an interface proxy where every method returns answer applied to the method's name.
     */
    private inline fun <reified T> proxy(noinline answer: (String) -> Any?) =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

    @Test fun requestDispatcherKindsAndUpload() {
        val container = proxy<ComponentContainer> { null }
        val part = app.component.ProvidedComponent()
        // Kind 6 returns the component it holds, and kind 1 returns its value unchanged.
        assertEquals(listOf(part, "any"), listOf(RequestDispatcher(6, part), RequestDispatcher(1, "any")).map { it.create(container) })

        // A fixed wall-clock time and one day, both in milliseconds.
        val now = 1_000_000_000_000L; val day = 86_400_000L
        // Reads the default store config by reflection, since it is not public.
        val config = Class.forName(EventStore::class.java.`package`!!.name + ".EventStoreConfig").getDeclaredField("DEFAULT")
            .apply { isAccessible = true }.get(null)
        val schema = (SchemaManager_Factory.create({ RuntimeEnvironment.getApplication() }, { "t.db" },
            { EventStoreModule_SchemaVersionFactory.schemaVersion() }) as javax.inject.Provider<*>).get()
        // Store whose wall clock is fixed at now and whose monotonic clock stays at 0.
        val store = SQLiteEventStore_Factory.newInstance(Clock { now }, Clock { 0L }, config, schema) { "pkg" }
        val context = TransportContext.builder().setBackendName("cct").build()
        // Persists one event eight days old and one event one day old.
        for (age in listOf(8 * day, day)) store.persist(context, EventInternal.builder().setTransportName("t").setEventMillis(now - age)
            .setUptimeMillis(0).setEncodedPayload(EncodedPayload(Encoding.of("proto"), byteArrayOf(1))).build())
        val scheduled = mutableListOf<Any>()
        val scheduler = object : WorkScheduler { override fun schedule(c: TransportContext, a: Int) {}
            override fun schedule(c: TransportContext, a: Int, f: Boolean) { scheduled.add(listOf(c, a, f)) } }
        // The executor runs work inline; the initializer schedules the context once with attempt 1
        // and false.
        assertNull(RequestDispatcher(1, WorkInitializer_Factory.newInstance({ it.run() }, store, scheduler, store)).execute())
        assertEquals(listOf(listOf(context, 1, false)), scheduled)
        // Kind 2 on the store returns 1 and leaves one of the two events loadable.
        assertEquals(1, RequestDispatcher(2, store).execute())
        assertEquals(1, store.loadBatch(context).count())

        val server = MockWebServer()
        // The first reply carries a wait time as a string; the second is a redirect.
        server.enqueue(MockResponse().setBody("{\"nextRequestWaitMillis\":\"1234\"}"))
        server.enqueue(MockResponse().setResponseCode(302).setHeader("Location", "http://localhost/next"))
        val backend = app.network.UploadBackend(BatchedLogRequest.createDataEncoder(), 5000)
        val body = BatchedLogRequest.create(emptyList())
        // Formats the response as code, redirect URL and next request millis for a single
        // comparison.
        fun upload(url: URL, b: app.network.UploadBackend = backend) = RequestDispatcher(3, b).upload(app.network.UploadRequest(url, body, "key")).let {
            "${it.code} ${it.redirectUrl} ${it.nextRequestMillis}" }
        val url = server.url("/log").toUrl()
        assertEquals("200 null 1234", upload(url))
        val sent = server.takeRequest()
        // The body is gzip-encoded and the key travels in the X-Goog-Api-Key header.
        assertEquals("gzip key", sent.getHeader("Content-Encoding") + " " + sent.getHeader("X-Goog-Api-Key"))
        assertEquals(BatchedLogRequest.createDataEncoder().encode(body), GZIPInputStream(sent.body.inputStream()).reader().readText())
        assertEquals("302 http://localhost/next 0", upload(url))
        val failing = app.network.UploadBackend(proxy<DataEncoder> { throw EncodingException("bad") }, 5000)
        // An encoder failure gives 400 with no redirect or wait.
        assertEquals("400 null 0", upload(url, failing))
        server.shutdown()
        // With the server down, the connection failure gives 500.
        assertEquals("500 null 0", upload(url))
    }

    @Test fun authInterceptorWritesAndReadsAsLastNetworkInterceptor() {
        val server = MockWebServer()
        val seen = mutableListOf<String>()
        // Wraps AuthInterceptor as a network interceptor and records each response code and body
        // it returns.
        val client = OkHttpClient.Builder().addNetworkInterceptor { chain ->
            AuthInterceptor(1).intercept(chain).also { seen += "${it.code} ${it.body!!.string()}" }
        }.build()
        // Every call here is expected to throw; the exception is returned for inspection.
        fun call(request: Request.Builder) = assertThrows(Exception::class.java) {
            client.newCall(request.url(server.url("/p")).build()).execute() }
        server.enqueue(MockResponse().setBody("plain"))
        server.enqueue(MockResponse().setResponseCode(201).setBody("continued").setSocketPolicy(SocketPolicy.EXPECT_CONTINUE))
        server.enqueue(MockResponse().setBody("after 100").setSocketPolicy(SocketPolicy.CONTINUE_ALWAYS))
        server.enqueue(MockResponse().setResponseCode(204).setBody("x"))
        // The first call throws OkHttp's proceed() check for network interceptors, yet its body
        // still reached the server.
        val rejected = call(Request.Builder().post("hello".toRequestBody()))
        assertTrue(rejected is IllegalStateException && rejected.message!!.endsWith("must call proceed() exactly once"))
        assertEquals("hello", server.takeRequest().body.readUtf8())
        // The Expect: 100-continue header makes the body go out after the interim reply.
        call(Request.Builder().post("sent after 100".toRequestBody()).header("Expect", "100-continue"))
        assertEquals("sent after 100", server.takeRequest().body.readUtf8())
        call(Request.Builder())
        // Three responses passed through the interceptor before their calls threw.
        assertEquals(listOf("200 plain", "201 continued", "200 after 100"), seen)
        // A 204 with a one-byte body throws a ProtocolException and is not recorded.
        assertEquals("HTTP 204 had non-zero Content-Length: 1", (call(Request.Builder()) as ProtocolException).message)
        server.shutdown()
    }
}
