/*
 * Hosts the app's bottom-navigation shell: the nav bar and NavController are wired so the four
 * top-level destinations switch in nav_host_fragment. On every resume it makes sure a login
 * exists, either already set in User or restored from User's cached server login, and otherwise
 * replaces itself with LoginActivity; when logged in it refreshes the store information. It also
 * handles the result of the storage permission request carrying REQUEST_PERMISONCODE, sending the
 * user to system settings once prompts can no longer be shown. The controller and nav view are
 * kept in public static fields so other classes can reach them.
 */
package com.pellarix.ysbei.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.fragment.home.HomeFragment;
import com.pellarix.ysbei.fragment.report.ReportFragment;
import com.pellarix.ysbei.globle.User;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends BaseActivity {

    /**
     * Public static, set in onCreate; they hold this activity's controller and view until another
     * instance overwrites them.
     */
    public static NavController navController;
    public static BottomNavigationView navView;//底部菜单导航
    private Context mContext;//上下文内容；
    private HomeFragment homeFragment;//财富中心
    private ReportFragment reportFragment;//明细报表

    //权限请求码 ：需要设定成静态的变量
    private static final int REQUEST_PERMISONCODE = 303;
    private AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //隐藏ActionBar，去除标题栏
        actionBarHiden();
        mContext=this;

        navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_report, R.id.navigation_share,R.id.navigation_my)
                .build();
        // nav_host_fragment must already be inflated, which is why setContentView runs first.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this,navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);


        //判断当前登录类型；如果是手机登录，如果在缓存时间内则免登录
        if(!User.login&&User.getServerLogin(getApplicationContext(),86400)){
            System.out.println("Login：已登录缓存数据");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //判断当前登录类型；如果是手机登录，如果在缓存时间内则免登录
        if(!User.login){
            if(User.getServerLogin(getApplicationContext(),86400)){
                System.out.println("Login：已登录缓存数据");
            }else{
                Intent loginIntent = new Intent(this, LoginActivity.class);
                // CLEAR_TOP with NEW_TASK plus finish() means Back from the login screen does not
                // return to this shell.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginIntent);
                finish();
            }
        }
        //当登录成功时获取用户实时信息
        if(User.login){
            //更新商户用户信息
            User.getStoreInfo(getApplicationContext());
        }

    }

    /**
     * 存储权限被拒绝时提示前往设置开启
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Success requires the first three results to be granted, so the matching request must ask
        // for at least three permissions.
        if (requestCode == REQUEST_PERMISONCODE) {
            // 未获取权限-如果 grantResults 数组为空则意味着请求权限会被取消。
            if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                //获取权限成功
            }else{
                //判断沒有获取权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(this , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this , Manifest.permission.READ_EXTERNAL_STORAGE) ) {
                    return;
                }else {
                    // 用户勾选了禁止弹出权限
                    builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("权限未开启");
                    builder.setMessage("请前往设置开启权限，登录信息及保存数据需要存储权限！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            toSelfSetting(mContext);
                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create();
                    builder.show();
                }
            }
        }
    }
}
