/*
 * Public mutable static directory paths built from one base directory, plus an enabled flag.
 */
package com.ralvovex.storage;

public final class StoragePaths {
    public static String baseDir = "/CameraIllusion/";
    /**
     * Computed once at class load, so later changes to baseDir leave this unchanged.
     */
    public static String cacheDir = baseDir + "cache/";
    public static boolean enabled = false;
    /**
     * Like cacheDir, this keeps the baseDir value it saw at class initialization.
     */
    public static String masksDir = baseDir + "masks/";
}
