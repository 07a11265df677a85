package app.ui2

import androidx.compose.ui.platform.a1_2

import app.ui.AppViewModel

import d0.k_2
import d0.l2_2
import d0.m_2
import d0.p1_2

import d2.t_2

import dimens.Dimens

import h1.y_2

import q.n_2

import session.GameSession

import t.b0_2
import t.i0_2
import t.m0_2
import t.p0_2
import t.x_2

import t0.c2_2

import u1.c0_2

import yc.q_2

fun finishButton(appViewModel: AppViewModel, viewModel: GameSession, height: Int, parentComposer: k_2, changed: Int) {
    val composer = parentComposer.h(1087274108)
    if (m_2.O()) {
        m_2.Z(1087274108, changed, -1, "com.example.cards.ui.FinishButtonView (FinishButtonView.kt:23)")
    }
    val companion = o0.h_2.U7
    // Mask 1 defaults the first value, so only the height applies. For example, a height of 48
    // gives h(48f).
    val columnModifier = x_2.c(m0_2.l(companion, 0f, 1, null), 0f, d2.h_2.h(height.toFloat()), 1, null)
    val arrangement = t.c_2.a
    val verticalArrangement = arrangement.a()
    val alignments = o0.b_2.a
    val horizontalAlignment = alignments.e()
    // inlined Column layout holding the button and the spacer
    composer.y(-483455358)
    val columnPolicy = t.m_2.a(verticalArrangement, horizontalAlignment, composer, 54)
    composer.y(-1323940314)
    val density = composer.u(a1_2.e())
    val layoutDirection = composer.u(a1_2.j())
    val viewConfiguration = composer.u(a1_2.n())
    val nodeCompanion: j1.f_2.a_2 = j1.f_2.Q7
    val columnFactory: yc.a_2<j1.f_2> = nodeCompanion.a()
    val columnMaterializer: q_2<p1_2<j1.f_2>, k_2, Int, Unit> = y_2.a(columnModifier)
    if (composer.k() !is d0.f_2<*>) {
        d0.i_2.c()
    }
    composer.E()
    if (composer.f()) {
        composer.s(columnFactory)
    } else {
        composer.o()
    }
    composer.F()
    val columnNodeComposer = l2_2.a(composer)
    l2_2.b(columnNodeComposer, columnPolicy, nodeCompanion.d())
    l2_2.b(columnNodeComposer, density, nodeCompanion.b())
    l2_2.b(columnNodeComposer, layoutDirection, nodeCompanion.c())
    l2_2.b(columnNodeComposer, viewConfiguration, nodeCompanion.f())
    composer.c()
    columnMaterializer.invoke(p1_2.a(p1_2.b(composer)), composer, 0)
    composer.y(2058660585)
    composer.y(-1163856341)
    val clippedModifier = q0.d_2.a(companion, y.g_2.h())
    val borderWidth = d2.h_2.h(Dimens.scaled(1).toFloat())
    val colors = c2_2.b
    // tapping the button hides the dialog
    val buttonModifier = n_2.e(
        q.g_2.b(
            q.i_2.g(clippedModifier, borderWidth, colors.i(), y.g_2.h()),
            c2_2.n(colors.a(), 0.5f, 0f, 0f, 0f, 14, null),
            null,
            2,
            null
        ),
        false,
        null,
        null,
        { viewModel.dialogVisibleState().value = false },
        7,
        null
    )
    val topPadding = d2.h_2.h(Dimens.scaled(10).toFloat())
    val bottomPadding = d2.h_2.h(Dimens.scaled(10).toFloat())
    // There is no mask here, so all four paddings are given: 32 scaled on both sides and 10 scaled
    // above and below.
    val rowModifier = b0_2.l(
        buttonModifier,
        d2.h_2.h(Dimens.scaled(32).toFloat()),
        topPadding,
        d2.h_2.h(Dimens.scaled(32).toFloat()),
        bottomPadding
    )
    val rowArrangement = arrangement.b()
    val rowAlignment = alignments.g()
    // inlined Row layout holding the label
    composer.y(693286680)
    val rowPolicy = i0_2.a(rowArrangement, rowAlignment, composer, 54)
    composer.y(-1323940314)
    val rowDensity = composer.u(a1_2.e())
    val rowLayoutDirection = composer.u(a1_2.j())
    val rowViewConfiguration = composer.u(a1_2.n())
    val rowFactory: yc.a_2<j1.f_2> = nodeCompanion.a()
    val rowMaterializer: q_2<p1_2<j1.f_2>, k_2, Int, Unit> = y_2.a(rowModifier)
    if (composer.k() !is d0.f_2<*>) {
        d0.i_2.c()
    }
    composer.E()
    if (composer.f()) {
        composer.s(rowFactory)
    } else {
        composer.o()
    }
    composer.F()
    val rowNodeComposer = l2_2.a(composer)
    l2_2.b(rowNodeComposer, rowPolicy, nodeCompanion.d())
    l2_2.b(rowNodeComposer, rowDensity, nodeCompanion.b())
    l2_2.b(rowNodeComposer, rowLayoutDirection, nodeCompanion.c())
    l2_2.b(rowNodeComposer, rowViewConfiguration, nodeCompanion.f())
    composer.c()
    rowMaterializer.invoke(p1_2.a(p1_2.b(composer)), composer, 0)
    composer.y(2058660585)
    composer.y(-678309503)
    val text = m1.e_2.a(com.summitgames.president.R.string.FINISH, composer, 0)
    val textColor = colors.i()
    val fontWeight = c0_2.b.f()
    // Mask 65490 leaves bits 0, 2, 3 and 5 clear, so the text, color, size and weight are used.
    b0.c2_2.b(
        text,
        null,
        textColor,
        t_2.d(Dimens.scaled(18)),
        null,
        fontWeight,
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
        196992,
        0,
        65490
    )
    composer.O()
    composer.O()
    composer.q()
    composer.O()
    composer.O()
    // The spacer is emitted after the row is closed but before the column is. This keeps it inside
    // the column, below the button.
    p0_2.a(m0_2.o(companion, d2.h_2.h(Dimens.scaled(120).toFloat())), composer, 0)
    composer.O()
    composer.O()
    composer.q()
    composer.O()
    composer.O()
    if (m_2.O()) {
        m_2.Y()
    }
    // re-invokes this composable when its scope is recomposed
    val scope = composer.l()
    if (scope != null) {
        // This passes changed with bit 0 set, so 0 becomes 1, and the other bits stay as they
        // were.
        scope.a { nextComposer: k_2, _: Int ->
            finishButton(appViewModel, viewModel, height, nextComposer, changed or 1)
        }
    }
}
