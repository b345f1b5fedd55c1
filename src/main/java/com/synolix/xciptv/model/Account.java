/*
 * Immutable holder of one account's id, server URL, username and password, set once in the
 * constructor and read through getters. ProgramClickListener builds live stream URLs from the last
 * three.
 */
package com.synolix.xciptv.model;

public class Account {

    private final int id;
    private final String serverUrl;
    private final String username;
    private final String password;

    public Account(int id, String serverUrl, String username, String password) {
        this.id = id;
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
    }

    public int getId() {
        return id;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
