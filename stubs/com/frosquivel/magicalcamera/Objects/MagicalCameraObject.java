// Stand-in for MagicalCamera's MagicalCameraObject and the parts it hands out (URIPaths,
// PrivateInformation, ActionPicture, SaveEasyPhoto and their holder objects): keeps the photo path,
// the camera intent, the photo and its resize size; picks a picture from the gallery and decodes
// it; writes a photo under the public Pictures directory.
package com.frosquivel.magicalcamera.Objects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.frosquivel.magicalcamera.Utilities.PictureUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MagicalCameraObject {

    private final URIPaths uriPaths = new URIPaths();
    private final PrivateInformation privateInformation = new PrivateInformation();
    private final ActionPicture actionPicture;
    private final SaveEasyPhoto saveEasyPhoto = new SaveEasyPhoto();

    public MagicalCameraObject(Activity activity, int resizePhoto) {
        actionPicture = new ActionPicture(activity);
        actionPicture.getActionPictureObject().setResizePhoto(resizePhoto);
    }

    public URIPaths getUriPaths() {
        return uriPaths;
    }

    public PrivateInformation getPrivateInformation() {
        return privateInformation;
    }

    public ActionPicture getActionPicture() {
        return actionPicture;
    }

    public SaveEasyPhoto getSaveEasyPhoto() {
        return saveEasyPhoto;
    }

    public static class URIPaths {

        private final URIPathsObject uriPathsObject = new URIPathsObject();

        public URIPathsObject getUriPathsObject() {
            return uriPathsObject;
        }
    }

    public static class URIPathsObject {

        private String realPath;

        public String getRealPath() {
            return realPath;
        }

        public void setRealPath(String realPath) {
            this.realPath = realPath;
        }
    }

    public static class PrivateInformation {

        /**
         * No EXIF data is read; the caller ignores the answer.
         */
        public boolean getImageInformation(String path) {
            return false;
        }
    }

    public static class ActionPicture {

        private static final int SELECT_PHOTO = 1;
        private final Activity activity;
        private final ActionPictureObject actionPictureObject = new ActionPictureObject();

        ActionPicture(Activity activity) {
            this.activity = activity;
        }

        public ActionPictureObject getActionPictureObject() {
            return actionPictureObject;
        }

        /**
         * Opens the gallery picker; the answer comes back with request code 1.
         */
        public boolean selectedPicture(String header) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, header), SELECT_PHOTO);
            return true;
        }

        /**
         * Decodes the picked picture and keeps it resized; a cancelled or unreadable pick leaves
         * the kept photo as it was.
         */
        public void resultPhoto(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                    Bitmap photo = BitmapFactory.decodeStream(in);
                    if (photo != null) {
                        actionPictureObject.setMyPhoto(PictureUtils.resizePhoto(photo, actionPictureObject.getResizePhoto(), true));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class ActionPictureObject {

        private Intent intentFragment;
        private Bitmap myPhoto;
        private int resizePhoto;

        public Intent getIntentFragment() {
            return intentFragment;
        }

        public void setIntentFragment(Intent intentFragment) {
            this.intentFragment = intentFragment;
        }

        public Bitmap getMyPhoto() {
            return myPhoto;
        }

        public void setMyPhoto(Bitmap myPhoto) {
            this.myPhoto = myPhoto;
        }

        public int getResizePhoto() {
            return resizePhoto;
        }

        /**
         * Stores the size in pixels of the longer side: 40 pixels per unit, at most 4000.
         */
        public void setResizePhoto(int resizePhoto) {
            int size = resizePhoto * 40;
            this.resizePhoto = size > 0 && size <= 4000 ? size : 4000;
        }
    }

    public static class SaveEasyPhoto {

        /**
         * Writes the photo to Pictures/&lt;directoryName&gt;/&lt;photoName&gt;.&lt;format&gt; on
         * external storage at quality 100, asks the media scanner to index it and returns its
         * absolute path, or null when it could not be written. The name is never changed by date.
         * The file is not &lt;directoryName&gt;/&lt;photoName&gt; itself, which the app's later
         * compression writes to.
         */
        public String writePhotoFile(Bitmap photo, String photoName, String directoryName, Bitmap.CompressFormat format,
                                     boolean autoIncrementNameByDate, Activity activity) {
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + directoryName + "/");
            String extension = format == Bitmap.CompressFormat.JPEG ? ".jpeg" : format == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
            File file = new File(directory, photoName + extension);
            directory.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!photo.compress(format, 100, out)) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return file.getAbsolutePath();
        }
    }
}
