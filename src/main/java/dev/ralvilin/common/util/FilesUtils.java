/*
 * Static helpers over java.io.File that read whole files into memory as bytes or text, create
 * files and directories only when they are absent, copy by streaming, delete directory trees,
 * write an HTML file and then notify a listener, and stamp the current local time into an image's
 * EXIF date tag. The create methods return true both when the target already existed and when it
 * was just made. The only state they share is the log tag. generateHtmlFile relies on
 * checkExistFileAndDelete to clear any old file before it writes, and it calls the listener only
 * after the writer is closed.
 */
package dev.ralvilin.common.util;

import android.media.ExifInterface;
import android.util.Log;

import dev.ralvilin.common.AppConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * <p>
 *     Utility for managing file save
 * </p>
 */
public class FilesUtils {


    private static final String TAG = "SICR_FILE_UTILS";

    /**
     * The long length is narrowed to int and compared with the original, so a file of 2 GiB or
     * more fails with IOException instead of allocating a wrong size; for example, a length of
     * 3000000000 casts to -1294967296, which differs from the original.
     */
    public static byte[] convertFileToByteArray(File file) throws Exception {
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");

        byte[] bytes;
        try {
            long length = randomAccessFile.length();
            int size = (int) length;
            if (size != length) {
                throw new IOException("File size >= 2 GB");
            }
            bytes = new byte[size];
            randomAccessFile.readFully(bytes);
        } finally {
            // Closing in finally releases the handle even when the size check throws or readFully
            // hits end of file early.
            randomAccessFile.close();
        }

        return bytes;
    }

    public static File getFile(String path) {
        return new File(path);
    }


    /**
     * The file name is joined to path with the platform separator. The result is true when
     * something already exists at that path or createNewFile made it, and false when createNewFile
     * returned false or threw (the IOException is only printed).
     */
    public static boolean createFile(String fileName, String path) {

        boolean result = false;
        File file = new File(path + File.separator + fileName);

        if(!file.exists()) {
            try {
                result = file.createNewFile();
                if(result)
                    Log.i(TAG, "CREATE FILE -> " + file.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            result = true;
        }

        return result;
    }

    public static boolean createDirectory(String path) {
        boolean result = false;
        File file = new File(path);

        if(!file.exists()) {
            // mkdir creates only the last path segment, so it returns false when a parent
            // directory is missing.
            result = file.mkdir();
            if(result)
                Log.i(TAG, "CREATE DIRECTORY -> "+ file.getPath());
        } else {
            result = true;
        }

        return result;
    }

    /**
     * One leading separator is stripped from subFolder, so "/logs" under "/data" gives
     * "/data/logs" and not "/data//logs". Unlike the one-argument overload, a successful creation
     * is not logged.
     */
    public static boolean createDirectory(String subFolder, String path) {
        boolean result = false;

        String folderName = "";

        if(subFolder.startsWith(File.separator)) {
            folderName = subFolder.substring(1);
        } else {
            folderName = subFolder;
        }

        File file = new File(path + File.separator + folderName);

        if(!file.exists()) {
            result = file.mkdir();
        } else {
            result = true;
        }

        return result;
    }

    public static boolean isExist(String path) {
        File file = new File(path) ;
        return file.exists() ;
    }


    /**
     * Copies in 1 KiB chunks until read returns -1. FileOutputStream truncates an existing dst. If
     * dst cannot be opened, the already opened input is still closed in finally.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try{
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            byte[] buf = new byte[1024];
            int len;

            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

        } finally {

            if(in != null) {
                in.close();
            }

            if(out != null) {
                out.close();
            }
        }
    }


    /**
     * Deletes children depth first and then the directory itself, ignoring every delete result. A
     * plain file passed in is left untouched. The recursive call already removes the child
     * directory, so the delete that follows it is a second attempt.
     */
    public static void deleteDirectory(File file)
    {
        if(file.isDirectory())
        {
            //Delete Child Files
            String[] files = file.list();
            // list() returns null when the directory cannot be read; no child is deleted then.
            for(int loopCount = 0; files != null && loopCount < files.length; loopCount++)
            {
                File fileToDelete = new File(file, files[loopCount]);
                if(fileToDelete.isDirectory())
                {
                    //Call Recursively For Child Directories
                    deleteDirectory(fileToDelete);
                    //Delete Empty Child Directories
                    fileToDelete.delete();
                }
                else
                {
                    //Delete Child File
                    fileToDelete.delete();
                }
            }
            //Delete The Directory I Was Pointed To
            file.delete();
        }
    }


    /**
     * Unlike deleteDirectory, a plain file passed in is also deleted, and each outcome is logged.
     * Child directories are removed by the final delete of their own recursive call.
     */
    public static void deleteDirectoryRecursive(File file) {
        if(file.isDirectory())
        {
            //Delete Child Files
            String[] files = file.list();
            for(int loopCount = 0; files != null && loopCount < files.length; loopCount++)
            {
                File fileToDelete = new File(file, files[loopCount]);
                if(fileToDelete.isDirectory())
                {
                    //Call Recursively For Child Directories
                    deleteDirectoryRecursive(fileToDelete);
                }
                else {
                    String path = fileToDelete.getPath();
                    //Delete the file
                    if(!fileToDelete.delete())
                        Log.i(TAG, "FILE DELETE FAILED :" + path);
                    else
                        Log.i(TAG, "FILE DELETED : " + path);
                }
            }
        }

        //Remove the folder and the file
        String path = file.getPath();
        if(!file.delete())
            Log.i(TAG, "FILE DELETE FAILED :" + path);
        else
            Log.i(TAG, "FILE DELETED : " + path);
    }


    /**
     * Receives the final path of the written file. Anything it throws propagates out of
     * generateHtmlFile.
     */
    public interface OnFileGeneratedListeners {
        public void onGenerated(String filePath) throws Exception;
    }

    public static void checkExistFileAndDelete(File file) {
        if(file.exists())
            file.delete();
    }

    /**
     * Decodes with the platform default charset. Every line ends in "\n", even the last one when
     * the file had no trailing newline, and an empty file gives "".
     */
    public static String readFileToString(File file) throws Exception {

        FileInputStream inputStream = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream)
        );
        StringBuilder build = new StringBuilder();
        String line = null;
        while((line = reader.readLine()) != null) {
            build.append(line);
            build.append("\n");
        }
        reader.close();

        return build.toString();
    }

    /**
     * The extension is appended only when missing, so the listener gets the extended path, not
     * necessarily the one passed in. Any existing file is deleted first and then written anew.
     */
    public static void generateHtmlFile(String content, String filePath, OnFileGeneratedListeners onFileGeneratedListeners) throws Exception {

        if(!filePath.endsWith(AppConstant.EXTENSION_HTML)) {
            filePath += AppConstant.EXTENSION_HTML;
        }

        File file = new File(filePath);
        checkExistFileAndDelete(file);
        FileOutputStream outputStream = new FileOutputStream(file);
        PrintWriter printWriter = new PrintWriter(outputStream);
        printWriter.write(content);
        printWriter.flush();
        printWriter.close();
        onFileGeneratedListeners.onGenerated(filePath);
    }



    /**
     *  Set ExifInterface writable data
     * @param filePath
     * @throws Exception
     */
    public static void setExifInterfaceData(String filePath, ExifInterface exifData) throws Exception {


        // imgFile is used only when no ExifInterface is supplied.
        File imgFile = FilesUtils.getFile(filePath);

        // Get current date
        Date date = new Date();

        // Get exif interface writable data
        ExifInterface exif = exifData;

        if(exifData == null) {
            exif = new ExifInterface(imgFile.getAbsolutePath());
        }


        // Uses local-time Date fields, where getMonth counts from 0 and getYear from 1900. Fields
        // are not zero-padded: day 5 of the third month gives "5/3/" plus the year, and 9:07:02
        // becomes "9:7:2".
        String shotDate = date.getDate()+"/"+(date.getMonth() + 1)+"/"+(date.getYear() + 1900);
        String shotTime = date.getHours()+":"+date.getMinutes()+":"+date.getSeconds();

        exif.setAttribute(ExifInterface.TAG_DATETIME, shotDate + " " + shotTime);
        // When exifData is supplied, this writes to whatever file that object was opened on, which
        // filePath does not influence.
        exif.saveAttributes();

    }
}
