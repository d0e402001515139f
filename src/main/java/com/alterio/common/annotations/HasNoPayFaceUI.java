package com.alterio.common.annotations;

/**
 * Marks a pay method that opens its own price screen instead of a pay face the game draws.
 */
public @interface HasNoPayFaceUI {
}
