package com.zalladex.grammarlib.model;

/**
 * An entry of game.json.
 */
public class Game {

    /**
     * The key of protected content. This build holds none: its content is plain JSON.
     */
    public String getPw() {
        return "";
    }
}
