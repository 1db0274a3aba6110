/*
 * Lets the user pick one of three store types, coded "01", "02" and "03", and starts the matching
 * onboarding screen for that type. onCreate wires the views, selects "01" by default and asks for
 * camera and storage permissions. The shared field slectType links the steps: onClick writes it,
 * selectStoreType redraws the highlight and the material panels from it, and storeOpen reads it
 * when the open button is tapped. If a permission is refused and the system will no longer prompt
 * for it, a dialog offers the app settings, and either button closes this screen.
 */
package com.pellarix.ysbei.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pellarix.ysbei.R;

/**
 * 商户入驻步骤选择界面
 */
public class StoreGuideActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The three type labels act as the selectable options, and mOpen starts onboarding with the
     * current choice.
     */
    private TextView mXiaowei,mTVgeti,mTvqiye,mOpen;
    /**
     * Check marks beside the labels; selectStoreType keeps exactly one of them visible, the one
     * matching slectType.
     */
    private ImageView mIvxiaowei,mIvgeti,mIvqiye;
    /**
     * Panels listing the required materials; selectStoreType changes the visibility of midbox,
     * mSettlecard and mLLic.
     */
    private LinearLayout midbox,mLLic,mSettlecard,mcardllicbox;
    /**
     * Holds "01", "02" or "03". It is set in onCreate and onClick and read by storeOpen, so the
     * screen launched always matches what was last highlighted.
     */
    private String slectType;
    private Context mContext;
    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult so that only this
     * screen's request is handled.
     */
    private static final int REQUEST_CAMERA_CODE = 300;
    /**
     * Set from the permission result: true only when all three grants come back.
     */
    private boolean has_camera_permison = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_guide);
        mContext = this;
        actionBarsetTitle("商户入驻");
        actionBarShowLeftArrow(true);
        mXiaowei = findViewById(R.id.tv_guide_sect_xiaowei);
        mXiaowei.setOnClickListener(this);
        mTVgeti = findViewById(R.id.tv_guide_sect_geti);
        mTVgeti.setOnClickListener(this);
        mTvqiye = findViewById(R.id.tv_guide_sect_qiye);
        mTvqiye.setOnClickListener(this);
        mIvxiaowei = findViewById(R.id.iv_guide_sect_xiaowei);
        mIvgeti = findViewById(R.id.iv_guide_sect_geti);
        mIvgeti.setVisibility(View.GONE);
        mIvqiye = findViewById(R.id.iv_guide_sect_qiye);
        mIvqiye.setVisibility(View.GONE);
        midbox = findViewById(R.id.ll_idcard_box);
        mcardllicbox = findViewById(R.id.ll_sett_llic_box);
        mSettlecard = findViewById(R.id.ll_guide_settcard);
        mLLic = findViewById(R.id.ll_guid_llic);
        // "01" is the default, so tapping open with no other tap launches StoreOpenActivity.
        slectType = "01";
        // This runs after the check marks and panels are looked up, because selectStoreType
        // changes their visibility and needs them assigned.
        selectStoreType(slectType);
        mOpen = findViewById(R.id.tv_guide_open);
        mOpen.setOnClickListener(this);
        // The permission prompt is raised only after the layout and listeners are in place.
        checkCameraPermission();
    }

    @Override
    public void onClick(View v) {
        // Tapping a type label only updates slectType and the view state. Nothing is launched
        // until tv_guide_open is tapped, and unknown ids fall through the default case.
        switch (v.getId()) {
            default:
                break;
            case R.id.tv_guide_open:
                // Passes the current selection, so the screen launched is the one last
                // highlighted.
                storeOpen(slectType);
                break;
            case R.id.tv_guide_sect_geti:
                slectType = "02";
                selectStoreType(slectType);
                break;
            case R.id.tv_guide_sect_qiye:
                slectType = "03";
                selectStoreType(slectType);
                break;
            case R.id.tv_guide_sect_xiaowei:
                slectType = "01";
                selectStoreType(slectType);
        }
    }
    /**
     * 根据选中的类型跳转不同界面开始开户
     * @param type
     */
    private void storeOpen(String type) {
        //微商户 开户
                if ("01".equals(type)) {
                    // "01" goes to StoreOpenActivity. "02" and "03" share StoreOpenCompayActivity
                    // and are told apart only by the "storeClass" extra. Any other code starts
                    // nothing.
                    Intent intent = new Intent(StoreGuideActivity.this, StoreOpenActivity.class);
                    intent.putExtra("storeClass", "01");
                    startActivity(intent);
                } else if ("02".equals(type)) {
                    //个体户 开户
                    Intent intent = new Intent(StoreGuideActivity.this, StoreOpenCompayActivity.class);
                    intent.putExtra("storeClass", "02");
                    startActivity(intent);
                } else if ("03".equals(type)) {
                    //企业 开户
                    Intent intent = new Intent(StoreGuideActivity.this, StoreOpenCompayActivity.class);
                    intent.putExtra("storeClass", "03");
                    startActivity(intent);
                }

    }

    /**
     * 类型选择时展示需要的材料
     * @param type
     */
    private void selectStoreType(String type) {
        //微商户
        if ("01".equals(type)) {
            // For "01", mLLic is set INVISIBLE, which keeps its space in the layout, and
            // mSettlecard is not touched, so it keeps whatever visibility it last had.
            mIvxiaowei.setVisibility(View.VISIBLE);
            mIvqiye.setVisibility(View.GONE);
            mIvgeti.setVisibility(View.GONE);
            // The chosen label gets the filled shape and the other two get the gray one, so the
            // highlight always moves together with the check mark.
            mXiaowei.setBackground(getDrawable(R.drawable.payview_redlight_fill_shape));
            mTVgeti.setBackground(getDrawable(R.drawable.payview_gray_shape_10p));
            mTvqiye.setBackground(getDrawable(R.drawable.payview_gray_shape_10p));
            midbox.setVisibility(View.VISIBLE);
            mLLic.setVisibility(View.INVISIBLE);
        } else if ("02".equals(type)) {
            //个体户
            mIvxiaowei.setVisibility(View.GONE);
            // "02" and "03" show the same three panels and differ only in which label and check
            // mark are highlighted.
            mIvqiye.setVisibility(View.GONE);
            mIvgeti.setVisibility(View.VISIBLE);
            mXiaowei.setBackground(getDrawable(R.drawable.payview_gray_shape_10p));
            mTVgeti.setBackground(getDrawable(R.drawable.payview_redlight_fill_shape));
            mTvqiye.setBackground(getDrawable(R.drawable.payview_gray_shape_10p));
            midbox.setVisibility(View.VISIBLE);
            mSettlecard.setVisibility(View.VISIBLE);
            mLLic.setVisibility(View.VISIBLE);
        } else if ("03".equals(type)) {
            //企业
            mIvxiaowei.setVisibility(View.GONE);
            mIvqiye.setVisibility(View.VISIBLE);
            mIvgeti.setVisibility(View.GONE);
            mXiaowei.setBackground(getDrawable(R.drawable.payview_gray_shape_10p));
            mTVgeti.setBackground(getDrawable(R.drawable.payview_gray_shape_10p));
            mTvqiye.setBackground(getDrawable(R.drawable.payview_redlight_fill_shape));
            midbox.setVisibility(View.VISIBLE);
            mSettlecard.setVisibility(View.VISIBLE);
            mLLic.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // The grantResults order follows the array passed to requestPermissions: camera, write
        // storage, read storage. All three must be granted to count as success.
        if (requestCode == REQUEST_CAMERA_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                has_camera_permison = true;
            } else {
                // The else branch also covers a request cancelled with empty results, and the same
                // per-permission checks below then decide whether to show the dialog.
                has_camera_permison = false;
                // shouldShowRequestPermissionRationale returns false once the user has denied with
                // "don't ask again", and also for a permission already granted. A missing one with
                // no rationale is handled as that case, and the settings dialog is shown.
                boolean cameraRationale = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                boolean readRationale = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                boolean writeRationale = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // If each missing one can still be asked for again, nothing is shown here. The
                // request repeats the next time this activity is created.
                if (cameraRationale && readRationale && writeRationale) {
                } else {//用户选择拒绝并且不再提示时
                    //在这里弹出对话框自行管理.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    // The dialog appears only when some missing permission can no longer be
                    // prompted for, so the settings page is the remaining way to grant it.
                    builder.setTitle("权限未开启");
                    builder.setMessage("请前往设置开启权限，拍照需要开启权限！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Opens the app's settings page, then closes this screen as the cancel
                            // button does.
                            BaseActivity.toSelfSetting(mContext);
                            finish();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancel also finishes, so refusing leaves no path to onboarding from
                            // this screen.
                            finish();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }

    }
    /**
     * 检查权限是否开启，未开启时申请
     */
    @SuppressLint("NewApi")
    private void checkCameraPermission() {
        // On API 23 and above, the request is made when any one of the three permissions is
        // missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//核心检验方法
                // All three are requested together even if only one is missing, and this array
                // fixes the index order read back in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMERA_CODE);
            }
        } else {
            // Below API 23 the same three permissions are checked with
            // checkCallingOrSelfPermission, and the same request is issued if any is not granted.
            int cameraPermission = mContext.checkCallingOrSelfPermission(Manifest.permission.CAMERA);
            int mWritePermission = mContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int mReadPermission = mContext.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED
                    || mReadPermission != PackageManager.PERMISSION_GRANTED
                    || mWritePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMERA_CODE);
            }
        }
    }
}
