/*
 * Builds an invitation poster from the invite mipmap, drawing on it a QR code for the user's share
 * link and the invite code, and shows it. The save button copies it into the shared Pictures
 * folder and registers it with the gallery. Saving reads the bitmap back out of the ImageView, so
 * it stores whatever getInviteqrCode put there.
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
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.pellarix.ysbei.utils.CreateQRCode;
import com.pellarix.ysbei.utils.FileUtils;
import com.pellarix.ysbei.utils.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class ShareQRcodeActivity extends BaseActivity {

	private ImageView mIQRcode;
	private Button mSaveimg;

	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_qrcode);
		actionBarShowLeftArrow(true);
		actionBarsetTitle("邀请");
		mContext = this;
		
		mIQRcode = (ImageView) findViewById(R.id.iv_invite_qrcode);
		mSaveimg = (Button) findViewById(R.id.btn_invite_saveqrcode);
		mSaveimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(save_qrcode_to_gallery(mIQRcode)){
					T.showCustomeOk(mContext, "成功保存到相册");
				}else{
					T.showCustomeFail(mContext, "保存出错");
				}
			}
			
		});
		getInviteqrCode();
	}
	
	
	
	/**
	 * Returns false only when MediaStore.insertImage throws FileNotFoundException; every other
	 * outcome returns true after the media-scan broadcast.
	 */
	private boolean save_qrcode_to_gallery(ImageView img){
		Bitmap bitmap = ((BitmapDrawable)img.getDrawable()).getBitmap();
		
		//获得sdcard的路径
		  File f = null;
		   f = this.getExternalFilesDir(null);
		  
		   // 向上查找，直到路径中不再含有 /Android
		   do {
			   f = f.getParentFile();
		   } while(f.getAbsolutePath().contains("/Android"));
		   String spath = f.getAbsolutePath()+"/"+ Environment.DIRECTORY_PICTURES+"/";
		   File imageFile = new File(spath);
		   if ( !imageFile.getParentFile().exists()){
			   imageFile.getParentFile().mkdirs();
		   }
		   if ( !imageFile.exists()){
			   imageFile.mkdir();
		   }
		   imageFile = new File(spath, "invitcode.jpg");
		
		boolean makeIt = FileUtils.createOrExistsDir(spath);
		
		if(makeIt){
			// The poster is written to the same invitcode.jpg path on every save; if creating the
			// directory fails, the write is skipped but the gallery insert is still tried.
			ImageUtil.save(bitmap,spath+"invitcode.jpg",Bitmap.CompressFormat.JPEG);
		}
		try {
			
			MediaStore.Images.Media.insertImage(mContext.getContentResolver(), imageFile.getAbsolutePath(),
					"invitcode.jpg", null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			T.showInCenterLong(mContext, "文件保存错误");
			return false;
		}

		// Asks the media scanner to index the file path as well.
		mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
		return true;
		
	}
	
	private void getInviteqrCode() {
		
		String invitecode = User.inviteCode;
		String url = Urls.SHARE_URL+"index.html?invitecode="+invitecode;
        
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.invite);
        int w1 = bitmap1.getWidth();
        int h1 = bitmap1.getHeight();
        
        // The QR side is two fifths of the background width, and h2 is only logged; a 1000×1500
        // background gives a 400 px code.
        int w2 = w1*2/5;
        int h2 = h1/5;
        
        Logger.d(w2+":"+h2);
        
        try {
            // 将二维码与图片整合
            Bitmap codeBitmap = CreateQRCode.createQRCodeBitmap(url, w2, w2,
                    Color.BLACK,Color.WHITE);
            Bitmap newBitmap = Bitmap.createBitmap(w1, h1,
            		bitmap1.getConfig());
            Canvas canvas = new Canvas(newBitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            canvas.drawBitmap(bitmap1, new Matrix(), paint);
            Matrix matrix1 = new Matrix();
            // Places the code 50 px right of centre with its bottom edge on the image bottom: for
            // 1000×1500 and w2 400 it spans x 550 to 950 and y 1100 to 1500.
            matrix1.setTranslate(w1*1/2+50,h1-w2);
            canvas.drawBitmap(codeBitmap, matrix1 , paint);
            
            paint.setTextSize(30);
            paint.setStrokeWidth(2);
            
            Matrix matrix2 = new Matrix();
            paint.setColor(Color.RED);
            String text = "邀请码:"+invitecode;
            // The invite code is drawn in red at text size 30, 30 px from the left edge, with its
            // baseline 25 px above the bottom.
            canvas.drawText(text,30,h1-25,paint);
            
            // 显示图片
            mIQRcode.setImageBitmap(newBitmap);
            // The background is recycled only after it has been drawn into newBitmap, which is
            // what the ImageView keeps; if an exception is thrown earlier, the ImageView gets no
            // poster.
            bitmap1.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
