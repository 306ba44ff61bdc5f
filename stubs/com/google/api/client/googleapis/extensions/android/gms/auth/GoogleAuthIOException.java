package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

/**
 * A failed Google sign-in; the stand-in credential never fails.
 */
public class GoogleAuthIOException extends IOException {

    public GoogleAuthIOException(String message) {
        super(message);
    }
}
