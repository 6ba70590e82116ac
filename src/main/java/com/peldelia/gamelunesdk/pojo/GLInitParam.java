/*
 * Holds the two values a game supplies to start the SDK, its game ID and its public key, through
 * plain getters and setters.
 */
package com.peldelia.gamelunesdk.pojo;

public class GLInitParam {

    private String gameId;//游戏ID
    private String gamePublicKey;//游戏公钥

    public String getGameId() {
        return gameId;
    }
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGamePublicKey() {
        return gamePublicKey;
    }
    public void setGamePublicKey(String gamePublicKey) {
        this.gamePublicKey = gamePublicKey;
    }

}
