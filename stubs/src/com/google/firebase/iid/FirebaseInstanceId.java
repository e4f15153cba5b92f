package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for the Firebase Instance ID SDK, which no registry here serves. It hands out one
 * random token per process.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
