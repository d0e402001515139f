/*
 * Maps a share event's code to a callback and passes the post id on success.
 */
package ru.soltalix.event.handler;

import kh.hyper.event.Handle;

import ru.soltalix.event.ShareEvent;

/**
 * Answers one share request, then unregisters.
 */
public abstract class ShareHandler extends TGHandler {

    @Handle
    private void onShare(ShareEvent event) {
        unregister();
        switch (event.getCode()) {
        case 0:
            onShareSuccess(event.getData());
            break;
        // Cancel is code 2 here, while for invites it is 1; code 1 falls through to failure.
        case 2:
            onUserCancel();
            break;
        default:
            onShareFailed();
            break;
        }
    }

    protected abstract void onUserCancel();

    protected abstract void onShareSuccess(String data);

    protected abstract void onShareFailed();
}
