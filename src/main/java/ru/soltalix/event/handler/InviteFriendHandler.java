/*
 * Turns an invite event's code into one of three callbacks for a single request.
 */
package ru.soltalix.event.handler;

import kh.hyper.event.Handle;

import ru.soltalix.event.InviteFriendEvent;

/**
 * Answers one invite request, then unregisters.
 */
public abstract class InviteFriendHandler extends TGHandler {

    @Handle
    private void onInviteFriend(InviteFriendEvent event) {
        // Unregistering before the callbacks means this handler answers only the first invite
        // event after register; the callback may register it again.
        unregister();
        switch (event.getCode()) {
        case 0:
            onInviteSuccess(event.getData());
            break;
        case 1:
            onUserCancel();
            break;
        default:
            onInviteFailed();
            break;
        }
    }

    protected abstract void onUserCancel();

    protected abstract void onInviteSuccess(String data);

    protected abstract void onInviteFailed();
}
