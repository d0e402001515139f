/*
 * A share's outcome; ShareHandler treats code 1 and any unknown code as a failure.
 */
package ru.soltalix.event;

/**
 * Codes: 0 success, 1 error (data: its text), 2 canceled; 0 carries the post id.
 */
public class ShareEvent extends ResultEvent<String> {

    public ShareEvent(int code, String data) {
        super(code, data);
    }
}
