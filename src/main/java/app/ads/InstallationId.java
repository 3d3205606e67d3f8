/*
 * getInstallationId is synchronized on the class, so concurrent first calls create the file and
 * fill the cache only once. It writes a new UUID only when the file is missing, and then always
 * reads the id back from disk.
 */
package app.ads;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

//第一次获取时生成一个随机字符串保存在INSTALLATION文件，后续都读取这个文件的内容
//读取的内容缓存起来
//这里是直接使用了context.getFilesDir()这个目录
class InstallationId {
    private static String cachedId = null;

    /**
     * The method declares no checked exceptions, so callers get an unchecked AdException carrying
     * only e.toString(). cachedId stays null after a failure, so the next call tries the file
     * again.
     */
    public synchronized static String getInstallationId(Context context) {
        if (cachedId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists())
                    createInstallationFile(installation);
                cachedId = readInstallationFile(installation);
            } catch (Exception e) {
                throw new AdException(e.toString());
            }
        }
        return cachedId;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Decodes with the platform default charset, the same one getBytes used when writing, so
        // the ASCII UUID text reads back unchanged.
        return new String(bytes);
    }

    private static void createInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

}
