/*
 * Immutable base of the outcome events: the handlers switch on getCode and read getData, whose
 * type each subclass sets.
 */
package ru.soltalix.event;

/**
 * An outcome: its code (0 is success; the other codes are named by each event) and its data.
 */
public class ResultEvent<T> {

    private final int code;
    private final T data;

    public ResultEvent(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
