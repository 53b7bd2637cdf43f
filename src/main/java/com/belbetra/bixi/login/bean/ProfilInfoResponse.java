package com.belbetra.bixi.login.bean;

/**
 * Reply of the account server's "me" endpoint:
 * {"id": "...", "name": "...", "url": "...", "username": "...", "email": "..."}. A numeric id is
 * read as its text.
 */
public class ProfilInfoResponse {
    public String id;
    public String name;
    public String url;
    public String username;
    public String email;
}
