// A stand-in for the Fast Android Networking library's error, written for this app: a failed call,
// with the server's reply body when there was one.
package com.androidnetworking.error;

public class ANError extends Exception {
    private final String errorBody;

    /** errorBody is null when no reply came (a network failure). */
    public ANError(String errorBody, Throwable cause) {
        super(cause);
        this.errorBody = errorBody;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
