package com.google.firebase;

/**
 * Stand-in for Firebase (a Google service that can't be had here): the app's one Firebase app.
 */
public final class FirebaseApp {

    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        return INSTANCE;
    }
}
