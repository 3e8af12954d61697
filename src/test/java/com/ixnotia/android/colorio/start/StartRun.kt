/*
 * Replays an engine-call script against the real activity and prints, after each step, only what
 * changed since the previous report. The fields printed, recorded, held and requested carry that
 * state between reports. report must therefore run once after start and once after every line, in
 * order. Method lines are resolved by reflection: the name and argument count pick the candidates,
 * and the first method whose parameter types accept every word is invoked. A failing line prints
 * its error and the run goes on with the next line.
 */
package com.ixnotia.android.colorio.start

import android.content.Context
import android.graphics.Rect
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.degoo.diguogameshow.MeltenoGameShow
import com.fenrezo.ShadowUnityMessenger
import com.ixnotia.android.colorio.UnityPlayerNativeActivity
import com.melteno.analytics.firebase.AnalyticsFirebase
import com.melteno.analytics.thinkingdata.TALabel
import com.melteno.analytics.thinkingdata.ThinkingData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.lang.reflect.Method
import java.time.Duration

/**
 * The start: Robolectric hosts the real application and game activity, and this plays the engine.
 * It reads engine calls from the file of -Dcalls, one a line ("method args..." on the activity,
 * "Class.method args..." on the game's Java statics, "tap WORD" taps a button of the dialog on show, else of
 * the activity's window, "pause" and "resume" leave and return to the game), calls each, and prints what
 * reaches the engine (UnityMessenger's natives), what the host was asked to do, and the analytics.
 * -Dcountry=XX is the SIM's country, -Dattribution=NETWORK Adjust's answer, both before the activity starts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowUnityMessenger::class])
class StartRun {
    /**
     * Classes whose static methods a line may call by simple class name; call picks the first
     * entry ending in ".Name".
     */
    private val statics = listOf("com.fenrezo.UnityMessenger", "com.zenbevio.melteno.UnityGame", "com.melteno.billing.UnityIap",
            "com.dralerix.melteno.template.SHNotification", "com.dralerix.melteno.template.UnityShare",
            "com.zenbevio.melteno.Permissions")
    /**
     * Number of engine calls already printed, so each report prints only newer ones.
     */
    private var printed = 0
    /**
     * Size of each analytics list at the last report, by index into analytics(); an index not yet
     * present counts as 0.
     */
    private var recorded = emptyList<Int>()
    /**
     * Property values at the last report; a name is printed only when its value differs from this
     * or it is new.
     */
    private var held = emptyMap<String, String>()
    /**
     * Last permission request seen. It is compared by identity, so the same request object is
     * printed once.
     */
    private var requested: Any? = null

    /**
     * Ten rounds of 500 ms of looper time, 5000 ms in all, each followed by a 20 ms real sleep
     * that gives background threads time to post their answers.
     */
    private fun settle() {
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
        }
    }

    /** What the analytics stand-ins hold, a list each: Firebase, ThinkingData's instances, Adjust. */
    private fun analytics(): List<List<String>> =
        listOf(AnalyticsFirebase.getInstance().firebaseAnalytics.events.map { "firebase event ${it.getString("name")} $it" }) +
                TALabel.values().map { label -> ThinkingData.sharedInstance(label).sdk?.events?.map { "thinkingdata $label $it" } ?: emptyList() } +
                listOf(Adjust.events.map { "adjust event ${it.eventToken} ${it.revenue} ${it.currency}" },
                        Adjust.adRevenues.map { "adjust ad revenue ${it.revenue} ${it.currency} ${it.network}" })

    /** What the analytics hold besides events: Firebase's user, ThinkingData's instances, Adjust's attribution. */
    private fun properties(): Map<String, String> {
        val firebase = AnalyticsFirebase.getInstance().firebaseAnalytics
        val attribution = Adjust.attribution
        // The attribution entry reads null until Adjust has an attribution, and a ThinkingData
        // label whose sdk is null adds no entries, so its keys first appear once it is set up.
        return mapOf("firebase user id" to "${firebase.userId}", "firebase default parameters" to "${firebase.defaultEventParameters}",
                "firebase user properties" to "${firebase.userProperties}", "firebase consent" to "${firebase.consent}",
                "adjust attribution" to "${attribution?.let { listOf(it.adid, it.network, it.campaign, it.adgroup, it.creative, it.trackerName, it.clickLabel) }}") +
                TALabel.values().flatMap { label ->
                    ThinkingData.sharedInstance(label).sdk?.let { sdk -> listOf("thinkingdata $label account id" to "${sdk.accountId}",
                            "thinkingdata $label super properties" to "${sdk.superProperties}", "thinkingdata $label user properties" to "${sdk.userProperties}") }
                            ?: emptyList()
                }
    }

    private fun report(activity: UnityPlayerNativeActivity) {
        // drop(printed) skips calls already shown; printed then moves up to the current size.
        ShadowUnityMessenger.calls.drop(printed).forEach { println("  engine <- $it") }
        printed = ShadowUnityMessenger.calls.size
        // Only a request object different from the last one seen is printed, then it becomes the
        // one seen.
        val request = shadowOf(activity).lastRequestedPermission
        if (request != null && request !== requested) println("  host <- request permissions ${request.requestedPermissions.toList()}")
        requested = request
        // nextStartedActivity hands out each started intent once and null when none remain, which
        // ends the sequence.
        generateSequence { shadowOf(activity).nextStartedActivity }.forEach { println("  host <- start activity ${it.action} ${it.data}") }
        val now = analytics()
        // Lists are compared by position, which stays stable because analytics() always builds
        // them in the same order. A list missing at the previous report is printed from its start.
        now.forEachIndexed { i, records -> records.drop(recorded.getOrElse(i) { 0 }).forEach { println("  $it") } }
        recorded = now.map { it.size }
        val properties = properties()
        // Entries whose value differs from the held one are printed, including names held did not
        // have.
        properties.filter { (name, value) -> held[name] != value }.forEach { (name, value) -> println("  $name = $value") }
        held = properties
    }

    /**
     * Turns one script word into a value of the parameter type. The word null gives null for any
     * type, and a Rect is written as four comma-separated ints such as 0,0,100,50. A word that
     * does not fit throws, and call then tries the next candidate method.
     */
    private fun convert(text: String, type: Class<*>): Any? = when {
        text == "null" -> null
        type == String::class.java -> text
        type == Int::class.javaPrimitiveType -> text.toInt()
        type == Long::class.javaPrimitiveType -> text.toLong()
        type == Float::class.javaPrimitiveType -> text.toFloat()
        type == Double::class.javaPrimitiveType -> text.toDouble()
        // toBooleanStrict accepts only true or false, so words such as 1 or yes do not match.
        type == Boolean::class.javaPrimitiveType -> text.toBooleanStrict()
        // An enum word must equal a constant's name exactly; otherwise first throws and the method
        // is skipped.
        type.isEnum -> type.enumConstants.first { (it as Enum<*>).name == text }
        type == Rect::class.java -> text.split(",").map { it.toInt() }.let { Rect(it[0], it[1], it[2], it[3]) }
        else -> throw IllegalArgumentException("no argument of type ${type.simpleName}")
    }

    private fun call(activity: UnityPlayerNativeActivity, words: List<String>) {
        // With no dot the target is empty and the method is looked up on the activity; for
        // "UnityIap.purchase noads" the target is UnityIap and the name is purchase.
        val target = words[0].substringBeforeLast('.', "")
        // A static target is found among statics by suffix; an unknown class name makes first
        // throw, and the run prints that as the line's error.
        val cls = if (target.isEmpty()) activity.javaClass else Class.forName(statics.first { it.endsWith(".$target") })
        val name = words[0].substringAfterLast('.')
        val args = words.drop(1)
        // Among public methods with this name and argument count, the first whose every argument
        // converts is used; runCatching turns a failed conversion into a skip. Candidates are
        // tried in the order getMethods returns them, and the JVM does not fix that order.
        val (method: Method, values) = cls.methods.filter { it.name == name && it.parameterCount == args.size }
                .firstNotNullOfOrNull { m -> runCatching { m to args.mapIndexed { i, a -> convert(a, m.parameterTypes[i]) } }.getOrNull() }
                ?: throw NoSuchMethodException("${cls.simpleName}.$name with ${args.size} arguments")
        // Static methods get a null receiver and activity methods the activity; an exception
        // inside the method comes out wrapped by invoke.
        val result = method.invoke(if (target.isEmpty()) activity else null, *values.toTypedArray())
        // Only a method with a non-void return has its result printed.
        if (method.returnType != Void.TYPE) println("  = $result")
    }

    /** Taps the button of the word (its text or its id's name) in the dialog on show, else in the activity's window, as the user does. */
    private fun tap(activity: UnityPlayerNativeActivity, word: String) {
        // The last dialog still showing is searched; with none showing, the activity's window is
        // searched.
        val window = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.window ?: activity.window
        // A view matches by its text or by its id's resource entry name; getResourceEntryName
        // throws for an id with no resource, which counts as no match.
        fun named(view: View) = (view as? TextView)?.text?.toString() == word ||
                view.id != View.NO_ID && runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() == word
        // Depth-first: a view is taken only if it is shown, clickable and named, otherwise its
        // children are searched in order.
        fun find(view: View): View? = if (view.isShown && view.isClickable && named(view)) view
                else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        (find(window.decorView) ?: throw IllegalStateException("no $word on show")).performClick()
    }

    @Test
    fun run() {
        // Without -Dcalls, the script is start/calls.txt relative to the working directory.
        val file = File(System.getProperty("calls", "start/calls.txt"))
        val app = RuntimeEnvironment.getApplication()
        // Country and attribution are applied before the activity is built, so its start sees
        // them.
        System.getProperty("country")?.let { shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setNetworkCountryIso(it) }
        System.getProperty("attribution")?.let { Adjust.attributionChanged(AdjustAttribution().apply { network = it }) }
        val controller = Robolectric.buildActivity(UnityPlayerNativeActivity::class.java).setup()
        val activity = controller.get()
        // Settles up to 20 more times while the game show is not yet initialized, then settles
        // once more in every case.
        repeat(20) { if (!MeltenoGameShow.isInited()) settle() }
        settle()
        println("started ${app.javaClass.name} and ${activity.javaClass.name}")
        // The first report prints everything start-up produced, since every counter starts empty.
        report(activity)
        // Lines are trimmed, and blank lines and lines starting with # are skipped.
        for (line in file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            try {
                // Words split on runs of whitespace, so an argument cannot contain a space; only
                // tap joins the remaining words back into one.
                val words = line.split(Regex("\\s+"))
                when (words[0]) {
                    "tap" -> tap(activity, words.drop(1).joinToString(" "))
                    "pause" -> controller.pause().stop()
                    "resume" -> controller.restart().resume()
                    else -> call(activity, words)
                }
            } catch (e: Exception) {
                // The cause is printed when there is one, so an exception thrown inside an invoked
                // method shows as itself rather than as InvocationTargetException.
                println("  error: ${(e.cause ?: e).javaClass.simpleName}: ${(e.cause ?: e).message}")
            }
            // Every line, whether it failed or not, is followed by a settle and a report.
            settle()
            report(activity)
        }
    }
}
