/*
 * A Parcelable record for one file. It holds the file's http path, local path and name, its
 * duration, its start and end times as text and as long timestamps, its size, file and camera type
 * codes, a thumbnail path, and a transcoding flag and path. It also holds the http path, local
 * path and name of companion gps and adas files. The Parcel constructor and writeToParcel must
 * read and write the fields in the same order, so any added or moved field has to change in both.
 * copy pushes every field into another instance. exists checks the disk for the local file or its
 * transcoded output.
 */
package com.selnelor.cameralib.device.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

public class FileItem implements Parcelable {
    /**
     * 全路径
     */
    private String fileHttpPath = null;
    /**
     * exists checks this path first, and it returns false when this path is null or empty, even if
     * transcodePath names a real file.
     */
    private String fileLocalPath = null;
    private String fileName = null;
    private int duration = 0;
    private String startTime = null;
    private long startTimeStamp = 0;
    private String endTime = null;
    private long endTimeStamp = 0;
    /**
     * Held as an int, so it cannot exceed 2147483647; the unit is not fixed by this class.
     */
    private int fileSize = 0;

    /**
     * 文件的类型
     */
    private int type = 0;

    /**
     * 摄像机的类型
     */
    private int cameraType = 0;


    private String thmPath = null;

    /**
     * Sent through a Parcel as a single byte, 1 or 0.
     */
    private boolean isNeedTranscoding = false;

    /**
     * 转码后的路径
     */
    private String transcodePath = null;

    /**
     * gps文件的http路径
     */
    private String videoGpsHttpPath = null;

    /**
     * gps文件本地完整路径
     */
    private String videoGpsLocalPath = null;
    private String videoGpsFileName = null;


    /**
     * adas文件的http路径
     */
    private String videoAdasHttpPath = null;

    /**
     * adas文件本地完整路径
     */
    private String videoAdasLocalPath = null;
    private String videoAdasFileName = null;

    /**
     * Leaves every field at its declared default: null strings, 0 numbers and false.
     */
    public FileItem() {

    }

    /**
     * Parcel values carry no field tags, so this sequence must match writeToParcel exactly; a
     * field added or reordered on one side only shifts every later read onto the wrong field.
     */
    public FileItem(Parcel in) {
        fileHttpPath = in.readString();
        fileLocalPath = in.readString();
        fileName = in.readString();
        duration = in.readInt();
        startTime = in.readString();
        startTimeStamp = in.readLong();
        endTime = in.readString();
        endTimeStamp = in.readLong();
        fileSize = in.readInt();
        type = in.readInt();
        cameraType = in.readInt();
        thmPath = in.readString();
        transcodePath = in.readString();
        // Any non-zero byte reads as true, matching the 1/0 byte that writeToParcel emits.
        isNeedTranscoding = in.readByte() != 0;
        videoGpsHttpPath = in.readString();
        videoGpsLocalPath = in.readString();
        videoGpsFileName = in.readString();
        videoAdasHttpPath = in.readString();
        videoAdasLocalPath = in.readString();
        videoAdasFileName = in.readString();
    }


    /**
     * Android's Parcelable mechanism looks up this static CREATOR to rebuild instances;
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * of nulls.
     */
    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };

    public String getThmPath() {
        return thmPath;
    }

    public void setThmPath(String thmPath) {
        this.thmPath = thmPath;
    }

    public String getFileHttpPath() {
        return fileHttpPath;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileHttpPath(String fileHttpPath) {
        this.fileHttpPath = fileHttpPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public int getDuration() {
        return duration;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getType() {
        return type;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public String getStartTime() {
        return startTime;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public String getVideoGpsHttpPath() {
        return videoGpsHttpPath;
    }

    public String getVideoGpsLocalPath() {
        return videoGpsLocalPath;
    }

    public void setVideoGpsHttpPath(String videoGpsHttpPath) {
        this.videoGpsHttpPath = videoGpsHttpPath;
    }

    public void setVideoGpsLocalPath(String videoGpsLocalPath) {
        this.videoGpsLocalPath = videoGpsLocalPath;
    }

    public String getVideoGpsFileName() {
        return videoGpsFileName;
    }

    public void setVideoGpsFileName(String videoGpsFileName) {
        this.videoGpsFileName = videoGpsFileName;
    }

    public String getVideoAdasHttpPath() {
        return videoAdasHttpPath;
    }

    public void setVideoAdasHttpPath(String videoAdasHttpPath) {
        this.videoAdasHttpPath = videoAdasHttpPath;
    }

    public String getVideoAdasLocalPath() {
        return videoAdasLocalPath;
    }

    public void setVideoAdasLocalPath(String videoAdasLocalPath) {
        this.videoAdasLocalPath = videoAdasLocalPath;
    }

    public String getVideoAdasFileName() {
        return videoAdasFileName;
    }

    public void setVideoAdasFileName(String videoAdasFileName) {
        this.videoAdasFileName = videoAdasFileName;
    }

    /**
     * Returns true if fileLocalPath names an existing file; otherwise returns true if
     * transcodePath is non-empty and names an existing file. The transcode check is reached only
     * when fileLocalPath is non-empty, so a null local path with a valid transcodePath still gives
     * false.
     */
    public boolean exists() {
        if (TextUtils.isEmpty(getFileLocalPath())) {
            return false;
        }
        // File.exists queries the filesystem on every call, and nothing is cached here.
        if (new File(getFileLocalPath()).exists()) {
            return true;
        }
        if (!TextUtils.isEmpty(getTranscodePath())
                && new File(getTranscodePath()).exists()) {
            return true;
        }
        return false;
    }

    public boolean isNeedTranscoding() {
        return isNeedTranscoding;
    }

    public void setNeedTranscoding(boolean needTranscoding) {
        isNeedTranscoding = needTranscoding;
    }

    public String getTranscodePath() {
        return transcodePath;
    }

    public void setTranscodePath(String transcodePath) {
        this.transcodePath = transcodePath;
    }

    /**
     * Returns 0 because the flattened form holds only strings and numbers, not file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overwrites every field of dst with this instance's values. Strings are shared by reference,
     * which is fine because String is immutable. dst must be non-null, or the first setter throws
     * NullPointerException.
     */
    public void copy(FileItem dst) {
        dst.setDuration(getDuration());
        dst.setCameraType(getCameraType());
        dst.setEndTime(getEndTime());
        dst.setFileHttpPath(getFileHttpPath());
        dst.setFileLocalPath(getFileLocalPath());
        dst.setFileName(getFileName());
        dst.setEndTimeStamp(getEndTimeStamp());
        dst.setFileSize(getFileSize());
        dst.setStartTime(getStartTime());
        dst.setStartTimeStamp(getStartTimeStamp());
        dst.setThmPath(getThmPath());
        dst.setType(getType());
        dst.setTranscodePath(getTranscodePath());
        dst.setNeedTranscoding(isNeedTranscoding());
        dst.setVideoGpsHttpPath(getVideoGpsHttpPath());
        dst.setVideoGpsLocalPath(getVideoGpsLocalPath());
        dst.setVideoGpsFileName(getVideoGpsFileName());
        dst.setVideoAdasHttpPath(getVideoAdasHttpPath());
        dst.setVideoAdasLocalPath(getVideoAdasLocalPath());
        dst.setVideoAdasFileName(getVideoAdasFileName());
    }

    @Override
    public String toString() {
        return "FileItem{" +
                "fileHttpPath='" + fileHttpPath + '\'' +
                ", fileLocalPath='" + fileLocalPath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", duration=" + duration +
                ", startTime='" + startTime + '\'' +
                ", startTimeStamp=" + startTimeStamp +
                ", endTime='" + endTime + '\'' +
                ", endTimeStamp=" + endTimeStamp +
                ", fileSize=" + fileSize +
                ", type=" + type +
                ", cameraType=" + cameraType +
                ", thmPath='" + thmPath + '\'' +
                ", isNeedTranscoding=" + isNeedTranscoding +
                ", transcodePath='" + transcodePath + '\'' +
                ", videoGpsHttpPath='" + videoGpsHttpPath + '\'' +
                ", videoGpsLocalPath='" + videoGpsLocalPath + '\'' +
                ", videoGpsFileName='" + videoGpsFileName + '\'' +
                ", videoAdasHttpPath='" + videoAdasHttpPath + '\'' +
                ", videoAdasLocalPath='" + videoAdasLocalPath + '\'' +
                ", videoAdasFileName='" + videoAdasFileName + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all 20 fields (13 strings, 4 ints, 2 longs and 1 byte), and the flags argument is
        // not used.
        dest.writeString(fileHttpPath);
        dest.writeString(fileLocalPath);
        dest.writeString(fileName);
        dest.writeInt(duration);
        dest.writeString(startTime);
        dest.writeLong(startTimeStamp);
        dest.writeString(endTime);
        dest.writeLong(endTimeStamp);
        dest.writeInt(fileSize);
        dest.writeInt(type);
        dest.writeInt(cameraType);
        dest.writeString(thmPath);
        dest.writeString(transcodePath);
        dest.writeByte((byte) (isNeedTranscoding ? 1 : 0));
        dest.writeString(videoGpsHttpPath);
        dest.writeString(videoGpsLocalPath);
        dest.writeString(videoGpsFileName);
        dest.writeString(videoAdasHttpPath);
        dest.writeString(videoAdasLocalPath);
        dest.writeString(videoAdasFileName);

    }
}
