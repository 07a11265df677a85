/*
 * Shows the ranking one page at a time. A stack of cursors drives loading: its size keys the
 * LaunchedEffect that fetches the page after the top cursor. Next pushes the id of the last shown
 * player and Previous pops it. Until a page is set, only a loading text shows.
 */
package stats

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.api.model.RankResponse
import app.network.NetworkService
import app.ui.AppViewModel
import com.summitgames.president.R

/**
 * Also decides whether a further page is offered: Next is enabled only when a page comes back with
 * exactly this many rows.
 */
private const val PAGE_SIZE = 20

/**
 * The Rank scene: the ranking by pages of 20, each page asked after the last player of the one
 * before; the own rank on top and the own row highlighted.
 */
@Composable
fun StatsView(appViewModel: AppViewModel) {
    // Cursors of the pages shown so far: null is the first page.
    val cursors = remember { mutableStateListOf<String?>(null) }
    val page = remember { mutableStateOf<RankResponse?>(null) }
    val me = appViewModel.product.value?.id

    // Keyed on the stack size only, so each push or pop refetches. Only the first element of the
    // returned pair is kept, and page takes that value even when it is null, which brings back the
    // loading text.
    LaunchedEffect(cursors.size) {
        page.value = NetworkService.instance.getRank(playerID = cursors.last()).first
    }

    Column(Modifier.fillMaxSize().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(stringResource(R.string.RANK_TITLE), color = Color.White, fontSize = 26.sp)
        val rank = page.value
        if (rank == null) {
            Text(stringResource(R.string.RANK_LOADING), color = Color.White)
            return@Column
        }
        Text(stringResource(R.string.RANK_OWN, rank.rank, rank.count), color = Color.White, fontSize = 18.sp)
        val players = rank.players.orEmpty()
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            itemsIndexed(players) { i, p ->
                Row(
                    Modifier.fillMaxWidth().background(if (p.id == me) Color(0x55FFFFFF) else Color.Transparent).padding(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Absolute place from the page index. On the second page (two cursors), the
                    // third row shows (2 - 1) * 20 + 2 + 1 = 23.
                    Text("${(cursors.size - 1) * PAGE_SIZE + i + 1}", Modifier.width(48.dp), color = Color.White)
                    // An empty colour string falls back to white before it is parsed.
                    Text(p.username, Modifier.weight(1f), color = Color(android.graphics.Color.parseColor(p.usernameColor.ifEmpty { "#FFFFFF" })))
                    Text(p.countryCode, Modifier.width(40.dp), color = Color.White)
                    Text("${p.score}", color = Color.White)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Enabled only with more than one cursor, so the null first-page cursor is never
            // removed.
            Button(onClick = { cursors.removeAt(cursors.size - 1) }, enabled = cursors.size > 1) { Text(stringResource(R.string.RANK_PREVIOUS)) }
            // Disabled unless exactly PAGE_SIZE rows came back, so players.last() always has a row
            // to read.
            Button(onClick = { cursors.add(players.last().id) }, enabled = players.size == PAGE_SIZE) { Text(stringResource(R.string.RANK_NEXT)) }
        }
    }
}
