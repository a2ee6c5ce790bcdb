/*
 * Static helpers for local files and one HTTP download: appending or replacing bytes in a file,
 * reading a text file into one string, and renaming, copying and recursively deleting files and
 * directories. download and writeFileToSDCard each start a new thread and return at once. download
 * reports through the supplied callbacks, while writeFileToSDCard reports nothing to the caller.
 * The only shared state is WRITE_LOCK, which keeps the write steps of writeFileToSDCard from
 * overlapping. deleteDirectory calls itself for subdirectories and calls deleteFile for plain
 * files.
 */
package com.selnelor.cameralib.file;

import android.os.Environment;
import android.text.TextUtils;

import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件操作
 */

public class FileOper {

    public static final String TAG = "FileOper";

    /**
     * Monitor held by each writeFileToSDCard worker while it opens, writes and closes its file, so
     * two of those background writes cannot interleave bytes.
     */
    private static final Object WRITE_LOCK = new Object();

    /**
     * 追加写string到文件末尾
     */
    public static boolean stringInertFile(String instr, File file) {
        BufferedOutputStream bos = null;
        boolean result = false;

        // Encodes with the platform default charset; a null instr throws here, outside the try, so
        // the exception reaches the caller instead of a false result.
        byte[] bytes = instr.getBytes();
        try {
            // Append mode (true) keeps existing content and creates the file if absent; any
            // failure while opening or writing yields false.
            FileOutputStream fout = new FileOutputStream(file, true);
            bos = new BufferedOutputStream(fout);
            bos.write(bytes);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (bos != null) {
                try {
                    // Closing also flushes the buffered bytes to the file.
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 下载
     */
    public static void download(final String url, final String filePath, final String fileName,
        final FileDownloadInterface mFileDownloadInterface) {
        // The caller returns immediately, and every callback below fires on this worker thread,
        // not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogHelper.d(TAG, "开始下载图片... " + fileName);
                try {
                    URL datasource = new URL(GlobalData.toCamera(url));
                    HttpURLConnection con = (HttpURLConnection)datasource.openConnection();
                    // Asking for identity encoding keeps the body uncompressed, so
                    // getContentLength matches the byte count the progress percentage divides by.
                    con.setRequestProperty("Accept-Encoding", "identity");
                    // Read and connect each time out after 5 seconds; a timeout is an IOException
                    // and so reaches fail with code -2.
                    con.setReadTimeout(5 * 1000);
                    con.setConnectTimeout(5 * 1000);
                    con.connect();
                    final int filesize = con.getContentLength();
                    InputStream is = con.getInputStream();

                    File file1 = new File(filePath);
                    if (!file1.exists()) {
                        // A failed mkdirs is only logged; the FileOutputStream below then cannot
                        // open and the failure is reported through fail(-2).
                        if (!file1.mkdirs()) {
                            LogWriteFile.write(TAG, "创建下载目录失败 " + filePath, "logDevUpgrade.txt");
                        }
                    }

                    // Collapses the doubled slash when filePath already ends in '/', e.g.
                    // "/sdcard/dl/" + "/" + "a.jpg" becomes "/sdcard/dl/a.jpg".
                    String newFileName = (filePath + "/" + fileName).replace("//", "/");
                    File file = new File(newFileName);
                    // Opened without append, so an existing file with this name is overwritten.
                    FileOutputStream fos = new FileOutputStream(file);
                    int numread = 0;
                    byte b[] = new byte[1024];
                    float numSum = 0;
                    int mPros = 0;
                    while (true) {
                        LogHelper.d(TAG, "下载中... ");
                        numread = is.read(b);
                        LogHelper.d(TAG, "下载中 numread " + numread);
                        // read returns -1 at end of stream; a 0 count is treated as the end too.
                        if (numread <= 0) {
                            break;
                        }
                        numSum += numread;
                        // Percentage of the announced length, e.g. filesize 2048 with 1024 bytes
                        // read so far gives 50.0.
                        float progress = (numSum / (float)filesize) * 100;
                        // 只有进度有变化 才回调
                        if ((int)progress != mPros) {
                            // Only whole-percent changes reach here, e.g. 49.1 and 49.8 both
                            // truncate to 49 and fire once; numSum is the running byte count as a
                            // float.
                            mFileDownloadInterface.progress(numSum, progress);
                        }
                        fos.write(b, 0, numread);
                        mPros = (int)progress;
                    }
                    fos.close();
                    is.close();

                    // complete gets the joined, slash-collapsed path only after both streams are
                    // closed.
                    mFileDownloadInterface.complete(newFileName);

                } catch (MalformedURLException e) {
                    // MalformedURLException is itself an IOException, so this catch must come
                    // first for code -1 to be reachable; -2 covers other I/O failures and -3
                    // everything else.
                    LogHelper.d(TAG, "异常 -1 " + e);
                    e.printStackTrace();
                    mFileDownloadInterface.fail(-1, e.getMessage());
                } catch (IOException e) {
                    mFileDownloadInterface.fail(-2, e.toString());
                    LogHelper.d(TAG, "异常 -2 " + e);
                    e.printStackTrace();
                } catch (Exception e) {
                    mFileDownloadInterface.fail(-3, e.toString());
                    LogHelper.d(TAG, "异常 -3 " + e);
                    e.printStackTrace();
                }
                LogHelper.d(TAG, "下载图片结束... " + fileName);
            }
        }).start();
    }

    /**
     * 写数据到SD卡文件，可选追加到文件末尾
     */
    public static synchronized void writeFileToSDCard(final byte[] data, final String dirPath, final String fileName,
        final boolean isappend, final boolean isautoLine) {
        // synchronized guards only starting the thread; the writes run later on separate threads,
        // and WRITE_LOCK keeps them from running at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Does nothing unless external storage is mounted read-write; in no case does a
                // result reach the caller.
                String sdStatus = Environment.getExternalStorageState();
                if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                    return;
                }
                FileOutputStream fileOutputStream = null;
                RandomAccessFile randomFile = null;

                String sdPath;
                // A null or empty dirPath writes into the external storage root; otherwise, e.g.
                // "logs", the file goes under root/logs/.
                if (TextUtils.isEmpty(dirPath)) {
                    sdPath = Environment.getExternalStorageDirectory() + File.separator;
                } else {
                    sdPath = Environment.getExternalStorageDirectory() + File.separator + dirPath + File.separator;
                }

                File path = new File(sdPath);
                // Stops quietly when the directory is missing and cannot be created.
                if (!path.exists() && !path.mkdirs()) {
                    return;
                }
                File file;
                if (TextUtils.isEmpty(fileName)) {
                    // Falls back to app_log.txt when no file name is given.
                    file = new File(sdPath + "app_log.txt");
                } else {
                    file = new File(sdPath + fileName);
                }
                synchronized (WRITE_LOCK) {
                try {
                    // Append mode seeks to the current length and writes there, optionally ending
                    // each record with a newline; otherwise the file is truncated and replaced by
                    // data.
                    if (isappend) {
                        randomFile = new RandomAccessFile(file, "rw");
                        long fileLength = file.length();
                        randomFile.seek(fileLength);
                        // data is read only when this thread runs, so changes the caller makes to
                        // the array after calling can still be written.
                        randomFile.write(data);
                        if (isautoLine) {
                            randomFile.write("\n".getBytes());
                        }
                    } else {
                        fileOutputStream = new FileOutputStream(file);
                        fileOutputStream.write(data);
                        fileOutputStream.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (randomFile != null) {
                            randomFile.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                }
            }
        }).start();
    }

    /**
     * 读File中所有的数据 转string返回
     */
    public static String readStringFromFile(File file) {
        // Returns null only for a missing file; on a read error the text gathered so far is
        // returned.
        if (!file.exists()) {
            return null;
        }

        FileInputStream in = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;

        StringBuffer sb = new StringBuffer();
        try {
            in = new FileInputStream(file);
            // Decodes with the platform default charset.
            inputStreamReader = new InputStreamReader(in);
            reader = new BufferedReader(inputStreamReader);
            // Lines are joined with no separator, so a file holding "a\nb" returns "ab"; readLine
            // also drops "\r".
            sb.append(reader.readLine());
            String temp;
            while ((temp = reader.readLine()) != null) {
                sb.append(temp);
            }
            // Closing again in finally has no effect on an already closed stream.
            reader.close();
            inputStreamReader.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 重命名文件
     */
    public static boolean renameFile(String from, String to) {
        // Null or empty paths return false without touching the file system; otherwise the result
        // is File.renameTo's boolean, not an exception.
        if (TextUtils.isEmpty(from)) {
            return false;
        }
        if (TextUtils.isEmpty(to)) {
            return false;
        }
        File oldfile = new File(from);
        File newfile = new File(to);
        return oldfile.renameTo(newfile);
    }

    /**
     * 复制文件
     *
     * @param fromFile 源路径
     * @param toFile 目标路径
     */
    public static boolean copyfile(File fromFile, File toFile) {
        // Existence, regular-file status and readability are checked in turn, each logging its
        // reason and returning false.
        if (!fromFile.exists()) {
            LogHelper.d(TAG, "复制失败 fromFile 不存在 " + fromFile.getAbsolutePath());
            return false;
        }
        if (!fromFile.isFile()) {
            LogHelper.d(TAG, "复制失败 fromFile 不是文件 " + fromFile.getAbsolutePath());
            return false;
        }
        if (!fromFile.canRead()) {
            LogHelper.d(TAG, "复制失败 fromFile 不能读 " + fromFile.getAbsolutePath());
            return false;
        }
        // Creates the target's missing parent directories; if that fails, opening the output
        // stream throws and the method returns false.
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        // Removes any existing target first, so the copy replaces it entirely.
        if (toFile.exists()) {
            toFile.delete();
        }
        try {
            FileInputStream fosfrom = new FileInputStream(fromFile);
            FileOutputStream fosto = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            // Copies in 1024-byte blocks until read returns -1.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.close();
            // true only after both streams close without error; an IOException is logged and falls
            // through to false.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "复制失败 异常 " + e.getMessage());
        }
        return false;
    }

    /**
     * 删除目录
     */
    public static boolean deleteDirectory(String filepath) {
        boolean flag = true;
        // Adds a trailing separator before building the File, e.g. "/a/b" becomes "/a/b/".
        if (!filepath.endsWith(File.separator)) {
            filepath = filepath + File.separator;
        }
        File file = new File(filepath);
        // A missing path or a plain file logs and returns false.
        if (!file.exists() || !file.isDirectory()) {
            LogHelper.e("log", "目录不存在 或 不是目录 " + filepath);
            return false;
        }
        File[] files = file.listFiles();
        // Depth-first: files go through deleteFile and subdirectories recurse; the first failure
        // stops the loop and leaves the rest, including this directory, in place.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                LogHelper.d("log", "删除子文件 " + files[i].getAbsolutePath());
                flag = FileOper.deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else {
                LogHelper.d("log", "删除子目录 " + files[i].getAbsolutePath());
                flag = FileOper.deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        // 删除当前目录
        LogHelper.d(TAG, "删除文件8 " + filepath);
        // The directory is deleted last because File.delete removes only an empty directory.
        return file.delete();
    }

    /**
     * 删除单个文件
     */
    public static boolean deleteFile(String filePath$Name) {
        File file = new File(filePath$Name);
        // Only a regular file is deleted; a directory or missing path logs and returns false,
        // which ends deleteDirectory's loop.
        if (file.isFile() && file.exists()) {
            LogHelper.d("log", "删除文件 " + filePath$Name);
            return file.delete();
        } else {
            LogHelper.e("log", "文件是目录 或 文件不存在 " + filePath$Name);
            return false;
        }
    }

}
