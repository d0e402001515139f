/*
 * An invite's outcome, which InviteFriendHandler reads by its code.
 */
package ru.soltalix.event;

/**
 * Codes: 0 success, 1 canceled, 2 failed (data: its text); 0 carries the invited ids.
 */
public class InviteFriendEvent extends ResultEvent<String> {

    public InviteFriendEvent(int code, String data) {
        super(code, data);
    }
}
