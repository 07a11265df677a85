package ads

import android.media.AudioAttributes
import android.media.SoundPool
import app.App
import app.settings2.GameSettings
import com.summitgames.president.R

/** The game's short sounds, played only while the sounds option is on. */
class SoundManager private constructor() {
    companion object {
        val instance: SoundManager by lazy { SoundManager() }
    }

    private val pool = SoundPool.Builder().setMaxStreams(4)
        .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build()
    private val click = pool.load(App.instance, R.raw.click, 1)
    private val deal = pool.load(App.instance, R.raw.deal, 1)
    private val card = pool.load(App.instance, R.raw.card, 1)
    private val special = pool.load(App.instance, R.raw.special, 1)
    private val win = pool.load(App.instance, R.raw.win, 1)

    private fun play(sound: Int) {
        if (GameSettings.settings.isSoundsEnabled) pool.play(sound, 1f, 1f, 1, 0, 1f)
    }

    fun playClick() = play(click)
    fun playDealSound() = play(deal)
    fun playNormalSound() = play(card)
    fun playSpecialSound() = play(special)
    fun playWinSound() = play(win)

    /** Stops the sounds still playing (a match starts, the game screen resets). */
    fun stopSounds() = pool.autoPause()
}
