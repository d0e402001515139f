/*
 * Single entry point for the game's platform calls: init clears old handlers and modules, reads
 * the settings asset into TGController and loads each listed ThirdPlatform with its parameters,
 * then reports one code. Managers come from the module map, so each init gives fresh ones.
 * Activity callbacks keep the top activity current and pass results on as events.
 */
package ru.soltalix.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kh.hyper.core.Module;
import kh.hyper.core.Parameter;
import kh.hyper.event.EventManager;
import kh.hyper.network.HClient;
import kh.hyper.utils.HL;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.soltalix.engine.controller.TGController;
import ru.soltalix.engine.controller.TGString;
import ru.soltalix.engine.tp.ThirdPlatform;
import ru.soltalix.event.ActivityResultEvent;
import ru.soltalix.manager.PaymentManager;
import ru.soltalix.manager.ShareManager;
import ru.soltalix.manager.UserManager;
import ru.soltalix.utils.ActivityHolder;

/**
 * The platform's entry point: init reads the shipped settings and loads the third platforms; the
 * managers, the floating toolbar and the activity callbacks go through here.
 */
public final class TGPlatform {

    public static final String SETTINGS_FILE = "soltalix_settings.json";

    public interface InitializeCallback {
        /**
         * 0 when the settings were read and every third platform loaded, 1 otherwise.
         */
        void onInitializeComplete(int code);
    }

    private static final TGPlatform instance = new TGPlatform();

    /**
     * Filled only by init, in the order the settings list the platforms, and cleared at the start
     * of each init.
     */
    private final List<ThirdPlatform> thirdPlatforms = new ArrayList<ThirdPlatform>();
    /**
     * One toolbar button per activity, so createToolbar can skip repeats and releaseToolbar can
     * find the view.
     */
    private final Map<Activity, View> toolbars = new HashMap<Activity, View>();

    public static TGPlatform getInstance() {
        return instance;
    }

    /**
     * Starts the platform afresh: modules and event handlers of an earlier init are released.
     */
    @SuppressWarnings("unchecked")
    public void init(Context context, InitializeCallback callback) {
        // Order matters: handlers and modules are cleared before anything new is made, and the top
        // activity is stored only after restart, which would otherwise drop the ActivityHolder it
        // went into.
        EventManager.instance.unregisterAll();
        Module.restart(context);
        thirdPlatforms.clear();
        if (context instanceof Activity) {
            Module.of(ActivityHolder.class).setTopActivity((Activity) context);
        }
        int code = 0;
        try {
            // server_url, service_url and third_platforms must be present or the whole read fails
            // with code 1; debug is optional and false when absent.
            JSONObject settings = new JSONObject(HClient.readText(context.getAssets().open(SETTINGS_FILE)));
            TGController controller = Module.of(TGController.class);
            controller.serverUrl = settings.getString("server_url");
            controller.serviceUrl = settings.getString("service_url");
            controller.gameDebug = settings.optBoolean("debug");
            JSONArray platforms = settings.getJSONArray("third_platforms");
            for (int i = 0; i < platforms.length(); i++) {
                JSONObject config = platforms.getJSONObject(i);
                Parameter parameter = new Parameter();
                // Every key of the platform entry, "class" included, is passed on as a parameter
                // for its onLoad.
                for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    parameter.put(key, config.get(key));
                }
                try {
                    Class<? extends ThirdPlatform> type =
                            (Class<? extends ThirdPlatform>) Class.forName(config.getString("class"));
                    thirdPlatforms.add(Module.load(type, parameter));
                } catch (Exception e) {
                    HL.w("third platform " + config.optString("class") + " failed to load");
                    HL.w(e);
                    code = 1;
                }
            }
        } catch (Exception e) {
            HL.w("settings " + SETTINGS_FILE + " can't be read");
            HL.w(e);
            code = 1;
        }
        // The callback runs on the caller's thread before init returns.
        callback.onInitializeComplete(code);
    }

    public List<ThirdPlatform> getThirdPlatforms() {
        return thirdPlatforms;
    }

    public ThirdPlatform getThirdPlatform(String name) {
        for (ThirdPlatform platform : thirdPlatforms) {
            // The first platform with that name wins; an unknown name gives null.
            if (platform.getPlatformName().equals(name)) {
                return platform;
            }
        }
        return null;
    }

    public UserManager getUserManager() {
        return Module.of(UserManager.class);
    }

    public PaymentManager getPaymentManager() {
        return Module.of(PaymentManager.class);
    }

    public ShareManager getShareManager() {
        return Module.of(ShareManager.class);
    }

    /**
     * A floating button over the activity that opens the user centre; one per activity.
     */
    public void createToolbar(Activity activity) {
        // A second call for the same activity leaves the first button in place.
        if (toolbars.containsKey(activity)) {
            return;
        }
        Button button = new Button(activity);
        button.setText(TGString.toolbar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserManager().requestUserCenter();
            }
        });
        // The button sits over the content in the top end corner, sized to its text.
        activity.addContentView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        toolbars.put(activity, button);
    }

    public void releaseToolbar(Activity activity) {
        View toolbar = toolbars.remove(activity);
        if (toolbar != null && toolbar.getParent() != null) {
            ((ViewGroup) toolbar.getParent()).removeView(toolbar);
        }
    }

    /**
     * Hands the result to the platforms, VK's sign-in among them, as an ActivityResultEvent.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Delivered synchronously, so every handler has run when this returns.
        EventManager.instance.dispatch(new ActivityResultEvent(requestCode, resultCode, data));
    }

    public void onActivityResume(Activity activity) {
        // Each resumed activity becomes the one that dialogs attach to.
        Module.of(ActivityHolder.class).setTopActivity(activity);
    }

    public void onActivityPause(Activity activity) {
    }

    public void onActivityStart(Activity activity) {
    }

    public void onActivityStop(Activity activity) {
    }
}
