/*
 * Holds one player's saved score, seat, role ordinal, name and hand, and fills itself from one
 * element of the saved playerArray JSON. The hand is kept as two parallel lists: rank ordinals in
 * handValue and packed suit-and-deck numbers in handColor.
 */
package app.prefs

import com.google.gson.JsonObject

class PlayerState {
    var score: Int = 0
    var handScore: Int = 0
    var playerIndex: Int = 0
    var status: Int = 0
    var name: String = ""
    var handValue = ArrayList<Int>()
    var handColor = ArrayList<Int>()

    /**
     * Returns without changing anything unless all seven keys are present. The hand lists are
     * appended to rather than cleared, so it expects a fresh instance.
     */
    fun loadFromJson(json: JsonObject) {
        if (!json.has("score") || json.get("score") == null ||
            !json.has("handScore") || json.get("handScore") == null ||
            !json.has("playerIndex") || json.get("playerIndex") == null ||
            !json.has("status") || json.get("status") == null ||
            !json.has("name") || json.get("name") == null ||
            !json.has("handValue") || json.get("handValue") == null ||
            !json.has("handColor") || json.get("handColor") == null) {
            return
        }
        score = json.get("score").asInt
        handScore = json.get("handScore").asInt
        playerIndex = json.get("playerIndex").asInt
        status = json.get("status").asInt
        name = json.get("name").asString
        val handValues = json.get("handValue").asJsonArray

        if (handValues.isJsonNull || !handValues.isJsonArray) return

        for (handValue in handValues) {
            this.handValue.add(handValue.asInt)
        }

        val handColors = json.get("handColor").asJsonArray

        if (handColors.isJsonNull || !handColors.isJsonArray) return

        for (handColor in handColors) {
            this.handColor.add(handColor.asInt)
        }
    }
}
