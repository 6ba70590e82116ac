package com.peldelia.gamelunesdk.util;

import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.pojo.GLInitParam;

/**
 * The SDK's shared state: the game's init params and the logged-in user. getUser never returns
 * null; with nobody logged in it is an empty User.
 */
public class GLApplication {
    private static GLApplication instance;
    private GLInitParam initParam;
    private User user = new User();

    public static synchronized GLApplication getInstance() {
        if (instance == null) {
            instance = new GLApplication();
        }
        return instance;
    }

    public GLInitParam getInitParam() {
        return initParam;
    }

    public void setInitParam(GLInitParam initParam) {
        this.initParam = initParam;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void clearUser() {
        user = new User();
    }
}
