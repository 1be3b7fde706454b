/*
 * Shows a QR code image: the string stored under the key key_qrcode is handed to the Universal
 * Image Loader singleton, which loads it into the screen's image view.
 */
package com.zennevo.columbusserver.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.utils.DataUtils;

public class QRCodeActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code);
		setTitleBar(true, "二维码", null);
		init();
	}
	
	private void init(){
		ImageView iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The singleton is set up with the default configuration before displayImage, which needs
		// an initialized loader.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imageLoader.displayImage(DataUtils.getString("key_qrcode"), iv_qr_code);
	}
}
