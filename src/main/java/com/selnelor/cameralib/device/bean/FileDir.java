/*
 * A mutable tree node for one directory in a file listing. It holds a display name, a directory
 * name, a download directory name, a file count, a selection flag, a file type code and a list of
 * child FileDir nodes, so directories can nest.
 */
package com.selnelor.cameralib.device.bean;

import java.util.List;

/**
 * 文件目录列表
 *
 */

public class FileDir {
    /**
     * 目录标题
     */
    private String dirNoteName;
    /**
     *  目录名称
     */
    private String dirName;
    /**
     * 目录对应的下载目录名
     */
    private String downloadDirName;
    /**
     *  目录下的文件数量
     */
    private int num;
    /**
     * Starts unselected.
     */
    private boolean isSelected = false;
    /**
     * Left at 0 until setFileType is called.
     */
    private int fileType;
    /**
     * 子目录
     */
    private List<FileDir> subdir;
    public String getDirNoteName() {
        return dirNoteName;
    }

    public String getDirName() {
        return dirName;
    }

    public int getNum() {
        return num;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getDownloadDirName() {
        return downloadDirName;
    }

    public List<FileDir> getSubdir() {
        return subdir;
    }

    public void setDirNoteName(String dirNoteName) {
        this.dirNoteName = dirNoteName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setDownloadDirName(String downloadDirName) {
        this.downloadDirName = downloadDirName;
    }

    /**
     * Keeps the given list reference; getSubdir returns null until this is called.
     */
    public void setSubdir(List<FileDir> subdir) {
        this.subdir = subdir;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
