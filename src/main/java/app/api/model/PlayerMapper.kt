/*
 * Builds a Player from a loosely typed key-value map that uses the same keys as Player's JSON
 * names, filling defaults wherever a value is absent or has the wrong type.
 */
package app.api.model

object PlayerMapper
{
    // Each value goes through as?, so a missing key or a mistyped value falls back to an empty
    // string, 0, false or an empty Event instead of throwing. For example, a score stored as the
    // Double 5.0 is not an Int and becomes 0. The List casts check only that the value is a List,
    // not its element types. email and password default to an empty string even though Player
    // accepts null for both.
    fun fromMap(from:Map<String, Any?>):Player = Player(
            from["id"] as? String ?: "",
            from["username"] as? String ?: "",
            from["country_code"] as? String ?: "",
            from["score"] as? Int ?: 0,
            from["picture"] as? String ?: "",
            from["coins"] as? Int ?: 0,
            from["user_color"] as? String ?: "",
            from["items"] as? List<String>,
            from["tournament_result"] as? List<TournamentResult>,
            from["access_token"] as? String ?: "",
            from["refresh_token"] as? String ?: "",
            from["email"] as? String ?: "",
            from["password"] as? String ?: "",
            from["is_waiting"] as? Boolean ?: false,
            from["ia"] as? Boolean ?: false,
            from["event"] as? Event ?: Event("", HashMap())
                                   )
}
