/*
 * Lists entry names directly inside a folder, in no guaranteed order.
 */
package com.solvedex.pongmobile.utils;

import java.io.File;

public class FileUtil {

    // 폴더 안의 파일 이름 목록, 폴더가 없으면 null
    public static String[] listFileNames(String path) {
        return new File(path).list();
    }
}
