/*
 * Describes one step of a device self-test as a plain data holder whose subclasses decide pass or
 * fail. The fields carry a numeric type code, an optional HTTP address with a request count and
 * retry flag, texts for a prompt dialog, a countdown length, a result code and a URL list. The
 * device classes in this package each build a list of anonymous subclasses, fill them through the
 * setters, and implement isPass to judge the data string they are given.
 */
package com.taldeza.dv.activitys.test.bean;

import java.util.List;

public abstract class TestItem {
    /**
     * Stays 0 until setType is called; the device lists assign codes such as 1, 3, 4, 6 and 7.
     */
    int type= 0;

    String httpUrl;
    int requestCont;
    String dialogTitle;
    String dialogContext;
    String dialogLeftBtnText;
    String dialogRightBtnText;
    int countdownDuration;
    /**
     * Defaults to 0; only the wifi entries preset it, to 3.
     */
    int result;
    boolean shouldRetryRequest;//请求失败是否重试
    List<String> urlList;
    /**
     * Receives the text to judge, in the shown implementations a device response, and returns true
     * when this step counts as passed.
     */
    public abstract boolean isPass(String data);
    public int getType() {
        return type;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public int getRequestCont() {
        return requestCont;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public String getDialogContext() {
        return dialogContext;
    }

    public String getDialogLeftBtnText() {
        return dialogLeftBtnText;
    }

    public String getDialogRightBtnText() {
        return dialogRightBtnText;
    }

    public int getCountdownDuration() {
        return countdownDuration;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public void setRequestCont(int requestCont) {
        this.requestCont = requestCont;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setDialogContext(String dialogContext) {
        this.dialogContext = dialogContext;
    }

    public void setDialogLeftBtnText(String dialogLeftBtnText) {
        this.dialogLeftBtnText = dialogLeftBtnText;
    }

    public void setDialogRightBtnText(String dialogRightBtnText) {
        this.dialogRightBtnText = dialogRightBtnText;
    }

    public void setCountdownDuration(int countdownDuration) {
        this.countdownDuration = countdownDuration;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public boolean isShouldRetryRequest() {
        return shouldRetryRequest;
    }

    public void setShouldRetryRequest(boolean shouldRetryRequest) {
        this.shouldRetryRequest = shouldRetryRequest;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }
}
