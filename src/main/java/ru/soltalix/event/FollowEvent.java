/*
 * A follow request's outcome; on failure, the data is the failure's text.
 */
package ru.soltalix.event;

/**
 * Codes: 0 success, 1 failed (data: its text), 2 canceled.
 */
public class FollowEvent extends ResultEvent<String> {

    public FollowEvent(int code, String data) {
        super(code, data);
    }
}
