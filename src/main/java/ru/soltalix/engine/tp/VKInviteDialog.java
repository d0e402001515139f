/*
 * Shows the user's VK friends in two tabs, those who have this app and those who don't, lets the
 * user send an app request to any one of them, and reports the outcome through an
 * InviteFriendEvent. The constructor builds the views, then starts friends.get, whose callback
 * chains getAppUsers to split the full list into the two tab lists before the loading layout gives
 * way to the list. The tab buttons flip notInstalledSide, which the adapter and every row's invite
 * button read at call time to choose their list. Each successful request adds an id to
 * invitedFriendsList, which the exit button or back key reports when closing.
 */
package ru.soltalix.engine.tp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.List;

import kh.hyper.core.Module;
import kh.hyper.event.EventManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.soltalix.engine.controller.TGController;
import ru.soltalix.engine.controller.TGString;
import ru.soltalix.engine.controller.UIHelper;
import ru.soltalix.event.InviteFriendEvent;
import ru.soltalix.internal.R;

public final class VKInviteDialog extends Dialog {
    /**
     * One friend parsed from friends.get: the numeric VK id, a "first last" display name and the
     * photo_50 avatar URL.
     */
    private static class VKUserInfo{
        private int id;
        private String name;
        private String avatarUrl;
    }

    private String inviteText;

    /**
     * Filled only by the first request; the two lists below split it, each friend going into
     * exactly one of them.
     */
    private List<VKUserInfo> vkFriendsList = new ArrayList<VKUserInfo>(); /** vk好友列表 */
    private List<VKUserInfo> notInstalledFriendsList = new ArrayList<VKUserInfo>();  /** 未安装本游戏的vk好友列表 */
    private List<VKUserInfo> installedFriendsList = new ArrayList<VKUserInfo>(); /** 安装了本游戏的vk好友列表 */
    /**
     * An id is appended on every successful request, so inviting the same friend twice records it
     * twice.
     */
    private List<Integer> invitedFriendsList = new ArrayList<Integer>(); /** 已经发送邀请的vk好友列表（id） */

    private FriendsAdapter friendsAdapter;

    private TextView installedButton; /** 安装账号按钮 */
    private TextView notInstalledButton; /** 未安装账号按钮 */
    private boolean notInstalledSide = true; /** true 表示正在展示未安装账号，false 表示正在展示安装了的账号*/

    private ListView listView;
    private RelativeLayout loadingLayout;
    public VKInviteDialog(Context context) {
        super(context);
        // Views must exist before loading starts, because the request callbacks touch
        // loadingLayout, listView and the adapter.
        initViews();
        loadFriendsData();
    }

    public VKInviteDialog setInviteText(String inviteText){
        // Read only when an invite is sent, so setting it after the constructor has started
        // loading is in time if it precedes the first tap.
        this.inviteText = inviteText;
        return this;
    }

    private void initViews(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tg_vk_invite_dialog);
        listView = (ListView) findViewById(R.id.tg_listview);
        loadingLayout = (RelativeLayout) findViewById(R.id.tg_loading_layout);
        notInstalledButton = (TextView) findViewById(R.id.tg_notinstall_friends_btn);
        installedButton = (TextView) findViewById(R.id.tg_installed_friends_btn);
        // Matches the starting value of notInstalledSide, so the not-installed tab shows first.
        notInstalledButton.setSelected(true);
        friendsAdapter = new FriendsAdapter();
        listView.setAdapter(friendsAdapter);
        // Touching outside does nothing, so the dialog closes only through the exit button, the
        // back key or a load failure, each of which dispatches an event.
        setCanceledOnTouchOutside(false);
        // The back key cancels the dialog; it then reports like the exit button, so the caller still
        // gets its event.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                findViewById(R.id.tg_exit_btn).performClick();
            }
        });

        notInstalledButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected is a no-op.
                if(!notInstalledSide){
                    notInstalledSide = true;
                    notInstalledButton.setSelected(true);
                    installedButton.setSelected(false);

                    Module.of(UIHelper.class).post2MainThread(new Runnable() {
                        @Override
                        public void run() {
                            friendsAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        installedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(notInstalledSide){
                    notInstalledSide = false;
                    notInstalledButton.setSelected(false);
                    installedButton.setSelected(true);

                    Module.of(UIHelper.class).post2MainThread(new Runnable() {
                        @Override
                        public void run() {
                            friendsAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        findViewById(R.id.tg_exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 means closed with nobody invited; code 0 carries the ids as a JSON array,
                // e.g. invites to 101 and 202 give "[101,202]".
                if(invitedFriendsList.isEmpty()){
                    EventManager.instance.dispatch(new InviteFriendEvent(1, null));
                    dismiss();
                }else {
                    EventManager.instance.dispatch(new InviteFriendEvent(0,new JSONArray(invitedFriendsList).toString()));
                    dismiss();
                }
            }
        });
    }

    /**
     * Code 2 carries the error text, and the dialog closes because there is nothing to show.
     */
    private void dispatchFailed(String errorDesc){
        EventManager.instance.dispatch(new InviteFriendEvent(2, errorDesc));
        dismiss();
    }

    private void loadFriendsData() {
        VKParameters vkParameters = new VKParameters();
        // Asks for friends sorted by name with the photo_50 field, which the parse below requires.
        vkParameters.put("order", "name");
        vkParameters.put("fields", "photo_50");
        VKApi.friends().get(vkParameters).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);

                try {
                    // This reply wraps the list as {"response":{"items":[...]}}; a missing key or
                    // field in any item throws and fails the whole load.
                    JSONObject jResponse = new JSONObject(response.responseString).getJSONObject("response");
                    JSONArray jItems = jResponse.getJSONArray("items");
                    int length = jItems.length();
                    for(int i = 0; i < length; i++) {
                        JSONObject jFriend = jItems.getJSONObject(i);
                        VKUserInfo vkUserInfo = new VKUserInfo();
                        vkUserInfo.id = jFriend.getInt("id");
                        vkUserInfo.avatarUrl = jFriend.getString("photo_50");
                        vkUserInfo.name = jFriend.getString("first_name") + " " + jFriend.getString("last_name");
                        vkFriendsList.add(vkUserInfo);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    dispatchFailed("parse vk friends data error");
                    return;
                }

                // 获取安装本游戏的好友ID
                VKApi.friends().getAppUsers(new VKParameters()).executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        super.onComplete(response);
                        try {
                            JSONObject jResponse = new JSONObject(response.responseString);
                            // Unlike the first reply, "response" here is a flat array of the ids
                            // of friends who use the app.
                            JSONArray jArray = jResponse.getJSONArray("response");
                            boolean isInstalledFriends = false;
                            // Linear search of the id array for each friend; e.g. friends 5, 7, 9
                            // with reply [7] give installed [7] and not installed [5, 9].
                            for(VKUserInfo vkUserInfo : vkFriendsList){
                                // Reset for each friend so a match for the previous one does not
                                // carry over.
                                isInstalledFriends = false;
                                for(int i = jArray.length()-1; i >= 0; i--) {
                                    if(vkUserInfo.id == jArray.getInt(i)){
                                        isInstalledFriends = true;
                                        break;
                                    }
                                }

                                if(isInstalledFriends){
                                    installedFriendsList.add(vkUserInfo);
                                }else{
                                    notInstalledFriendsList.add(vkUserInfo);
                                }
                            }

                            // Every view change is made inside the runnable posted through
                            // UIHelper, not in the request callback itself.
                            Module.of(UIHelper.class).post2MainThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    friendsAdapter.notifyDataSetChanged();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dispatchFailed("parse vk friends failed.");
                        }
                    }

                    @Override
                    public void onError(VKError error) {
                        super.onError(error);
                        dispatchFailed("Request vk friends data failed.");
                    }
                });
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                dispatchFailed("Request vk friends data failed.");
            }
        });
    }

    /**
     * Every method picks its list from notInstalledSide at call time, so flipping the flag and
     * calling notifyDataSetChanged is all a tab switch needs.
     */
    private class FriendsAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return notInstalledSide ? notInstalledFriendsList.size() : installedFriendsList.size();
        }

        @Override
        public Object getItem(int position) {
            return notInstalledSide ? notInstalledFriendsList.get(position) : installedFriendsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Just the position, so the same id means different friends on the two tabs.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            List<VKUserInfo> dataSource = notInstalledSide ? notInstalledFriendsList : installedFriendsList;

            // The click listener is attached once per inflated row and reads the position from the
            // button tag, so a recycled row invites whoever it currently shows.
            if(convertView == null){
                convertView = View.inflate(getContext(), R.layout.tg_vk_friend_item, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.avatarImg = (ImageView) convertView.findViewById(R.id.tg_img);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tg_text);
                viewHolder.inviteButton = (TextView) convertView.findViewById(R.id.tg_invite_btn);
                viewHolder.inviteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Looked up again at click time rather than captured, because the row may
                        // be reused under the other tab.
                        List<VKUserInfo> dataSource = notInstalledSide ? notInstalledFriendsList : installedFriendsList;
                        int pos = (Integer) v.getTag();
                        doInvite(dataSource.get(pos).id);
                    }
                });
                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            VKUserInfo vkUserInfo = dataSource.get(position);
            ImageLoader.getInstance().displayImage(vkUserInfo.avatarUrl, viewHolder.avatarImg);
            viewHolder.nameText.setText(vkUserInfo.name);
            // Refreshed on every bind; this tag is the position the click handler reads.
            viewHolder.inviteButton.setTag(position);
            if(notInstalledSide){
                viewHolder.inviteButton.setVisibility(View.VISIBLE);
            }else{
                // On the installed tab the invite button is shown only when gameDebug is set.
                viewHolder.inviteButton.setVisibility(Module.of(TGController.class).gameDebug ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }

    }

    private static class ViewHolder{
        private ImageView avatarImg;
        private TextView nameText;
        private TextView inviteButton;
    }

    private void doInvite(final int id){
        // The progress dialog opened here is closed in both the success and error callbacks.
        Module.of(UIHelper.class).showProgressDialog(TGString.network_loading_loading);
        VKParameters vkParameters = new VKParameters();
        vkParameters.put("user_id", id);
        vkParameters.put("text", inviteText);
        // gameDebug sends type "request", otherwise "invite", matching the rule that shows the
        // button on the installed tab only in debug.
        vkParameters.put("type", Module.of(TGController.class).gameDebug ? "request" : "invite");
        vkParameters.put("key", "defaultkey");
        vkParameters.put("name", "defaultname");

        // A success is only recorded and toasted here; nothing is dispatched until the dialog
        // closes.
        new VKRequest("apps.sendRequest",vkParameters,null).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse vkRes) {
                Module.of(UIHelper.class).closeProgressDialog();
                invitedFriendsList.add(id);
                Module.of(UIHelper.class).showToast(TGString.invite_success);

            }

            @Override
            public void onError(VKError err)
            {
                // Prefers the VK API's own message and falls back to the SDK's general error
                // message.
                String error = null;
                if (err.apiError != null) {
                    error = err.apiError.errorMessage;
                }
                else {
                    error = err.errorMessage;
                }
                Module.of(UIHelper.class).closeProgressDialog();
                Module.of(UIHelper.class).showToast(TGString.invite_fail + " : " + error);
            }

        });
    }

}
