/*
 * Shows the market-promotion subsidy page. One button shares an invite link to WeChat through
 * WeChatShareUtils, and another opens the cash page in MarketWebActivity with the customer id
 * appended.
 */
package com.pellarix.ysbei.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.globle.User;
import com.pellarix.ysbei.wxapi.WeChatShareUtils;

public class ShareBenefitActivity extends BaseActivity {

    /**
     * Obtained through getInstance in onCreate and used only by fun_handleShare.
     */
    private WeChatShareUtils weChatShareUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_benefit);

        actionBarsetTitle("市场推广补贴");
        actionBarShowLeftArrow(true);


        weChatShareUtils = WeChatShareUtils.getInstance(this);

        // Despite the "back" id, this button starts a WeChat share with scene type 0.
        Button sharebtn = (Button) findViewById(R.id.btn_shareb_back);
        sharebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享给好友
                fun_handleShare(0);
            }
        });

        Button submitbtn = (Button) findViewById(R.id.btn_shareb_evalue);
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareBenefitActivity.this, MarketWebActivity.class);
                // The customer id is appended as a query parameter without encoding.
                String url = "http://app.example/ysbei/cashpage/index.html?custId="+User.uCustId;
                intent.putExtra("url",url);
                startActivity(intent);
            }
        });
    }

    //处理微信分享，分享到会话(WXSceneSession)或分享到朋友圈(WXSceneTimeline)
    private void fun_handleShare(int scence_type){
        // Sharing runs only when the helper reports WeChat support; otherwise a toast tells the
        // user.
        if(weChatShareUtils.isSupportWX()){
            try{
                String UrlAdd = "http://app.example/ysbei/cashpage/index.html?invitecode="+User.inviteCode;
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
                // Shares the invite-code link with a fixed title and description and the app logo
                // decoded as thumbnail. Any exception is only printed.
                weChatShareUtils.shareUrl(UrlAdd,"银收呗",thumb,"市场补助金：6个月的广告费+6个月的推广收益",scence_type);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else{
            System.out.println("微信版本不支持分享功能");
            Toast.makeText(getApplicationContext(), "手机上微信版本不支持分享功能", Toast.LENGTH_SHORT).show();
        }
    }
}
