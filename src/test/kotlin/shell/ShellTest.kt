package shell

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import app.MainActivity
import app.pass
import app.settings.SettingsViewModel
import app.settings2.GameSettings
import app.theme.ThemeColor
import app.ui.AppViewModel
import app.ui.AppViewModel.Scene
import game.Game
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StandInServer
import app.prefs.GameSettings as GamePrefs

/** Start and home, settings: tried through the app as a user would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
class ShellTest {
    companion object {
        // One server for the whole class: the app's singletons (NetworkService's base URL) outlive each test.
        private val server = StandInServer().also { System.setProperty("app.server.url", it.start()) }
    }

    init { server }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun pass(seconds: Double) = rule.pass(seconds, realMs = 20, idle = false)

    private fun tap(text: String, index: Int = 0, scroll: Boolean = false) {
        val node = rule.onAllNodesWithText(text)[index]
        if (scroll) node.performScrollTo()
        node.performClick()
        pass(1.0)
    }

    private fun back() {
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        pass(1.0)
    }

    private val app get() = AppViewModel.instance

    /** Lets the start run until the account step is done and Home shows (the register call is real network). */
    private fun start() {
        val end = System.currentTimeMillis() + 20_000
        while (app.scene.value != Scene.Home && System.currentTimeMillis() < end) pass(0.5)
        pass(1.0)
    }

    /**
     * One app run for all steps: the app's singletons (Game, NetworkService, AdService) outlive an activity, so the
     * steps share one start instead of one each.
     */
    @Test
    fun startHomeAndSettings() {
        start()
        // First: the settings view model reads the counters when it is created (first opening of Settings).
        statisticsCountADealThenReset()
        homeEntriesOpenAndBackReturns()
        themeColourChangesTheBackground()
        rulesHaveTheirDefaultsAndReset()
        ruleChangedInSettingsIsInForceInTheNextLocalGame()
    }

    private fun homeEntriesOpenAndBackReturns() {
        assertEquals(Scene.Home, app.scene.value)
        rule.onNodeWithText("Play online").assertExists()
        for ((entry, scene) in listOf("Play" to Scene.Local, "Play online" to Scene.Online, "About" to Scene.About, "Profile" to Scene.EditPlayer)) {
            tap(entry)
            assertEquals(scene, app.scene.value)
            back()
            assertEquals(Scene.Home, app.scene.value)
            rule.onNodeWithText("Play online").assertExists()
        }
        tap("Play online"); tap("Ranking")
        assertEquals(Scene.Rank, app.scene.value)
        back(); back()
        assertEquals(Scene.Home, app.scene.value)
        tap("Settings")
        assertEquals(Scene.Settings, app.overlay.value)
        tap("Close")
        assertEquals(null, app.overlay.value)
    }

    private fun ruleChangedInSettingsIsInForceInTheNextLocalGame() {
        tap("Settings"); tap("Rules")
        assertFalse(GamePrefs.instance.isClosingFour)
        // The tenth Yes/No row is "Closing with four".
        tap("Yes", 9, scroll = true)
        assertTrue(GamePrefs.instance.isClosingFour)
        assertFalse(GamePrefs.instance.isCanPlayAfterPass)
        tap("Close"); tap("Play"); tap("New game")
        assertEquals(Scene.Game, app.scene.value)
        assertTrue(Game.instance.rule.isClosingFour)
    }

    private fun themeColourChangesTheBackground() {
        tap("Settings")
        val settings = ViewModelProvider(rule.activity)[SettingsViewModel::class.java]
        rule.runOnUiThread { settings.setThemeColor(ThemeColor.Red) }
        pass(1.0)
        assertEquals(ThemeColor.Red.color, app.background.value)
        assertEquals(ThemeColor.Red, GameSettings.settings.themeColor)
        tap("Close")
    }

    private fun statisticsCountADealThenReset() {
        Game.instance.mode = game.GameMode.Local
        GamePrefs.instance.recordStat("NUMBER_DEAL_PLAYED")
        GamePrefs.instance.recordStat("NUMBER_DEAL_PRESIDENT")
        tap("Settings"); tap("Statistics")
        rule.onAllNodesWithText("1").assertCountEquals(2)
        rule.onAllNodesWithText("100 %").assertCountEquals(1)
        tap("Reset local", scroll = true)
        assertEquals(0, GamePrefs.instance.localNumberDealPlayed)
        rule.onAllNodesWithText("1").assertCountEquals(0)
        tap("Close")
    }

    private fun rulesHaveTheirDefaultsAndReset() {
        val prefs = GamePrefs.instance
        assertEquals(15, prefs.roundCount)
        assertTrue(prefs.isLastCardEqualization)
        assertFalse(prefs.isRevolutionEnabled)
        tap("Settings"); tap("Rules")
        tap("Yes", 6, scroll = true) // Revolution
        assertTrue(prefs.isRevolutionEnabled)
        // The equalizing rows save the rules they show.
        tap("No", 2, scroll = true) // Can equalize
        tap("Yes", 4, scroll = true) // Can equalize with a joker
        assertFalse(prefs.isLastCardEqualization)
        assertTrue(prefs.isJokerEqualization)
        assertTrue(prefs.isRevolutionEnabled)
        tap("Reset", scroll = true)
        assertFalse(prefs.isRevolutionEnabled)
        assertEquals(15, prefs.roundCount)
        tap("Close")
    }
}
