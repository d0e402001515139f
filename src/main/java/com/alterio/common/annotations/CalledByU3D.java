package com.alterio.common.annotations;

/**
 * Marks a method that the Unity game calls by name.
 */
public @interface CalledByU3D {
}
