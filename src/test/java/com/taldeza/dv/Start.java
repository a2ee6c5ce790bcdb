package com.taldeza.dv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.taldeza.dv.service.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The project's way to run the app (not a test; the name keeps it out of `mvn test`): Robolectric starts the
 * manifest's launcher activity in the manifest's Application, then runs the steps of -Dsteps, printing the
 * screen (every visible view with its id name and text, and the dialogs) after each. Steps, split by ';':
 * click:ID (or click:Text), type:ID=text, back, follow (open the activity started last), wait:MS, restart.
 * -Dcamera=host:port sends camera connections there (the dv.camera.address setting); -Dcamera=standin
 * starts the stand-in camera on a free loopback port first. See README, "Start".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private ActivityController<? extends Activity> current;
    private String lastToast;
    private static standin.camera.StandInCamera standIn;

    @Test
    public void run() throws Exception {
        cameraHook(System.getProperty("camera"));
        if (System.getProperty("qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers")); // e.g. +h1600dp
        if ("standin".equals(System.getProperty("update"))) {
            System.setProperty("dv.api.baseUrl", standin.update.StandInUpdateServer.start("127.0.0.1", 0, null).baseUrl());
        }
        launch();
        print("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) continue;
            step(step.trim());
            print(step.trim());
        }
    }

    /** Hook for the camera address setting (system property dv.camera.address, read by GlobalData). */
    private static void cameraHook(String camera) throws Exception {
        if (camera == null || camera.isEmpty()) return;
        if (camera.equals("standin")) {
            standIn = standin.camera.StandInCamera.start("127.0.0.1", 0, null);
            camera = "127.0.0.1:" + standIn.port();
        }
        System.setProperty("dv.camera.address", camera);
        System.out.println("camera: " + camera);
    }

    private void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives bound services a null binder; the screens bind MessageService, so it runs for real.
        Service service = Robolectric.buildService(MessageService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
                service.onBind(new Intent(app, MessageService.class)));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String screen = System.getProperty("open");
        if (screen != null) { // -Dopen=SimpleName: the HiDvr handshake as HandShakeManager makes it, then that screen
            com.selnelor.cameralib.utils.GlobalData.initFileDataPath(app); // as the splash does
            com.selnelor.cameralib.utils.GlobalData.CAMERA_DEVICE.initProtocol("HiDvr");
            com.selnelor.cameralib.utils.GlobalData.CAMERA_DEVICE.ip = com.selnelor.cameralib.utils.GlobalData.DEFAULTE_IP;
            com.selnelor.cameralib.utils.GlobalData.CAMERA_DEVICE.clientIP = "10.0.0.2";
            System.out.println("handshake: " + com.selnelor.cameralib.utils.GlobalData.CAMERA_DEVICE.getDeviceProtocol().enterPreviewPageBefore());
            if (standIn != null) { // the phone is on the camera's Wi-Fi
                android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
                shadowOf(wifi).setSSID(standIn.device().wifi().get("wifissid"));
                shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi);
                // the camera the app keeps as its own (only the factory TestActivity stores it; default "HiDvr")
                com.selnelor.cameralib.utils.SharedPreferencesUtil.setLocalDevSSID(app, standIn.device().wifi().get("wifissid"));
            }
            for (android.content.pm.ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
                if (a.name.endsWith("." + screen)) intent = new Intent().setClassName(app, a.name);
            }
        }
        open(intent);
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        current = Robolectric.buildActivity(cls, intent).setup();
        idle(0);
    }

    private void step(String step) throws Exception {
        String cmd = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (cmd) {
            case "click": {
                View v = find(arg);
                if (v == null) { System.out.println("!! no visible view " + arg); return; }
                click(v);
                break;
            }
            case "type": {
                View v = find(arg.substring(0, arg.indexOf('=')));
                if (!(v instanceof TextView)) { System.out.println("!! no text field " + arg); return; }
                ((TextView) v).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            }
            case "back": {
                View top = top();
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case "follow": {
                Intent last = null, next;
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) last = next;
                if (last == null || last.getComponent() == null) { System.out.println("!! nothing started"); return; }
                if (current != null && !current.get().isFinishing()) stack.push(current.pause().stop());
                else if (current != null) current.pause().stop().destroy();
                open(last);
                break;
            }
            case "wait":
                idle(Long.parseLong(arg));
                break;
            case "restart":
                while (current != null) { current.pause().stop().destroy(); current = stack.poll(); }
                while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
                launch();
                break;
            default:
                System.out.println("!! unknown step " + step);
        }
        idle(0);
    }

    /** Runs the main looper for ms of app time, giving background threads real time to post back. */
    private void idle(long ms) throws InterruptedException {
        long done = 0;
        do {
            Thread.sleep(20);
            long chunk = Math.min(100, ms - done);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(chunk, 0)));
            done += chunk;
        } while (done < ms);
        if (current != null && current.get().isFinishing()) {
            current.pause().stop().destroy();
            current = stack.poll();
            if (current != null) current.restart().resume();
        }
        // The system reports the activity in front as the top of the app's task.
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = current == null ? null : current.get().getComponentName();
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    private static void click(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            ViewParent p = c.getParent();
            if (p instanceof AdapterView && !c.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.isClickable() || c.hasOnClickListeners()) { c.performClick(); return; }
        }
        v.performClick();
    }

    /** The visible view with that id name, or else with that text; top window first. */
    private View find(String name) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), name, true);
            if (v == null) v = find(roots.get(i), name, false);
            if (v != null) return v;
        }
        return null;
    }

    private static View find(View v, String name, boolean byId) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (byId ? name.equals(idName(v)) : (v instanceof TextView && name.contentEquals(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), name, byId);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** Root views of the open windows: the activity's first, then its dialogs (top last). */
    private List<View> roots() {
        List<View> out = new ArrayList<>();
        List<View> all = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                android.view.WindowManagerGlobal.class, "getInstance"), "mViews");
        View decor = current == null ? null : current.get().getWindow().getDecorView();
        List<View> below = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) below.add(c.get().getWindow().getDecorView());
        if (decor != null && all.contains(decor) && decor.isShown()) out.add(decor);
        for (View v : all) if (v != decor && !below.contains(v) && v.isShown()) out.add(v);
        return out;
    }

    private View top() {
        List<View> roots = roots();
        return roots.isEmpty() ? current.get().getWindow().getDecorView() : roots.get(roots.size() - 1);
    }

    private void print(String title) {
        System.out.println("\n=== after " + title + " (t=" + SystemClock.uptimeMillis() + "ms)");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (next != null && next.getComponent() != null) System.out.println("started: " + next.getComponent().getClassName() + " (step 'follow' opens it)");
        if (current == null) {
            System.out.println(next == null ? "(no activity left: the app has closed)" : "(no activity in front)");
            return;
        }
        Activity a = current.get();
        System.out.println("activity: " + a.getClass().getName());
        if (a.getFragmentManager().getFragments() != null) {
            for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && f.isAdded()) System.out.println("dialog: " + f.getClass().getSimpleName());
            }
        }
        if (a instanceof androidx.fragment.app.FragmentActivity) {
            for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f instanceof androidx.fragment.app.DialogFragment) System.out.println("dialog: " + f.getClass().getSimpleName());
            }
        }
        for (View root : roots()) {
            boolean isActivity = root == a.getWindow().getDecorView();
            System.out.println("-- " + (isActivity ? "activity window" : "dialog/window " + root.getContext().getClass().getSimpleName()));
            dump(root, 1);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("toast: " + toast);
        lastToast = toast;
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            StringBuilder line = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (id != null) line.append(" #").append(id);
            if (v instanceof CompoundButton) line.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
            if (v instanceof EditText) line.append(" [field]");
            if (text != null && text.length() > 0) line.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            System.out.println(line);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1);
        }
    }
}
