/*
 * Keeps accessibility services of force-stopped packages enabled by hooking the platform's
 * accessibility manager through reflection and Xposed. The force-stop hook removes kept services
 * from the framework's handling. It then splits them into services rebound right away, which are
 * stamped in a recent-time map, and services parked in the crashed set and the shared waiting set.
 * The binder-death hook reads the recent-time map. A package-unstopped broadcast receiver,
 * registered once on a worker thread, later clears the parked services. All framework sets are
 * changed while the manager's lock is held, except inside the force-stop hook itself.
 */
package net.renvezo.accessibilitykeeper

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log
import io.github.libxposed.api.XposedInterface
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier

/**
 * The waiting set is shared with the caller and with the receiver, and both read and change it.
 */
class KeeperHooks(
    private val framework: XposedInterface,
    loader: ClassLoader,
    private val settings: SharedPreferences,
    val waiting: MutableSet<ComponentName>,
) {
    /**
     * Each class comes from the supplied loader, so a missing class makes construction throw.
     */
    private val manager = loader.loadClass("com.android.server.accessibility.AccessibilityManagerService")
    private val userState = loader.loadClass("com.android.server.accessibility.AccessibilityUserState")
    private val connection = loader.loadClass("com.android.server.accessibility.AbstractAccessibilityServiceConnection")
    private val serviceConnection = loader.loadClass("com.android.server.accessibility.AccessibilityServiceConnection")
    private val forceStopped = manager.method(
        "onPackagesForceStoppedLocked",
        Boolean::class.java,
        Array<String>::class.java,
        userState,
    )
    private val binderDied = serviceConnection.method("binderDied", Void.TYPE)
    private val getLock = manager.method("getLock", Any::class.java)
    private val currentUserState = manager.method("getCurrentUserState", userState)
    /**
     * The one-argument variant is tried first, and the two-argument variant is used only when that
     * lookup throws NoSuchMethodException.
     */
    private val userStateChanged = try {
        manager.method("onUserStateChangedLocked", Void.TYPE, userState)
    } catch (_: NoSuchMethodException) {
        manager.method("onUserStateChangedLocked", Void.TYPE, userState, Boolean::class.java)
    }
    private val enabled = userState.field("mEnabledServices", Set::class.java)
    private val binding = userState.field("mBindingServices", Set::class.java)
    private val crashed = userState.field("mCrashedServices", Set::class.java)
    private val userId = userState.field("mUserId", Int::class.java)
    private val component = connection.field("mComponentName", ComponentName::class.java)

    // Either the manager itself or its SystemSupport interface, depending on the platform version.
    private val system = connection.getDeclaredField("mSystemSupport").also {
        val type = it.type
        // The field is accepted if its type is the manager itself, or if it is a non-static nested
        // SystemSupport interface that the manager implements.
        if (type != manager && (
                type.name != "${connection.name}\$SystemSupport" || !type.isInterface ||
                    !type.isAssignableFrom(manager)
                ) || Modifier.isStatic(it.modifiers)
        ) throw IllegalStateException("Incompatible accessibility field: $it")
        it.isAccessible = true
    }
    private val context = manager.field("mContext", Context::class.java)
    private val handles = mutableListOf<XposedInterface.HookHandle>()
    /**
     * The manager is held weakly, and the receiver returns early once the reference is cleared.
     */
    private var owner = WeakReference<Any?>(null)
    private var receiver: BroadcastReceiver? = null
    private var receiverContext: Context? = null
    private var thread: HandlerThread? = null
    /**
     * Maps each component to the uptime at which it was last marked. Entries are never removed.
     */
    private val recent = HashMap<ComponentName, Long>()

    /**
     * The field must have exactly the given type and must not be static, otherwise
     * IllegalStateException is thrown. Any field that passes is made accessible.
     */
    private fun Class<*>.field(name: String, type: Class<*>): Field = getDeclaredField(name).apply {
        if (this.type != type || Modifier.isStatic(modifiers))
            throw IllegalStateException("Incompatible accessibility field: $this")
        isAccessible = true
    }

    /**
     * The return type must match exactly. A missing name or signature surfaces as
     * NoSuchMethodException from getDeclaredMethod, which the userStateChanged fallback relies on.
     */
    private fun Class<*>.method(name: String, result: Class<*>, vararg args: Class<*>): Method =
        getDeclaredMethod(name, *args).apply {
            if (returnType != result || Modifier.isStatic(modifiers))
                throw IllegalStateException("Incompatible accessibility method: $this")
            isAccessible = true
        }

    private fun Any.notifyUserStateChanged(state: Any) {
        // Chooses the call by parameter count and passes false as the extra argument of the
        // two-parameter form.
        if (userStateChanged.parameterCount == 1) userStateChanged.invoke(this, state)
        else userStateChanged.invoke(this, state, false)
    }

    @Suppress("UNCHECKED_CAST")
    private fun Field.set(state: Any) = get(state) as MutableSet<ComponentName>

    /**
     * Both settings are reread on each access, with reconnect defaulting to false and enabled
     * defaulting to true.
     */
    private val reconnect get() = settings.getBoolean(KEY_RECONNECT, false)
    private val active get() = settings.getBoolean(KEY_ENABLED, true)

    fun install() {
        // Keeps enabled services of force-stopped packages instead of letting the framework disable them.
        handles.add(framework.hook(forceStopped).intercept { chain ->
            val names = chain.getArg(0) as Array<*>
            val state = chain.getArg(1)!!
            if (!active || names.isEmpty()) return@intercept chain.proceed()
            val forced = names.filterIsInstance<String>().toHashSet()
            val excluded = settings.getStringSet(KEY_EXCLUDED, emptySet()) ?: emptySet()
            // Example: forced packages {a, b}, enabled services a/S1 and c/S2, and nothing
            // excluded. This gives target [a/S1] and rest [b].
            val target = enabled.set(state).filter { it.packageName in forced && it.packageName !in excluded }
            if (target.isEmpty()) return@intercept chain.proceed()
            // Packages with no kept service still go through the original handler with the reduced
            // array. If every package has a kept service, the original handler does not run at
            // all.
            val rest = forced.filter { package_ -> target.none { it.packageName == package_ } }.toTypedArray()
            if (rest.isNotEmpty()) chain.proceed(arrayOf<Any>(rest, state))
            binding.set(state).removeAll(target)
            listen(chain.thisObject!!)
            val packages = (context.get(chain.thisObject!!) as Context).packageManager
            val reconnecting = ArrayList<ComponentName>()
            val suspended = ArrayList<ComponentName>()
            for (service in target) {
                // A service is rebound if reconnect is on or its package is not stopped. If the
                // stopped-state query throws, the service is treated as stopped and is parked.
                if (reconnect || runCatching { !packages.isPackageStopped(service.packageName) }.getOrDefault(false))
                    reconnecting.add(service)
                else suspended.add(service)
            }
            // Stamping the rebound services lets the binderDied hook clear their crash flag if
            // their binder dies within RECENT_MS.
            markRecent(reconnecting)
            crashed.set(state).removeAll(reconnecting.toSet())
            waiting.removeAll(reconnecting.toSet())
            // Parked services stay in the crashed set until a package-unstopped broadcast removes
            // them.
            crashed.set(state).addAll(suspended)
            waiting.addAll(suspended)
            Log.i(
                TAG,
                "KEPT ${target.joinToString { it.flattenToShortString() }} reconnect=$reconnect waiting=${suspended.size}",
            )
            // Reports true whatever the partial proceed call returned.
            true
        })

        // A recently kept service whose binder died is taken out of the crashed set so it gets rebound.
        handles.add(framework.hook(binderDied).intercept { chain ->
            val result = chain.proceed()
            if (active) {
                val service = component.get(chain.thisObject!!) as? ComponentName
                val owner = system.get(chain.thisObject!!)
                // mSystemSupport may hold a SystemSupport implementation rather than the manager,
                // so only a manager instance is used.
                if (service != null && owner != null && manager.isInstance(owner) && service.recentlyKept()) {
                    val lock = getLock.invoke(owner)!!
                    synchronized(lock) {
                        val current = currentUserState.invoke(owner)!!
                        // Notification happens only when the service is still enabled and was
                        // actually in the crashed set.
                        if (service in enabled.set(current) && crashed.set(current).remove(service))
                            owner.notifyUserStateChanged(current)
                    }
                }
            }
            result
        })
    }

    private fun ComponentName.recentlyKept(): Boolean {
        synchronized(recent) {
            // Example: a service marked at uptime 5000 counts as recent at 14000, because 5000 >
            // 4000. At 15000 it no longer counts, because 5000 > 5000 is false.
            return (recent[this] ?: 0L) > SystemClock.uptimeMillis() - RECENT_MS
        }
    }

    private fun listen(service: Any) {
        // The owner is refreshed on every call, even when the receiver already exists.
        owner = WeakReference(service)
        if (receiver != null) return
        val ctx = context.get(service) as Context
        val worker = HandlerThread("AccessibilityKeeper").also { it.start() }
        // Restores waiting services once their package leaves the stopped state.
        val waitingReceiver = object : BroadcastReceiver() {
            override fun onReceive(ignored: Context, intent: Intent) {
                // The package name comes from the data URI's scheme-specific part, falling back to
                // the package extra. If neither is present, the broadcast is ignored.
                val package_ = intent.data?.schemeSpecificPart
                    ?: intent.getStringExtra(Intent.EXTRA_PACKAGE_NAME)
                    ?: return
                val live = owner.get() ?: return
                val lock = getLock.invoke(live)!!
                synchronized(lock) {
                    val state = currentUserState.invoke(live)!!
                    // Every waiting service of that package is resumed at once, under the manager
                    // lock.
                    val matched = waiting.filter { it.packageName == package_ }
                    if (matched.isEmpty()) return
                    waiting.removeAll(matched.toSet())
                    crashed.set(state).removeAll(matched.toSet())
                    live.notifyUserStateChanged(state)
                    Log.i(
                        TAG,
                        "RESUMED $package_ user=${userId.getInt(state)}",
                    )
                }
            }
        }
        // The receiver is not exported, and broadcasts are delivered on the worker thread rather
        // than the main thread. The system's broadcast carries a package: URI, which the filter
        // must name to match.
        ctx.registerReceiver(
            waitingReceiver,
            IntentFilter(Intent.ACTION_PACKAGE_UNSTOPPED).apply { addDataScheme("package") },
            null,
            Handler(worker.looper),
            Context.RECEIVER_NOT_EXPORTED,
        )
        receiver = waitingReceiver
        receiverContext = ctx
        thread = worker
    }

    /**
     * Stamps every given component with the same current uptime.
     */
    fun markRecent(names: Collection<ComponentName>) {
        val now = SystemClock.uptimeMillis()
        synchronized(recent) { names.forEach { recent[it] = now } }
    }

    fun close() {
        // Unhook and unregister failures are swallowed so that the remaining cleanup still runs.
        handles.forEach { runCatching { it.unhook() } }
        handles.clear()
        receiver?.let { runCatching { receiverContext?.unregisterReceiver(it) } }
        receiver = null
        thread?.quitSafely()
        thread = null
    }

    fun resume(manager: Any?) {
        // Does nothing without a manager or when no services are waiting. Otherwise it registers
        // the receiver under the manager's lock.
        if (manager == null || waiting.isEmpty()) return
        val lock = getLock.invoke(manager)!!
        synchronized(lock) { listen(manager) }
    }

    /**
     * Returns the manager last passed to listen, or null if none was passed or it has been
     * collected.
     */
    val managerInstance: Any? get() = owner.get()

    companion object {
        const val TAG = "AccessibilityKeeper"
        // The window, in uptime milliseconds, during which a kept service counts as recently kept.
        private const val RECENT_MS = 10_000L
        const val GROUP = "settings"
        // These keys are read from the settings preferences.
        const val KEY_RECONNECT = "reconnect"
        const val KEY_ENABLED = "enabled"
        const val KEY_EXCLUDED = "excluded"
    }
}
