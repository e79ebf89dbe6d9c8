/*
 * Builds slash-terminated paths under the app's external files folder. getPath creates the MEDIA
 * folder on demand, and getContentPath appends a content name to it.
 */
package com.solvedex.pongmobile.utils;

import android.content.Context;

import java.io.File;

/**
 * Folders of the downloaded content under the app's external files folder.
 */
public class AppStorage {

    // 앱 외부 저장소 경로 (끝에 "/")
    public static String getBasePath(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, which makes this
        // line throw NullPointerException.
        return context.getExternalFilesDir(null).getAbsolutePath() + "/";
    }

    // 다운로드와 압축해제 경로, 없으면 만든다
    public static String getPath(Context context) {
        File dir = new File(getBasePath(context) + "MEDIA/");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    // 콘텐츠 폴더, 예: MEDIA/mobile_pong/
    public static String getContentPath(Context context, String name) {
        return getPath(context) + name + "/";
    }
}
