/*
 * Mutable item for the album directory bar. tag has a getter but no setter, so nothing in this
 * class assigns it.
 */
package com.selnelor.cameralib.struct;

/**
 * 相册目录栏的一项：id为序号，name为设备目录名，noteName为显示的目录标题
 */
public class DirectoryBean {
    private String id;
    private String name;
    private String noteName;
    private String tag;
    /**
     * Starts false, so a new item is unchecked.
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNoteName() {
        return noteName;
    }

    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

    public String getTag() {
        return tag;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
