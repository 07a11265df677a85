package app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTextReplacement
import com.google.android.gms.ads.MobileAds
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.StandInServer

/**
 * The README's start command (tools/start): runs the app under Robolectric against the stand-in server, plays the
 * steps given in the system property `steps` (separated by a newline), and after each step prints the texts on
 * screen and writes a screenshot to target/screens/. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
class AppStart {
    private val server = StandInServer().also { System.setProperty("app.server.url", it.start()) }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val steps = System.getProperty("steps").orEmpty().split("\n").map { it.trim() }.filter { it.isNotEmpty() }
        File("target/screens").mkdirs()
        pass(3.0)
        show(0, "start")
        steps.forEachIndexed { i, step -> step(i + 1, step) }
        // With tools/start -, further steps are read as they are typed, until the input ends.
        System.getProperty("stepsFrom")?.let { File(it).bufferedReader() }?.useLines { lines ->
            lines.map { it.trim() }.filter { it.isNotEmpty() }.forEachIndexed { i, step -> step(steps.size + i + 1, step) }
        }
        server.shutdown()
    }

    /** Runs one step; a step that can't be done (no such text on screen) is reported, and the screen shown again. */
    private fun step(index: Int, step: String) {
        runCatching {
            when {
                step.startsWith("wait:") -> pass(step.removePrefix("wait:").toDouble())
                step.startsWith("type:") -> {
                    val (label, value) = step.removePrefix("type:").split("=", limit = 2)
                    rule.onAllNodes(hasSetTextAction() and hasText(label, substring = true))[0].performTextReplacement(value)
                }
                step.startsWith("slide:") -> rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0]
                    .performSemanticsAction(SemanticsActions.SetProgress) { it(step.removePrefix("slide:").toFloat()) }
                // A point of the screenshot (pixels), for a control that shows no text (a close cross, an icon).
                step.startsWith("tap:") -> step.removePrefix("tap:").split(",").map { it.trim().toFloat() }.let { (x, y) ->
                    rule.onAllNodes(isRoot())[0].performTouchInput { click(Offset(x, y)) }
                }
                step == "back" -> rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
                // From now on every ad load fails, as with no network or no ad to give.
                step == "ads:fail" -> MobileAds.noFill = true
                // A button showing the text is tapped before a plain text showing the same; a text in a scrolled list
                // is scrolled into view first, as a user would.
                else -> listOf(hasText(step) and hasClickAction(), hasText(step)).map { rule.onAllNodes(it) }
                    .first { it.fetchSemanticsNodes().isNotEmpty() }[0].apply { runCatching { performScrollTo() } }.performClick()
            }
        }.onFailure { println("!! step $index: $step could not be done: ${it.message?.lines()?.first()}") }
        pass(1.0)
        show(index, step)
    }

    /** Lets [seconds] of app time pass: the compose clock, the main looper and real time for background work. */
    private fun pass(seconds: Double) = rule.pass(seconds, realMs = 20)

    private fun show(index: Int, step: String) {
        val texts = rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { texts(it) }
        println("== step $index: $step\n" + texts.joinToString("\n") { "  $it" })
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        val name = "%02d-%s.png".format(index, step.replace(Regex("[^A-Za-z0-9]+"), "_").take(30))
        File("target/screens", name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[${it.text}]") }.orEmpty() +
            node.children.flatMap { texts(it) }
}
