/*
 * Checks that init reports success with the shipped settings and failure when the VK app id is not
 * numeric. For the failure case it copies the shipped settings file with the first numeric app_id
 * replaced, packs it into a temporary apk-style zip under assets/, loads that into a new
 * AssetManager through reflection, and inits again with an activity that returns those assets.
 */
package com.alterio.sdk;

import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.soltalix.engine.TGPlatform;

public class InitTest extends GameTestBase {

    /**
     * The game's activity with other settings in place of the shipped ones.
     */
    public static class OtherSettingsActivity extends MainActivity {
        /**
         * Static because Robolectric creates the activity itself; it must be set before
         * buildActivity.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    @Test
    public void initLoadsTheShippedSettings() {
        assertTrue(logged("======initSDK SUCCESS"));
    }

    @Test
    public void initFailsWhenVkAppIdIsNotANumber() throws Exception {
        String settings = new String(Files.readAllBytes(Paths.get("src/main/assets", TGPlatform.SETTINGS_FILE)),
                StandardCharsets.UTF_8).replaceFirst("\"app_id\": \"\\d+\"", "\"app_id\": \"vk-app\"");
        // Guards against the pattern not matching, which would leave the settings unchanged and
        // make the test prove nothing.
        assertTrue(settings.contains("vk-app"));
        File apk = File.createTempFile("settings", ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/" + TGPlatform.SETTINGS_FILE));
        zip.write(settings.getBytes(StandardCharsets.UTF_8));
        zip.close();
        OtherSettingsActivity.assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(OtherSettingsActivity.assets, apk.getPath());

        UnityPlayer.currentActivity = Robolectric.buildActivity(OtherSettingsActivity.class).setup().get();
        // Init already ran once in startGame, so the success line is logged too; only the failed
        // line is checked.
        sdk.init();
        assertTrue(logged("======initSDK failed"));
    }
}
