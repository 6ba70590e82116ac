package com.peldelia.gamelunesdk.impl;

/**
 * Implemented by the user center's activity: a guest account became a GL account.
 */
public interface UserCenterCallBackValue {
    void accountUpgradeChange();
}
