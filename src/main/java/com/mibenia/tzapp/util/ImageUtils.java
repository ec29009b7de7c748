/*
 * Starts the system gallery picker, camera and crop screens with startActivityForResult, each
 * under its own request code, so the caller's onActivityResult can tell the three results apart.
 * The camera and crop screens write into new JPEG files. Their Uris are kept in the static fields
 * imageUriFromCamera and cropImageUri, and the caller reads them back once the result arrives. A
 * second call before then replaces the stored Uri. cropImage takes any source Uri, such as
 * imageUriFromCamera or a Uri returned by the gallery.
 */
package com.mibenia.tzapp.util;

import java.io.File;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 选图、拍照、裁剪(头像)
 */
public class ImageUtils {

	public static final int GET_IMAGE_BY_CAMERA = 5001;
	public static final int GET_IMAGE_FROM_PHONE = 5002;
	public static final int CROP_IMAGE = 5003;

	/** 拍照保存的位置 */
	public static Uri imageUriFromCamera;
	/** 裁剪结果保存的位置 */
	public static Uri cropImageUri;

	/** 从相册选图 */
	public static void openLocalImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, GET_IMAGE_FROM_PHONE);
	}

	/** 拍照 */
	public static void openCameraImage(Activity activity) {
		// The Uri is stored before launching so that it can still be read when the camera result
		// comes back.
		imageUriFromCamera = Uri.fromFile(newImageFile(activity, "camera"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
		activity.startActivityForResult(intent, GET_IMAGE_BY_CAMERA);
	}

	/** 裁剪成正方形，结果写到cropImageUri */
	public static void cropImage(Activity activity, Uri srcUri) {
		cropImageUri = Uri.fromFile(newImageFile(activity, "crop"));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(srcUri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The output is fixed at 300x300 px, matching the 1:1 aspect set above. With return-data
		// false, the cropped image goes to cropImageUri and is not returned in the result intent.
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, CROP_IMAGE);
	}

	/**
	 * Builds a unique path under an "images" folder in app-specific external storage, such as
	 * camera_<millis>.jpg. It falls back to the internal files dir when getExternalFilesDir
	 * returns null. Only the folder is created here, not the file, and mkdirs on an existing
	 * folder is not an error.
	 */
	private static File newImageFile(Context context, String prefix) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		File images = new File(dir, "images");
		images.mkdirs();
		return new File(images, prefix + "_" + System.currentTimeMillis() + ".jpg");
	}
}
