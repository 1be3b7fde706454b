/*
 * Scans a QR code from the camera preview and opens PayActivity with its text. The camera opens
 * only once the surface exists. surfaceCreated opens it directly, and onResume reopens it when
 * mHasSurface shows the surface is still there after a pause. Frames are taken one at a time: each
 * one-shot preview callback runs decodeFrame, and a miss schedules mRequestFrame to ask for the
 * next frame 200 ms later. mDecoded stops all decoding after the first hit.
 */
package com.zennevo.columbusserver.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * 代客支付：扫描客户的二维码，扫到后打开PayActivity
 */
public class ScanningCodeActivity extends BaseFragmentActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * The preview surface. Its holder callbacks tell the activity when the camera may be attached.
	 */
	@ViewInject(R.id.scanning_surface)
	private SurfaceView mSurfaceView;

	private Camera mCamera;
	private boolean mHasSurface = false;
	private boolean mDecoded = false;
	private MultiFormatReader mReader = new MultiFormatReader();
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanning_code);
		setTitleBar(true, "扫描二维码", null);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		// Limiting the reader to QR codes and asking it to try harder spends more time on each
		// frame in exchange for fewer misses.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		mReader.setHints(hints);

		mSurfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHasSurface) {
			openCamera(mSurfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		// The pending frame request is removed before the camera closes, so no delayed request
		// outlives the pause.
		mHandler.removeCallbacks(mRequestFrame);
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		closeCamera();
	}

	private void openCamera(SurfaceHolder holder) {
		// Calls from both onResume and surfaceCreated open the camera only once.
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			if (mCamera == null) {
				Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
				return;
			}
			Camera.Parameters parameters = mCamera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(parameters);
			}
			// Rotates only the on-screen preview to portrait. The bytes given to onPreviewFrame
			// keep the camera's own orientation.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			// A one-shot callback delivers a single frame, which starts the frame-by-frame loop.
			mCamera.setOneShotPreviewCallback(this);
		} catch (IOException e) {
			e.printStackTrace();
			closeCamera();
			Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
		} catch (RuntimeException e) {
			e.printStackTrace();
			closeCamera();
			Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is cleared before release so no frame arrives for a camera that is
			// gone.
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 每次只取一帧，没扫到时稍后再取下一帧
	 */
	private Runnable mRequestFrame = new Runnable() {
		@Override
		public void run() {
			if (mCamera != null) {
				mCamera.setOneShotPreviewCallback(ScanningCodeActivity.this);
			}
		}
	};

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The size is read from the camera's current parameters, which describe how the frame
		// bytes are laid out.
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (!decodeFrame(data, size.width, size.height)) {
			mHandler.postDelayed(mRequestFrame, 200);
		}
	}

	/**
	 * 解码一帧预览数据（NV21，前width*height字节为亮度），扫到二维码就打开支付页面
	 */
	public boolean decodeFrame(byte[] data, int width, int height) {
		if (mDecoded || data == null) {
			return mDecoded;
		}
		// The whole frame is used as the crop area, without mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Result result = null;
		try {
			result = mReader.decodeWithState(bitmap);
		} catch (ReaderException e) {
			// 这一帧没有二维码
		} finally {
			// Reset after every frame, hit or miss, so state kept by decodeWithState does not
			// carry into the next frame.
			mReader.reset();
		}
		if (result == null || result.getText() == null || result.getText().length() == 0) {
			return false;
		}
		// Set before leaving, so a frame already on its way returns true without opening a second
		// payment screen.
		mDecoded = true;
		Intent intent = new Intent(this, PayActivity.class);
		intent.putExtra("code", result.getText());
		startActivity(intent);
		finish();
		return true;
	}

}
