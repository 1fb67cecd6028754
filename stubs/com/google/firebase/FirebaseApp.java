/*
 * Stand-in for the Firebase SDK's FirebaseApp (not served by the registries; an analytics
 * service). Only the member that the app calls.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    /**
     * Each call gives a new object in this stub, unlike Firebase, which keeps and returns one
     * default app.
     */
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
