/*
 * Starts the camera, the gallery picker and the system crop screen, and turns their results into a
 * Uri or a file path. One shared instance remembers photoPath from takePhoto and cropPath from
 * startCrop, so a result must be handled through the same instance that started the request. In
 * the crop flow, a capture (11) or a pick (12) goes to handleResultWithCrop, which opens the crop
 * screen. Its result (13) then comes back to handleResultWithCrop, which returns the final path.
 * When a fragment is passed, results go to it; otherwise they go to the activity.
 */
package com.lorratix.app.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.lorratix.app.utils.CompressImageUtils;
import com.lorratix.app.utils.FileConfig;

import java.io.File;

/**
 * 拍照、相册选图并裁剪。请求码：11 拍照，12 相册，13 裁剪。
 * 传入fragment时由fragment接收结果，否则由activity接收。
 */
public class PickImageManager {

    /**
     * These codes must reach handleResult or handleResultWithCrop unchanged from onActivityResult,
     * because both methods choose their branch only by this code.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 11;
    public static final int REQUEST_CODE_PICK_ALBUM = 12;
    public static final int REQUEST_CODE_CROP = 13;

    /**
     * Created on first use in getInstance. Because photoPath and cropPath live on this object,
     * they last between starting an activity and handling its result only while the process lives.
     */
    private static PickImageManager instance;

    /** 拍照保存的路径 */
    private String photoPath;
    /** 裁剪结果的路径 */
    private String cropPath;

    private PickImageManager() {
    }

    public static synchronized PickImageManager getInstance() {
        if (instance == null) {
            instance = new PickImageManager();
        }
        return instance;
    }

    /**
     * 打开相机拍照，返回照片将保存的路径
     */
    public String takePhoto(Activity activity, Fragment fragment) {
        // The name is FileConfig.LORRATIX_IMAGE_FORMAT filled with the current time in
        // milliseconds, so calls in different milliseconds get different files.
        File file = new File(FileConfig.getImageCacheFolderPath(),
                String.format(FileConfig.LORRATIX_IMAGE_FORMAT, System.currentTimeMillis()));
        // Stored before the camera opens. Both result handlers treat "this file exists" as "a
        // photo was taken".
        photoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the picture to this file instead of returning it in the result Intent.
        // That is why request 11 ignores data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(activity, fragment, intent, REQUEST_CODE_TAKE_PHOTO);
        return photoPath;
    }

    /**
     * 打开相册选图
     */
    public void pickImageFromAlbum(Activity activity, Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(activity, fragment, intent, REQUEST_CODE_PICK_ALBUM);
    }

    /**
     * 处理结果（不裁剪）：拍照（11）返回照片文件的Uri，相册（12）返回所选图片的Uri，否则返回null
     */
    public Uri handleResult(Activity activity, int requestCode, Intent data) {
        // Returns a file Uri for the photo at any SDK level, unlike the Uri handed to the camera.
        // A photo left over from an earlier call still passes the exists check.
        if (requestCode == REQUEST_CODE_TAKE_PHOTO && photoPath != null && new File(photoPath).exists()) {
            return Uri.fromFile(new File(photoPath));
        }
        if (requestCode == REQUEST_CODE_PICK_ALBUM && data != null) {
            return data.getData();
        }
        return null;
    }

    /**
     * 处理结果：拍照（11）和相册（12）的结果打开裁剪（宽高比 aspectX:aspectY，输出 outputX x outputY），
     * 返回裁剪结果将保存的路径；裁剪（13）的结果返回图片路径，quality大于0时按该质量另存为JPEG。
     * 其他请求码或失败时返回null。
     */
    public String handleResultWithCrop(Activity activity, int requestCode, Intent data, int aspectX, int aspectY,
                                       int outputX, int outputY, int quality, Fragment fragment) {
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:
                if (photoPath == null || !new File(photoPath).exists()) {
                    return null;
                }
                // The photo reaches the crop screen through getUri, so from Android 7.0 onward it
                // is passed as a FileProvider content Uri.
                return startCrop(activity, fragment, getUri(activity, new File(photoPath)), aspectX, aspectY, outputX, outputY);
            case REQUEST_CODE_PICK_ALBUM:
                if (data == null || data.getData() == null) {
                    return null;
                }
                return startCrop(activity, fragment, data.getData(), aspectX, aspectY, outputX, outputY);
            case REQUEST_CODE_CROP:
                if (cropPath == null || !new File(cropPath).exists()) {
                    return null;
                }
                // A quality of 0 or below skips re-encoding, and the crop file's own path is
                // returned.
                if (quality <= 0) {
                    return cropPath;
                }
                // Decodes the whole crop into memory and writes it at the given quality to a new
                // upload temp path ending in "jpg". It then frees the bitmap and returns null if
                // the save fails.
                Bitmap bitmap = BitmapFactory.decodeFile(cropPath);
                if (bitmap == null) {
                    return null;
                }
                String path = FileConfig.getUploadTmpFilePath("jpg");
                boolean saved = CompressImageUtils.compressImage(bitmap, path, quality);
                bitmap.recycle();
                return saved ? path : null;
            default:
                return null;
        }
    }

    private String startCrop(Activity activity, Fragment fragment, Uri source, int aspectX, int aspectY,
                             int outputX, int outputY) {
        // Every crop uses this one fixed name, so the old result is deleted first. Without the
        // delete, a cancelled crop would still pass the exists check for request 13.
        File cropFile = new File(FileConfig.getImageCacheFolderPath(), FileConfig.CROP_IMAGE_NAME + ".jpg");
        if (cropFile.exists()) {
            cropFile.delete();
        }
        cropPath = cropFile.getAbsolutePath();
        // The crop screen is opened by action string. For example, aspectX 1, aspectY 1, outputX
        // 300 and outputY 300 ask for a square 300 by 300 picture.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the crop goes to cropFile rather than into
        // the result Intent, which is why request 13 reads cropPath.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        start(activity, fragment, intent, REQUEST_CODE_CROP);
        return cropPath;
    }

    /**
     * Android 7.0起用FileProvider共享文件
     */
    private Uri getUri(Activity activity, File file) {
        // From API 24, file Uris may not be passed to other apps, so a content Uri is built
        // instead. Its authority, the package name plus ".fileProvider", must match the app's
        // declared FileProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
        }
        return Uri.fromFile(file);
    }

    private void start(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        // A fragment's startActivityForResult delivers the result to that fragment's
        // onActivityResult, not to the activity's.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
