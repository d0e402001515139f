/*
 * Both methods follow the same steps: register the caller's handler, look up the named platform in
 * TGPlatform, then either forward the Parameter to it or dispatch a failure event at once.
 */
package ru.soltalix.manager;

import kh.hyper.core.Module;
import kh.hyper.core.Parameter;
import kh.hyper.event.EventManager;

import ru.soltalix.engine.TGPlatform;
import ru.soltalix.engine.tp.ThirdPlatform;
import ru.soltalix.event.InviteFriendEvent;
import ru.soltalix.event.ShareEvent;
import ru.soltalix.event.handler.InviteFriendHandler;
import ru.soltalix.event.handler.ShareHandler;

/**
 * Hands share and invite requests to the loaded third platform of that name.
 */
public class ShareManager extends Module {

    public void requestShare(String platformName, Parameter parameter, ShareHandler handler) {
        handler.register();
        ThirdPlatform platform = TGPlatform.getInstance().getThirdPlatform(platformName);
        // When the lookup gives null, a ShareEvent with code 1 and a text such as "x is not
        // loaded" for name x is dispatched; the found path dispatches nothing here.
        if (platform == null) {
            EventManager.instance.dispatch(new ShareEvent(1, platformName + " is not loaded"));
        } else {
            platform.requestShare(parameter);
        }
    }

    public void requestInviteFriend(String platformName, Parameter parameter, InviteFriendHandler handler) {
        handler.register();
        ThirdPlatform platform = TGPlatform.getInstance().getThirdPlatform(platformName);
        // Same rule as sharing, but the event is an InviteFriendEvent with code 2.
        if (platform == null) {
            EventManager.instance.dispatch(new InviteFriendEvent(2, platformName + " is not loaded"));
        } else {
            platform.requestInviteFriend(parameter);
        }
    }
}
