/*
 * Groups file and string helpers. It hashes a string to lowercase hex through MessageDigest and
 * the local hex table; it creates, tests and deletes single files and folders; and it picks a
 * resource folder on external storage or under the package data directory. Several helpers log
 * exceptions and report failure as false, null or an empty string instead of throwing.
 */
package com.nd.diandong.mainmodule.utils;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.registerModule.AndroidMark;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件公共操作类
 *
 */
public class FileUtils {

    private static String tag = "FileUtils";

    /**
     * 根据哈希算法对字符串进行加密
     *
     * @param algor
     *            MessageDigest加密方式："SHA-1" 或者 "MD5"
     * @param str
     * @return
     */
    public static String Encode(String algor, String str) {
        String resultString;
        try {
            resultString = null;
            MessageDigest md = MessageDigest.getInstance(algor);
            resultString = byteArrayToHexString(md.digest(str.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            resultString = null;
        }
        return resultString;
    }

    /**
     * 转换字节数组为十六进制字符串
     *
     * @param b
     *            字节数组
     * @return 十六进制字符串
     */
    public static String byteArrayToHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHexString(b[i]));
        }
        return resultSb.toString();
    }

    /**
     * 将一个字节转化成十六进制形式的字符串
     *
     * @param b
     *            字节
     * @return 字符串
     */
    public static String byteToHexString(byte b) {
        // Bytes are signed, so negatives are shifted into 0..255 first. Example: -1 becomes 255,
        // giving d1 15 and d2 15, so ff; 10 gives 0a, always two characters.
        int n = b;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    /**
     * 十六进制字符
     */
    private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * 创建文件夹
     *
     * @param filepath
     *            文件夹地址
     * @return
     */
    public static boolean createDire(String filepath) {
        File file = null;
        boolean used = false;
        try {
            file = new File(filepath);
            if (!file.exists()) {
                // mkdir creates only the last folder, so it fails when a parent is missing; an
                // existing path counts as success even if it is a plain file.
                used = file.mkdir();
            } else {
                used = true;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "createDireException", e);
            used = false;
        }
        return used;

    }

    /**
     * 创建文件夹
     */
    public static String createDireForSD() {
        String fileDir = "";
        // On external storage the fixed folder is created with all its parents, and an empty
        // string is returned if that fails.
        if (AndroidMark.externalMemoryAvailable() == true) {
            File file = null;
            fileDir = "/sdcard/.DIANDONG/RES/";
            file = new File(fileDir);
            if (!file.exists()) {
                if (file.mkdirs() == false) {// 如果创建失败
                    fileDir = "";

                }
            }
        } else {
            MainModuleInstance instance = MainModuleInstance.getInstance();
            // Without external storage the package xml folder must be created first; only then is
            // the res folder made and returned, and if either step fails the result stays empty.
            if (FileUtils.createDire("/data/data/"
                    + instance.getContext().getPackageName() + "/xml/") == true) {
                File file = null;
                fileDir = "/data/data/"
                        + instance.getContext().getPackageName() + "/res/";
                file = new File(fileDir);
                if (!file.exists()) {
                    if (file.mkdir() == false) {// 如果创建失败
                        fileDir = "";

                    } else {
                        fileDir = "/data/data/"
                                + MainModuleInstance.getInstance().getContext()
                                .getPackageName() + "/res/";
                    }
                } else {
                    fileDir = "/data/data/"
                            + MainModuleInstance.getInstance().getContext()
                            .getPackageName() + "/res/";
                }
            }
        }
        return fileDir;
    }

    /**
     * 创建空白文件文件
     *
     * @param filepath
     *            文件地址

     * @return
     */
    public static boolean createFile(String filepath) {
        File file = null;
        boolean used = false;
        try {
            file = new File(filepath);
            if (!file.exists()) {
                // Returns true only when a new file was created; a file that already exists yields
                // false.
                used = file.createNewFile();
            }

        } catch (Exception e) {
            LogUtil.e(tag, "createFileException", e);
            used = false;
        }
        return used;
    }

    /**
     * 根据地址生成文件名
     *
     * @param url
     * @return
     */
    public static String getFileName(String url) {
        String httpUrl =url;
        httpUrl = httpUrl.replaceAll("http://", "");
        httpUrl = httpUrl.replaceAll("/", "");
        httpUrl = httpUrl.replaceAll("\\.", "");
        httpUrl = httpUrl.substring(0, httpUrl.length() - 3)+".zip";
        return httpUrl;
    }

    /**
     * 检测文件是否存在
     *
     * @param file
     * @return
     */
    public static boolean existsFile(File file) {
        boolean isExit = false;
        if (file.exists()) {
            isExit = true;
        }
        return isExit;
    }

    /**
     * 删除文件
     *
     * @return
     */
    public static boolean delFile(String path) {
        boolean result = false;
        File file = null;
        try {
            file = new File(path);
            // Returns false when the path is missing or cannot be deleted, as well as on an
            // exception.
            result = file.delete();
        } catch (Exception e) {
            LogUtil.e(tag, "delFileExceptione:", e);
            result = false;
        }
        return result;

    }

}
