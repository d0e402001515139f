/*
 * A single callback the game makes after it enters a game server.
 */
package com.alterio.common.inface;

/**
 * Called by the game once the player has entered a game server.
 */
public interface SDKEnterGameInterface {

    void enterGame();
}
