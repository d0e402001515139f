/*
 * Runs the Unity player and forwards each lifecycle call and activity result to the TGPlatform
 * singleton, always before Unity's own handling runs.
 */
package com.alterio.sdk;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import ru.soltalix.engine.TGPlatform;

/**
 * The game's activity: Unity's, with its results and lifecycle forwarded to TGPlatform.
 */
public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatched as an ActivityResultEvent to the registered handlers before Unity sees the
        // result.
        TGPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Makes this activity the top one that progress dialogs attach to.
        TGPlatform.getInstance().onActivityResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        TGPlatform.getInstance().onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onStart() {
        TGPlatform.getInstance().onActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        TGPlatform.getInstance().onActivityStop(this);
        super.onStop();
    }
}
