package com.baidu.oauth;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Baidu's OAuth SDK, a sign-in service that is not rebuilt here. It opens no login
 * page: every sign-in completes at once for the user named by the system property baidu.user
 * ("Baidu user" by default) with a new token that lasts 30 days.
 */
public class BaiduOAuth {

    public interface OAuthListener {
        void onComplete(BaiduOAuthResponse response);

        void onException(String message);

        void onCancel();
    }

    public static class BaiduOAuthResponse {
        private final String userName;
        private final String accessToken;
        private final String expiresIn;

        BaiduOAuthResponse(String userName, String accessToken, String expiresIn) {
            this.userName = userName;
            this.accessToken = accessToken;
            this.expiresIn = expiresIn;
        }

        public String getUserName() {
            return userName;
        }

        public String getAccessToken() {
            return accessToken;
        }

        /** Seconds, as text. */
        public String getExpiresIn() {
            return expiresIn;
        }
    }

    public void startOAuth(Context context, String apiKey, String[] scopes, OAuthListener listener) {
        listener.onComplete(new BaiduOAuthResponse(System.getProperty("baidu.user", "Baidu user"),
                UUID.randomUUID().toString(), String.valueOf(30 * 24 * 3600)));
    }
}
