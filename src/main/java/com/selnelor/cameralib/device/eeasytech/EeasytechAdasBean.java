/*
 * Maps an ADAS JSON message to plain objects for Gson, which fills each field by reflection from
 * the key named in its SerializedName annotation. A message holds an id, a time and a list of Info
 * blocks, each with cars, lanes and pedestrian entries plus two integer counters. Keys absent from
 * the JSON leave the Java defaults: null for the String and lists, 0 for numbers.
 */
package com.selnelor.cameralib.device.eeasytech;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EeasytechAdasBean {

    /**
     * Kept as a String, so Gson expects a JSON string or a number it can render as text here.
     */
    @SerializedName("msgid")
    private String msgid;
    @SerializedName("time")
    private long time;
    /**
     * Null when the message has no info key, so callers must check before iterating.
     */
    @SerializedName("info")
    private List<Info> info;

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public List<Info> getInfo() {
        return info;
    }

    public void setInfo(List<Info> info) {
        this.info = info;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * One detection block inside the info array; all of its collections may be null when the JSON
     * omits them.
     */
    public static class Info {

        @SerializedName("type")
        private String type;

        @SerializedName("cars")
        private List<Car> cars;

        @SerializedName("lanes")
        private List<Lane> lanes;
        /**
         * Typed as Object, so Gson builds generic structures such as maps and lists for each entry
         * rather than a dedicated class.
         */
        @SerializedName("peds")
        private List<Object> peds;
        @SerializedName("size")
        private int size;
        /**
         * Passed through as the raw integer from the JSON; nothing here checks it against the
         * length of cars.
         */
        @SerializedName("frontCarIdx")
        private int frontCarIdx;

        public String getType() {
            return type;
        }

        public int getFrontCarIdx() {
            return frontCarIdx;
        }

        public int getSize() {
            return size;
        }

        public List<Car> getCars() {
            return cars;
        }

        public List<Object> getPeds() {
            return peds;
        }

        public List<Lane> getLanes() {
            return lanes;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setFrontCarIdx(int frontCarIdx) {
            this.frontCarIdx = frontCarIdx;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setCars(List<Car> cars) {
            this.cars = cars;
        }

        public void setPeds(List<Object> peds) {
            this.peds = peds;
        }

        public void setLanes(List<Lane> lanes) {
            this.lanes = lanes;
        }

        public static class Car {

            /**
             * Raw integer list in JSON order; the class sets no fixed length and applies no
             * meaning to each position.
             */
            @SerializedName("box")
            private List<Integer> box;
            @SerializedName("dist")
            private double dist;
            @SerializedName("relativeSpeed")
            private double relativeSpeed;

            public List<Integer> getBox() {
                return box;
            }

            public double getDist() {
                return dist;
            }

            public double getRelativeSpeed() {
                return relativeSpeed;
            }

            public void setBox(List<Integer> box) {
                this.box = box;
            }

            public void setDist(double dist) {
                this.dist = dist;
            }

            public void setRelativeSpeed(double relativeSpeed) {
                this.relativeSpeed = relativeSpeed;
            }
        }

        /**
         * One lane entry; status and exist are left as raw integers for callers to interpret.
         */
        public static class Lane {

            @SerializedName("status")
            private int status;
            @SerializedName("exist")
            private int exist;
            /**
             * Flat list of integers exactly as sent, with no pairing or validation applied here.
             */
            @SerializedName("pts")
            private List<Integer> pts;

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getExist() {
                return exist;
            }

            public void setExist(int exist) {
                this.exist = exist;
            }

            public List<Integer> getPts() {
                return pts;
            }

            public void setPts(List<Integer> pts) {
                this.pts = pts;
            }
        }
    }
}
