/*
 * Composes a text post with up to nine pictures and publishes it. Each time the screen resumes, it
 * rebuilds decoded bitmaps and compressed JPEG copies from the shared path list in Bimp.drr. It
 * then shows them as square thumbnails followed by an add tile. Pressing publish checks the text
 * and requests an upload token for each compressed file. Each file is uploaded to Qiniu on a
 * background thread, and the returned keys are joined into a comma-separated string. The post is
 * sent once the key count equals the file count, or at once when there are no files; a successful
 * send broadcasts the new post locally, clears the shared picture state and exits.
 */
package com.ixrivex.idolproject.phone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;

import cn.ralnelin.CallBack;
import cn.ralnelin.Config;
import cn.ralnelin.Dialog;
import cn.ralnelin.Loading;
import cn.ralnelin.String_;

import com.ixrivex.idolproject.ExitApplication;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.phone.uc.ImageLoader;
import com.ixrivex.idolproject.phone.uc.MenuDialog;
import com.ixrivex.idolproject.picture.Bimp;
import com.ixrivex.idolproject.picture.FileUtils;
import com.ixrivex.idolproject.picture.TestPicActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleasEventActivity2 extends BaseActivity {
    
    /**
     * Prefix of every upload key built in sendToQiniu, giving keys shaped like
     * IMAGE_PNG_<userId>_<millis>_<md5 of file name>.
     */
    public static String API_QINIU_PREFIX_PNG = "IMAGE_PNG";
    public static String API_QINIU_PREFIX_MP4 = "VIEDO_MP4";

    public static String API_QINIU_PREFIX_MP3 = "AUDIO_MP3";
    
    /**
     * Action of the local broadcast sent by SendEvent, which carries the created post as JSON
     * under "event_data".
     */
    public static String ACTION_SENDEVENT = "ACTION_SENDEVENT";
    
    GridLayout gridLayout;
    
    // 图片左右的空隙
    private static int MARGIN = 5;
    /**
     * Side length in pixels of each square tile: the screen width minus 80, divided by four. For
     * example, a 1080-pixel-wide screen gives (1080 - 80) / 4 = 250.
     */
    int pictureWidth;
    
    /**
     * Set by setImage to the number of decoded bitmaps.
     */
    int startIndex = 1;
    
    EditText editText;
    
    /**
     * Source of "userId", used in upload keys, and "userInfo", used for the author data added to
     * the broadcast post.
     */
    Config config ;
    
    UserBLL _UserBLL;
    
    /**
     * 7牛回调的Key
     */
    String Key;
    
    /**
     * Blocks a second publish while a send is running; sendFailed and a failed SendEvent clear it
     * so the user can retry.
     */
    Boolean  isSending = false;
    
    /**
     * Shown when the first upload token arrives and hidden when the send finishes or fails.
     */
    Loading loading = new Loading(this);
    
    ArrayList<String> images ;
    
    /**
     * Paths of the compressed JPEG copies, filled in onResume in the same order as the bitmaps
     * added to Bimp.bmp. Its size is the number of keys sendToQiniu waits for before SendEvent.
     */
    List<String> urls;
    
    /**
     * Largest pixel height among decoded pictures, passed to dynamic_sendDynamic. It only ever
     * grows, including across resumes.
     */
    int height = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_releasevent);
        
        hiddenAllView();
        
        // Registers this activity with ExitApplication, whose exit() is called after a confirmed
        // cancel and after a successful post.
        ExitApplication.getInstance().addActivity(this);
        
        setNavigationBarTitle("图文");
        setNavigationBarRightButton("发布", -1, new CallBack() {
            @Override
            public void run(boolean isError, Object json) {
                
                // Empty text is rejected first, then text shorter than five characters; for
                // example, "abcd" (length 4) gets the minimum-length toast.
                if(String_.isEmpty(editText.getText().toString())) {
                    new Dialog(ReleasEventActivity2.this).centerToast("请先输入内容");
                    return;
                }
                if(editText.getText().toString().length()<5){
                    new Dialog(ReleasEventActivity2.this).centerToast("至少输入五个字");
                    return;
                }
                // While a send is in progress, further presses do nothing.
                if(!isSending){
                    sendToServices();
                    isSending = true;
                }
            }
        });
        setLeftButtonHidder(false);
        setNavigationBarLeftButton("", R.drawable.avigation_left, new CallBack() {
            @Override
            public void run(boolean isError, Object data) {
                if (!isError) {
                    // Asks for confirmation; only a non-error result from the dialog exits.
                    new Dialog(ReleasEventActivity2.this).confirm("退出此次编辑", new CallBack() {
                        @Override
                        public void run(boolean isError, Object data) {
                            if (!isError) {
                                ExitApplication.getInstance().exit();
                            }
                        }
                    });
                }
            }
        });
        
        editText = (EditText)findViewById(R.id.releaseventEditText);
        
        
        _UserBLL = new UserBLL(this);
        
        pictureWidth = (getWindowManager().getDefaultDisplay().getWidth() - 80) / 4;
        gridLayout = (GridLayout) findViewById(R.id.gridLayout);
        
        config = new Config(this);
        
        images = getIntent().getStringArrayListExtra("images");
        
        if(images==null){
            
        }
    }
    
    @Override
    public void onResume(){
        super.onResume();
        
        // Recycles each previous bitmap before clearing the list, so the old bitmaps' memory is
        // released before the list is rebuilt from Bimp.drr.
        for (int i = 0; i < Bimp.bmp.size(); i++) {
            Bitmap temp = Bimp.bmp.get(i);

            if (temp != null && !temp.isRecycled()) {
                temp.recycle();
            }
        }
        Bimp.bmp.clear();
        // Bimp.max is restarted here and counts only the pictures that decode in the loop below.
        Bimp.max = 0;

        // A fresh list on each resume keeps urls in step with the current contents of Bimp.drr.
        urls = new ArrayList<String>();
        for (int i = 0; i < Bimp.drr.size(); i++) {
            
            String url =  Bimp.drr.get(i);
            
            try {
                // An IOException here is logged and the path skipped. Bimp.bmp and urls then stay
                // the same length, though both may be shorter than Bimp.drr.
                Bitmap bm = Bimp.revitionImageSize(url);
                // 解不出的图片同读不到的一样跳过
                if (bm == null) continue;
                Bimp.bmp.add(bm);
                if (bm != null && height < bm.getHeight()) height = bm.getHeight();
                // Takes the file name without folder or extension. For example,
                // "/sdcard/DCIM/a.b.jpg" gives "a.b", and the compressed copy is recorded as
                // FileUtils.SDPATH + "a.b.JPEG".
                String fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                FileUtils.saveBitmap(FileUtils.getSmallBitmap(url), fileName);

                urls.add(FileUtils.SDPATH + fileName + ".JPEG");
                Bimp.max += 1;
            } catch (IOException e) {
                e.printStackTrace();
            }
            
        }
        
        setImage();
    }
    
    /**
     * Rebuilds the grid from Bimp.bmp. With no pictures the grid stays empty and no add tile is
     * added.
     */
    void setImage(){
        gridLayout.removeAllViews();
        startIndex = Bimp.bmp.size();
        if(startIndex>0){
            for(int i=0;i<Bimp.bmp.size();i++){
                ImageView image = new ImageView(this);
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                // Margins are set on the left, top and right only, so rows are separated by the
                // top margin alone.
                lp.setMargins(MARGIN, MARGIN, MARGIN, 0);
                lp.width = pictureWidth;
                lp.height = pictureWidth;
                image.setLayoutParams(lp);
                image.setImageBitmap(Bimp.bmp.get(i));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                gridLayout.addView(image);
            }
            addView();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        gridLayout.removeAllViews();
    }
    
 // 最后一个图片加号
    void addView(){
        // Appends the add tile after the thumbnails; tapping it either offers the picture sources
        // or refuses when the grid is full.
        ImageView image = new ImageView(this);
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.setMargins(MARGIN, MARGIN, MARGIN, 0);
        lp.width = pictureWidth;
        lp.height = pictureWidth;
        image.setLayoutParams(lp);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child count includes the add tile itself. With eight pictures there are nine
                // children and the menu opens; with nine pictures there are ten and the limit
                // toast appears.
                if (gridLayout.getChildCount() <= 9) {
                    final MenuDialog dialog = new MenuDialog(ReleasEventActivity2.this);
                    dialog.show();

                    String[] menus = { "拍照", "从相册选择" };
                    dialog.setMenus(menus);
                    dialog.setCallback(new CallBack() {
                        @Override
                        public void run(boolean isError, Object data) {
                            // data is the index of the chosen menu entry, matching the order of
                            // menus.
                            switch ((Integer) data) {
                            case 0: // 拍照
                                startActivity(new Intent(ReleasEventActivity2.this, TakingPictureActivity.class));
                                dialog.dismiss();
                                break;
                            case 1: // 从相册选择
                                // "count" passes the number of pictures already shown, which is
                                // the child count minus the add tile; the request code is 0.
                                startActivityForResult(new Intent(ReleasEventActivity2.this, TestPicActivity.class)
                                        .putExtra("type", 0).putExtra("count", (gridLayout.getChildCount() - 1)), 0);
                                dialog.dismiss();
                                break;
                            }
                        }
                    });
                } else {
                    new Dialog(ReleasEventActivity2.this).centerToast("最多只能选9张");
                }
            }
        });
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(R.drawable.dynamic_send_addnew_icon);
        gridLayout.addView(image, gridLayout.getChildCount());
    }

    /**
     * Builds one tile per path, loaded through the shared ImageLoader instance instead of from
     * Bimp.bmp, and then appends the add tile.
     */
    void addPicture(List<String> urls) {

        for (int i = 0; i < urls.size(); i++) {

            ImageView image = new ImageView(this);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.setMargins(MARGIN, MARGIN, MARGIN, 0);
            lp.width = pictureWidth;
            lp.height = pictureWidth;
            image.setLayoutParams(lp);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(urls.get(i), image);
            gridLayout.addView(image);
        }
        addView();
        
    }
    // 获取7牛token
    
    void  GetToken(){
        // Requests an upload token with an empty callback; sendToServices makes its own token
        // request for each file.
        _UserBLL.dynamic_requestUploadToken(new CallBack() {
            @Override
            public void run(boolean isError, Object json) {
            }
        });
    }
    
    void sendToServices(){
        Log.i("count", Bimp.drr.size()+"");
        // 重新发布时从头收集Key；没有图片时只发文字
        Key = null;
        // With no compressed files the post is sent at once as text only, and the loop below runs
        // zero times.
        if (urls.isEmpty()) SendEvent();
        for(int i=0;i<urls.size();i++){
            
            // Copied into a final local so each asynchronous callback uses its own iteration's
            // index.
            final int index = i;
            
            _UserBLL.dynamic_requestUploadToken(new CallBack() {
                @Override
                public void run(boolean isError, Object json) {
                    if(!isError){
                        loading.show();
                        // The upload token is read from the "data" field of the response.
                        String token = ((JSONObject)json).optString("data");
                        // isEnd is true for the index at the last position of Bimp.drr.
                        if(index == Bimp.drr.size()-1){
                            sendToQiniu(token,Bimp.bmp.get(index),urls.get(index), true);
                        }else{
                            sendToQiniu(token,Bimp.bmp.get(index),urls.get(index), false);
                        }
                    } else {
                        sendFailed();
                    }
                }
            });
        }
        
    }
    /**
     * 
     * 将字符串按照指定字符分隔开
     * 
     * @param str       待分隔字符串
     * @param splitsign 指定的分割字符
     * @return 分割后的字符数组
     */
    public static String[] split(String str, String splitsign) {
        // Splits on a literal separator, whereas String.split takes a regex in which "." would
        // match any character. For example, split("a.b.jpg", ".") yields ["a", "b", "jpg"]; text
        // without the separator yields a one-element array, and null input returns null.
        int index;
        if (str == null || splitsign == null)
            return null;
        ArrayList<String> al = new ArrayList<String>();
        // Each pass cuts off the text before the next separator. Empty pieces are kept, so "a."
        // gives ["a", ""].
        while ((index = str.indexOf(splitsign)) != -1) {
            al.add(str.substring(0, index));
            str = str.substring(index + splitsign.length());
        }
        al.add(str);
        return al.toArray(new String[0]);
    }
    
    
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The quality value of 100 has no effect here because PNG compression is lossless.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
    
    void sendToQiniu(final String token,final Bitmap bit, final String url,final Boolean isEnd){
        // Key building runs on a new thread; the upload itself is handed to the Qiniu
        // UploadManager.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                if (token != null) {
                    Bitmap bitmap = bit;
                    // For a url ending in "photo.JPEG", names ends with "photo.JPEG" and nameParts
                    // is ["photo", "JPEG"]. The key then ends with the MD5 of "photo" after the
                    // user id and the current milliseconds.
                    String[] names = url.split("/");
                    String[] nameParts = split(names[names.length-1],".");
                    
                    
                    Log.e("name", nameParts.toString());
                    String key = String.format("%s_%s_%s_%s", API_QINIU_PREFIX_PNG,
                            config.getString("userId"),Calendar.getInstance().getTimeInMillis(),md5(nameParts[0]));

                    // Uploads the file at url under the built key with the token, passing no extra
                    // upload options.
                    new UploadManager().put(url, key, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // A missing response or an empty "key" fails the whole post through
                            // sendFailed.
                            if (response == null || String_.isEmpty(response.optString("key"))) {
                                sendFailed();
                                return;
                            }
                            // Collects the key reported in the server's response rather than the
                            // locally built one.
                            Key = addString(Key,response.optString("key"));
                            Log.e("Key", Key);
                            
                            // Sends the post once the number of collected keys equals the number
                            // of files. With three files, the third completion makes Key
                            // "k1,k2,k3", and 3 equals urls.size().
                            if(Key.split(",").length == urls.size()){
                                SendEvent();
                            }
                            
                        }
                    }, null);
                } else {
                    Log.i("fail", "上传失败");
                }
            }
        }).start();
    }
    
    String addString(String key,String newKey){
        // The first key is returned alone and later ones are appended after a comma, so "a" then
        // "b" gives "a,b".
        if(String_.isEmpty(key)){
            return newKey;
        }else{
            return String.format("%s,%s", key,newKey);
        }
    }
    
    void SendEvent() {
        // Passes type 0, the trimmed text, the comma-joined keys (null when no picture was
        // uploaded), two empty strings and the largest picture height.
        _UserBLL.dynamic_sendDynamic(0, editText.getText().toString().trim(), Key, "", "", height,
               new CallBack() {
                    @Override
                    public void run(boolean isError, Object json) {
                        if (!isError) {
                           // Adds the author's face, nickname and idol state from the stored
                           // "userInfo" JSON under "ownUser". If that JSON does not parse, the
                           // post is broadcast without ownUser.
                           JSONObject object = ((JSONObject) json).optJSONObject("data");
                           JSONObject ownUser = new JSONObject();
                           try {
                               JSONObject userInfo = new JSONObject(config.getString("userInfo"));
                               ownUser.put("faceSrc", userInfo.optString("faceSrc"));
                               ownUser.put("nickName", userInfo.optString("nickName"));
                               ownUser.put("idolState", userInfo.optString("idolState"));
                               
                
                               object.put("ownUser", ownUser);
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }
                           
                           
                           Intent intent = new Intent(ACTION_SENDEVENT);
                           intent.putExtra("event_data", object.toString());
                           LocalBroadcastManager.getInstance(ReleasEventActivity2.this).sendBroadcast(intent);
                            
                           loading.hide();
                           new Dialog(ReleasEventActivity2.this).toast("发布成功");
                           // Removes the saved files and empties the shared lists, so the next
                           // compose starts with no pictures, and then exits.
                           FileUtils.deleteDir();
                           Bimp.bmp.clear();
                           Bimp.drr.clear();
                           ExitApplication.getInstance().exit();
                        } else {
                            // On failure the text and pictures are kept and publishing is allowed
                            // again.
                            loading.hide();
                            isSending = false;
                        }
                    }
               });
    }
    
    // 上传失败：隐藏加载，提示重新上传，并允许再次发布
    void sendFailed() {
        loading.hide();
        new Dialog(this).centerToast("提交失败！请重新上传");
        isSending = false;
    }
    
    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes of string.
     */
    public static  String md5(String string) {
        byte[] hash;
        try {
          hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
          throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
          throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
          // Pads bytes below 0x10 with a leading zero, because toHexString(0x0A) gives "a" and the
          // output needs "0a" to keep two digits per byte.
          if ((b & 0xFF) < 0x10) hex.append("0");
          hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }
}
