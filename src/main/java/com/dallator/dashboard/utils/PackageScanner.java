package com.dallator.dashboard.utils;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageScanner {

    /**
     * Overload that passes a null base class to the three-argument version.
     */
    public static ArrayList<String> classesFor(Context c, String pkg) {
        return classesFor(c, pkg, null);
    }


    /**
     * Matches class names in this app's dex file against pkg as a whole-string regex, keeping
     * those that are base or derive from it (all of them when base is null). An IOException or a
     * class that cannot be loaded is logged and the list built so far is returned.
     */
    public static ArrayList<String> classesFor(Context c, String pkg, Class base) {
        ArrayList<String> out = new ArrayList<String>();
        Pattern p = Pattern.compile(pkg);
        DexFile f = null;
        try {
            f = new DexFile(c.getPackageCodePath());
            if (!f.entries().hasMoreElements()) return out;
            Enumeration<String> iter = f.entries();
            while (iter.hasMoreElements()) {
                String klass = iter.nextElement();
                Matcher m = p.matcher(klass);
                if (m.matches()  && (base == null || base.isAssignableFrom(Class.forName(klass, false, c.getClassLoader()))))
                    out.add(klass);
            }
        } catch (IOException | ClassNotFoundException e) {
            Log.e(PackageScanner.class.getName(), "Cannot load dex file or one of its classes");
        } finally {
            try {
                if (f != null) f.close();
            } catch (IOException ignored) { }
        }
        return out;
    }}
