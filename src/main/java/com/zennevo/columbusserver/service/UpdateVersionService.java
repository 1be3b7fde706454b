/*
 * Downloads an application package from the URL in the start intent and installs it only if the
 * archive's package name and signature set match the running app. onStartCommand picks the target
 * file and hands the download to TaskManager, with this service as the callback. onRequestSuccess,
 * reached through that callback, stops the service and calls install, which reads the same
 * mApkFile field. The failure, start, cancel and progress callbacks do nothing.
 */
package com.zennevo.columbusserver.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;

import com.lidroid.xutils.exception.HttpException;
import com.zennevo.columbusserver.VellanexApp;
import com.zennevo.columbusserver.task.IRequestCallBack;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateVersionService extends Service implements IRequestCallBack {

	public static final String UPDATE_VERSION_URL = "url";
	private File mApkFile;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is never null: the service is not sticky (see the return below), so the
		// system does not restart a killed download without its intent.
		String url = intent.getStringExtra(UPDATE_VERSION_URL);
		// Uses the app-specific external directory when the SD card is available, else the
		// internal files directory. The file name is the same either way, so each run replaces the
		// previous download.
		if(VellanexUtils.isSDCardAvailable()) {
			mApkFile = new File(VellanexUtils.getExternalFilesDir(getBaseContext()), "columbusserver.apk");
		} else {
			mApkFile = new File(getBaseContext().getFilesDir(), "columbusserver.apk");
		}

		// Creates any missing parent directories so the download has somewhere to write.
		if (!mApkFile.getParentFile().exists()) {
			mApkFile.getParentFile().mkdirs();
		}

		if (mApkFile != null) {
			// A stale package left at the path is deleted before the new download starts.
			if (mApkFile.exists()) {
				mApkFile.delete();
			}
			TaskManager.getInstance().startDownload(ServiceMap.DOWNLOAD_APK, url, this, mApkFile.getPath());
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onRequestStart() {
		
	}

	@Override
	public void onRequestCancelled() {
		
	}

	@Override
	public void onRequestLoading(long total, long current, boolean isUploading) {
		
	}

	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		switch (responseInfo.serviceMap) {
		case DOWNLOAD_APK:
			stopSelf();
			install();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestFailure(HttpException error, String msg, ServiceMap serviceMap) {

	}

	private void install() {
		// Installation needs a non-empty file that passes the signature check; otherwise nothing
		// happens.
		if (mApkFile != null && mApkFile.length() > 0 && isSignedAsThisApp(mApkFile)) {
			VellanexUtils.installApk(VellanexApp.getContext(), mApkFile);
		}
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, declares this
	 * app's package name, and has a signature set equal to the installed app's. Any lookup failure
	 * yields false.
	 */
	private boolean isSignedAsThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (own.signatures == null) {
				return false;
			}
			// Both sides become HashSets, so signature order and duplicates do not affect the
			// comparison.
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
