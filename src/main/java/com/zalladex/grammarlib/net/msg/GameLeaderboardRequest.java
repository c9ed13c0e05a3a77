package com.zalladex.grammarlib.net.msg;

/**
 * A score posted to a game's leaderboard on the app's server (sent as JSON of these fields).
 */
public class GameLeaderboardRequest {
    private final int gameId;
    private final String playerName;
    private final int score;
    private final String country;
    private final String city;
    private final String deviceCountry;
    private final int level;
    private final int bestDays;

    public GameLeaderboardRequest(int gameId, String playerName, int score, String country, String city,
                                  String deviceCountry, int level, int bestDays) {
        this.gameId = gameId;
        this.playerName = playerName;
        this.score = score;
        this.country = country;
        this.city = city;
        this.deviceCountry = deviceCountry;
        this.level = level;
        this.bestDays = bestDays;
    }
}
