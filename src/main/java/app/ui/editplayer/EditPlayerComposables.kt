package app.ui.editplayer

import com.summitgames.president.R

import d0.k_2
import d0.m_2

import m1.e_2

import nc.l0_2

import t.k0_2

import t0.c2_2

import yc.p_2
import yc.q_2

/**
 * Button labels are held as single instances, created once when this object is first used.
 */
object EditPlayerComposables {

    // Label of the confirming button, drawn in a fixed colour
    @Suppress("UNCHECKED_CAST")
    internal val yesButtonContent: q_2<k0_2, k_2, Int, l0_2> =
        k0.c_2.c(-187198191, false) { _: k0_2, composer: k_2, i: Int ->
            // Nothing changed and recomposition may be skipped
            if ((i and 0x51) == 16 && composer.j()) {
                // Of the bits in 0x51, only 0x10 may be set: i = 0x10 passes, while 0x11 or 0x50
                // fail.
                composer.I()
            } else {
                // The same key as in the k0.c_2.c call above is passed here; keep the two equal.
                if (m_2.O()) {
                    m_2.Z(-187198191, i, -1, "com.acmeplay.common.ui.online.editPlayer.ComposableSingletons\$EditPlayerViewKt.lambda-1.<anonymous> (EditPlayerView.kt:102)")
                }
                val color = c2_2.b.i()
                val text = e_2.a(R.string.YES, composer, 0)
                b0.c2_2.b(text, null, color, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, null, composer, 384, 0, 65530)
                // This uses the same m_2.O() guard as the m_2.Z call, so keep both guarded blocks
                // matched.
                if (m_2.O()) {
                    m_2.Y()
                }
            }
        } as q_2<k0_2, k_2, Int, l0_2>

    // Label of the declining button, drawn in a fixed colour
    @Suppress("UNCHECKED_CAST")
    internal val noButtonContent: q_2<k0_2, k_2, Int, l0_2> =
        k0.c_2.c(-1098863341, false) { _: k0_2, composer: k_2, i: Int ->
            if ((i and 0x51) == 16 && composer.j()) {
                composer.I()
            } else {
                if (m_2.O()) {
                    m_2.Z(-1098863341, i, -1, "com.acmeplay.common.ui.online.editPlayer.ComposableSingletons\$EditPlayerViewKt.lambda-2.<anonymous> (EditPlayerView.kt:114)")
                }

                val color = c2_2.b.i()
                val text = e_2.a(R.string.NO, composer, 0)
                b0.c2_2.b(text, null, color, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, null, composer, 384, 0, 65530)
                if (m_2.O()) {
                    m_2.Y()
                }
            }
        } as q_2<k0_2, k_2, Int, l0_2>

    /**
     * Label of the buy button; no colour is passed, unlike the yes and no labels.
     */
    @Suppress("UNCHECKED_CAST")
    internal val buyButtonContent: p_2<k_2, Int, l0_2> =
        k0.c_2.c(-1455376091, false) { composer: k_2, i: Int ->
            if ((i and 0xb) == 2 && composer.j()) {
                // This lambda takes one parameter fewer, so the mask is 0xb: i = 2 passes, while 3
                // or 10 fail.
                composer.I()
            } else {
                if (m_2.O()) {
                    m_2.Z(-1455376091, i, -1, "com.acmeplay.common.ui.online.editPlayer.ComposableSingletons\$EditPlayerViewKt.lambda-3.<anonymous> (EditPlayerView.kt:89)")
                }
                b0.c2_2.b(e_2.a(R.string.SHOP_BUY, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, null, composer, 0, 0, 65534)
                if (m_2.O()) {
                    m_2.Y()
                }
            }
        } as p_2<k_2, Int, l0_2>
}
