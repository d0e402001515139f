/*
 * The calls the game makes on the platform SDK, from start and login through payment and sharing
 * to extra message codes.
 */
package com.alterio.common.inface;

import android.content.Context;
import android.os.Bundle;

/**
 * What the game calls on the platform SDK.
 */
public interface SDKInterface {

    void init();

    void login();

    void pay(int money, Context context);

    void logout();

    void changeAccount();

    void expandMessage(int code);

    void vkShare(Bundle bundle);
}
