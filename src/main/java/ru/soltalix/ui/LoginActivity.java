/*
 * Builds the login screen in code and keeps TGPlatform in step with it. Each loaded ThirdPlatform,
 * in getThirdPlatforms order, gets an ImageButton whose tap calls that platform's requestLogin.
 * Start, resume, pause, stop and activity results are all forwarded to TGPlatform, so a platform
 * sign-in launched from this screen gets its result and lifecycle calls here.
 */
package ru.soltalix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import kh.hyper.event.EventManager;

import ru.soltalix.engine.TGPlatform;
import ru.soltalix.engine.tp.ThirdPlatform;
import ru.soltalix.event.UserLoginEvent;

/**
 * One button per loaded third platform; a tap signs in with it. Leaving with back cancels the login.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        // No orientation is set, so the LinearLayout keeps its default horizontal row; tests reach
        // the first button as child 0 of this layout.
        layout.setGravity(Gravity.CENTER);
        for (final ThirdPlatform platform : TGPlatform.getInstance().getThirdPlatforms()) {
            ImageButton button = new ImageButton(this);
            button.setImageResource(platform.getIconResource());
            // The platform name serves as the accessibility text because the button shows only the
            // icon.
            button.setContentDescription(platform.getPlatformName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    platform.requestLogin();
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        // The cancel event goes out before super, which finishes the activity.
        EventManager.instance.dispatch(new UserLoginEvent(UserLoginEvent.CANCEL, null));
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TGPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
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
