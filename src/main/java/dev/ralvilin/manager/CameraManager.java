/*
 * Wraps the MagicalCamera library to take, pick, resize, save and compress photos. Capture always
 * writes to one fixed temporary JPEG, whose path is set on the library object before the camera
 * intent is built and shared with it through a FileProvider URI. Every capture or pick action runs
 * inside a runtime permission request, so it only proceeds once the caller forwards permission
 * results to resultPermissionRequest. The caller must also forward activity results to
 * resultTakePhoto, which decodes the temp file into the library's current photo; the getters,
 * resize and save methods then all read that stored bitmap.
 */
package dev.ralvilin.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.ImageView;

import com.frosquivel.magicalcamera.MagicalPermissions;
import com.frosquivel.magicalcamera.Objects.MagicalCameraObject;
import com.frosquivel.magicalcamera.Utilities.PictureUtils;

import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.FilesUtils;

import id.zelory.compressor.Compressor;

import java.io.File;

public class CameraManager {
    /**
     * Percentage handed to the library as its resize value when the one-argument constructor is
     * used.
     */
    public static final int DEFAULT_RESIZE_PHOTO_PIXELS_PERCENTAGE = 30;
    private Activity activity;
    private MagicalCameraObject magicalCameraObject;
    private MagicalPermissions magicalPermissions;

    public CameraManager(Activity activity) {
        this(activity, DEFAULT_RESIZE_PHOTO_PIXELS_PERCENTAGE);
    }

    public CameraManager(Activity activity, int resizePixelsPercentage) {
        this.activity = activity;

        // Only this array is registered with MagicalPermissions; each action below then asks for
        // one of its entries (camera or external read).
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        int resizePhoto = 4000;
        // Zero or a negative percentage falls back to 4000, so new CameraManager(a, 0) passes 4000
        // to the library while new CameraManager(a, 45) passes 45.
        if (resizePixelsPercentage > 0) {
            resizePhoto = resizePixelsPercentage;
        }

        magicalCameraObject = new MagicalCameraObject(activity, resizePhoto);
        magicalPermissions = new MagicalPermissions(activity, permissions);
    }

    /**
     * Creates the app root and temp directories when absent and returns the absolute path of the
     * fixed temp JPEG, so each new capture overwrites the previous one.
     */
    private String getOutputMediaFilePath() {
        // Check and create app root directory
        File directory = new File(AppConstant.DIR_APP_ROOT);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // Check and create directory
        directory = new File(AppConstant.DIR_APP_TMP);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // Path of the temporary media file
        File imageFile = new File(directory.getPath() + File.separator + AppConstant.TEMP_JPEG_NAME);
        return imageFile.getAbsolutePath();
    }

    /**
     * Must run before building a capture intent: it stores the temp path as the library's real
     * path, which the capture methods and onTakePhotoResult all read back.
     */
    private boolean initImageInformation() {
        magicalCameraObject.getUriPaths().getUriPathsObject().setRealPath(getOutputMediaFilePath());
        return magicalCameraObject.getPrivateInformation().getImageInformation(magicalCameraObject.getUriPaths().getUriPathsObject().getRealPath());
    }

    public void takePhoto() {
        // Ask permission
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                initImageInformation();
                // Runs only after CAMERA is granted; the intent goes out with request code 0,
                // which resultTakePhoto treats as a camera result.
                capturePhoto();
            }
        };

        magicalPermissions.askPermissions(runnable, Manifest.permission.CAMERA);

    }

    /**
     * Same flow as takePhoto() but with a caller-chosen request code; any code other than 1 later
     * routes through onTakePhotoResult in resultTakePhoto.
     */
    public void takePhoto(final int requestCode) {
        // Ask permission
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                initImageInformation();

                Uri imageURI = null;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Output file for the captured photo
                File outputFile = new File(magicalCameraObject.getUriPaths().getUriPathsObject().getRealPath());
                // The authority string must name the app's FileProvider, otherwise getUriForFile
                // cannot build a content URI for the temp file.
                imageURI = FileProvider.getUriForFile(
                        activity,
                        "dev.ralvilin.globe_gps.provider",
                        outputFile);

                // Put the path in intent
                if (imageURI != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageURI);

                    // With no camera app installed the intent is silently not started.
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            }
        };

        magicalPermissions.askPermissions(runnable, Manifest.permission.CAMERA);
    }

    /**
     * Unlike the other capture methods, the path and intent are prepared before asking permission;
     * if no camera app resolves, no permission is asked and nothing happens.
     */
    public void takePhotoInFragment(final Fragment fragment, final int requestCode) {
        initImageInformation();
        if (captureFragmentPhoto()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Results arrive in the fragment's onActivityResult, which must still pass
                    // them to resultTakePhoto.
                    fragment.startActivityForResult(magicalCameraObject.getActionPicture().getActionPictureObject().getIntentFragment(), requestCode);
                }
            };
            magicalPermissions.askPermissions(runnable, Manifest.permission.CAMERA);
        }
    }

    /**
     * The library shows a picker with headerPopUpName as its title once external read access is
     * granted; its result comes back with request code 1.
     */
    public void selectPhoto(final String headerPopUpName) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                magicalCameraObject.getActionPicture().selectedPicture(headerPopUpName);
            }
        };

        magicalPermissions.askPermissions(runnable, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Null until a result has been processed by resultTakePhoto.
     */
    public Bitmap getPhotoAsBitmap() {
        return magicalCameraObject.getActionPicture().getActionPictureObject().getMyPhoto();
    }

    public void showPhotoToImageView(ImageView imageView) {
        // getPhotoAsBitmap is called twice, so both calls read the same stored bitmap as long as
        // nothing changes it in between.
        if (imageView != null && getPhotoAsBitmap() != null) {
            imageView.setImageBitmap(getPhotoAsBitmap());
        }
    }

    /**
     * Changes the library's resize value, then returns the currently stored photo.
     */
    public Bitmap resizePhoto(int resizePixels) {
        magicalCameraObject.getActionPicture().getActionPictureObject().setResizePhoto(resizePixels);
        return magicalCameraObject.getActionPicture().getActionPictureObject().getMyPhoto();
    }

    /**
     * Returns the saved file path from the library, or null when no photo is stored.
     */
    public String savePhoto(String photoName, String destinationPath, Bitmap.CompressFormat format) {
        Bitmap photoBitmap = getPhotoAsBitmap();
        if (BeanUtils.isNotEmpty(photoBitmap)) {
            return magicalCameraObject.getSaveEasyPhoto().writePhotoFile(photoBitmap, photoName, destinationPath, format, false, activity);
        }

        return null;
    }

    public String savePhoto(Bitmap photoBitmap, String photoName, String destinationPath, Bitmap.CompressFormat format) {
        if (BeanUtils.isNotEmpty(photoBitmap)) {
            return magicalCameraObject.getSaveEasyPhoto().writePhotoFile(photoBitmap, photoName, destinationPath, format, false, activity);
        }

        return null;
    }

    /**
     * Saves the stored photo, then compresses that file into the same destination directory with
     * the given limits; e.g. 80 quality with 1024 by 768 bounds the output to those dimensions.
     * Returns null when there is no photo or the save yields no path; compression failures
     * propagate as exceptions.
     */
    public String savePhotoWithCompress(String photoName, String destinationPath, Bitmap.CompressFormat format,
                                        int quality, int maxWidth, int maxHeight) throws Exception {

        Bitmap photoBitmap = getPhotoAsBitmap();

        if (BeanUtils.isNotEmpty(photoBitmap)) {
            String filePath = savePhoto(photoBitmap, photoName, destinationPath, format);
            if (!TextUtils.isEmpty(filePath)) {
                File imageFile = FilesUtils.getFile(filePath);

                imageFile = new Compressor(activity)
                        .setMaxWidth(maxWidth)
                        .setMaxHeight(maxHeight)
                        .setQuality(quality)
                        .setCompressFormat(format)
                        .setDestinationDirectoryPath(destinationPath)
                        .compressToFile(imageFile);

                return imageFile.getAbsolutePath();
            }
        }

        return null;
    }

    /**
     * Same save-then-compress pipeline as savePhotoWithCompress but for a bitmap supplied by the
     * caller instead of the stored photo.
     */
    public String savePhotoFromBitmapWithCompress(Bitmap photoBitmap, String photoName, String destinationPath, Bitmap.CompressFormat format,
                                                  int quality, int maxWidth, int maxHeight) throws Exception {

        if (BeanUtils.isNotEmpty(photoBitmap)) {
            String filePath = savePhoto(photoBitmap, photoName, destinationPath, format);
            if (!TextUtils.isEmpty(filePath)) {
                File imageFile = FilesUtils.getFile(filePath);

                imageFile = new Compressor(activity)
                        .setMaxWidth(maxWidth)
                        .setMaxHeight(maxHeight)
                        .setQuality(quality)
                        .setCompressFormat(format)
                        .setDestinationDirectoryPath(destinationPath)
                        .compressToFile(imageFile);

                return imageFile.getAbsolutePath();
            }
        }

        return null;
    }

    public void resultTakePhoto(int requestCode, int resultCode, Intent data) {
        // Request code 1 is a picture selected from the gallery
        if (requestCode == 1) {
            magicalCameraObject.getActionPicture().resultPhoto(requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK) {
            magicalCameraObject.getActionPicture().getActionPictureObject().setMyPhoto(onTakePhotoResult());
        }
    }

    public void resultPermissionRequest(int requestCode, String[] permissions, int[] grantResults) {
        magicalPermissions.permissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true once a URI was built even if no camera app resolved and nothing was started.
     */
    private boolean capturePhoto() {
        Uri imageURI = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Output file for the captured photo
        File outputFile = new File(magicalCameraObject.getUriPaths().getUriPathsObject().getRealPath());

        imageURI = FileProvider.getUriForFile(
                activity,
                "dev.ralvilin.globe_gps.provider",
                outputFile);

        // Put the path in intent
        if (imageURI != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageURI);

            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, 0);
            }

            return true;
        }

        return false;
    }

    /**
     * Returns true only when a camera app resolves; the intent is then kept on the library object
     * for takePhotoInFragment to start.
     */
    private boolean captureFragmentPhoto() {
        Uri imageURI = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Output file for the captured photo
        File outputFile = new File(magicalCameraObject.getUriPaths().getUriPathsObject().getRealPath());

        imageURI = FileProvider.getUriForFile(
                activity,
                "dev.ralvilin.globe_gps.provider",
                outputFile);

        // Put the path in intent
        if (imageURI != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageURI);

            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                magicalCameraObject.getActionPicture().getActionPictureObject().setIntentFragment(intent);
                return true;
            }
        }

        return false;
    }

    /**
     * Decodes the temp JPEG written by the camera and scales it with the library's resize value;
     * returns null when the file cannot be decoded, which clears the stored photo.
     */
    private Bitmap onTakePhotoResult() {
        Uri imageURI = Uri.fromFile(new File(magicalCameraObject.getUriPaths().getUriPathsObject().getRealPath()));
        if (imageURI != null) {
            Bitmap originalBitmap = BitmapFactory.decodeFile(imageURI.getPath());
            if (originalBitmap != null) {
                return PictureUtils.resizePhoto(originalBitmap, magicalCameraObject.getActionPicture().getActionPictureObject().getResizePhoto(), true);
            }
        }

        return null;
    }
}
