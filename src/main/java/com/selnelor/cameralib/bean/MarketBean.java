/*
 * Holds a market's display name and package name as a mutable pair with plain getters and setters.
 */
package com.selnelor.cameralib.bean;

public class MarketBean {
    private String marketPackage;
    private String marketName;

    /**
     * Takes the name first and the package second, the reverse of the field order.
     */
    public MarketBean(String marketName, String marketPackage) {
        this.marketPackage = marketPackage;
        this.marketName = marketName;
    }

    public String getMarketPackage() {
        return marketPackage;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketPackage(String marketPackage) {
        this.marketPackage = marketPackage;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }
}
