package com.belbetra.bixi.login.bean;

/**
 * JSON body of the refresh on the "token" endpoint:
 * {"grant_type": "refresh_token", "refresh_token": "...", "client_id": "..."}.
 */
public class RefreshTokenRequest {
    public String grant_type = "refresh_token";
    public String refresh_token;
    public String client_id;

    public RefreshTokenRequest(String refreshToken, String clientId) {
        this.refresh_token = refreshToken;
        this.client_id = clientId;
    }
}
