/*
 * Detects once whether the device runs MIUI or EMUI and caches the answer in a static code.
 * Detection first reads build.prop under the system root directory and looks for known property
 * keys; if neither system matches, it runs the getprop command for one key of each. MIUI is
 * checked before EMUI at each step, and anything else counts as plain Android.
 */
package com.solmero.android.push.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Rom utility
 */

public class RomUtils {
    private static int romType = -1; //1:android,10:miui,100:EMUI

    public static boolean isMiui() {
        // -1 means not yet detected; the first call to either check runs detection, and later
        // calls reuse the stored code.
        if (romType == -1) {
            romType = detectRomType();
        }

        return romType == 10;
    }

    public static boolean isEmui() {
        if (romType == -1) {
            romType = detectRomType();
        }

        return romType == 100;
    }

    /**
     * detect rom type
     */
    private static int detectRomType() {
        FileInputStream fis = null;
        Properties props = new Properties();
        //check miui
        try {
            fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            props.load(fis);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        boolean isMiui = props.getProperty("ro.miui.ui.version.code", null) != null
                || props.getProperty("ro.miui.ui.version.name", null) != null
                || props.getProperty("ro.miui.internal.storage", null) != null;

        boolean isEmui = !TextUtils.isEmpty(props.getProperty("ro.build.version.emui", null));

        if (isMiui) {
            return 10;
        } else if (isEmui) {
            return 100;
        }

        String prop = getSystemProperty("ro.miui.ui.version.name");
        String emui = getSystemProperty("ro.build.version.emui");

        // getprop prints an empty line for an unset key, so an empty string and null both count as
        // absent here.
        if (!TextUtils.isEmpty(prop)) {
            return 10;
        } else if (!TextUtils.isEmpty(emui)) {
            return 100;
        }
        return 1;
    }

    /**
     * get system property
     */
    private static String getSystemProperty(String propName) {
        String line = null;
        BufferedReader input = null;
        try {
            // Only the first line of the command's output is read and taken as the value.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
            line = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }
}
