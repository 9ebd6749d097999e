// A stand-in for the Fast Android Networking library's listener, written for this app: hears the
// reply body of a request, or its error, on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
