package com.ralrato.flutter_plugin_ralrato;

import android.content.Context;

import com.ralrato.util.AiUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the plugin's resource files out of the app's assets, where the SDK can open them by path.
 */
public class FileUtil {
    /**
     * 复制资源文件到外部存储
     * @param context 上下文
     * @param assetKey 资源文件所在的 assets 目录
     * @param fileName 资源文件名
     * @return 复制后的文件；assets 中没有该文件时返回 null
     */
    public static File copyRes(Context context, String assetKey, String fileName) throws IOException {
        InputStream inputStream;
        try {
            // Only a missing asset gives null; a failure while writing the copy still throws.
            inputStream = context.getAssets().open(assetKey + "/" + fileName);
        } catch (IOException e) {
            return null;
        }
        // The copy takes the bare fileName, so the same name under two assetKeys lands on one
        // file.
        File outputFile = new File(AiUtil.externalFilesDir(context), fileName);
        AiUtil.writeToFile(outputFile, inputStream);
        inputStream.close();
        return outputFile;
    }
}
