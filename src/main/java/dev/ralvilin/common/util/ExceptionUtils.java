/*
 * Builds error messages that point to the app's own code. initial scans the installed APK's dex
 * file for class names containing a package prefix and caches them. For each stack frame whose
 * class is in that cache, getErrorMessage appends the class name and line number. Until initial
 * has stored a list, getErrorMessage returns only the exception's toString.
 */
package dev.ralvilin.common.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

public class ExceptionUtils {

    private static String packageName;
    private static String[] appClasses;

    public static void initial(Context context, String packageName){

        try {
            ExceptionUtils.packageName = packageName;
            loadAllAppClasses(context, packageName);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An empty prefix returns before appClasses is assigned, leaving it as it was; if reading the
     * dex file fails, the names collected so far are stored, possibly none.
     */
    private static void loadAllAppClasses(Context context, String prefixClassPackageName) {
        ArrayList<String>list = new ArrayList<String>();
        try {
            if(TextUtils.isEmpty(prefixClassPackageName))
                return;

            String apkName = context.getPackageCodePath();
            DexFile dexfile = new DexFile(apkName);
            Enumeration<String> apkClassNames = dexfile.entries();

            while (apkClassNames.hasMoreElements())
            {
                String className = apkClassNames.nextElement();
                // contains, not startsWith, so the prefix matches anywhere in the class name.
                if(className.contains(prefixClassPackageName))
                    list.add(className);
            }
            dexfile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        appClasses = list.toArray(new String[list.size()]);
    }

    private static boolean containClass(String[] source, String searchName) throws Exception {
        boolean isContain = false;
        // A null or empty list, or an empty name, always gives false.
        if(source == null || source.length <= 0 || TextUtils.isEmpty(searchName))return isContain;
        for (String data : source) {
            if (searchName.equals(data)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    public static String getErrorMessage(@NonNull Exception e) {

        String exceptionMessage = e.toString();
        try{
            if ( e.getStackTrace() != null && e.getStackTrace().length > 0) {

                if(appClasses == null)
                    return exceptionMessage;

                for (int i = 0; i < e.getStackTrace().length; i++) {
                    if(containClass(appClasses, e.getStackTrace()[i].getClassName())) {
                        exceptionMessage+="\r\n ( "+ e.getStackTrace()[i].getClassName()
                                + ":" + e.getStackTrace()[i].getLineNumber()+")";
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return exceptionMessage;
    }
}
