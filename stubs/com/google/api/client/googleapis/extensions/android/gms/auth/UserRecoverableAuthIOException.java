package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

/**
 * A sign-in that needs the user's consent, given through getIntent(); the stand-in credential
 * never asks for it.
 */
public class UserRecoverableAuthIOException extends GoogleAuthIOException {

    private final Intent intent;

    public UserRecoverableAuthIOException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
