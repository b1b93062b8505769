/*
 * Stand-in for Fast Android Networking's listener (see AndroidNetworking): called on the main
 * thread with the reply's body, or with the error.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
