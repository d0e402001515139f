/*
 * Shows the VK SDK share dialog filled from the static parameterHolder, turns its success, cancel
 * or error into a ShareEvent and finishes. The caller sets parameterHolder before starting the
 * activity, and onCreate clears it after reading it. The optional MESSAGE, IMAGE_BITMAP and
 * TARGET_LINK values fill a new dialog.
 */
package ru.soltalix.engine.tp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;

import kh.hyper.core.Parameter;
import kh.hyper.event.EventManager;

import ru.soltalix.event.ShareEvent;

public class VKShareActivity extends FragmentActivity {
    /**
     * Static hand-off from the caller; it must be non-null when no restored dialog exists, since
     * initParam is then dereferenced.
     */
    public static Parameter parameterHolder = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Parameter initParam = parameterHolder;
        // A recreated activity (after a rotation, say) finds the holder cleared: the dialog that the
        // fragment manager restored keeps its text and attachments and only needs the listener again.
        VKShareDialog restored = (VKShareDialog) getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
        VKShareDialog shareDialog = restored != null ? restored : new VKShareDialog();
        if (restored == null) {
            // 参数为可选 参数
            shareDialog.setText(initParam.optString("MESSAGE"));
            Bitmap bitmap = initParam.opt("IMAGE_BITMAP",Bitmap.class);
            if (bitmap != null) {

                // The bitmap is uploaded as a PNG attachment.
                shareDialog.setAttachmentImages(new VKUploadImage[] {
                        new VKUploadImage(bitmap, VKImageParameters
                                .pngImage())
                });
            }
            String targetLink = initParam.optString("TARGET_LINK");
            if(!TextUtils.isEmpty(targetLink)){
                // The same string is passed as both arguments.
                shareDialog.setAttachmentLink(targetLink, targetLink);
            }
        }
        // 绑定监听, 分别对应成功,取消和失败
        shareDialog
                .setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                    public void onVkShareComplete(int postId) {
                        // Codes: 0 on success with the post id as text, 2 on cancel with no data,
                        // 1 on error with the message.
                        EventManager.instance.dispatch(new ShareEvent(0, postId + ""));
                        finish();
                    }

                    public void onVkShareCancel() {
                        EventManager.instance.dispatch(new ShareEvent(2, null));
                        finish();
                    }

                    @Override
                    public void onVkShareError(VKError error) {
                        String errorMessage = null;
                        if (error.apiError != null) {
                            errorMessage = error.apiError.errorMessage;
                        }
                        else {
                            errorMessage = error.errorMessage;
                        }

                        EventManager.instance.dispatch(new ShareEvent(1, errorMessage));
                        finish();
                    }

                });
        // A restored dialog is already attached to the fragment manager and is not shown again.
        if (restored == null) {
            shareDialog.show(getSupportFragmentManager(), "VK_SHARE_DIALOG");
        }
        // Cleared so the static field does not hold this share's data, including any bitmap, after
        // use.
        parameterHolder = null;
    }
}
