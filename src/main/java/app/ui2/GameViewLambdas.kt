package app.ui2

import androidx.compose.ui.platform.a1_2

import d0.k_2
import d0.l2_2
import d0.m_2
import d0.p1_2

import d2.t_2

import dimens.Dimens

import game.Game
import game.GameMode

import h1.y_2

import o.g_2

import score.ui.GameScoreFooter
import score.ui.GameScoreView

import t.b0_2
import t.i0_2
import t.k0_2
import t.m0_2

import t0.c2_2

import yc.p_2
import yc.q_2

object GameViewLambdas {
    /**
     * The key 1241983472 is repeated in the m_2.Z call below, so change both together.
     */
    val closingEqualizeLambda: q_2<g_2, k_2, Int, Unit> = k0.c_2.c(
        1241983472,
        false
    ) { scope: g_2, composer: k_2, changed: Int ->
        if (m_2.O()) {
            m_2.Z(1241983472, changed, -1, "com.example.cards.ui.ComposableSingletons\$GameViewKt.lambda-1.<anonymous> (GameView.kt:227)")
        }
        // Mask 13 (binary 1101) marks the first, third and fourth values as defaulted, so only the
        // 20 in the second position is used. The inner mask 1 likewise defaults the 0f passed to
        // m0_2.n.
        val modifier = b0_2.m(
            m0_2.n(o0.h_2.U7, 0f, 1, null),
            0f,
            d2.h_2.h(20f),
            0f,
            0f,
            13,
            null
        )
        val vertical = o0.b_2.a.g()
        val horizontal = t.c_2.a.b()
        // inlined Row layout: measure policy, node creation and materialized modifier
        composer.y(693286680)
        val measurePolicy = i0_2.a(horizontal, vertical, composer, 54)
        composer.y(-1323940314)
        val density = composer.u(a1_2.e())
        val layoutDirection = composer.u(a1_2.j())
        val viewConfiguration = composer.u(a1_2.n())
        val nodeCompanion: j1.f_2.a_2 = j1.f_2.Q7
        val factory: yc.a_2<j1.f_2> = nodeCompanion.a()
        val materializer: q_2<p1_2<j1.f_2>, k_2, Int, Unit> = y_2.a(
            modifier
        )
        if (composer.k() !is d0.f_2<*>) {
            d0.i_2.c()
        }
        composer.E()
        if (composer.f()) {
            composer.s(factory)
        } else {
            composer.o()
        }
        composer.F()
        val nodeComposer = l2_2.a(composer)
        // Each value is paired with its own nodeCompanion setter. Swapping pairs would store a
        // value under the wrong setter.
        l2_2.b(nodeComposer, measurePolicy, nodeCompanion.d())
        l2_2.b(nodeComposer, density, nodeCompanion.b())
        l2_2.b(nodeComposer, layoutDirection, nodeCompanion.c())
        l2_2.b(nodeComposer, viewConfiguration, nodeCompanion.f())
        composer.c()
        materializer.invoke(p1_2.a(p1_2.b(composer)), composer, 0)
        composer.y(2058660585)
        composer.y(-678309503)
        val text = m1.e_2.a(com.summitgames.president.R.string.CLOSING_EQUALIZE, composer, 0)
        val alignment = a2.i_2.b.a()
        // Mask 64978 leaves bits 0, 2, 3, 5 and 9 clear, so only the text, color, font size, font
        // weight and alignment are applied. The other nulls and zeros fall back to defaults, and
        // using one of them requires clearing its bit.
        b0.c2_2.b(
            text,
            null,
            c2_2.b.e(),
            t_2.d(Dimens.scaled(15)),
            null,
            u1.c0_2.b.a(),
            null,
            0L,
            null,
            a2.i_2.g(alignment),
            0L,
            0,
            false,
            0,
            null,
            null,
            composer,
            196992,
            0,
            64978
        )
        // There is one O call for each of the four y calls above, innermost first, with q between
        // the inner and outer pairs. Keep the counts matched when adding or removing a y.
        composer.O()
        composer.O()
        composer.q()
        composer.O()
        composer.O()
        if (m_2.O()) {
            m_2.Y()
        }
    } as q_2<g_2, k_2, Int, Unit>
    /**
     * This has the same layout and text styling as closingEqualizeLambda and differs only in its
     * key and string, so keep both in step.
     */
    val forceEqualizeLambda: q_2<g_2, k_2, Int, Unit> = k0.c_2.c(
        -1439310553,
        false
    ) { scope: g_2, composer: k_2, changed: Int ->
        if (m_2.O()) {
            m_2.Z(-1439310553, changed, -1, "com.example.cards.ui.ComposableSingletons\$GameViewKt.lambda-2.<anonymous> (GameView.kt:247)")
        }
        val modifier = b0_2.m(
            m0_2.n(o0.h_2.U7, 0f, 1, null),
            0f,
            d2.h_2.h(20f),
            0f,
            0f,
            13,
            null
        )
        val vertical = o0.b_2.a.g()
        val horizontal = t.c_2.a.b()
        // inlined Row layout: measure policy, node creation and materialized modifier
        composer.y(693286680)
        val measurePolicy = i0_2.a(horizontal, vertical, composer, 54)
        composer.y(-1323940314)
        val density = composer.u(a1_2.e())
        val layoutDirection = composer.u(a1_2.j())
        val viewConfiguration = composer.u(a1_2.n())
        val nodeCompanion: j1.f_2.a_2 = j1.f_2.Q7
        val factory: yc.a_2<j1.f_2> = nodeCompanion.a()
        val materializer: q_2<p1_2<j1.f_2>, k_2, Int, Unit> = y_2.a(
            modifier
        )
        if (composer.k() !is d0.f_2<*>) {
            d0.i_2.c()
        }
        composer.E()
        if (composer.f()) {
            composer.s(factory)
        } else {
            composer.o()
        }
        composer.F()
        val nodeComposer = l2_2.a(composer)
        l2_2.b(nodeComposer, measurePolicy, nodeCompanion.d())
        l2_2.b(nodeComposer, density, nodeCompanion.b())
        l2_2.b(nodeComposer, layoutDirection, nodeCompanion.c())
        l2_2.b(nodeComposer, viewConfiguration, nodeCompanion.f())
        composer.c()
        materializer.invoke(p1_2.a(p1_2.b(composer)), composer, 0)
        composer.y(2058660585)
        composer.y(-678309503)
        // The key -1439310553 is repeated in the m_2.Z call above, so change both together.
        val text = m1.e_2.a(com.summitgames.president.R.string.FORCE_EQUALIZE, composer, 0)
        val textModifier = null
        val color = c2_2.b.e()
        val fontSize = t_2.d(Dimens.scaled(15))
        val fontStyle = null
        val fontWeight = u1.c0_2.b.a()
        val fontFamily = null
        val letterSpacing = 0L
        val textDecoration = null
        val alignment = a2.i_2.b.a()
        b0.c2_2.b(
            text,
            textModifier,
            color,
            fontSize,
            fontStyle,
            fontWeight,
            fontFamily,
            letterSpacing,
            textDecoration,
            a2.i_2.g(alignment),
            0L,
            0,
            false,
            0,
            null,
            null,
            composer,
            196992,
            0,
            64978
        )
        composer.O()
        composer.O()
        composer.q()
        composer.O()
        composer.O()
        if (m_2.O()) {
            m_2.Y()
        }
    } as q_2<g_2, k_2, Int, Unit>
    val gameBodyLambda: q_2<g_2, k_2, Int, Unit> = k0.c_2.c(
        1070253481,
        false
    ) { _: g_2, composer: k_2, changed: Int ->
        if (m_2.O()) {
            m_2.Z(1070253481, changed, -1, "com.example.cards.ui.ComposableSingletons\$GameViewKt.lambda-3.<anonymous> (GameView.kt:275)")
        }
        // Mask 1 defaults the first argument, so the null passed here is not used. The footer call
        // below works the same way.
        GameScoreView(null, composer, 0, 1)
        if (m_2.O()) {
            m_2.Y()
        }
    } as q_2<g_2, k_2, Int, Unit>
    val gameFooterLambda: q_2<g_2, k_2, Int, Unit> = k0.c_2.c(
        -1969931798,
        false
    ) { _: g_2, composer: k_2, changed: Int ->
        if (m_2.O()) {
            m_2.Z(-1969931798, changed, -1, "com.example.cards.ui.ComposableSingletons\$GameViewKt.lambda-4.<anonymous> (GameView.kt:283)")
        }
        GameScoreFooter(null, composer, 0, 1)
        if (m_2.O()) {
            m_2.Y()
        }
    } as q_2<g_2, k_2, Int, Unit>
    val yesButtonLambda: q_2<k0_2, k_2, Int, Unit> = k0.c_2.c(
        -1186984973,
        false
    ) { _: k0_2, composer: k_2, changed: Int ->
        // skip when nothing changed and the composer allows skipping
        if (changed and 81 != 16 || !composer.j()) {
            if (m_2.O()) {
                m_2.Z(-1186984973, changed, -1, "com.example.cards.ui.ComposableSingletons\$GameViewKt.lambda-5.<anonymous> (GameView.kt:322)")
            }
            val text = m1.e_2.a(com.summitgames.president.R.string.YES, composer, 0)
            val textModifier = null
            val color = c2_2.b.i()
            val fontSize = 0L
            val fontStyle = null
            val fontWeight = null
            val fontFamily = null
            val letterSpacing = 0L
            val textDecoration = null
            val textAlign = null
            // Mask 65530 leaves only bits 0 and 2 clear, so just the text and color are used. The
            // fontSize of 0L falls back to its default.
            b0.c2_2.b(
                text,
                textModifier,
                color,
                fontSize,
                fontStyle,
                fontWeight,
                fontFamily,
                letterSpacing,
                textDecoration,
                textAlign,
                0L,
                0,
                false,
                0,
                null,
                null,
                composer,
                384,
                0,
                65530
            )
            if (m_2.O()) {
                m_2.Y()
            }
        } else {
            composer.I()
        }
    } as q_2<k0_2, k_2, Int, Unit>
    /**
     * This is identical to yesButtonLambda apart from its key and string.
     */
    val noButtonLambda: q_2<k0_2, k_2, Int, Unit> = k0.c_2.c(
        1331907249,
        false
    ) { _: k0_2, composer: k_2, changed: Int ->
        if (changed and 81 != 16 || !composer.j()) {
            if (m_2.O()) {
                m_2.Z(1331907249, changed, -1, "com.example.cards.ui.ComposableSingletons\$GameViewKt.lambda-6.<anonymous> (GameView.kt:331)")
            }
            val text = m1.e_2.a(com.summitgames.president.R.string.NO, composer, 0)
            val textModifier = null
            val color = c2_2.b.i()
            val fontSize = 0L
            val fontStyle = null
            val fontWeight = null
            val fontFamily = null
            val letterSpacing = 0L
            val textDecoration = null
            val textAlign = null
            b0.c2_2.b(
                text,
                textModifier,
                color,
                fontSize,
                fontStyle,
                fontWeight,
                fontFamily,
                letterSpacing,
                textDecoration,
                textAlign,
                0L,
                0,
                false,
                0,
                null,
                null,
                composer,
                384,
                0,
                65530
            )
            if (m_2.O()) {
                m_2.Y()
            }
        } else {
            composer.I()
        }
    } as q_2<k0_2, k_2, Int, Unit>
    val leaveGameLambda: p_2<k_2, Int, Unit> = k0.c_2.c(
        283233119,
        false
    ) { composer: k_2, changed: Int ->
        if (changed and 11 != 2 || !composer.j()) {
            if (m_2.O()) {
                m_2.Z(283233119, changed, -1, "com.example.cards.ui.ComposableSingletons\$GameViewKt.lambda-7.<anonymous> (GameView.kt:300)")
            }
            // Only GameMode.Friendly gets the private wording, and every other mode gets
            // LEAVE_GAME. The mode is read each time the body runs, and mask 65534 keeps only the
            // text.
            b0.c2_2.b(
                m1.e_2.a(if (Game.holder.current().mode() == GameMode.Friendly) com.summitgames.president.R.string.LEAVE_GAME_PRIVATE else com.summitgames.president.R.string.LEAVE_GAME, composer, 0),
                null,
                0L,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                null,
                null,
                composer,
                0,
                0,
                65534
            )
            if (m_2.O()) {
                m_2.Y()
            }
        } else {
            composer.I()
        }
    } as p_2<k_2, Int, Unit>
}
