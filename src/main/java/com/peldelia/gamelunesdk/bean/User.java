/*
 * Holds one account's fields as plain getters and setters with no checks. UserDao copies each
 * field to and from a column of the user table, with userId going to the uid primary key. It is
 * Serializable so it can travel in fragment arguments: the user center's forms read it back with
 * getSerializable("user") and cast it.
 */
package com.peldelia.gamelunesdk.bean;

import java.io.Serializable;

/**
 * The logged-in account as the server describes it: ids, tokens with their expiries (epoch
 * seconds), profile and the bind JSON.
 */
public class User implements Serializable {
    /**
     * Fixed so that a User serialized into saved fragment arguments still reads back after the
     * class is rebuilt, as long as its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String openId;
    private String accessToken;
    private String refreshToken;
    /**
     * Kept in the INTEGER column access_expires and read back with Cursor.getInt; a new, unset
     * User has 0 here.
     */
    private int accessExpires;
    private int refreshExpires;
    private String userId;
    private String userType;
    private String nickName;
    private String email;
    private String username;
    /**
     * Kept as the raw JSON text; nothing in this class parses it.
     */
    private String userBind;
    private String logintime;

    public String getOpenId() { return openId; }
    public void setOpenId(String openId) { this.openId = openId; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getRefreshToken() { return refreshToken; }
    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
    public int getAccessExpires() { return accessExpires; }
    public void setAccessExpires(int accessExpires) { this.accessExpires = accessExpires; }
    public int getRefreshExpires() { return refreshExpires; }
    public void setRefreshExpires(int refreshExpires) { this.refreshExpires = refreshExpires; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getUserBind() { return userBind; }
    public void setUserBind(String userBind) { this.userBind = userBind; }
    public String getLogintime() { return logintime; }
    public void setLogintime(String logintime) { this.logintime = logintime; }
}
