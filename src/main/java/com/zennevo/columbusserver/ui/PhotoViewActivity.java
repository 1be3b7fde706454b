/*
 * Shows a full-size image from the "url" extra, with the "url_small" image loaded into a second
 * view while it loads. A tap closes the screen, and a long press opens a popup offering to save
 * the image. Saving runs on a background thread. It downloads the full image again, decodes it,
 * writes a JPEG into a folder on external storage and adds it to MediaStore. A Handler on the main
 * thread then closes the progress dialog and the popup and shows a message. The worker thread and
 * the handler share the bitmap and mSaveMessage fields, and the worker sets the message before it
 * posts.
 */
package com.zennevo.columbusserver.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.utils.MyPopupwindow;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * 大图
 */
public class PhotoViewActivity extends FragmentActivity {

	private ImageView mImageView,mImagesmall;
	/**
	 * fileName is the prefix of the stored file, with a millisecond timestamp appended, and also
	 * the title of the MediaStore entry.
	 */
	private String url, fileName = "like.jpg", mSaveMessage,urlSmall;
	private PopupWindow popupwindow;
	/**
	 * Shown by savePicture. It is dismissed on the main thread, by the download-failure runnable
	 * or by messageHandler.
	 */
	private ProgressDialog mSaveDialog = null;
	private Bitmap bitmap;
	private Context context = PhotoViewActivity.this;
	private ProgressBar progressBar;
	private ImageLoader imageLoader;
	private FrameLayout fl_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		initView();
	}

	private void initView() {
		url = getIntent().getStringExtra("url");
		urlSmall = getIntent().getStringExtra("url_small");

		fl_view = (FrameLayout) findViewById(R.id.fl_view);
		//点击退出
		fl_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//长按保存图片
		fl_view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.save_picture, null);
				// Each long press builds a new popup and replaces the reference that the save
				// handler later dismisses.
				popupwindow = new MyPopupwindow(view).getInstance();

				// 保存图片
				Button save_picture = (Button) view
						.findViewById(R.id.save_picture);
				save_picture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						savePicture();
					}
				});

				// 关闭窗口
				Button off = (Button) view.findViewById(R.id.off);
				off.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupwindow.dismiss();
					}
				});
				// Returning true consumes the long press, so the click listener's finish does not
				// also run.
				return true;
			}
		});

		mImageView = (ImageView) findViewById(R.id.image);
		mImagesmall = (ImageView) findViewById(R.id.imagesmall);
		progressBar = (ProgressBar) findViewById(R.id.loading);
		
		imageLoader = ImageLoader.getInstance();
		//初次加载的时候用小图代替
		imageLoader.displayImage(urlSmall, mImagesmall);
		imageLoader.displayImage(url, mImageView, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	private void savePicture() {
		// The dialog is shown before the thread starts, so it exists when either completion path
		// dismisses it.
		mSaveDialog = ProgressDialog.show(this, "保存图片", "正在保存,请稍等...");
		new Thread(saveFileRunnable).start();
	}

	private Runnable saveFileRunnable = new Runnable() {
		public void run() {
			try {
				// 下载图片
				byte[] data = null;
				try {
					// Any exception during the download leaves data null and leads to the error
					// toast below.
					data = getImage(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This path returns before messageHandler is called, so only the dialog closes and
				// the popup stays open.
				if (data == null) {
					// 在主线程提示并关闭等待框
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mSaveDialog.dismiss();
							Toast.makeText(context, "Image error!", Toast.LENGTH_LONG)
									.show();
						}
					});
					return;
				}
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// 保存图片
				saveFile(bitmap, fileName + (new Date()).getTime());

				// Besides the file in ALBUM_PATH, a second copy is added to the system gallery
				// under the title fileName.
				ContentResolver cr = getContentResolver();
				MediaStore.Images.Media.insertImage(cr, bitmap, fileName,
						"this is a picture");
				mSaveMessage = "已保存至相册";
			} catch (IOException e) {
				// Reached when saveFile fails to write, for example when the folder cannot be
				// created.
				mSaveMessage = "图片保存失败";
				e.printStackTrace();
			}
			// The handler belongs to the main thread, so the dialog, popup and toast work in
			// handleMessage runs on the UI thread.
			messageHandler.sendMessage(messageHandler.obtainMessage());
		}
	};

	/**
	 * Created with no Looper argument during activity construction, so it binds to the main
	 * thread's Looper.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mSaveDialog.dismiss();
			popupwindow.dismiss();
			Toast.makeText(context, mSaveMessage, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Resolved once, when the class loads.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/download_test/";

	/**
	 * 图片的下载
	 */
	public byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only the connect timeout is set, to 5 seconds. Reads wait with the default timeout.
		conn.setConnectTimeout(5 * 1000);

		conn.setRequestMethod("GET");

		InputStream inStream = conn.getInputStream();

		// Any status other than 200 returns null, which the save thread reports as "Image error!".
		if (conn.getResponseCode() == 200) {
			return readStream(inStream);
		}
		return null;
	}

	/**
	 * 读取输入流的全部字节
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// The stream is copied in 1 KB chunks. A 2500-byte image arrives as reads of 1024, 1024
		// and 452 bytes, then -1 ends the loop.
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}

		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * 保存图片到本地目录
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		// mkdir creates only the last folder level, under the external storage directory.
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		// The name is fileName with a millisecond count appended, such as "like.jpg" followed by
		// digits, so there is no extension at the end.
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		// Stored as a JPEG at quality 80 out of 100.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

}
