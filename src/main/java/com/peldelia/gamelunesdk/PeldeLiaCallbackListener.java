package com.peldelia.gamelunesdk;

/**
 * Callbacks the SDK gives the game.
 */
public interface PeldeLiaCallbackListener {

    /**
     * code is PeldeLiaSDK.LOGIN or PeldeLiaSDK.LOGOUT, data its JSON.
     */
    interface PeldeLiaSDKCallbackListener {
        void callback(int code, String data);
    }
}
