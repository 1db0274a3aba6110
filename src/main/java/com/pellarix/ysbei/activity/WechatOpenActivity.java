/*
 * Displays the official account QR image and lets the user save it to the gallery. The save button
 * passes the ImageView to save_qrcode_to_gallery. That method writes the bitmap as a JPEG under
 * external storage, registers it with MediaStore and asks the media scanner to index it. It
 * returns whether this worked so the click handler can show a success or failure toast.
 * createOpenqrCode builds a composite image by drawing a generated QR code onto the invite
 * artwork.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.utils.CreateQRCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WechatOpenActivity extends BaseActivity {
    private ImageView mIQRcode;
    private Button mSaveimg;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_open);
        // getDrawable(int) on Context needs API 21.
        setActionBarBackGroundColor(getDrawable(R.color.colorPrimary));
        setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        actionBarShowLeftArrow(true);
        actionBarsetTitle("关注公众号");
        mContext=this;
        mIQRcode=(ImageView)findViewById(R.id.iv_wechat_open_qrcode);
        mSaveimg=(Button)findViewById(R.id.btn_weopen_saveimg);
        mSaveimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean issave= save_qrcode_to_gallery(mIQRcode);
                if(issave){
                    T.showCustomeOk(mContext,"成功保存到相册");
                }else{
                    T.showCustomeFail(mContext,"保存出错");
                }
            }
        });
    }

    private boolean save_qrcode_to_gallery(ImageView img) {
        // The cast requires the ImageView to hold a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        Bitmap bitmap=((BitmapDrawable) img.getDrawable()).getBitmap();
        File folder = new File(Environment.getExternalStorageDirectory(),"ysbei");//在SDcard中建一个文件夹，名字为ysbei的文件夹
        if (!folder.exists()) {
            // If mkdir fails, opening the stream below throws FileNotFoundException and the method
            // returns false.
            folder.mkdir();
        }
        // The fixed name means each save overwrites the previous file.
        File file = new File(folder,"opencode.jpg");   //图片存放路径
        try {
            FileOutputStream out = new FileOutputStream(file);      //FileOutpuStream会自动调用底层的操作系统为其创建一个文件描述符
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);  //将bitmap流放置到另一个流中
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // insertImage reads the file into the MediaStore as its own entry; a
            // FileNotFoundException there also reports failure.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), "opencode.jpg", null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file)));    //发送广播，通知图库更新
        return true;
    }
    private void  createOpenqrCode(){
        Bitmap bmp0p = BitmapFactory.decodeResource(getResources(), R.mipmap.invite);
        //生成二维码图片边长
        int width = (bmp0p.getWidth() * 2) / 5;
        Logger.d(width+":"+bmp0p.getHeight() / 5);
        try {
            Bitmap bt0p = CreateQRCode.createQRCodeBitmap("https:", width, width,Color.BLACK,Color.WHITE);
        Bitmap bac=Bitmap.createBitmap(bmp0p.getWidth(),bmp0p.getHeight(), bmp0p.getConfig());
        //新建一个相同尺寸的Bitmap,将要合成的图片画在上面
        Canvas cas=new Canvas(bac);
        Paint pai=new Paint();
        pai.setColor(Color.BLACK);
        Matrix mt=new Matrix();
        cas.drawBitmap(bmp0p, mt, pai);
        // Example: a 1000 by 1600 artwork puts the code at x 550 and y 1200, so its bottom edge
        // meets the artwork's bottom.
        int qrLeft=(bmp0p.getWidth()*1/2)+50;
        mt.setTranslate(qrLeft, bmp0p.getHeight()-width);//X,y轴坐标
        cas.drawBitmap(bt0p, mt, pai);
        pai.setTextSize(30);
        pai.setStrokeWidth(2);
        mIQRcode.setImageBitmap(bac);
        } catch (Exception e) {
        e.printStackTrace();
        }
    }
}
