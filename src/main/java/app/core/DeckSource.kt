package app.core

/** Where the deal takes its cards from (app.prefs.Deck). */
interface DeckSource {
    fun cardFromCode(code: Int): Card
    fun getDeck(nbJokers: Int): ArrayList<Card>
    fun deal(nbPlayers: Int, dealer: Int, nbJokers: Int): ArrayList<Hand>
}
