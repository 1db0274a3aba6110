/*
 * Wraps one WeChat API object, created and registered with the app id on first use and kept in a
 * static for later calls. Each share builds a WXMediaMessage around an image or web page object.
 * It then attaches a thumbnail 150 pixels wide and sends the message as a request for the given
 * scene.
 */
package com.pellarix.ysbei.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.pellarix.ysbei.globle.Constant;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a picture or a link through the WeChat app. scene is SendMessageToWX.Req's: 0 a chat
 * (WXSceneSession), 1 Moments (WXSceneTimeline), 2 Favorites (WXSceneFavorite).
 */
public class WeChatShareUtils {
    private static final int THUMB_SIZE = 150;
    /**
     * Built from the application context, so the single instance does not keep the activity that
     * asked first.
     */
    private static WeChatShareUtils instance;
    private final IWXAPI api;

    private WeChatShareUtils(Context context) {
        api = WXAPIFactory.createWXAPI(context, Constant.shareKey.WX_APP_ID, true);
        api.registerApp(Constant.shareKey.WX_APP_ID);
    }

    public static WeChatShareUtils getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatShareUtils(context.getApplicationContext());
        }
        return instance;
    }

    /** True when the WeChat app is installed. */
    public boolean isSupportWX() {
        return api.isWXAppInstalled();
    }

    public void sharePic(Bitmap bitmap, int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        msg.setThumbImage(thumbOf(bitmap));
        send("img", msg, scene);
    }

    public void shareUrl(String url, String title, Bitmap thumb, String description, int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(thumbOf(thumb));
        send("webpage", msg, scene);
    }

    /** The picture 150 wide, at its own aspect ratio: WeChat takes thumbnails up to 32 KB. */
    private static Bitmap thumbOf(Bitmap bitmap) {
        // The height keeps the ratio with integer division. A 1080x1920 picture gives 150 * 1920 /
        // 1080 = 266.67, so 150x266.
        return Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE * bitmap.getHeight() / bitmap.getWidth(), true);
    }

    private void send(String type, WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The SDK hands this transaction back in its response, and the type plus the time lets a
        // response be matched to its request.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
