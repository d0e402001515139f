/*
 * Connects the Unity game to the TGPlatform SDK: initialization, login, account switching,
 * payment, extra panels chosen by code, and VK sharing, inviting and following checks. Most
 * results go back to Unity through UnitySendMessage, aimed at a named game object and method. The
 * static serverID is taken from SDKManager.paymentString in enterGame and read by
 * DDLSoltalixPayFace, so the payment buttons send nothing until enterGame has run. Payment itself
 * only opens that activity; the purchase flow lives there. The instance flag isSUSWindowShow keeps
 * the floating toolbar from being created twice by the same instance.
 */
package com.alterio.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alterio.common.annotations.CalledByU3D;
import com.alterio.common.annotations.HasNoPayFaceUI;
import com.alterio.common.inface.SDKEnterGameInterface;
import com.alterio.common.inface.SDKInterface;
import com.alterio.common.inface.SDKManager;
import com.unity3d.player.UnityPlayer;

import kh.hyper.core.Parameter;

import org.json.JSONObject;

import ru.soltalix.engine.TGPlatform;
import ru.soltalix.engine.tp.VKExtra;
import ru.soltalix.entity.User;
import ru.soltalix.event.handler.InviteFriendHandler;
import ru.soltalix.event.handler.ShareHandler;
import ru.soltalix.event.handler.UserLoginHandler;
import ru.soltalix.event.handler.UserLogoutHandler;
import ru.soltalix.manager.UserManager;

public class SDKInterfaceImpl implements SDKInterface, SDKEnterGameInterface {

	public static final String TAG = "Unity";

	/**
	 * Set by enterGame; DDLSoltalixPayFace sends no payment while it is null.
	 */
	public static String serverID = null;

	// msg
	private static final int TOASTMSG = 262145;// 吐丝

	/**
	 * Only ever set to true in this class, so showSusWindow creates the toolbar at most once per
	 * instance.
	 */
	private boolean isSUSWindowShow = false;

	@SuppressLint("HandlerLeak")
	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOASTMSG:
				String mToastMsg = (String) msg.obj;
				Toast.makeText(UnityPlayer.currentActivity, mToastMsg, Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void init() {
		initSDK();
	}

	@Override
	public void login() {
		loginSDK();
	}

	/**
	 * Both the amount and the context are ignored; the price is chosen later on the button screen.
	 */
	@HasNoPayFaceUI
	@Override
	public void pay(int money, Context context) {
		ruSDKPay();
	}
	@Override
	public void logout() {
	}

	@Override
	public void changeAccount() {
		switchAccount();
	}

	@Override
	public void expandMessage(int code) {
		// Only 8, 3 and 10 do anything; any other code is silently ignored.
		switch (code) {
		case 8: // sus
			showSusWindow();
			break;
		case 3: // user center
			showUserCenter();
			break;
		case 10: // seek service
			showSeekService();
			break;
		default:
			break;
		}
	}

	@Override
	public void enterGame() {
		vkIsFollowedVK();
		// paymentString must contain an underscore, or indexing [1] throws; for example,
		// "abc_12_x" gives serverID "12".
		serverID = SDKManager.paymentString.split("_")[1];
	}

	// 初始化
	private void initSDK() {
		showLog("initSDK");

		final Context m_Context = UnityPlayer.currentActivity;

		// The init result is only logged; a failure code does not block later calls.
		TGPlatform.getInstance().init(m_Context, new TGPlatform.InitializeCallback() {
			@Override
			public void onInitializeComplete(int code) {
				switch (code) {
				case 0:
					showLog("initSDK SUCCESS");
					break;
				default:
					showLog("initSDK failed");
					break;
				}
			}
		});
		

		// An SDK-side logout sends OnMessageLogout to MainLogic with an empty argument, the same
		// message that a successful account switch sends.
		TGPlatform.getInstance().getUserManager().setOnUserLogoutListener(new UserManager.OnUserLogoutListener() {
			@Override
			public void onUserLogoutInternel(User user) {
				showLog("onUserLogoutInternel");
				UnityPlayer.UnitySendMessage("MainLogic", "OnMessageLogout", "");
			}
		});
		
	}

	// 登录
	private void loginSDK() {
		showLog("loginSDK");

		final Activity activity = UnityPlayer.currentActivity;
		// Colons in the certificate fingerprint become underscores, so "AB:CD" turns into "AB_CD".
		final String mKeyStoreMD5 =Utils.getCertificateSHA1MD5Fingerprint(activity,"MD5").replace(":", "_");
		
		showLog("mKeyStoreMD5=="+mKeyStoreMD5);

		TGPlatform.getInstance().getUserManager().requestLogin(activity, new UserLoginHandler() {
			@Override
			protected void onLoginSuccess(User user) {
				String uid = user.getUserId();
				String userName = user.getNickname();
				String token = user.getToken();
				// Fields are joined with "&@&" in a fixed order; token "t", uid "5", name "n" and
				// fingerprint "AB_CD" give "t&@&5&@&n&@&AB_CD".
				String message = token+"&@&"+uid+"&@&"+userName+"&@&"+mKeyStoreMD5;

				UnityPlayer.UnitySendMessage("UI_ThirdLogin", "OnMessageRUSSIA", message);
			}

			@Override
			protected void onUserCancel() {
				showLog("onUserCancel");
			}

			@Override
			protected void onLoginFailed() {
				showLog("onLoginFailed");
			}
		});
	}

	// 换账号
	private void switchAccount() {
		showLog("switchAccount");

		// Switching only logs out; Unity is told through OnMessageLogout and must start a new
		// login itself.
		TGPlatform.getInstance().getUserManager().requestLogout(new UserLogoutHandler() {
			@Override
			protected void onLogoutSuccess(User user) {
				showLog("switchAccount onLogoutSuccess uid: " + user.getUserId());
				UnityPlayer.UnitySendMessage("MainLogic", "OnMessageLogout", "");
			}
			@Override
			protected void onUserNotLogin() {
				showLog("switchAccount onUserNotLogin");
			}
		});
	}

	// 显示悬浮工具栏
	private void showSusWindow() {

		// Repeat requests are only logged.
		if (isSUSWindowShow) {
			showLog("subWindow is showed : " + isSUSWindowShow);
		} else {
			showLog("showSusWindow createToolbar:" + isSUSWindowShow);
			TGPlatform.getInstance().createToolbar(UnityPlayer.currentActivity);

			isSUSWindowShow = true;
		}
	}

	// 显示个人中心
	private void showUserCenter() {
		TGPlatform.getInstance().getUserManager().requestUserCenter();
	}

	// 寻求客服
	private void showSeekService() {
		TGPlatform.getInstance().getUserManager().requestFeedback();
	}

	// 支付俄罗斯
	private void ruSDKPay() {
		showLog("ruSDKPay");

		final Context m_Context = UnityPlayer.currentActivity;
		Intent mIntent = new Intent();
		// Opens the purchase screen from the current Unity activity.
		mIntent.setClass(m_Context, DDLSoltalixPayFace.class);
		m_Context.startActivity(mIntent);
	}

//---------------------vk map  
	// VK邀请好友
	@CalledByU3D
	public void vkInviteFriends(String msg) {
		showLog("vkInviteFriends msg:" + msg);

		Parameter parameter = new Parameter();
		// Invites go over the "VK" channel with CUSTOM false and the given text; every outcome is
		// only logged.
		parameter.put("CUSTOM", false);
		parameter.put("TEXT", msg);

		TGPlatform.getInstance().getShareManager().requestInviteFriend("VK", parameter, new InviteFriendHandler() {
			@Override
			protected void onUserCancel() {
				showLog("vkInviteFriends onUserCancel");
			}

			@Override
			protected void onInviteSuccess(String data) {
				showLog("vkInviteFriends onInviteSuccess: " + data);
			}

			@Override
			protected void onInviteFailed() {
				showLog("vkInviteFriends onInviteFailed");
			}
		});
	}

	@CalledByU3D
	public void vkAttention(String msg) {
		showLog("vkAttention msg:" + msg);

		Uri uri = Uri.parse("https://community.example/group");
		Intent mIntent = new Intent();
        // Opens the group page in whatever app handles ACTION_VIEW, launched from the current
        // Unity activity.
        mIntent.setAction(Intent.ACTION_VIEW);
        mIntent.setData(uri);
        
        final Context m_Context = UnityPlayer.currentActivity;

        m_Context.startActivity(mIntent);
	}

	
	@Override
	public void vkShare(Bundle mBundle) {
		
		showLog("vkShare");
		
		// The DDL_CHANGJING value is passed back unchanged as the argument of OnShareSuc, so the
		// game can match the success to its share request.
		final String changjing = mBundle.getString("DDL_CHANGJING");
		String shareMsg = mBundle.getString("DDL_NEIRONG");
		String imgUrl = mBundle.getString("DDL_URLPATH");
		
		Parameter parameter = new Parameter();
        parameter.put("MESSAGE", shareMsg);
        parameter.put("TARGET_LINK", "https://community.example/group");
        // decodeFile returns null when the path cannot be decoded, in which case the share carries
        // no bitmap.
        parameter.put("IMAGE_BITMAP", BitmapFactory.decodeFile(imgUrl));
		TGPlatform.getInstance().getShareManager().requestShare("VK", parameter, new ShareHandler() {
			@Override
			protected void onUserCancel() {
				showLog("vkShare onUserCancel");
			}
			
			@Override
			protected void onShareSuccess(String data) {
				showLog("vkShare onShareSuccess");
				UnityPlayer.UnitySendMessage("MainLogic", "OnShareSuc", changjing);
			}
			
			@Override
			protected void onShareFailed() {
				showLog("vkShare onShareFailed");
			}
		});
	}

	
	public void vkIsFollowedVK() {
		showLog("vkIsFollowedVK");
		VKExtra.isFollowed("106915055", new VKExtra.Callback() {
            @Override
            public void onSuccess(JSONObject json) {
                // optInt returns 0 when "response" is missing, so only an explicit 1 notifies
                // UI_World; every other result is just logged.
                if (json.optInt("response") == 1) {
					showLog("vk isFollowed onShareSuccess");
					UnityPlayer.UnitySendMessage("UI_World", "OnMessageVKAttention", "");
                }else{
                	showLog("vk isFollowed onShareSuccess do not followed");
                }
            }

            @Override
            public void onFailed(String msg) {
				showLog("vk isFollowed onFailed");
            }
        });
	}

//---------------------------
	public void showLog(String msg) {
		// Every log line is written under tag "Unity" with a "======" prefix, which lets them be
		// filtered together.
		Log.d(TAG, "======" + msg);
	}
}
