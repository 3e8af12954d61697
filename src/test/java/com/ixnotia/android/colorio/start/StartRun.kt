package com.ixnotia.android.colorio.start

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.adjust.sdk.Adjust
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
 * "Class.method args..." on the game's Java statics, "tap WORD" taps a button of the dialog on show), calls
 * each, and prints what reaches the engine (UnityMessenger's natives) and the analytics.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowUnityMessenger::class])
class StartRun {
    private val statics = listOf("com.fenrezo.UnityMessenger", "com.zenbevio.melteno.UnityGame", "com.melteno.billing.UnityIap",
            "com.dralerix.melteno.template.SHNotification", "com.dralerix.melteno.template.UnityShare")
    private var printed = 0
    private var recorded = emptyList<Int>()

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

    private fun report() {
        ShadowUnityMessenger.calls.drop(printed).forEach { println("  engine <- $it") }
        printed = ShadowUnityMessenger.calls.size
        val now = analytics()
        now.forEachIndexed { i, records -> records.drop(recorded.getOrElse(i) { 0 }).forEach { println("  $it") } }
        recorded = now.map { it.size }
    }

    private fun convert(text: String, type: Class<*>): Any? = when {
        text == "null" -> null
        type == String::class.java -> text
        type == Int::class.javaPrimitiveType -> text.toInt()
        type == Long::class.javaPrimitiveType -> text.toLong()
        type == Float::class.javaPrimitiveType -> text.toFloat()
        type == Double::class.javaPrimitiveType -> text.toDouble()
        type == Boolean::class.javaPrimitiveType -> text.toBooleanStrict()
        type.isEnum -> type.enumConstants.first { (it as Enum<*>).name == text }
        else -> throw IllegalArgumentException("no argument of type ${type.simpleName}")
    }

    private fun call(activity: UnityPlayerNativeActivity, words: List<String>) {
        val target = words[0].substringBeforeLast('.', "")
        val cls = if (target.isEmpty()) activity.javaClass else Class.forName(statics.first { it.endsWith(".$target") })
        val name = words[0].substringAfterLast('.')
        val args = words.drop(1)
        val method: Method = cls.methods.firstOrNull { it.name == name && it.parameterCount == args.size }
                ?: throw NoSuchMethodException("${cls.simpleName}.$name with ${args.size} arguments")
        val result = method.invoke(if (target.isEmpty()) activity else null, *args.mapIndexed { i, a -> convert(a, method.parameterTypes[i]) }.toTypedArray())
        if (method.returnType != Void.TYPE) println("  = $result")
    }

    /** Taps the button of the word in the dialog on show, as the user does. */
    private fun tap(word: String) {
        val dialog: Dialog = ShadowDialog.getLatestDialog() ?: throw IllegalStateException("no dialog on show")
        fun find(view: View): View? = if (view is Button && view.text == word) view
                else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        (find(dialog.window!!.decorView) ?: throw IllegalStateException("no $word on show")).performClick()
    }

    @Test
    fun run() {
        val file = File(System.getProperty("calls", "start/calls.txt"))
        val controller = Robolectric.buildActivity(UnityPlayerNativeActivity::class.java).setup()
        val activity = controller.get()
        repeat(20) { if (!MeltenoGameShow.isInited()) settle() }
        println("started ${RuntimeEnvironment.getApplication().javaClass.name} and ${activity.javaClass.name}")
        report()
        for (line in file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            try {
                val words = line.split(Regex("\\s+"))
                if (words[0] == "tap") tap(words.drop(1).joinToString(" ")) else call(activity, words)
            } catch (e: Exception) {
                println("  error: ${(e.cause ?: e).javaClass.simpleName}: ${(e.cause ?: e).message}")
            }
            settle()
            report()
        }
    }
}
