/*
 * Activity that opens the consultant authentication page and can return a photo to a web upload
 * callback. On create it sets the title, reads user_id from the intent, builds a token from the id
 * and the current time with Image2Base64, and opens the page URL through an ACTION_VIEW intent.
 * sendPhoto shows a popup offering the camera, the gallery, or cancel. onActivityResult turns the
 * chosen image into a Uri and hands it to mUploadMessage when that callback is set.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.task.UrlFactory;
import com.zennevo.columbusserver.utils.Image2Base64;
import com.zennevo.columbusserver.utils.ImageUtils;
import com.zennevo.columbusserver.utils.MyPopupwindow;

import java.io.File;

public class UserAuthenticationActivity extends BaseFragmentActivity {
    private Context context = this;
    private WebView web_view;
    private int user_id;
    private ProgressBar progressBar;
    private String image_path;
    private Uri imageUri;
    /**
     * Each delivery clears this callback, so it receives at most one image.
     */
    private ValueCallback<Uri> mUploadMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_authentication);
        setTitleBar(true, "预健师认证", null);
        // Falls back to 0 when the intent carries no "user_id".
        user_id = getIntent().getIntExtra("user_id", 0);
        init();
    }

    private void init() {
        // The same timestamp goes both into the encoded token (as "id;millis") and into the tis
        // query parameter.
        long tis = System.currentTimeMillis();
        String base64String = Image2Base64.getbase64String(user_id + ";" + tis);
        String url = UrlFactory.URL_HOST + "/columbus/web-consultant/authandserviceapply/authentication.do?token="
                + base64String + "&tis=" + tis;
        
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");    
        Uri content_url = Uri.parse(url);   
        intent.setData(content_url);  
        // The page opens in whatever app handles VIEW for the URL, not in this activity.
        startActivity(intent);
    }

    private void sendPhoto() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.activity_msg_detail_activity_addphoto, null);
        PopupWindow popupwindow = new MyPopupwindow(inflate).getInstance();
        TextView Photograph = (TextView) inflate.findViewById(R.id.Photograph);
        TextView photo = (TextView) inflate.findViewById(R.id.photo);
        TextView off = (TextView) inflate.findViewById(R.id.off);
        Photograph.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Photos go into the DCIM folder of external storage, named with a yyMMdd_hhmmss
                // stamp (12-hour clock) plus "_", a random number below 100, and ".jpg".
                String path = Environment.getExternalStorageDirectory() + File.separator
                        + Environment.DIRECTORY_DCIM;
                Intent intent;
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                DateFormat dateFormat = new DateFormat();
                String temName = dateFormat.format("yyMMdd_hhmmss", System.currentTimeMillis()) + "_"
                        + Math.random() * 100 + ".jpg";
                image_path = path + File.separator + temName;
                File file = new File(image_path);

                // Any file already at this path is removed so the camera writes a fresh one.
                if (file.exists()) {
                    file.delete();
                }
                // The Uri is kept in a field because the camera result is matched back to it in
                // onActivityResult.
                imageUri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Request code 3 marks the camera, and 2 (in getPics) marks the gallery.
                startActivityForResult(intent, 3);
                popupwindow.dismiss();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getPics();
                popupwindow.dismiss();

            }
        });
        off.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popupwindow.dismiss();
            }
        });
    }

    private void getPics() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_PICK);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setType("image/*");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(i, 2);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            if (data != null && data.getData() != null) {
                // The gallery's content Uri is resolved to a file path. A null or empty path means
                // nothing is delivered.
                String path = ImageUtils.getAbsoluteImagePath(this, data.getData());

                if (path != null && !path.equals("")) {
                    File vFile = new File(path);
                    if (mUploadMessage != null) {
                        Uri fromFile = Uri.fromFile(vFile);
                        mUploadMessage.onReceiveValue(fromFile);
                        mUploadMessage = null;
                    }
                }
            }
        } else if (requestCode == 3) {
            // For the camera, the prepared imageUri is delivered and the result intent is not
            // read. Any result other than OK only shows a cancel toast.
            if (resultCode == RESULT_OK) {
                if (image_path != null && !image_path.equals("")) {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(imageUri);
                        mUploadMessage = null;
                    }
                }
            } else {
                Toast.makeText(this, "取消拍照", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
