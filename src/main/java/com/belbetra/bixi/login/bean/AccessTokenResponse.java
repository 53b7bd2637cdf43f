package com.belbetra.bixi.login.bean;

/**
 * Reply of the account server's "token" endpoint, for both the code exchange and the refresh:
 * {"access_token": "...", "refresh_token": "..."}. Other fields of the reply are ignored.
 */
public class AccessTokenResponse {
    public String access_token;
    public String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
