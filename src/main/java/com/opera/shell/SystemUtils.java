/*
 * Starts the gallery picker or camera for invokeApp, and also sets brightness, checks installed
 * packages and shares text. Both pickers use startActivityForResult with their own request code,
 * and the camera's output path is kept in the public capturedImagePath so result handling can find
 * the photo. Most failures are caught and turned into a false return.
 */
package com.opera.shell;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.drarino.mobile.DrarinoActivity;

import java.io.File;
import java.io.IOException;

public class SystemUtils
{

    /**
     * The two request codes tell a gallery result from a camera result when the activity receives
     * it.
     */
    private static final int GALLERY_PICKER_REQUEST = 140626;
    private static final int CAMERA_CAPTURE_REQUEST = 140627;

    /**
     * Set just before the camera starts and never cleared here, so it keeps the path of the last
     * capture.
     */
    public static String capturedImagePath = null;

    private static File createCapturedImageFile() {
        // The path is always the same file under external storage, in
        // Android/data/<package>/images, so each capture overwrites the previous one.
        String imgPath =
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar
                        + "Android" + File.separatorChar + "data" + File.separatorChar
                        + AppHelper.getActivity().getPackageName() + File.separatorChar + "images"
                        + File.separatorChar + "captured_img.jpg";

        LogCategory.DEFAULT.log(LogLevel.DEBUG, "SystemUtils::createCapturedImgFile:" + imgPath);

        File imgFile = null;
        try {

            imgFile = new File(imgPath);
            // Missing parent folders and an empty file are created; an IOException makes the
            // method return null, which stops the camera path.
            if (!imgFile.exists()) {
                imgFile.getParentFile().mkdirs();
                imgFile.createNewFile();
            }

        } catch (IOException e) {
            imgFile = null;
            LogCategory.DEFAULT.log(LogLevel.DEBUG,
                    "IOException in createCapturedImgFile:" + e.getMessage());
        }

        return imgFile;
    }

    private static boolean startGalleryPicker() {
        boolean success = true;

        try {
            Intent pickIntent =
                    new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            AppHelper.getActivity().startActivityForResult(pickIntent, GALLERY_PICKER_REQUEST);
        } catch (ActivityNotFoundException e) {
            try {
                Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                pickIntent.setType("image/*");
                AppHelper.getActivity().startActivityForResult(pickIntent, GALLERY_PICKER_REQUEST);
            } catch (Exception ex) {
                success = false;
            }
        } catch (Exception e) {
            LogCategory.DEFAULT.log(LogLevel.DEBUG, "Exception: " + e.getMessage());
            success = false;
        }

        return success;
    }

    private static boolean startCameraCapture() {
        boolean success = false;
        File imgFile = SystemUtils.createCapturedImageFile();

        if (imgFile != null) {
            try {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
                // The path is recorded before launching, so it is already set when the result
                // comes back.
                capturedImagePath = imgFile.getAbsolutePath();

                AppHelper.getActivity().startActivityForResult(cameraIntent, CAMERA_CAPTURE_REQUEST);

                success = true;
            } catch (Exception e) {
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "Exception: " + e.getMessage());
            }
        }

        return success;
    }

    public static boolean invokeApp(String app, String arg) {
        LogCategory.DEFAULT.log(LogLevel.DEBUG, "InvokeApp: app=" + app);

        // Only gallery and camera are handled; any other name returns false without starting
        // anything.
        if (app.equals("gallery")) {
            return startGalleryPicker();
        } else if (app.equals("camera")) {
            return startCameraCapture();
        }

        return false;
    }

    public static native void a(int requestCode, int resultCode, String imgPath);

    public static void setActivityBrightness(int brightness) {
        // The current activity must be an DrarinoActivity, or the cast throws ClassCastException.
        ((DrarinoActivity) AppHelper.getActivity()).setBrightness(brightness);
    }

    public static boolean isAppInstalled(String packageName) {
        LogCategory.DEFAULT.log(LogLevel.DEBUG, "isAppInstalled: packageName=" + packageName);

        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which leaves the result false.
            AppHelper.getRootView().getContext().getPackageManager().getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    public static boolean shareToApp(String packageName, String target, String content,
            String title) {
        LogCategory.DEFAULT.log(LogLevel.DEBUG, "appShare: packageName=" + packageName
                + ", activityName=" + target
                + ", content=" + content
                + ", title=" + title);

        Intent shareIntent = null;
        try {

            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            // createPackageContext throws NameNotFoundException when the package is missing, which
            // returns false; target is an activity class name inside that package.
            shareIntent
                    .setClassName(
                            AppHelper.getRootView().getContext()
                                    .createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY),
                            target);
            AppHelper.getRootView().getContext().startActivity(shareIntent);

        } catch (OutOfMemoryError e) {
            return false;
        } catch (ActivityNotFoundException e) {
            try {

                // If the named activity is missing, the component is dropped, the intent is
                // limited to the package and shown in a chooser; only a second
                // ActivityNotFoundException returns false.
                shareIntent.setComponent(null);
                shareIntent.setPackage(packageName);
                AppHelper.startActivitySafely(Intent.createChooser(shareIntent, null));

            } catch (ActivityNotFoundException ex) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

}
