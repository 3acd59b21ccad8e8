/*
 * Callbacks telling whether a user data refresh succeeded or failed.
 */
package com.garrebex.vlj_common.listener;

public interface RefreshUserDataListener {
    void refreshSuccess();
    void refreshFailure();
}
