/*
 * Describes one animated move: the end points in a list, how long the move takes, and the text for
 * the info window. No field is checked or defaulted, so the list stays null until setList is
 * called.
 */
package com.prirolix.mapoper.Bean;

import java.util.List;

/**
 * @Description：一段平滑移动（起止点、时长、信息窗内容）
 */
public class SmoothMoveBean {
    /**
     * Holds the start and end points as a list; this class does not enforce the number of entries.
     */
    private List<MapLatLng> list;       //起点、终点
    private int duration;               //时长
    private String infoWindowContent;   //信息窗内容（速度）

    public List<MapLatLng> getList() {
        return list;
    }

    public void setList(List<MapLatLng> list) {
        this.list = list;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getInfoWindowContent() {
        return infoWindowContent;
    }

    public void setInfoWindowContent(String infoWindowContent) {
        this.infoWindowContent = infoWindowContent;
    }
}
