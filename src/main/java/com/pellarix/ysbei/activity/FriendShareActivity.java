/*
 * Shows a paged list of shareable text-and-picture posts fetched from the SY0041.json endpoint,
 * and lets the user copy a post's text or share its picture with an invite QR code drawn on it.
 * loadWenanlist asks for one page at a time, guarded by inloading, appends the rows to itemlist
 * (which the PictureAdapter displays) and advances the page index start; the load-more footer and
 * the refresh menu trigger further calls. Each picture is fetched on its own thread through
 * getURLimage, which tries the local cache first, and is handed to handle on the main thread to
 * fill the matching ImageView. A share tap from the adapter builds the composite bitmap into
 * sharebmp, then the bottom dialog passes the chosen target index to WeChatShareUtils.
 */
package com.pellarix.ysbei.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.adapter.PictureAdapter;
import com.pellarix.ysbei.beans.WenanItem;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pellarix.ysbei.utils.CreateQRCode;
import com.pellarix.ysbei.wxapi.WeChatShareUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendShareActivity extends BaseActivity implements PictureAdapter.onItemClickListener ,MenuItem.OnActionExpandListener{
    /**
     * Zero-based page index, not a row offset; it is sent as the "start" parameter and advanced by
     * one after each non-empty page while start*pageSize is below total.
     */
    private int start =0;
    private int pageSize=5;
    /**
     * Row count reported by the server in the last successful response; it stays 0 until then, so
     * the footer's start*pageSize<total check fails before the first page arrives.
     */
    private int total;
    /**
     * True while a page request is outstanding; set in loadWenanlist, cleared by onFinish or
     * onFailure, and forced false by refreshlistview.
     */
    private boolean inloading=false;
    private ListView mListView;
    private LinearLayout mLlnodata;
    private TextView mloadMore;//加载更多
    private ArrayList<WenanItem> itemlist;//发送数据
    private PictureAdapter adapter;
    private View loadMoreView;
    private Context mContext;
    private int visibleLastIndex;
    private String shareContent;//分享的内容
    /**
     * Composite invite picture built by getInviteqrCode; fun_handleShare sends this bitmap, so it
     * must be set before a dialog button is tapped.
     */
    private Bitmap sharebmp;//分享的图片

    private WeChatShareUtils weChatShareUtils;
    /**
     * Only stamped onto each parsed WenanItem; it is not among the request parameters, so both
     * menu choices request the same page data.
     */
    private String sortby="01";//排序 01最新 02热门

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.sortlist_menu, menu);
        // Every item of the inflated menu gets this activity as its expand listener, whose two
        // callbacks both return false.
        for(int i = 0;i< menu.size();i++){
            menu.getItem(i).setOnActionExpandListener(this);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id== android.R.id.home){
            finish();
            return true;
        }else if(id==R.id.menu_item_img_refresh){
            sortby="01";//默认最新内容
            refreshlistview("01");
            return true;
        }else if(id==R.id.menu_item_clean_cache){
            // This item does not reload the list; it only asks User to clear its image cache,
            // leaving the rows and the paging state as they are.
            sortby="02";//热门
            cleanlistCacheiew();
            return true;
        }else {
            return false;
        }
    }

    // 用于下载图片成功后更新listitem的lv_item_img
   private  Handler handle=new Handler(){
       // Runs on the main thread because the Handler is created there, which lets the worker
       // threads hand over bitmaps while views are touched only on the UI thread. msg.what is the
       // number taken from the last nine characters of attachId, and the row's ImageView is found
       // by a tag equal to that number in decimal, so "...000123456" gives 123456 and tag
       // "123456". If no view in the list currently carries that tag, the bitmap is dropped.
       public void handleMessage(Message msg){
           System.out.println("msg.what:"+msg.what);
           Bitmap bitmap=(Bitmap) msg.obj;
           String str_what=String.valueOf(msg.what);
           ImageView imageView=(ImageView) mListView.findViewWithTag(str_what);
           if(imageView!=null){
                imageView.setImageBitmap(bitmap);
           }
       }
   };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_share);
        //对NavigationBar(标题栏)进行设置
        actionBarsetTitle("朋友圈文案");
        actionBarShowLeftArrow(true);
        // The adapter listener cast below relies on mContext being this activity, which implements
        // PictureAdapter.onItemClickListener.
        mContext=this;//当前上下文内容
        itemlist=new ArrayList<WenanItem>();//微安集合

        mLlnodata=findViewById(R.id.ll_wenan_nodata);
        // The no-data panel stays visible until a response leaves itemlist non-empty.
        mLlnodata.setVisibility(View.VISIBLE);//默认显示暂无数据
        //重新加载
        mLlnodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start is not reset here, so after clearing the list the request uses whatever
                // page index the last load left.
                itemlist.clear();//清空缓存内容
                loadWenanlist(start,pageSize);//加载微安列表;
            }
        });
        //新建一个适配器
        adapter =  new PictureAdapter(FriendShareActivity.this, itemlist);
        //接口回调
        adapter.setOnItemClickListener((PictureAdapter.onItemClickListener) mContext);
        //实例加载buttomView
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        //指定buttomView
        mloadMore =  loadMoreView.findViewById(R.id.tv_item_loadmore);
        // The footer requests the next page only while rows remain (start*pageSize below total)
        // and no request is outstanding; otherwise it shows the finished message, which also
        // happens when a request is merely still in flight.
        mloadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //按钮触发刷新
                if((start*pageSize)<total&&!inloading){
                    T.showInCenterShort(mContext,"加载中..");
                    loadWenanlist(start,pageSize);//加载微安列表
                }else {
                    T.showInCenterShort(mContext,"已加载完成");
                     mloadMore.setText("没有更多了");
                }
            }
        });
        //实例化ListView
        mListView = (ListView)findViewById(R.id.lv_wenan_listview);
        //隐藏ListView内容
        mListView.setVisibility(View.GONE);
        // The list stays hidden until loadWenanlist receives at least one row.
        mListView.setAdapter(adapter);
        // 底部必须要在adapter之后在添加ListView底部表示
        mListView.addFooterView(loadMoreView);
        //监听数据加载
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int count = adapter.getCount();
                // 如果最后一条可见条目索引==adapter最后索引，表示移动到最后
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex == count) {
                }
            }
            // 用于获取最后一条可见数据的索引
            public void onScroll(AbsListView absListView, int firstVisibleItme, int visibleItemCount, int totalItemCount) {
                visibleLastIndex=firstVisibleItme+visibleItemCount-1;//底部有个加载更多，因此减一
            }
        });

        //微信分享实例化
        weChatShareUtils = WeChatShareUtils.getInstance(this);

        // Starting at page 0 with an empty list makes the first request fetch the first pageSize
        // rows.
        start=0;//加载数据重置开始
        itemlist.clear();//清空列表缓存

        loadWenanlist(start,pageSize);//加载微安列表
    }

    //刷新微安列表
    private void  refreshlistview(String sortBy){
        start=0;//刷新数据重置开始
        itemlist.clear();//清空列表缓存
        inloading=false;// a page still in flight is dropped on arrival, so the refresh is not skipped
        loadWenanlist(start,pageSize);//重新加载微安列表
    }
    //清理文案列表缓存
    private void cleanlistCacheiew(){
        //删除缓存的数据;
        User.cleanImgcache(getApplicationContext());
    }
    //加载微安列表
    private void loadWenanlist(int startPage,int size) {
        // Only one request at a time, but for a refresh; inloading is cleared in onFinish or onFailure.
        if(inloading){
            return;
        }
        // Set before the request is posted, so a footer tap or panel tap arriving before the
        // response is ignored; only refreshlistview gets through, by clearing the flag first.
        inloading=true;
        // Besides the User globals for mobile and customer id, the server gets the page index and
        // page size; with start 2 and pageSize 5 it is asked for the third page of five rows.
        HashMap<String, String> param = new HashMap<String, String>();
            param.put("custMobile", User.uAccount);//手机号码
            param.put("custId", User.uCustId);//
            param.put("start", String.valueOf(startPage));// 开始页码
            param.put("pageSize",String.valueOf(size));// 每页条数

        MyHttpClient.post(mContext, "SY0041.json", param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String responseStr=new String(responseBody);
                Logger.json(responseStr);
                System.out.println(responseStr);
                JSONObject responseJson = null;

                try {
                    responseJson = new JSONObject(responseStr);
                    // A missing key here or in the row loop throws JSONException, caught at the
                    // end, which abandons the rest of this page; rows already appended stay in
                    // itemlist.
                    JSONObject responseJosnBody= responseJson.getJSONObject("REP_BODY");
                    String RSPCOD=responseJosnBody.getString("RSPCOD");
                    // A page asked for before a refresh no longer follows the list.
                    if(startPage!=start) return;

                    if(RSPCOD.equals("000000")) {
                        JSONArray jsonArray=null;
                        // total is overwritten by every successful page, so the footer checks
                        // always use the latest server count.
                        total=responseJosnBody.getInt("total");//总条数
                        jsonArray=responseJosnBody.getJSONArray("tranList");
                        int jsonArraylength=jsonArray.length();
                        // This advances the field start, not startPage. With pageSize 5 and total
                        // 12: 0→1 "more", 1→2 "more", 2→3 and 15>=12 shows "no more". An empty page
                        // leaves start unchanged.
                        if((start*pageSize) < total&& jsonArraylength>0) {
                            //从下一页开始
                            start=start+1;
                            if(start*pageSize>=total){
                                mloadMore.setText("没有更多了!");
                            }else {
                                mloadMore.setText("点击加载更多!");
                            }
                        }
                        WenanItem wenan;
                        for (int i=0;i<jsonArraylength;i++){
                            wenan=new WenanItem();
                            wenan.setSortby(sortby);//设置排序方式
                            wenan.setId(jsonArray.getJSONObject(i).getString("imgId"));
                            wenan.setContent(jsonArray.getJSONObject(i).getString("imgDesc"));
                            wenan.setImgurl(Urls.IMG_URL+jsonArray.getJSONObject(i).getString("imgPath"));
                            wenan.setAttachId(jsonArray.getJSONObject(i).getString("attachId"));
                            itemlist.add(wenan);
                        }
                        // itemlist holds every page loaded since the last clear, so this tests the
                        // whole list, not just this page: an empty later page keeps earlier rows
                        // on screen.
                        if(itemlist.size()>0){
                            //show liseview
                            mListView.setVisibility(View.VISIBLE);
                            mLlnodata.setVisibility(View.GONE);
                            //更新数据
                            if(adapter==null){
                                adapter=new PictureAdapter(mContext,itemlist);
                                mListView.setAdapter(adapter);
                            }else{
                                adapter.notifyDataSetChanged();
                            }

                            //加载图片
                            for(int j=0;j<jsonArraylength;j++){
                                final String attachId=jsonArray.getJSONObject(j).getString("attachId");
                                final String path=Urls.IMG_URL+jsonArray.getJSONObject(j).getString("imgPath");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap=getURLimage(path,attachId);
                                        Message msg=new Message();

                                        System.out.println("attachId:"+attachId);
                                        // attachId must end in at least nine digits, otherwise
                                        // substring or Integer.valueOf throws on this worker
                                        // thread and no message is sent for that row.
                                        msg.what=Integer.valueOf(attachId.substring(attachId.length()-9,attachId.length()));
                                        msg.obj=bitmap;
                                        handle.sendMessage(msg);//去更新相应imageview
                                    }
                                }).start();
                            }
                        }else {
                            //no data hide listview
                            mListView.setVisibility(View.GONE);
                            mLlnodata.setVisibility(View.VISIBLE);
                        }
                    }else if(RSPCOD.equals("888888")) {
                    }else if(RSPCOD.equals("888889")) {
                    }else if(RSPCOD.equals("900001")) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the next page can be requested once this
                // response is done.
                inloading=false;
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Cleared here too so a failed request does not block later loads.
                inloading=false;
            }
        });
    }

    /*
* 获取网络图
*/
    public Bitmap getURLimage(String url,String attachId) {
        //读取缓存内容
        Bitmap bitmap=loadCacheimg(attachId);
        // Called on a worker thread from loadWenanlist; a cache hit by attachId skips the network
        // entirely.
        if(bitmap!=null){
            return  bitmap;
        }

        URL myFileUrl = null;
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            // Only the connect timeout is set, 6000 ms; reading the stream has no explicit limit.
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            InputStream is = conn.getInputStream();
            // BitmapFactory.decodeStream returns null when the bytes are not a decodable image,
            // and that null is what gets cached and returned.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            //Save Img ->SaveImgCache
            saveCacheimg(bitmap,attachId);
        } catch (Exception e) {
            // On any exception the method returns bitmap, which is still null because the cache
            // lookup missed.
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 缓存图片
     * saveImgcache
     */
    private  boolean saveCacheimg(Bitmap bitmap_bg,String attachId){
        // Returns true whatever User.SaveImgCache does.
        User.SaveImgCache(getApplicationContext() ,attachId,bitmap_bg);
        return  true;
    }

    /**
     * 读取缓存图片
     */
    private  Bitmap loadCacheimg(String attachId){
        // getURLimage treats a null result as a cache miss and downloads the image.
        Bitmap bitmap_bg=User.getCacheimg(getApplicationContext(),attachId);
        System.out.println("缓存:"+attachId);
        return  bitmap_bg;
    }

    @Override
    public void onShareClick(String content, Bitmap bitmap) {
        //判断是否安装微信
        if(!isWeixinAvilible(mContext)){
            Toast.makeText(mContext, "您还没有安装微信;请先安装微信客户端",Toast.LENGTH_SHORT).show();
        }
        // getInviteqrCode returns null if drawing fails, and that null is then stored in sharebmp.
        sharebmp=getInviteqrCode(bitmap);//获取图片

        this.shareContent=content;
        //弹出dialog显示微信分享类型
        showBottomDialog();
    }

    /* 复制微安文案
     * */
    @Override
    public void onCopyClick(String content) {
            //复制文案到剪切版
            putTextIntoClip(mContext,content);
            // Copying always reports success; putTextIntoClip does not return a result.
            T.showInCenterShort(mContext,"复制成功");
      }
    /**
     * 保存二维码图片到本地
     * @param bitmap
     * @return
     */
    private boolean save_qrcode_to_gallery(Bitmap bitmap){
        /**保存二维码到手机相册步骤1*///获取SD卡根目录
        File appDir = new File(Environment.getExternalStorageDirectory(), "xsf");
        // mkdir creates only the one "xsf" folder directly under external storage; its parent must
        // already exist.
        if(!appDir.exists()){
            appDir.mkdir();
        }
        //命名图片文件名称
        String fileName = "sharecode.jpg";
        File file = new File(appDir, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 100; the file is fully written and closed before it is handed to
            // MediaStore.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try {
            // insertImage adds the file to the media store as a gallery entry; if it fails the
            // method returns false although the file on disk stays written.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        //通知图库扫描图片
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(file.getAbsolutePath())));
        //弹出提示框
        T.showInCenterShort(mContext,"成功保存到相册");
        return true;
    }

    /**
     *  获取邀请二维码
     */
    private Bitmap getInviteqrCode(Bitmap bitmap){
        String invitecode=User.inviteCode;//分享的邀请码
        // The link carries the user's invite code as a query parameter on Urls.SHARE_URL plus
        // "index.html".
        String url=Urls.SHARE_URL+"index.html?invitecode="+invitecode;//邀请分享链接信息

        // The QR code is a square whose side is two fifths of the source width. For a 1000×800
        // source it is 400×400, translated to x=550, y=400, so it spans x 550–950 and ends at the
        // bottom edge. For a wide source such as 1000×300, y becomes −100 and the top of the code
        // is clipped.
        int codeWidth=bitmap.getWidth()*2/5;
        int codeHeight=bitmap.getHeight()/5;

        try {
            Bitmap codeBitmap = CreateQRCode.createQRCodeBitmap(url, codeWidth, codeWidth,
                    Color.BLACK, Color.WHITE);

            //生成带有二维码的图片,与原图规格相同
            Bitmap qrbitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

            //创建画布对象
            Canvas canvas = new Canvas(qrbitmap);
            //画笔对象
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            //画出原始bitmap
            canvas.drawBitmap(bitmap, new Matrix(), paint);
            Matrix matrix=new Matrix();
            matrix.setTranslate(bitmap.getWidth()*1/2+50,bitmap.getHeight()-codeWidth);//移动到bitmap底部
            //画出二维码(这个矩阵matrix的主要作用就是把二维码画到最下面的右方位)
            canvas.drawBitmap(codeBitmap,matrix,paint);

            //添加文字
            paint.setTextSize(30);
            paint.setStrokeWidth(2);
            Matrix matrix1=new Matrix();
            paint.setColor(Color.RED);
            // Red 30 px text at x=30 with its baseline 25 px above the bottom, at the bottom-left
            // beside the code.
            canvas.drawText("邀请码:"+invitecode,30,bitmap.getHeight()-25,paint);

            // Stores the result in sharebmp as well as returning it.
            sharebmp=qrbitmap;
            return qrbitmap;
        }catch (Exception e) {
            // On any exception the method returns null and leaves sharebmp unchanged.
            e.printStackTrace();
        }
        return null;
    }


    //复制字符串到剪切版
    public static void putTextIntoClip(Context context, String text) {
        //获取剪切板管理器
        ClipboardManager clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 设置内容到剪切板
        ClipData clip = ClipData.newPlainText("HSFAppDemoClip", text);
        // The text replaces the primary clip; "HSFAppDemoClip" is only the clip's label.
        clipBoard.setPrimaryClip(clip);
    }
    /**
     * 判断微信客户端是否安装
     */
    public static boolean isWeixinAvilible(Context context) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        // Returns true at the first installed package named as the WeChat client, and false for a
        // null list or no match.
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                if (packName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    //缩小生成的图片规格
    //  @params bitmap 被缩放的图片
    //  @return bitmap 缩放后的图片
    public Bitmap createbitmapthumbnail(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 设置想要的大小
        int newWidth = 99;
        int newHeight =99;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,matrix, true);
        return resizeBitmap;
    }


    // 显示微信分享类型
    private void showBottomDialog() {
        // Full-width dialog anchored to the bottom of the screen, slid in with the menu animation
        // style.
        final Dialog dialog = new Dialog(this,R.style.DialogTheme);
        dialog.setContentView(android.view.View.inflate(this,R.layout.popup_wxshare,null));

        Window w = dialog.getWindow();
        w.setGravity(Gravity.BOTTOM);
        w.setWindowAnimations(R.style.main_menu_animStyle);
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        //布局点击事件
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buttons map to target indexes: chat 0, moments 1, QQ 2; any tap on them also
                // dismisses the dialog.
                switch (view.getId()) {
                    case R.id.bottom_share_wechat:
                        fun_handleShare(0);
                        break;
                    case R.id.bottom_share_wxcircle:
                        fun_handleShare(1);
                        break;
                    case R.id.bottom_share_qq:
                        fun_handleShare(2);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.bottom_share_wechat).setOnClickListener(listener);
        dialog.findViewById(R.id.bottom_share_wxcircle).setOnClickListener(listener);
        dialog.findViewById(R.id.bottom_share_qq).setOnClickListener(listener);
        dialog.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    //分享微安内容1
    private void fun_handleShare(int which) {
        // Only the composite bitmap is sent; the copied text in shareContent is not part of this
        // share.
        if (weChatShareUtils.isSupportWX()) {
            String shareurl=Urls.SHARE_URL;//邀请网址

            String invitecode=User.inviteCode;//分享的邀请码
            weChatShareUtils.sharePic(sharebmp,which);
        } else {
            System.out.println("微信版本不支持分享功能");
            Toast.makeText(getApplicationContext(), "手机上微信版本不支持分享功能", Toast.LENGTH_SHORT).show();
        }
    }

    //分享微安内容
    private void fun_handleShare1(int which) {
        // Shares a link page with the app logo as thumbnail and shareContent as the description,
        // instead of the composite image.
        if (weChatShareUtils.isSupportWX()) {
            String shareurl="http://share.example/cashpage/index.html?invitecode="+User.inviteCode;//邀请网址

            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
            weChatShareUtils.shareUrl(shareurl,"银收呗",bmp,shareContent,which);
        } else {
            Toast.makeText(getApplicationContext(), "手机上微信版本不支持分享功能", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // Returning false from both callbacks suppresses expanding and collapsing the menu items'
        // action views.
        return false;
    }
    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return false;
    }

}
