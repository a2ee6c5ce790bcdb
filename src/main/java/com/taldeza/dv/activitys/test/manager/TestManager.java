/*
 * Runs a list of device test items one at a time and records each item's result as a code on the
 * item: 1 while it runs, 2 for failed or skipped, 3 for passed. start(List) runs the item at
 * currentPos and start() moves to the next one, so each finished check, button press or worker
 * thread ends by setting a result, asking the ITest listener to redraw and calling start(). The
 * item's type chooses the check: polled HTTP requests, a record-and-listen sequence, three spaced
 * clock reads, a plain dialog, or an outcome reported later through finishTest. One shared
 * instance holds the list, position, current item, dialog and continuous flag. The blocking helper
 * doHttpGetForContent performs every device request, and each call to it in this file runs on a
 * new thread, including the commands that enter and leave test mode and the card format.
 */
package com.taldeza.dv.activitys.test.manager;

import android.app.Activity;
import android.view.View;

import com.taldeza.dv.activitys.test.bean.TestItem;
import com.taldeza.dv.activitys.test.iface.IResult;
import com.taldeza.dv.activitys.test.iface.ITest;
import com.taldeza.dv.activitys.test.view.Dialogfrag;
import com.selnelor.cameralib.device.HeartbeatManager;
import com.selnelor.cameralib.manager.HttpManager;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.net.HttpResult;
import com.prirolix.base.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Objects;

public class TestManager {
    private static String TAG = "TestManager";
    /**
     * Static, so it outlives the other state until release() clears it. Every dialog and UI-thread
     * post goes through it, so getInstence must have been given an activity before any test or
     * format runs.
     */
    private static Activity mActivity;


    private List<TestItem> itemList;
    /**
     * currentPos indexes itemList and may equal its size, which start(List) treats as the end of
     * the run. currentRequestCount counts the finished attempts of the HTTP polling loop for the
     * current item.
     */
    private int currentPos = 0, currentRequestCount = 0;
    private ITest onRefresh;
    /**
     * The item at currentPos once start(List) has picked it. Worker threads and callbacks read
     * this field rather than a captured copy, so they act on whatever item is current when they
     * run.
     */
    private TestItem current;
    /**
     * When true, start() steps to the next item after each result. The end-of-list branch and
     * testItem set it false, after which start() does nothing and items run only through testItem.
     * release() sets it back to true.
     */
    private boolean isContinuous = true;
    /**
     * Set by the replies to the test-mode command in starTestModel and cleared by endTestModel.
     * start(List) holds back the item whose title contains the fixed text until this is true.
     */
    private boolean isTestCmdPass = false;
    /**
     * The single dialog slot. Each new dialog replaces it, and the click listeners and finishTest
     * dismiss through this field, so they act on the dialog stored last, which is not necessarily
     * the one that was clicked.
     */
    private Dialogfrag dialogfrag;
    private static TestManager instence;
    /**
     * Last reply text of a test-mode command; it is appended to the retry dialog's message.
     */
    private String testCmdPassStr = "";
    /**
     * Mode read from preferences by starTestModel and reused by endTestModel to choose the exit
     * URL. It stays 0 until starTestModel has read it.
     */
    private int autoTestModel;

    /**
     * Creates the shared instance on the first call, without locking. It replaces the stored
     * activity only when a non-null one is passed, so passing null keeps the previous activity.
     */
    public static TestManager getInstence(Activity activity) {
        if (instence == null) {
            instence = new TestManager();
        }
        if (activity != null) {
            mActivity = activity;
        }
        return instence;
    }

    /**
     * Runs the item at currentPos. The list reference is stored on each call, so passing a new
     * list replaces the old one without resetting currentPos.
     */
    public void start(List<TestItem> itemList) {
        this.itemList = itemList;
        // A null or empty list only logs and returns; no other state changes.
        if (itemList == null || itemList.size() < 1) {
            LogWriteFile.write(TAG, "\u6ca1\u6709\u6d4b\u8bd5\u9879\uff0c\u7ed3\u675f", "logTest.txt");
            return;
        }
        // Past the end of the list, the position goes back to 0 and continuous mode stops. The
        // summary dialog appears only when every item has result 3; with any other result the run
        // ends silently. Its left button closes the dialog and its right button finishes the
        // activity.
        if (currentPos >= this.itemList.size()) {
            LogWriteFile.write(TAG, "\u6ca1\u6709\u6d4b\u8bd5\u9879\u4e86\uff0c\u7ed3\u675f", "logTest.txt");
            currentPos = 0;
            boolean isALLTestSuccess = true;
            isContinuous = false;
            for (TestItem item : this.itemList) {
                if (item.getResult() != 3)
                    isALLTestSuccess = false;
            }
            if (isALLTestSuccess) {
                dialogfrag = Dialogfrag.newInstance("\u63d0\u793a", "\u5168\u90e8\u6d4b\u8bd5\u901a\u8fc7", "\u53d6\u6d88", "\u7ee7\u7eed\u4e0b\u4e00\u4e2a");
                dialogfrag.setOnLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogfrag.dismissAllowingStateLoss();

                    }
                });
                dialogfrag.setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.finish();
                    }
                });

                dialogfrag.show(mActivity.getFragmentManager(), null);
            }
            return;
        }
        this.current = itemList.get(currentPos);

        LogWriteFile.write(TAG, "\u5f00\u59cb\u6d4b\u8bd5 " + current.getDialogTitle(), "logTest.txt");
        // An item already at 3 is skipped by moving on with start(), which only advances in
        // continuous mode. testItem sets its item to 1 before calling here, so an item chosen by
        // hand is never skipped by this check.
        if (current.getResult() == 3) {
            LogWriteFile.write(TAG, "\u5df2\u901a\u8fc7\uff0c\u4e0d\u7528\u6d4b\u8bd5", "logTest.txt");
            start();
            return;
        }
        // The item is marked running (1) only when a listener is set. Without one, the item keeps
        // its earlier result while it runs.
        if (null != onRefresh) {
            current.setResult(1);
            onRefresh.refrefh(0, itemList);
        }
        // The item's own dialog is built for every type but shown below only for type 4. Other
        // types keep it in dialogfrag so that finishTest can dismiss it. Left marks 2, right marks
        // 3, and both move on through start().
        dialogfrag = Dialogfrag.newInstance(current.getDialogTitle(), current.getDialogContext(), current.getDialogLeftBtnText(), current.getDialogRightBtnText());
        dialogfrag.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogWriteFile.write(TAG, current.getDialogTitle() + "\u624b\u52a8 \u8df3\u8fc7\u6216\u53d6\u6d88 ", "logTest.txt");
                current.setResult(2);
                if (null != onRefresh) {
                    onRefresh.refrefh(0, itemList);
                }
                start();
            }
        });
        dialogfrag.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogWriteFile.write(TAG, current.getDialogTitle() + "\u624b\u52a8 \u6d4b\u8bd5\u901a\u8fc7 ", "logTest.txt");
                current.setResult(3);
                dialogfrag.dismissAllowingStateLoss();
                if (null != onRefresh) {
                    onRefresh.refrefh(0, itemList);
                }
                start();
            }
        });
        if (current == null) {
            return;
        }
        // An item whose title contains this fixed text needs the test-mode command accepted first.
        // While it is not, the command is sent in the background and a retry dialog is shown
        // instead of the item dialog, and cancelling fails the item and moves on. Because
        // starTestModel sleeps 2 s before sending, a retry pressed sooner finds the flag still
        // false.
        if (current.getDialogTitle().contains("\u91cd\u529b\u611f\u5e94") && !isTestCmdPass) {
            starTestModel();
            dialogfrag = Dialogfrag.newInstance("\u63d0\u793a", "\u6d4b\u8bd5\u6307\u4ee4\u672a\u53d1\u9001\u6210\u529f\uff0c\u8bf7\u70b9\u51fb\u91cd\u8bd5 " + testCmdPassStr, "\u53d6\u6d88", "\u91cd\u8bd5");
            dialogfrag.setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogfrag.dismissAllowingStateLoss();
                    current.setResult(2);
                    if (null != onRefresh) {
                        onRefresh.refrefh(0, itemList);
                    }
                    start();
                }
            });
            dialogfrag.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry re-runs the same item at currentPos through start(list), also when
                    // continuous mode is off. If the command has not succeeded yet, the click does
                    // nothing.
                    if (isTestCmdPass) {
                        start(itemList);
                    }
                }
            });
            dialogfrag.show(mActivity.getFragmentManager(), null);
            return;
        }

        // Type codes pick the check. 1 polls an HTTP URL, 5 runs the record-and-listen sequence, 4
        // shows the item dialog and waits for a button, and 6 reads the clock three times. 3
        // starts nothing, so only finishTest or testItem moves on from it. 7 moves straight on and
        // leaves its result at 1. An unknown type only logs.
        switch (current.getType()) {
            case 1:
                httpRequest();
                break;
            case 3:
                // nothing to start for this type
                break;
            case 5:
                wheatAndTrumpet();
                break;
            case 4:
                dialogfrag.show(mActivity.getFragmentManager(), null);
                break;
            case 6:
                rtcTest();
                break;
            case 7:
                LogHelper.d(TAG, "\u7b49\u5f85\u63a5\u6536\u8bbe\u5907\u6570\u636e\u6765\u5224\u65ad\u662f\u5426\u901a\u8fc7 " + current.getType());
                start();
                break;
            default:
                LogHelper.d(TAG, "\u672a\u77e5\u6d4b\u8bd5\u7c7b\u578b " + current.getType());
                break;
        }
    }

    /**
     * Moves to the next item and runs it. It does nothing when continuous mode is off or no item
     * has been picked yet, so callers can call it after setting a result without checking first.
     * It runs on a worker thread when called from the polling, clock or record threads.
     */
    public void start() {
        if (!isContinuous) {
            return;
        }
        if (current == null) {
            return;
        }
        currentPos++;
        start(itemList);
    }


    /**
     * Records an outcome reported from outside the built-in checks: true sets 3 and false sets 2.
     * It then dismisses whatever dialog is in dialogfrag, refreshes and moves on. Both current and
     * dialogfrag must be non-null, meaning start(List) has picked an item.
     */
    public void finishTest(boolean isSuccess) {
        if (isSuccess) {
            LogWriteFile.write(TAG, "\u901a\u8fc7", "logTest.txt");
            current.setResult(3);
        } else {
            LogWriteFile.write(TAG, "\u672a\u901a\u8fc7", "logTest.txt");
            current.setResult(2);
        }
        dialogfrag.dismissAllowingStateLoss();
        if (null != onRefresh) {
            onRefresh.refrefh(0, itemList);
        }
        start();
    }

    public TestItem getCurrentItem() {
        return current;
    }

    /**
     * refrefh is called with 0 after each result change, and with 1 once the record sequence has
     * stored a file path. It is called on whichever thread changed the result, often a worker
     * thread.
     */
    public void setOnRefresh(ITest onRefresh) {
        this.onRefresh = onRefresh;
    }

    /**
     * Clears the run state and the activity, but keeps the singleton itself, the test-mode flag,
     * its reply text and the cached mode. isContinuous goes back to true, so the next start(List)
     * runs continuously from item 0.
     */
    public void release() {
        itemList = null;
        dialogfrag = null;
        currentPos = 0;
        onRefresh = null;
        currentRequestCount = 0;
        mActivity = null;
        current = null;
        isContinuous = true;
    }

    /**
     * Performs a blocking GET and reports the outcome twice: through the callback, which runs on
     * the calling thread before this returns, and through the returned HttpResult. Only status 200
     * counts as success. Any other status gives its number as the content, and an exception gives
     * status -1 with the exception text, so content is never null. Example: a 404 reply calls back
     * with (false, 404, "404").
     */
    public static HttpResult doHttpGetForContent(String url, final int timeout, IResult iResult) {
        HttpResult result = new HttpResult();
        // HttpManager receives the raw URL, while the connection opens the URL returned by
        // GlobalData.toCamera.
        HttpManager.getInstance().setUrl(url);
        HttpURLConnection con = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            con = (HttpURLConnection) new URL(GlobalData.toCamera(url)).openConnection();
            // The same timeout, in milliseconds, bounds both the connection and each read.
            con.setReadTimeout(timeout);
            con.setConnectTimeout(timeout);
            con.setRequestProperty("Accept", "*/*");
            con.setRequestProperty("Accept-Language", "zh-Hans-CN;q=1, es-CN;q=0.9, vi-CN;q=0.8, zh-Hant-CN;q=0.7, en-CN;q=0.6");
            con.setRequestProperty("Connection", "keep-alive");
            // getResponseCode sends the request and blocks until a reply arrives or the timeout is
            // reached.
            result.statusCode = con.getResponseCode();
            if (result.statusCode == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
                String line = null;
                // readLine drops line breaks, so a multi-line body arrives as one joined string.
                // Callers that split the body use ';' rather than newlines.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                result.content = stringBuilder.toString();
                if (iResult != null) {
                    iResult.result(true, result.statusCode, result.content);
                }
            } else {
                result.content = "" + result.statusCode;
                LogWriteFile.w(TAG, "\u8bf7\u6c42\u5931\u8d25 result.statusCode " + result.statusCode);
                LogHelper.d(TAG, "url456 \u8bf7\u6c42\u5931\u8d25 result.statusCode " + result.statusCode);
                if (iResult != null) {
                    iResult.result(false, result.statusCode, result.content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.statusCode = -1;
            result.content = e.toString();
            LogHelper.e(TAG, "MstartDvrProtocol Exception " + e.toString());
            LogWriteFile.w(TAG, "MstartDvrProtocol Exception " + e.toString());
            if (iResult != null) {
                iResult.result(false, result.statusCode, result.content);
            }
        } finally {
            // Replies from URLs containing this fragment are also logged in full.
            if (null != url && url.contains("checkupgradepktinfo")) {
                LogHelper.d("12233", "url \u8fd4\u56de:" + result.content + " result.statusCode " + result.statusCode);
            }
            // Clears the heartbeat manager's request flag after every call, whether it succeeded
            // or not, and releases the connection.
            HeartbeatManager.getInstance().setHttpRequeststatus(false);
            if (con != null) {
                con.disconnect();
            }
        }
        return result;

    }

    /**
     * Polls the item's URL up to getRequestCont() times, one second apart, on a new thread. Each
     * finished attempt increments currentRequestCount inside the callback, which runs before
     * doHttpGetForContent returns, so the check after the call already sees the new count.
     */
    private void httpRequest() {
        currentRequestCount = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Example with a request count of 3: attempt 1 fails (count 1, result 2) and the
                // thread sleeps, then attempt 2 passes isPass (count 2, result 3) and it sleeps
                // again. On the next loop the item is at 3, so unless isShouldRetryRequest is set
                // the branch below refreshes and moves on. With the retry flag set, all three
                // attempts run and the last one decides. A request count of 0 skips the loop, so
                // nothing moves on from here.
                while (current != null && currentRequestCount < current.getRequestCont()) {
                    if (current.isShouldRetryRequest() || current.getResult() != 3) {
                        if (currentRequestCount >= current.getRequestCont()) {
                            LogHelper.d(TAG, " \u6d4b\u8bd5\u7ed3\u675f ");
                            if (null != onRefresh) {
                                onRefresh.refrefh(0, itemList);
                            }
                            start();
                            return;
                        }

                        doHttpGetForContent(current.getHttpUrl(), 5000, new IResult() {
                            @Override
                            public void result(boolean isSuccess, int code, String content) {
                                currentRequestCount++;
                                if (!isSuccess) {
                                    // A failure with code -2 takes the count back, so that attempt
                                    // does not use up one of the allowed requests and the loop
                                    // tries again after its sleep.
                                    if (code == -2) {
                                        currentRequestCount--;
                                        return;
                                    }
                                    // A request failure marks 2 without a refresh; a later attempt
                                    // can still overwrite it with 3.
                                    current.setResult(2);
                                    LogWriteFile.write(TAG, "\u7b2c" + currentRequestCount + "\u6b21\u8bf7\u6c42\u5931\u8d25 " + content + " code " + code, "logTest.txt");
                                    return;
                                }
                                // isPass judges the body. A miss also rewrites the item's dialog
                                // text with the attempt number.
                                if (current.isPass(content)) {
                                    LogHelper.d(TAG, " \u6d4b\u8bd5\u901a\u8fc7 ");
                                    LogWriteFile.write(TAG, "\u7b2c" + currentRequestCount + "\u6b21\u6d4b\u8bd5\u901a\u8fc7", "logTest.txt");
                                    current.setResult(3);
                                } else {

                                    current.setDialogContext("\u7b2c" + currentRequestCount + "\u6b21\u6d4b\u8bd5\u5931\u8d25");
                                    LogWriteFile.write(TAG, "\u7b2c" + currentRequestCount + " \u672a\u901a\u8fc7\u81ea\u5b9a\u4e49\u89c4\u5219 ", "logTest.txt");
                                    current.setResult(2);
                                }
                                if (null != onRefresh) {
                                    onRefresh.refrefh(0, itemList);
                                }
                            }
                        });
                        // Reaching the limit moves on with whatever result the last attempt left,
                        // pass or fail.
                        if (currentRequestCount >= current.getRequestCont()) {
                            start();
                            return;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupt ends the thread with an unchecked exception, so the
                            // item does not move on.
                            throw new RuntimeException(e);
                        }
                        continue;
                    }

                    // Reached only when the item is already at 3 and no retry is requested.
                    LogHelper.d(TAG, "\u5df2\u7ecf\u901a\u8fc7\uff0c\u4e0d\u91cd\u590d\u8bf7\u6c42");
                    if (null != onRefresh) {
                        onRefresh.refrefh(0, itemList);
                    }
                    start();
                    return;
                }
            }

        }).start();

    }

    /**
     * Needs at least three URLs, used as index 0 = stop recording, 1 = start recording and 2 =
     * file list. Index 3 is read later, after the confirm press, and only when the list has
     * one.
     */
    private void wheatAndTrumpet() {
        // Both checks run before the thread starts. Either failure only logs, leaving the item
        // without a dialog and without a call to start().
        if (current.getUrlList() == null) {
            LogHelper.e(TAG, "url \u5217\u8868\u4e3a\u7a7a");
            return;
        }
        if (current.getUrlList().size() < 3) {
            LogHelper.e(TAG, "url \u5217\u8868\u5c0f\u4e8e3\uff0c\u81f3\u5c11\u9700\u8981\u5f00\u59cb\u5f55\u50cf\uff0c\u505c\u6b62\u5f55\u50cf\uff0c\u83b7\u53d6\u6587\u4ef6\u5217\u8868\u4e09\u6761url");
            return;
        }
        // Stops any recording, waits one second, then starts recording. If either request fails,
        // the item is marked 2 and refreshed, but the sequence still goes on to show the prompt
        // dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doHttpGetForContent(current.getUrlList().get(0), 5000, new IResult() {
                    @Override
                    public void result(boolean isSuccess, int code, String content) {
                        if (isSuccess) {
                            LogWriteFile.write(TAG, "\u505c\u6b62\u5f55\u50cf\u6210\u529f ", "logTest.txt");
                        } else {
                            LogWriteFile.write(TAG, "\u505c\u6b62\u5f55\u50cf\u5931\u8d25 ", "logTest.txt");
                            current.setResult(2);
                            current.setDialogContext("\u505c\u6b62\u5f55\u50cf\u5931\u8d25");
                            if (null != onRefresh) {
                                onRefresh.refrefh(0, itemList);
                            }
                        }
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // The list is read again after the sleep. If it has become null, the item fails
                // and the sequence ends without moving on.
                if (current.getUrlList() == null) {
                    current.setResult(2);
                    current.setDialogContext("\u5f00\u59cb\u5f55\u50cf\u5931\u8d25");
                    if (null != onRefresh) {
                        onRefresh.refrefh(0, itemList);
                    }
                    return;
                }
                doHttpGetForContent(current.getUrlList().get(1), 5000, new IResult() {
                    @Override
                    public void result(boolean isSuccess, int code, String content) {
                        if (isSuccess) {
                            LogWriteFile.write(TAG, "\u5f00\u59cb\u5f55\u50cf\u6210\u529f ", "logTest.txt");
                        } else {
                            LogWriteFile.write(TAG, "\u5f00\u59cb\u5f55\u50cf\u5931\u8d25 " + content, "logTest.txt");
                            current.setResult(2);
                            current.setDialogContext("\u5f00\u59cb\u5f55\u50cf\u5931\u8d25");
                            if (null != onRefresh) {
                                onRefresh.refrefh(0, itemList);
                            }
                        }
                    }
                });

                // Dialogs are created on the UI thread, so the prompt is posted there. The prompt
                // has only a left text; pressing it runs the stop and file-list requests on
                // another thread because they block.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogfrag = Dialogfrag.newInstance("\u54aa\u5934\u548c\u5587\u53ed", "\u8bf7\u5728\u8bb0\u5f55\u4eea\u65c1\u8fb9\u5236\u9020\u58f0\u97f3", "\u7ed3\u675f\u5f55\u5236", null);
                        dialogfrag.setOnLeftClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doHttpGetForContent(current.getUrlList().get(0), 5000, new IResult() {
                                            @Override
                                            public void result(boolean isSuccess, int code, String content) {
                                                if (isSuccess) {
                                                    LogWriteFile.write(TAG, "\u505c\u6b62\u5f55\u50cf\u6210\u529f " + content, "logTest.txt");
                                                } else {
                                                    LogWriteFile.write(TAG, "\u505c\u6b62\u5f55\u50cf\u5931\u8d25 " + content, "logTest.txt");
                                                    current.setResult(2);
                                                    current.setDialogContext("\u505c\u6b62\u5f55\u50cf\u5931\u8d25");
                                                    if (null != onRefresh) {
                                                        onRefresh.refrefh(0, itemList);
                                                    }
                                                }
                                            }
                                        });
                                        // The file-list reply must contain ';'. If it does not,
                                        // the item fails and the run moves on.
                                        doHttpGetForContent(current.getUrlList().get(2), 5000, new IResult() {
                                            @Override
                                            public void result(boolean isSuccess, int code, String content) {
                                                if (isSuccess) {
                                                    LogWriteFile.write(TAG, "\u83b7\u53d6\u6587\u4ef6\u5217\u8868\u6210\u529f " + content, "logTest.txt");
                                                    if (content == null || !content.contains(";")) {
                                                        LogWriteFile.write(TAG, "\u83b7\u53d6\u6587\u4ef6\u5217\u8868\u5931\u8d25 " + content, "logTest.txt");
                                                        current.setDialogContext("\u83b7\u53d6\u6587\u4ef6\u5217\u8868\u5931\u8d25 " + content);
                                                        current.setResult(2);
                                                        if (null != onRefresh) {
                                                            onRefresh.refrefh(0, itemList);
                                                        }
                                                        start();
                                                        return;
                                                    }
                                                    // split drops trailing empty strings, so a reply of
                                                    // just ";" gives an empty array. videoPath then
                                                    // stays null and the item fails without moving on. A
                                                    // reply of "a.mp4;b.mp4" gives "a.mp4".
                                                    String[] videos = content.split(";");
                                                    String videoPath = null;
                                                    if (videos.length > 0) {
                                                        videoPath = videos[0];
                                                    }
                                                    if (videoPath == null) {
                                                        LogWriteFile.write(TAG, "\u83b7\u89c6\u9891\u64ad\u653e\u5730\u5740\u5931\u8d25 " + content, "logTest.txt");
                                                        current.setResult(2);
                                                        if (null != onRefresh) {
                                                            onRefresh.refrefh(0, itemList);
                                                        }
                                                        return;
                                                    }
                                                    // The first path is stored in the item's dialog
                                                    // text. After the question dialog is posted, refrefh
                                                    // is called with 1, the only call in this file that
                                                    // passes that value.
                                                    current.setDialogContext(videoPath);
                                                    mActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Asks whether sound was heard. Left fails the item
                                                            // and right passes it; both clear the stored path
                                                            // and move on.
                                                            dialogfrag = Dialogfrag.newInstance(current.getDialogTitle(), "\u662f\u5426\u542c\u5230\u58f0\u97f3\uff1f", "\u6ca1\u6709", "\u542c\u5230\u4e86");
                                                            dialogfrag.setOnLeftClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    current.setResult(2);
                                                                    current.setDialogContext("");
                                                                    dialogfrag.dismissAllowingStateLoss();
                                                                    if (null != onRefresh) {
                                                                        onRefresh.refrefh(0, itemList);
                                                                    }
                                                                    start();
                                                                }
                                                            });
                                                            dialogfrag.setOnRightClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    current.setResult(3);
                                                                    current.setDialogContext("");
                                                                    dialogfrag.dismissAllowingStateLoss();
                                                                    if (null != onRefresh) {
                                                                        onRefresh.refrefh(0, itemList);
                                                                    }
                                                                    // Closing uses the fourth URL, when there is one, and
                                                                    // is fired on its own thread. The run advances without
                                                                    // waiting for the reply.
                                                                    final String closeVioce = current.getUrlList().size() > 3 ? current.getUrlList().get(3) : null;
                                                                    if (closeVioce != null) new Thread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            doHttpGetForContent(closeVioce, 5000, new IResult() {
                                                                                @Override
                                                                                public void result(boolean isSuccess, int code, String content) {
                                                                                    if (isSuccess) {
                                                                                        LogHelper.d(TAG, "\u5173\u95ed\u5f55\u97f3\u6210\u529f " + content);
                                                                                    } else {
                                                                                        LogHelper.d(TAG, "\u5173\u95ed\u5f55\u97f3\u5931\u8d25 " + content);
                                                                                    }
                                                                                }
                                                                            });
                                                                        }
                                                                    }).start();
                                                                    start();
                                                                }
                                                            });
                                                            dialogfrag.show(mActivity.getFragmentManager(), null);
                                                        }
                                                    });
                                                    if (null != onRefresh) {
                                                        onRefresh.refrefh(1, itemList);
                                                    }
                                                } else {
                                                    LogWriteFile.write(TAG, "\u83b7\u53d6\u6587\u4ef6\u5217\u8868\u5931\u8d25 " + content, "logTest.txt");
                                                    current.setDialogContext("\u83b7\u53d6\u6587\u4ef6\u5217\u8868\u5931\u8d25");
                                                    current.setResult(2);
                                                    if (null != onRefresh) {
                                                        onRefresh.refrefh(0, itemList);
                                                    }
                                                    start();
                                                }

                                            }
                                        });


                                    }
                                }).start();

                            }
                        });
                        // Right-button handler of the prompt dialog, which was created with no
                        // right text. It passes the item without the stop and file-list checks.
                        dialogfrag.setOnRightClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                current.setResult(3);
                                dialogfrag.dismissAllowingStateLoss();
                                if (null != onRefresh) {
                                    onRefresh.refrefh(0, itemList);
                                }
                                start();
                            }
                        });
                        dialogfrag.show(mActivity.getFragmentManager(), null);

                    }
                });
            }

        }).start();
    }

    /**
     * Reads the item's URL three times, 2 s apart, on a new thread. The item passes only if every
     * reading has an rtc value, satisfies isPass and differs from the reading before it. Each
     * passing reading is stored without quotes in the item's dialog text, and the next reading
     * compares against that. Callbacks run before doHttpGetForContent returns, so the result
     * checks after each call see what the callback set.
     */
    public void rtcTest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (current == null) {
                    return;
                }
                doHttpGetForContent(current.getHttpUrl(), 5000, new IResult() {
                    @Override
                    public void result(boolean isSuccess, int code, String content) {
                        if (current == null) {
                            return;
                        }
                        if (!isSuccess) {
                            // A failed first request only logs and leaves the result at 1. The
                            // next read still happens and compares against whatever the dialog
                            // text held.
                            LogHelper.d(TAG, "\u7b2c1\u6b21\u8bf7\u6c42\u5931\u8d25 " + content + " code " + code);
                            LogWriteFile.write(TAG, "\u7b2c1\u6b21\u8bf7\u6c42\u5931\u8d25 " + content + " code " + code, "logTest.txt");
                            return;
                        }
                        boolean isPass = true;
                        // A null from Utils.parseMeg for the "rtc" key fails the reading.
                        String lastRTc = Utils.parseMeg(content, "rtc", "=", ";");
                        if (lastRTc == null) {
                            LogWriteFile.write(TAG, "\u7b2c1\u6b21\u672a\u83b7\u53d6\u5230RTC\u65f6\u95f4 " + content, "logTest.txt");
                            current.setDialogContext("\u7b2c1\u6b21\u672a\u83b7\u53d6\u5230RTC\u65f6\u95f4 " + content);
                            current.setResult(2);
                            isPass = false;
                        }
                        // Both checks run even after the first has failed, so the later message
                        // overwrites the earlier one in the dialog text.
                        if (!current.isPass(content)) {
                            LogWriteFile.write(TAG, "\u7b2c1\u6b21\u65f6\u95f4\u4e0d\u6b63\u786e " + lastRTc, "logTest.txt");
                            current.setDialogContext("\u7b2c1\u6b21\u65f6\u95f4\u4e0d\u6b63\u786e " + lastRTc);
                            current.setResult(2);
                            isPass = false;
                        }
                        if (isPass) {
                            // Quotes are stripped before storing. Later reads strip them the same
                            // way before comparing against this stored text.
                            lastRTc = lastRTc.replace("\"", "");
                            LogWriteFile.write(TAG, "\u7b2c1\u6b21\u6d4b\u8bd5\u901a\u8fc7 " + lastRTc, "logTest.txt");
                            current.setDialogContext(lastRTc);
                        }
                        if (null != onRefresh) {
                            onRefresh.refrefh(0, itemList);
                        }
                    }
                });
                if (current == null) {
                    return;
                }

                // Result 2 from the first reading ends the test here and moves on. A request
                // failure does not set 2, so it does not end the test.
                if (current.getResult() == 2) {
                    start();
                    return;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                if (current == null) {
                    return;
                }
                doHttpGetForContent(current.getHttpUrl(), 5000, new IResult() {
                    @Override
                    public void result(boolean isSuccess, int code, String content) {
                        if (current == null) {
                            return;
                        }
                        if (!isSuccess) {
                            LogWriteFile.write(TAG, "\u7b2c2\u6b21\u8bf7\u6c42\u5931\u8d25 " + content + " code " + code, "logTest.txt");
                            return;
                        }
                        boolean isPass = true;

                        String oldRtc = current.getDialogContext();
                        String lastRTc = Utils.parseMeg(content, "rtc", "=", ";");
                        if (lastRTc == null) {
                            LogWriteFile.write(TAG, "\u7b2c2\u6b21\u672a\u83b7\u53d6\u5230RTC\u65f6\u95f4 " + content, "logTest.txt");
                            current.setDialogContext("\u7b2c2\u6b21\u672a\u83b7\u53d6\u5230RTC\u65f6\u95f4 " + content);
                            current.setResult(2);
                            isPass = false;
                        }
                        if (!current.isPass(content)) {
                            LogWriteFile.write(TAG, "\u7b2c2\u6b21\u65f6\u95f4\u4e0d\u6b63\u786e " + lastRTc, "logTest.txt");
                            current.setDialogContext("\u7b2c2\u6b21\u65f6\u95f4\u4e0d\u6b63\u786e " + lastRTc);
                            current.setResult(2);
                            isPass = false;
                        }
                        // A value equal to the stored one means the reading did not change over
                        // the 2-second wait, and the item fails. Example: a stored 12:00:01 and a
                        // reply value of "12:00:01" in quotes compare equal once the quotes are
                        // stripped.
                        if (lastRTc != null && oldRtc.equals(lastRTc.replace("\"", ""))) {
                            LogWriteFile.write(TAG, "\u7b2c2\u6b21,\u65f6\u95f4\u672a\u8d70\uff0c\u4e0e\u4e0a\u4e00\u6b21\u65f6\u95f4\u76f8\u540c " + lastRTc, "logTest.txt");
                            current.setDialogContext("\u7b2c2\u6b21,\u65f6\u95f4\u672a\u8d70\uff0c\u4e0e\u4e0a\u4e00\u6b21\u65f6\u95f4\u76f8\u540c " + lastRTc);
                            current.setResult(2);
                            isPass = false;
                        }
                        if (isPass) {
                            lastRTc = lastRTc.replace("\"", "");
                            LogWriteFile.write(TAG, "\u7b2c2\u6b21\u6d4b\u8bd5\u901a\u8fc7 " + lastRTc, "logTest.txt");
                            current.setDialogContext(lastRTc);
                        }
                        if (null != onRefresh) {
                            onRefresh.refrefh(0, itemList);
                        }
                    }
                });
                if (current == null) {
                    return;
                }
                if (current.getResult() == 2) {
                    start();
                    return;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                if (current == null) {
                    return;
                }
                doHttpGetForContent(current.getHttpUrl(), 5000, new IResult() {
                    @Override
                    public void result(boolean isSuccess, int code, String content) {
                        if (current == null) {
                            return;
                        }
                        // Unlike the first two reads, a failed third request marks the item 2.
                        if (!isSuccess) {
                            LogWriteFile.write(TAG, "\u7b2c3\u6b21\u8bf7\u6c42\u5931\u8d25 " + content + " code " + code, "logTest.txt");
                            current.setResult(2);
                            if (null != onRefresh) {
                                onRefresh.refrefh(0, itemList);
                            }
                            return;
                        }
                        boolean isPass = true;

                        String oldRtc = current.getDialogContext();
                        String lastRTc = Utils.parseMeg(content, "rtc", "=", ";");
                        if (lastRTc == null) {
                            LogWriteFile.write(TAG, "\u7b2c3\u6b21\u672a\u83b7\u53d6\u5230RTC\u65f6\u95f4 " + content, "logTest.txt");
                            current.setDialogContext("\u7b2c3\u6b21\u672a\u83b7\u53d6\u5230RTC\u65f6\u95f4 " + content);
                            current.setResult(2);
                            isPass = false;
                        }
                        if (!current.isPass(content)) {
                            LogWriteFile.write(TAG, "\u7b2c3\u6b21\u65f6\u95f4\u4e0d\u6b63\u786e " + lastRTc, "logTest.txt");
                            current.setDialogContext("\u7b2c3\u6b21\u65f6\u95f4\u4e0d\u6b63\u786e " + lastRTc);
                            current.setResult(2);
                            isPass = false;
                        }
                        if (lastRTc != null && oldRtc.equals(lastRTc.replace("\"", ""))) {
                            LogWriteFile.write(TAG, "\u7b2c3\u6b21,\u65f6\u95f4\u672a\u8d70\uff0c\u4e0e\u4e0a\u4e00\u6b21\u65f6\u95f4\u76f8\u540c " + lastRTc, "logTest.txt");
                            current.setDialogContext("\u7b2c3\u6b21,\u65f6\u95f4\u672a\u8d70\uff0c\u4e0e\u4e0a\u4e00\u6b21\u65f6\u95f4\u76f8\u540c " + lastRTc);
                            current.setResult(2);
                            isPass = false;
                        }
                        // Only the third reading can set 3. The first two leave the result at 1
                        // when they pass.
                        if (isPass) {
                            lastRTc = lastRTc.replace("\"", "");
                            current.setDialogContext(lastRTc);
                            LogWriteFile.write(TAG, "\u6d4b\u8bd5\u901a\u8fc7 " + lastRTc, "logTest.txt");
                            current.setResult(3);
                        }
                        if (null != onRefresh) {
                            onRefresh.refrefh(0, itemList);
                        }
                    }
                });
                // Moves on after the third reading, whatever its outcome.
                start();
            }
        }).start();
    }

    /**
     * Sends the command that puts the device into test mode and records in isTestCmdPass whether
     * the reply matches the expected text. It waits 2 s, reads the mode from preferences and picks
     * one of two URLs, with mode 3 choosing the first. The reply check compares the stored
     * preference with a named mode constant. For that mode the body must contain a fixed text;
     * otherwise it must equal another fixed text exactly.
     */
    public void starTestModel() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                autoTestModel = SharedPreferencesUtil.getAutoTestModel(mActivity);
                String url = "";
                if (autoTestModel == 3) {
                    url = "http://192.168.169.1/app/autotest?val=1";
                } else {
                    url = "http://192.168.0.1/cgi-bin/hisnet/workmodecmd.cgi?&-cmd=testmodeON";
                }

                HttpResult result = doHttpGetForContent(url, 1000, new IResult() {
                    @Override
                    public void result(boolean isSuccess, int code, String content) {
                        LogHelper.d(TAG, "\u53d1\u9001\u6d4b\u8bd5\u6a21\u5f0f " + SharedPreferencesUtil.getAutoTestModel(mActivity) + " isSuccess " + isSuccess);
                        int m = SharedPreferencesUtil.getAutoTestModel(mActivity);
                        if (m == SharedPreferencesUtil.AUTO_TEST_MODEL_EEASYTECH) {
                            isTestCmdPass = isSuccess && content.contains("set success");
                        } else {
                            isTestCmdPass = isSuccess && content.equals("Success");
                        }
                        testCmdPassStr = content;
                        LogHelper.d(TAG, "\u53d1\u9001\u6d4b\u8bd5\u6a21\u5f0f1" + (isTestCmdPass ? "\u6210\u529f" : "\u5931\u8d25 error " + content));
                        LogWriteFile.write(TAG, "\u53d1\u9001\u6d4b\u8bd5\u6a21\u5f0f1" + (!isTestCmdPass ? "\u5931\u8d25 error " + content : "\u6210\u529f"), "logTest.txt");
                    }
                });
                // A 200 reply without the -2222 marker ends the thread here. Any other status, or
                // a reply that carries the marker, waits 2 s and sends the same command once more,
                // and that reply overwrites the flag.
                if (result.statusCode == 200) {
                    if (!result.content.contains("-2222")) {
                        return;
                    }
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                doHttpGetForContent(url, 1000, new IResult() {
                    @Override
                    public void result(boolean isSuccess, int code, String content) {
                        // The second reply is ignored when no item is current, leaving the flag as
                        // the first reply set it.
                        if (current == null) {
                            return;
                        }
                        int m = SharedPreferencesUtil.getAutoTestModel(mActivity);
                        if (m == SharedPreferencesUtil.AUTO_TEST_MODEL_EEASYTECH) {
                            isTestCmdPass = isSuccess && content.contains("set success");
                        } else {
                            isTestCmdPass = isSuccess && content.equals("Success");
                        }
                        testCmdPassStr = content;
                        LogHelper.d(TAG, "\u53d1\u9001\u6d4b\u8bd5\u6a21\u5f0f2" + (isTestCmdPass ? "\u6210\u529f" : "\u5931\u8d25 error " + content));
                        LogWriteFile.write(TAG, "\u53d1\u9001\u6d4b\u8bd5\u6a21\u5f0f2" + (!isTestCmdPass ? "\u5931\u8d25 error " + content : "\u6210\u529f"), "logTest.txt");
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the matching exit command and reuses isTestCmdPass to log its outcome. The flag is
     * cleared afterwards either way, so test mode is entered again on the next visit.
     */
    public void endTestModel() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "";
                // Uses the mode cached by starTestModel. If that never ran, the value is 0 and the
                // second URL is used.
                if (autoTestModel == 3) {
                    url = "http://192.168.169.1/app/autotest?val=0";
                } else {
                    url = "http://192.168.0.1/cgi-bin/hisnet/workmodecmd.cgi?&-cmd=testmodeOFF";
                }
                doHttpGetForContent(url, 1000, new IResult() {
                    @Override
                    public void result(boolean isSuccess, int code, String content) {
                        LogHelper.d(TAG, "\u53d1\u9001\u9000\u51fa\u6d4b\u8bd5\u6a21\u5f0f " + autoTestModel + " isSuccess " + isSuccess);
                        if (autoTestModel == 3) {
                            isTestCmdPass = isSuccess && content.contains("set success");
                        } else {
                            isTestCmdPass = isSuccess && content.equals("Success");
                        }
                        testCmdPassStr = content;
                        LogHelper.d(TAG, "\u53d1\u9001\u9000\u51fa\u6d4b\u8bd5\u6a21\u5f0f1" + (isTestCmdPass ? "\u6210\u529f" : "\u5931\u8d25 error " + content));
                        LogWriteFile.write(TAG, "\u53d1\u9001\u9000\u51fa\u6d4b\u8bd5\u6a21\u5f0f1" + (!isTestCmdPass ? "\u5931\u8d25 error " + content : "\u6210\u529f"), "logTest.txt");
                        isTestCmdPass = false;
                    }
                });
            }
        }).start();

    }

    /**
     * Formats the device's storage card and reports the outcome through iResult and a result
     * dialog. While any item has result 1, it refuses by answering (false, 3, message) and shows
     * no dialog.
     */
    public void formatTf(IResult iResult) {
        boolean isTesting = false;
        for (TestItem item : itemList) {
            if (item.getResult() == 1) {
                isTesting = true;
                break;
            }
        }
        if (isTesting) {
            if (iResult != null) {
                iResult.result(false, 3, "\u8bf7\u5148\u5b8c\u6210\u5f53\u524d\u6d4b\u8bd5\u9879");
            }
            return;
        }

        // A progress dialog with no buttons; it stays until the format reply replaces it.
        dialogfrag = Dialogfrag.newInstance("\u683c\u5f0f\u5316TF\u5361", "\u6b63\u5728\u683c\u5f0f\u5316TF\u5361...", null, null);
        dialogfrag.show(mActivity.getFragmentManager(), null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // When the cached device work state equals this text, recording is stopped first,
                // and the format waits 5 s after that request.
                if (Objects.equals(GlobalData.CAMERA_DEVICE.workState, "STATEMNG_START")) {
                    String url = "http://192.168.0.1/cgi-bin/hisnet/workmodecmd.cgi?&-cmd=stop";
                    doHttpGetForContent(url, 5000, new IResult() {
                        @Override
                        public void result(boolean isSuccess, int code, String content) {
                            LogHelper.d(TAG, "\u5173\u95ed\u5f55\u50cf" + (isSuccess ? "\u6210\u529f" : "\u5931\u8d25") + " error " + content);
                        }
                    });
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                LogHelper.d(TAG, "\u683c\u5f0f\u5316TF\u5361\u4e2d...");
                String url = "http://192.168.0.1/cgi-bin/hisnet/sdcommand.cgi?&-format";
                // Formatting gets a 15 s timeout. Success needs a 200 reply whose body contains
                // sdstatus=, and success also drops the cached card info. A body containing
                // "timeout" is reported with a fixed message instead of the body.
                doHttpGetForContent(url, 15000, new IResult() {
                    @Override
                    public void result(boolean isSuccess, int code, String content) {
                        // With no current item the reply is dropped: iResult is not called and the
                        // progress dialog is not replaced.
                        if (current == null) {
                            return;
                        }
                        LogHelper.d(TAG, "\u683c\u5f0f\u5316TF" + (isSuccess ? "\u6210\u529f" : "\u5931\u8d25") + " error " + content);
                        isSuccess = isSuccess && content.contains("sdstatus=");
                        if (isSuccess) {
                            GlobalData.CAMERA_DEVICE.sdCardInfo = null;
                        }
                        final boolean finalClientSuccess1 = isSuccess;
                        final String finalMsg = content.contains("timeout") ? "\u8d85\u65f6" : content;
                        if (iResult != null) {
                            iResult.result(finalClientSuccess1, code, finalMsg);
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialogfrag.dismissAllowingStateLoss();
                                dialogfrag = Dialogfrag.newInstance("\u63d0\u793a", "\u683c\u5f0f\u5316" + (finalClientSuccess1 ? "\u6210\u529f" : "\u5931\u8d25 " + finalMsg), "\u786e\u5b9a", null);
                                dialogfrag.show(mActivity.getFragmentManager(), null);
                            }
                        });
                    }
                });
            }
        }).start();

    }

    /**
     * Runs one item chosen by index, outside the continuous sequence. Nothing happens while any
     * item is at 1. The first call while continuous mode is on only switches that mode off and
     * returns, so a second call is needed to actually run the item.
     */
    public void testItem(TestItem item, int index) {
        boolean isTesting = false;
        for (TestItem t : itemList) {
            if (t.getResult() == 1) {
                isTesting = true;
                break;
            }
        }
        if (isTesting) {
            return;
        }
        if (isContinuous) {
            isContinuous = false;
            LogWriteFile.write(TAG, "\u624b\u52a8\u64cd\u4f5c\u4e86\uff0c\u4e0d\u8fde\u63a5\u6d4b\u8bd5", "logTest.txt");
            return;
        }
        if (itemList.get(index).getResult() == 1) {
            LogWriteFile.write(TAG, itemList.get(index).getDialogTitle() + " \u6d4b\u8bd5\u4e2d", "logTest.txt");
            return;
        }
        // An item whose title equals this fixed text is never run by hand.
        if (itemList.get(index).getDialogTitle().equals("wifi\u6a21\u5757")) {
            LogWriteFile.write(TAG, itemList.get(index).getDialogTitle() + " WIFI\u6a21\u5757\u4e0d\u6d4b", "logTest.txt");
            return;
        }
        // Marks the item running before calling start(List), so the already-passed skip there does
        // not apply. Continuous mode stays off, so the run stops after this item.
        currentPos = index;
        itemList.get(currentPos).setResult(1);
        isContinuous = false;
        start(itemList);
    }

    /**
     * Returns the first item whose title equals the given text exactly, or null when there is no
     * list or no item matches.
     */
    public TestItem getItemForTitle(String title) {
        if (itemList == null) {
            return null;
        }
        for (TestItem item : itemList) {
            if (item.getDialogTitle().equals(title)) {
                return item;
            }
        }
        return null;
    }

    public void pause() {
    }

    public void stop() {
    }
}
