/*
 * Holds the tournament screen's state as Compose state and fills it from NetworkService calls
 * launched in viewModelScope. loadTournament keeps the first returned tournament and clears
 * registering, which starts true so the view shows a spinner until then. loadLeaderboard pages
 * scores, using the plain loading and hasMore flags to gate further requests. register checks the
 * app product's coins, registers on the server and on success replaces tournament and product with
 * updated copies; timeRemaining formats the time left until endAt.
 */
package app.tournament.paywall

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.summitgames.president.R
import app.api.model.PlayerTournamentScore
import app.api.model.Tournament
import app.network.NetworkService
import app.ui.AppViewModel
import kotlinx.coroutines.launch

class TournamentViewModel: ViewModel() {

    val rank = mutableStateOf<Int?>(null)
    val rankTotal = mutableStateOf<Int?>(null)
    val tournament = mutableStateOf<Tournament?>(null)

    val leaderboard = mutableStateOf<List<PlayerTournamentScore>>(mutableListOf())

    val registering = mutableStateOf(true)

    /**
     * loading and hasMore are plain vars rather than Compose state, so changing them does not
     * trigger recomposition.
     */
    var loading = false
    var hasMore = true

    fun loadTournament()
    {
        viewModelScope.launch {

            // The error is ignored; a null or empty result leaves tournament at its previous
            // value.
            val (tournaments, error) = NetworkService.instance.getTournament()

            tournaments?.let {

                if (it.isNotEmpty()) {

                    tournament.value = it.firstOrNull()
                }
            }

            // Cleared whatever the outcome, so the spinner also ends when loading fails.
            registering.value = false

        }
    }

    /**
     * A null id requests the first page, and only that page sets rank and rankTotal. Later pages
     * are appended to leaderboard.
     */
    fun loadLeaderboard(id: String?)
    {
        // Set before launching so a caller checking it right away already sees a request in
        // flight.
        loading = true
        viewModelScope.launch {

            val tournamentId = tournament.value?.id ?: return@launch

            val (response, error) = NetworkService.instance.getTournamentRank(
                playerID = id,
                tournamentID = tournamentId
            )

            // A failed request is treated as the end of the pages.
            if (response == null || error != null)
            {
                hasMore = false
                loading = false
                return@launch
            }

            response.apply {

                if (players == null || players!!.isEmpty()) {

                    hasMore = false
                    loading = false
                    return@launch
                } else if (id == null) {

                    // Qualified because inside response.apply a bare rank would resolve to the
                    // response's own field.
                    this@TournamentViewModel.rank.value = response.rank
                    rankTotal.value = response.count
                }

                players?.let {

                    // The first page replaces the list and later pages append, e.g. 20 players
                    // then 20 more gives 40.
                    leaderboard.value = if (id == null) it else leaderboard.value + it
                }
            }

            loading = false
        }
    }

    val timeRemaining: String
        get() {

            var ret = ""
            tournament.value?.let {

                // endAt is in epoch seconds, so diff is seconds left; a past end returns "0" with
                // no unit.
                var diff = it.endAt - (System.currentTimeMillis() / 1000) // Seconds
                if (diff < 0)
                    return "0"

                var days = 0
                // For diff 90061 this yields 1 day, 1 hour and 1 minute with 1 second dropped;
                // zero units are skipped, so under a minute gives an empty string.
                while (diff >= 86400) {
                    days++
                    diff -= 86400
                }
                var hours = 0
                while (diff >= 3600) {
                    hours++
                    diff -= 3600
                }
                var minutes = 0
                while (diff >= 60) {
                    minutes++
                    diff -= 60
                }

                if (days > 0)
                    ret += "${days} ${AppViewModel.instance.app.getString(R.string.DAYS)} "

                if (hours > 0)
                    ret += "${hours} ${AppViewModel.instance.app.getString(R.string.HOURS)} "

                if (minutes > 0)
                    ret += "${minutes} ${AppViewModel.instance.app.getString(R.string.MINUTES)}"
            }

            return ret
        }

    fun register()
    {
        var product = AppViewModel.instance.product.value
        product?.let {
            tournament.value?.let {

                // With too few coins nothing happens and no state changes.
                if (product.coins >= it.price) {

                    registering.value = true
                    viewModelScope.launch {

                        val (registered, error) = NetworkService.instance.registerTournament(it.id)

                        if (registered != null && error == null) {

                            // it here is the tournament from the inner let; a new copy is assigned
                            // so the state change is seen, and coins are deducted only after the
                            // server confirms.
                            tournament.value = it.copy().apply {

                                isRegistered = true
                            }

                            AppViewModel.instance.product.value = product.copy().apply {

                                coins -= it.price
                            }
                        }

                        // Cleared on failure as well, returning the view to the unregistered
                        // content.
                        registering.value = false
                    }
                }
            }
        }
    }
}
