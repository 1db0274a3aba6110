/*
 * Builds the account tab: it inflates the layout, wires each row to a screen, and refreshes the
 * masked name and account in onResume. Most rows first pass checkUserLogin and then
 * checkUserStatus. The first opens the login screen when User.login is false. The second shows a
 * dialog unless User.uStatus is 2. The help, about and banner rows skip both checks. Logout clears
 * the stored session data and then returns to the login screen. All user data read here comes from
 * static fields of User, so the screen shows whatever other code last wrote there.
 */
package com.pellarix.ysbei.fragment.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.activity.AboutActivity;
import com.pellarix.ysbei.activity.FindpaswdActivity;
import com.pellarix.ysbei.activity.FriendShareActivity;
import com.pellarix.ysbei.activity.LoginActivity;
import com.pellarix.ysbei.activity.MarketWebActivity;
import com.pellarix.ysbei.activity.StoreManageActivity;
import com.pellarix.ysbei.activity.UserCertifyActivity;
import com.pellarix.ysbei.activity.UserHelpActivity;
import com.pellarix.ysbei.activity.UserInfoActivity;
import com.pellarix.ysbei.activity.WechatOpenActivity;
import com.pellarix.ysbei.globle.User;

public class MyFragment extends Fragment {

    private MyViewModel notificationsViewModel;
    private ImageView mUserPhoto;
    private TextView mUsername, mMerinfo, mMystore, mKefu, mWeopen, mFriend, mModipaswd, mAbout, mLogout, mUseMobile;

    private LinearLayout mBanner;

    /**
     * Shared by checkUserStatus and showKefudialog. Each call replaces it with a new builder, so
     * it only ever holds the builder of the latest dialog.
     */
    private AlertDialog.Builder builder;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my, container, false);
        mUserPhoto = root.findViewById(R.id.tv_my_userThum);
        mUsername = root.findViewById(R.id.tv_my_username);
        mUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These nested ifs behave like the && used by the other rows: the status check and
                // its dialog only run once the login check has passed.
                if (checkUserLogin())
                if (checkUserStatus()){
                    startActivity(new Intent(getActivity(), UserInfoActivity.class));
                }
            }
        });
        // mUseMobile and mMerinfo both look up tv_my_more_info. The masked account set in onResume
        // therefore appears on the same view that opens the user info screen.
        mUseMobile = root.findViewById(R.id.tv_my_more_info);
        mMerinfo = root.findViewById(R.id.tv_my_more_info);
        mMerinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkUserLogin() && checkUserStatus()){
                    startActivity(new Intent(getActivity(), UserInfoActivity.class));
                }
            }
        });
        mBanner = root.findViewById(R.id.ll_my_adbanner);
        mBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MarketWebActivity.class);
                // custId is read from User.uCustId at click time, not when the view is created. If
                // it is null, string concatenation appends the text null.
                intent.putExtra("url","http://app.example/ysbei/cashpage/index.html?custId="+ User.uCustId);
                startActivity(intent);
            }
        });
        mMystore = root.findViewById(R.id.tv_my_mystore);
        mMystore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkUserLogin() && checkUserStatus()){
                    startActivity(new Intent(getActivity(), StoreManageActivity.class));
                }
            }
        });
        mKefu = root.findViewById(R.id.tv_my_kefu);
        mKefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkUserLogin() && checkUserStatus()){
                    Intent intent = new Intent();
                    // An implicit ACTION_VIEW intent with a web URI lets the system pick the app
                    // that handles it. If no installed app can handle it, startActivity throws
                    // ActivityNotFoundException.
                    intent.setAction(Intent.ACTION_VIEW);
                    // 根据 CorpID、openKfId 打开微信客服输入聊天界面
                    intent.setData(Uri.parse( "https://work.weixin.qq.com/kfid/KFID_PLACEHOLDER"));
                    startActivity(intent);
                }
            }
        });
        mWeopen = root.findViewById(R.id.tv_my_weopen);
        mWeopen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkUserLogin() && checkUserStatus()){
                    startActivity(new Intent(getActivity(), WechatOpenActivity.class));
                }
            }
        });
        mFriend = root.findViewById(R.id.tv_my_frends);
        mFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkUserLogin() && checkUserStatus()){
                    startActivity(new Intent(getActivity(), FriendShareActivity.class));
                }
            }
        });
        TextView txt = root.findViewById(R.id.tv_my_question);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Help and about open without any login or certification check.
                startActivity(new Intent(getActivity(), UserHelpActivity.class));
            }
        });
        mModipaswd = root.findViewById(R.id.tv_my_modify_passwd);
        mModipaswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modifypassword();
            }
        });
        mAbout = root.findViewById(R.id.tv_my_about);
        mAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        });
        mLogout = root.findViewById(R.id.tv_my_logout);
        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
        return root;
    }


    /**
     * Builds a dialog with one button that shows the support number; the button only dismisses the
     * dialog.
     */
    private void showKefudialog(){
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("联系客服");
        builder.setMessage("\n400-0000-000");
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The texts are only refreshed while logged in, so a logged-out user keeps the layout's
        // default texts.
        if (checkUserLogin()){
            if (User.uStatus == 2){
                String uName = User.uName;
                // Keeps the first and last character of the name with one * between them. "ABC"
                // becomes "A*C", and longer names collapse to the same form, so "ABCDE" becomes
                // "A*E". A two-character name becomes "A*". A name of one or zero characters
                // leaves the text as it was.
                if (uName.length() >= 3){
                    mUsername.setText(uName.substring(0, 1)+"*"+uName.substring(uName.length() - 1,uName.length()));
                }else if (uName.length() == 2){
                    mUsername.setText(uName.substring(0,1)+"*");
                }
            }else{
                mUsername.setText("未实名用户");
            }
            String account = User.uAccount;
            // Keeps the first three and the last four characters, so an account of 12345678901
            // shows as 123****8901. The account needs at least four characters, or substring
            // throws. With fewer than seven characters the kept parts overlap.
            mUseMobile.setText(account.substring(0,3)+"****"+account.substring(account.length() - 4,account.length()));
        }
    }

    /**
     * Opens the same screen used to recover a password, passing a title extra. Like the other
     * rows, it requires login and certification first.
     */
    private void modifypassword(){
        if (checkUserLogin() && checkUserStatus()){
            Intent intent = new Intent(getActivity(), FindpaswdActivity.class);
            intent.putExtra("title","修改密码");
            startActivity(intent);
        }
    }

    //退出登录
    private void logout() {
        // Each removal call gets the application context. The named data caches removed below are
        // addressed by string key, so any new cache key must be added here to be cleared on
        // logout.
        User.RemoveServerLogin(getContext().getApplicationContext());
        User.RemoveUserLogin(getContext().getApplicationContext());
        User.RemoveUserCache(getContext().getApplicationContext());
        User.removeAgreCheck(getContext().getApplicationContext());

        /* 删除 Member 列表缓存 */
        User.RemoveDatacache(getContext().getApplicationContext(), "members");

        /* 下面是分润的缓存删除 */
        User.RemoveDatacache(getContext().getApplicationContext(), "sharebill");
        User.RemoveDatacache(getContext().getApplicationContext(), "shareday");
        User.RemoveDatacache(getContext().getApplicationContext(), "sharemonth");

        /* 首页的report */
        User.RemoveDatacache(getContext().getApplicationContext(), "home");
        User.RemoveDatacache(getContext().getApplicationContext(), "report");
        User.RemoveDatacache(getContext().getApplicationContext(), "userinfo");

        User.RemoveDatacache(getContext().getApplicationContext(), "shareInit01");
        User.RemoveDatacache(getContext().getApplicationContext(), "shareInit02");
        User.RemoveDatacache(getContext().getApplicationContext(), "mybonu01");
        User.RemoveDatacache(getContext().getApplicationContext(), "mybonu02");

        // Once the in-memory flag is cleared, checkUserLogin sends every later click to the login
        // screen.
        User.login = false;
        startActivity(new Intent(getActivity(), LoginActivity.class));
        // Finishing the host activity takes it off the back stack, so Back from the login screen
        // does not return to this screen.
        getActivity().finish();
    }

    /**
     * Returns User.login. When it is false, the method also opens LoginActivity, so callers only
     * need to skip their own navigation.
     */
    private boolean checkUserLogin(){
        if (User.login){
            return true;
        }else{
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return false;
        }
    }

    /**
     * Maps User.uStatus to a message: 0 is not certified, 1 is under review, 2 is certified, 3 is
     * rejected, and any other value gets a generic status text. Only status 2 returns true.
     */
    private boolean checkUserStatus(){
        boolean rel;
        String msg;
        if (User.uStatus == 0){
            msg = "用户未认证，请点确定完成实名认证";
            rel = false;
        }else if (User.uStatus == 1){
            msg = "认证审核中";
            rel = false;
        }else if (User.uStatus == 2){
            msg = "已完成认证";
            rel = true;
        }else if (User.uStatus == 3){
            msg = "认证审核不通过";
            rel = false;
        }else{
            rel = false;
            msg = "认证状态";
        }
        // The dialog does not block. The method returns rel right after show(), before the user
        // taps anything, so the caller decides whether to navigate without waiting for the dialog.
        if (User.uStatus != 2){
            builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("提示");
            builder.setMessage(msg);
            builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // User.uStatus is read again when the user taps OK. Only status 0 leads on: OK
                    // opens the certification screen. For 1, 3 and other values, OK just closes
                    // the dialog.
                    if (User.uStatus == 0){
                        startActivity(new Intent(getActivity(), UserCertifyActivity.class));
                    }
                }
            });
            builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
        }
        return rel;
    }
}
