/*
 * Fixed English texts for dialogs, toasts and the toolbar.
 */
package ru.soltalix.engine.controller;

/**
 * Texts the platform shows.
 */
public final class TGString {

    public static final String network_loading_login = "Signing in...";
    public static final String network_loading_loading = "Loading...";
    public static final String invite_success = "Invitation sent";
    public static final String invite_fail = "Invitation failed";
    /**
     * Label of the floating button that createToolbar adds to each activity.
     */
    public static final String toolbar = "Account";
    public static final String user_center = "User centre";
    public static final String logout = "Log out";
    public static final String not_logged_in = "Not signed in";
}
