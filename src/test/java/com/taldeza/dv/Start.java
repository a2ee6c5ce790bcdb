/*
 * Runs the app under Robolectric as a scripted session. Property hooks prepare the camera address,
 * Wi-Fi and update server first. launch() then builds the first activity. step() carries out each
 * -Dsteps entry, and print() dumps the screen after it. Nothing else drives activity lifecycles
 * here, so the class keeps its own back stack in stack, current and onlyPaused and moves each
 * controller through pause, stop, restart and destroy by hand. idle() is the heartbeat: it runs
 * the main looper in chunks, joins the -Dwifi network once the app enables it, and pops the front
 * activity when it finishes. Views are found and printed through the window manager's root views,
 * with the top window last.
 */
package com.taldeza.dv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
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

import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.GlobalData;
import com.taldeza.dv.service.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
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
 * click:ID (or click:Text), type:ID=text, seek:ID=progress, back, follow (open the activity started last; for
 * the system's Wi-Fi settings: join the -Dwifi network there and come back), wait:MS, restart.
 * -Dcamera=host:port sends camera connections there (the dv.camera.address setting); -Dcamera=standin
 * starts the stand-in camera on a free loopback port first. -Dopen=ActivityClass opens that screen instead of
 * the launcher, the phone linked to the camera (StandInLink). -Dcamera=standin:DIALECT starts a stand-in camera
 * of that dialect (HimDvr, HimDvrHz, novatek, eeasytechDvr, fvDvr; HiDvr by default); -Dwifi and -Dopen then
 * put the phone in that dialect's camera network. More steps: event:EVENTID=PAYLOAD (the stand-in
 * pushes a state event to the phone's channel; GPS_RTDATA=S a live fix), wifi:off (the phone leaves the camera's
 * Wi-Fi), open:Name?extras (a screen on top, as -Dopen). -Dsettings=key=value,... stores settings first.
 * -Dwifi=SSID: location and Wi-Fi are allowed, the
 * phone's Wi-Fi scan reports that camera network, and once the app enables it the phone joins it with an
 * address in the camera's network (.100 of the dialect's CameraDevice.IP_SEQMENT_*).
 * -Dserver=host:port (or standin) does the same for the
 * update server (dv.api.baseUrl); -Dversion=NAME sets the app's versionName. The screen is tall (h1000dp) so
 * long lists show all their rows; -Dlog prints the app's log. See README, "Start".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class Start {
    /**
     * Screens below the current one, most recent at the head: push adds there and poll takes from
     * there.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * The screen in front; null once every screen has finished.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Screens left paused but not stopped because a floating window opened over them. When one
     * returns, idle() resumes it without restart().
     */
    private final java.util.Set<ActivityController<? extends Activity>> onlyPaused = new java.util.HashSet<>();
    /**
     * Text of the toast printed last, so the same toast is not printed again after every step.
     */
    private String lastToast;
    /**
     * Read once. When it is null or empty, every Wi-Fi helper returns at once.
     */
    private final String wifi = System.getProperty("wifi");
    /** The stand-in camera of -Dcamera=standin[:DIALECT], and its dialect. */
    private static standin.camera.StandInCamera standIn;
    /**
     * Static because the static cameraHook sets it and the static screen() reads it. It stays
     * HiDvr unless -Dcamera=standin:DIALECT is given.
     */
    private static String dialect = "HiDvr";

    @Test
    public void run() throws Exception {
        // With -Dlog, the camera library's debug flag is set and Robolectric's log output is sent
        // to stdout.
        if (System.getProperty("log") != null) { com.selnelor.cameralib.utils.LogHelper.DEBUG = true; org.robolectric.shadows.ShadowLog.stream = System.out; }
        // The hooks set system properties and shadow state before launch(), so the first activity
        // already sees them when it is created.
        cameraHook(System.getProperty("camera"));
        wifiHook();
        serverHook(System.getProperty("server"));
        // A value starting with '+' adds to the current qualifiers (the class's h1000dp); without
        // '+' the configuration is replaced.
        if (System.getProperty("qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers")); // e.g. +h1600dp
        launch();
        print("start");
        String steps = System.getProperty("steps", "");
        // Empty pieces, from ";;" or a trailing ';', are skipped, and each step is trimmed before
        // it runs and is printed.
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) continue;
            step(step.trim());
            print(step.trim());
        }
        if (standIn != null) { // what the stand-in camera kept of a firmware upload
            // Uses the dialect's device when the camera has one, otherwise its default device, for
            // both the name and the bytes.
            String name = standIn.dialectDevice() == null ? standIn.device().firmwareName() : standIn.dialectDevice().firmwareName();
            byte[] got = standIn.dialectDevice() == null ? standIn.device().firmware() : standIn.dialectDevice().firmware();
            // Printed only when a firmware name was stored.
            if (name != null) System.out.println("camera kept upload: " + name + " (" + got.length + " bytes)");
        }
    }

    /** Hook for the camera address setting (system property dv.camera.address, read by GlobalData). */
    private static void cameraHook(String camera) throws Exception {
        if (camera == null || camera.isEmpty()) return;
        if (camera.startsWith("standin")) {
            // substring(8) drops "standin:", so "standin:novatek" selects novatek. Plain "standin"
            // keeps HiDvr.
            if (camera.startsWith("standin:")) dialect = camera.substring(8);
            standIn = standin.camera.StandInCamera.start("127.0.0.1", 0, null, dialect);
            camera = "127.0.0.1:" + standIn.port();
            System.out.println("camera card: " + standIn.card().root());
        }
        // Any other value is passed through unchanged as host:port.
        System.setProperty("dv.camera.address", camera);
        System.out.println("camera: " + camera);
    }

    /** The Wi-Fi host of -Dwifi: the permissions the screens ask for are allowed, the scan lists the network. */
    private void wifiHook() {
        if (wifi == null || wifi.isEmpty()) return;
        PhoneWifi.sees(wifi);
        System.out.println("wifi: " + wifi);
    }

    /** Joins the -Dwifi network once the app has enabled it. */
    private void wifiJoin() throws Exception {
        if (wifi == null || wifi.isEmpty()) return;
        WifiManager wm = PhoneWifi.manager();
        // Holds the id and flag of the app's last enableNetwork call, or null if the app never
        // made one.
        android.util.Pair<Integer, Boolean> last = shadowOf(wm).getLastEnabledNetwork();
        WifiConfiguration config = last == null ? null : shadowOf(wm).getWifiConfiguration(last.first);
        // WifiConfiguration keeps the SSID in quotes, so they are stripped before comparing. An
        // address of 0 means not yet joined, so although idle() calls this every chunk, the join
        // happens only once.
        if (config != null && config.SSID.replace("\"", "").equals(wifi) && wm.getConnectionInfo().getIpAddress() == 0) join(last.first);
    }

    /** The phone is on the -Dwifi network, with an address in the camera's network (its dialect's). */
    private void join(int networkId) throws Exception {
        // The connection info is set before the CONNECTED broadcast so receivers that query it
        // find the new network and its address.
        PhoneWifi.joins(wifi, StandInLink.segment(dialect), networkId);
        PhoneWifi.reports(android.net.NetworkInfo.DetailedState.CONNECTED);
        System.out.println("wifi: joined " + wifi);
    }

    /** Hook for the update-server setting (system property dv.api.baseUrl, read by ApiUtils). */
    private static void serverHook(String server) throws Exception {
        if (server == null || server.isEmpty()) return;
        if (server.equals("standin")) {
            // The update server also gets a free loopback port, and its baseUrl replaces the
            // value.
            server = standin.update.StandInUpdateServer.start("127.0.0.1", 0, null).baseUrl();
        }
        System.setProperty("dv.api.baseUrl", server.contains("://") ? server : "http://" + server + "/");
        System.out.println("update server: " + System.getProperty("dv.api.baseUrl"));
    }

    private void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A phone has its shared storage mounted (Robolectric starts with it removed); downloads go there.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // -Dversion=NAME runs the app as a build with that versionName (e.g. a "_test" build).
        String version = System.getProperty("version");
        // -Dsettings=key=value,... : stored settings as the app's settings screens store them (e.g. map_select=1)
        if (System.getProperty("settings") != null) for (String kv : System.getProperty("settings").split(","))
            com.selnelor.cameralib.utils.SharedPreferencesUtil.saveData(app, kv.split("=")[0], kv.split("=")[1].matches("true|false") ? (Object) Boolean.valueOf(kv.split("=")[1]) : (Object) Integer.valueOf(kv.split("=")[1]));
        // Values were stored as Boolean for true/false and as Integer otherwise, so a non-numeric
        // value or a pair without '=' throws. The printout reads back the save_file_name
        // preferences file.
        if (System.getProperty("settings") != null) System.out.println("settings: " + app.getSharedPreferences("save_file_name", 0).getAll());
        // Edits the package info Robolectric's package manager returns, so later getPackageInfo
        // calls report this versionName.
        if (version != null) shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
        // Robolectric gives bound services a null binder; the screens bind MessageService, so it runs for real.
        Service service = Robolectric.buildService(MessageService.class).create().get();
        // Registers the real service's binder for its component, so bindService hands it to the
        // screen's ServiceConnection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
                service.onBind(new Intent(app, MessageService.class)));
        String screen = System.getProperty("open");
        // Without -Dopen the manifest's launcher intent is used. With it, screen() builds the
        // intent and also sets up the camera link and the file list.
        Intent intent = screen == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : screen(app, screen);
        open(intent);
    }

    /**
     * -Dopen=Name[?key=value&...] opens the manifest's activity of that simple name with those extras (numbers
     * as int, true/false as boolean), the phone linked to the camera (StandInLink) when -Dcamera is set; GlobalData.param (the players' file list) holds -Dfiles (files or URLs,
     * ','-separated), else the stand-in camera's front recordings as the album lists them.
     */
    private static Intent screen(Application app, String screen) throws Exception {
        // The activity name is the part before the first '?'.
        String name = screen.split("\\?")[0];
        Intent intent = new Intent();
        for (android.content.pm.ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
            // Matches either the full class name or a simple-name suffix; if several match, the
            // last one listed wins. With no match the intent has no component, and open() fails on
            // it.
            if (a.name.equals(name) || a.name.endsWith("." + name)) intent.setClassName(app, a.name);
        }
        if (screen.contains("?")) {
            for (String kv : screen.substring(screen.indexOf('?') + 1).split("&")) {
                // split with limit 2 keeps any further '=' in the value. A pair without '=' throws
                // here.
                String k = kv.split("=", 2)[0], v = kv.split("=", 2)[1];
                // "12" and "-3" become int extras, and a number beyond int range throws.
                // true/false become booleans, and anything else stays a String.
                if (v.matches("-?\\d+")) intent.putExtra(k, Integer.parseInt(v));
                else if (v.matches("true|false")) intent.putExtra(k, Boolean.parseBoolean(v)); else intent.putExtra(k, v);
            }
        }
        ArrayList<FileItem> files = new ArrayList<>();
        GlobalData.initFileDataPath(app); // as the splash screen does
        if (System.getProperty("files") != null) {
            // The name is the last path segment, e.g. /sd/a.mp4 gives a.mp4. Entries starting with
            // "http" are stored as remote paths, all others as local paths.
            for (String f : System.getProperty("files").split(",")) {
                FileItem item = new FileItem();
                item.setFileName(new java.io.File(f).getName());
                if (f.startsWith("http")) item.setFileHttpPath(f); else item.setFileLocalPath(f);
                files.add(item);
            }
        }
        if (System.getProperty("dv.camera.address") != null) { // the phone linked to the camera, as the device list leaves it
            System.out.println("handshake: " + StandInLink.join(app, dialect));
            // the camera the app keeps as its own (only the factory test stores it; the settings check it)
            com.selnelor.cameralib.utils.SharedPreferencesUtil.setLocalDevSSID(app, StandInLink.SSID);
        }
        // Only when -Dfiles gave nothing and a camera address is set: the camera's "double_front"
        // list is fetched straight into files.
        if (files.isEmpty() && System.getProperty("dv.camera.address") != null) {
            GlobalData.CAMERA_DEVICE.getDeviceProtocol().getFileList(GlobalData.CAMERA_DEVICE.ip, "double_front",
                    "normal", "emmc_sd", 0, 50, files, 2);
        }
        // Assigned even when empty, replacing any list a previous open left.
        GlobalData.param = files;
        System.out.println("open: " + intent.getComponent() + " " + files.size() + " file(s)");
        return intent;
    }

    private void open(Intent intent) throws Exception {
        // The component's class is loaded and checked to be an Activity. setup() then takes it
        // through create, start, resume and visible.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        current = Robolectric.buildActivity(cls, intent).setup();
        // idle(0) still runs one looper pass, the finished-screen check and the foreground report.
        idle(0);
    }

    private void step(String step) throws Exception {
        // Only the first ':' splits, so a text like "click:a:b" keeps "a:b" as its argument. A
        // step without ':' gets an empty argument.
        String cmd = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (cmd) {
            case "click": {
                View v = find(arg);
                // Returns before the idle and rotate at the end; run() still prints the screen.
                if (v == null) { System.out.println("!! no visible view " + arg); return; }
                click(v, arg);
                break;
            }
            case "type": {
                View v = find(arg.substring(0, arg.indexOf('=')));
                // The text is set directly with setText; no key events are sent.
                if (!(v instanceof TextView)) { System.out.println("!! no text field " + arg); return; }
                ((TextView) v).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            }
            case "seek": { // seek:ID=progress drags that seek bar there as a finger would
                // The listener comes from SeekBar's private field and is called in touch order:
                // start, progress with fromUser true, then stop. A missing '=' or id throws.
                android.widget.SeekBar bar = (android.widget.SeekBar) find(arg.substring(0, arg.indexOf('=')));
                int to = Integer.parseInt(arg.substring(arg.indexOf('=') + 1));
                android.widget.SeekBar.OnSeekBarChangeListener l = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
                l.onStartTrackingTouch(bar);
                bar.setProgress(to);
                l.onProgressChanged(bar, to, true);
                l.onStopTrackingTouch(bar);
                break;
            }
            case "back": {
                // The key pair goes to the top window, so an open dialog receives back before the
                // activity does.
                View top = top();
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case "follow": {
                // Robolectric hands out the most recent start first: open that one, drop the older ones.
                Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Drains every other started intent so that later steps and print() never see
                // stale starts.
                while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
                // The Wi-Fi settings intent has an action but no component. With -Dwifi it becomes
                // a join followed by a pause and resume of the current screen, as coming back from
                // settings would do.
                if (last != null && android.provider.Settings.ACTION_WIFI_SETTINGS.equals(last.getAction()) && wifi != null) {
                    join(-1); // the user joins the network in the system's Wi-Fi settings and comes back
                    current.pause().resume();
                    break;
                }
                if (last == null || last.getComponent() == null) { System.out.println("!! nothing started"); return; }
                ActivityController<? extends Activity> below = current;
                // A live front screen is paused and kept under the new one. A finishing one is
                // torn down and not kept, so nothing is stopped or marked below.
                if (current != null && !current.get().isFinishing()) stack.push(current.pause());
                else if (current != null) { current.pause().stop().destroy(); below = null; }
                open(last);
                // a dialog-themed screen leaves the one below it visible: paused, not stopped
                if (below != null && current.get().getWindow().isFloating()) onlyPaused.add(below);
                else if (below != null) below.stop();
                break;
            }
            case "open": // open:Name?extras opens that screen on top of the current one, as -Dopen does
                // Unlike follow, the screen below is always stopped here, whether or not the new
                // one floats.
                if (current != null) stack.push(current.pause().stop());
                // screen() runs the camera handshake again and replaces GlobalData.param before
                // this screen opens.
                open(screen(RuntimeEnvironment.getApplication(), arg));
                break;
            case "wait":
                idle(Long.parseLong(arg));
                break;
            case "event": // the camera pushes a state event to the phone's channel (HiDvr: TCP 9002)
                // The appended '=' makes ev[1] always exist: "X" gives ["X", ""] and "X=1" gives
                // ["X", "1", ""].
                String[] ev = (arg + "=").split("=", -1);
                standin.camera.StandInCamera.pushEvent("127.0.0.1", 9002, ev[0].equals("GPS_RTDATA") // GPS_RTDATA=S: the fix S s into the drive
                        ? standin.camera.StandInCamera.gpsEvent(new java.util.Date(), Integer.parseInt(ev[1]))
                        : standin.camera.StandInCamera.stateEvent(ev[0], "", null, ev[1], "SUCCESS"));
                // The 300 ms give the app's channel thread time to receive the event and post to
                // the main looper before the screen is printed.
                idle(300);
                break;
            case "wifi": // wifi:off - the phone leaves the camera's Wi-Fi
                StandInLink.drop(RuntimeEnvironment.getApplication());
                break;
            case "restart":
                // Tears down the front screen and every stacked one, front to back, until the
                // stack is empty.
                while (current != null) { current.pause().stop().destroy(); current = stack.poll(); }
                onlyPaused.clear();
                // Pending starts are dropped so a 'follow' after the restart does not open
                // something started before it.
                while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
                System.clearProperty("open"); // the app starts again at its launcher
                launch();
                break;
            default:
                System.out.println("!! unknown step " + step);
        }
        // Every step ends with a looper pass and an orientation check; the steps that return early
        // skip both.
        idle(0);
        rotate();
    }

    /** Turns the device as the screen asked (setRequestedOrientation), as a phone's sensor would. */
    private void rotate() throws Exception {
        if (current == null) return;
        // Only an explicit LANDSCAPE or PORTRAIT request turns the device; any other requested
        // value leaves it as is.
        int want = current.get().getRequestedOrientation();
        String to = want == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "land"
                : want == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "port" : null;
        int now = current.get().getResources().getConfiguration().orientation;
        // Nothing to do when the current configuration already has the wanted orientation.
        if (to == null || to.equals(now == android.content.res.Configuration.ORIENTATION_LANDSCAPE ? "land" : "port")) return;
        // Adding "+land" or "+port" changes only the orientation qualifier. configurationChange()
        // then delivers the new configuration to the activity.
        RuntimeEnvironment.setQualifiers("+" + to);
        current.configurationChange();
        System.out.println("rotated: " + to);
        idle(0);
    }

    /** Runs the main looper for ms of app time, giving background threads real time to post back. */
    private void idle(long ms) throws Exception {
        long done = 0;
        do {
            // Reported before each chunk so the app's foreground check sees the screen that is
            // currently in front.
            frontTask();
            // The real sleep lets background threads run and post. The main looper's clock moves
            // only through idleFor.
            Thread.sleep(20);
            // Runs in chunks of at most 100 ms: idle(250) runs 100, 100 and 50. idle(0), or a
            // negative ms, runs one pass of 0.
            long chunk = Math.min(100, ms - done);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(chunk, 0)));
            // Checked after every chunk, so the join follows soon after the app enables the
            // network.
            wifiJoin();
            done += chunk;
        } while (done < ms);
        // Only the front screen is checked, once per idle. A finished one is destroyed and the one
        // below returns to the front.
        if (current != null && current.get().isFinishing()) {
            Activity closed = current.get();
            current.pause().stop().destroy();
            current = stack.poll();
            if (current != null) {
                // A screen that was stopped below goes through restart(); one left only paused
                // under a floating window skips that step.
                if (!onlyPaused.remove(current)) current.restart();
                try { // the result goes back to a screen that asked for one (startActivityForResult)
                    shadowOf(current.get()).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
                } catch (RuntimeException notForResult) { }
                // Resumed after the result is delivered, so onActivityResult runs before onResume.
                current.resume();
            }
        }
        // Reported again because the front screen may have changed above.
        frontTask();
    }

    /** The system reports the activity in front as the top of the app's task (Utils.isForeground). */
    private void frontTask() {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = current == null ? null : current.get().getComponentName();
        // A single task whose top is the front screen's component, or null once no screen is left.
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    private static void click(View v, String name) {
        // Walks up from the found view to the first ancestor that handles clicks, since a label
        // inside a button is often not clickable itself.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            ViewParent p = c.getParent();
            // A non-clickable child directly inside an AdapterView is a row, so it is clicked as
            // that list's item and onItemClick runs with its position and id.
            if (p instanceof AdapterView && !c.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.isClickable() || c.hasOnClickListeners()) {
                // A disabled view is reported instead of clicked, since a tap on it would do
                // nothing.
                if (c.isEnabled()) c.performClick(); else System.out.println("!! disabled view " + name);
                return;
            }
        }
        // No ancestor handles clicks, so the view itself is clicked anyway.
        v.performClick();
    }

    /** The visible view with that id name, or else with that text; top window first. */
    private View find(String name) {
        List<View> roots = roots();
        // Windows are searched from the top down. Within one window an id match beats a text
        // match, e.g. a view with id "ok" is found before a button whose text is "ok".
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), name, true);
            if (v == null) v = find(roots.get(i), name, false);
            if (v != null) return v;
        }
        return null;
    }

    private static View find(View v, String name, boolean byId) {
        // An invisible or gone view hides its whole subtree, and the first match in depth-first
        // order wins.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The text must match exactly; contentEquals compares against the CharSequence without
        // converting it.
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
        // A view without an id, or whose id is not a resource, has no name and is matched by text
        // only.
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
        // mViews is WindowManagerGlobal's private list of every added window root, read by
        // reflection.
        List<View> all = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                android.view.WindowManagerGlobal.class, "getInstance"), "mViews");
        View decor = current == null ? null : current.get().getWindow().getDecorView();
        List<View> below = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) below.add(c.get().getWindow().getDecorView());
        // The front screen's decor comes first, but only if it is attached and shown.
        if (decor != null && all.contains(decor) && decor.isShown()) out.add(decor);
        // Other shown roots follow in the order they were added. Decors of stacked screens are
        // left out even when shown, e.g. under a floating screen.
        for (View v : all) if (v != decor && !below.contains(v) && v.isShown()) out.add(v);
        return out;
    }

    private View top() {
        List<View> roots = roots();
        // Falls back to the activity's decor when no window is shown; current must not be null
        // here.
        return roots.isEmpty() ? current.get().getWindow().getDecorView() : roots.get(roots.size() - 1);
    }

    private void print(String title) {
        System.out.println("\n=== after " + title + " (t=" + SystemClock.uptimeMillis() + "ms)");
        // peek leaves the intent in place for a later 'follow'.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (next != null && next.getComponent() != null) System.out.println("started: " + next.getComponent().getClassName() + " (step 'follow' opens it)");
        else if (next != null && android.provider.Settings.ACTION_WIFI_SETTINGS.equals(next.getAction())) System.out.println("started: the system's Wi-Fi settings" + (wifi == null ? "" : " (step 'follow' joins " + wifi + " there and comes back)"));
        else if (next != null) { // an intent for another app (a share, the installer): shown once, with what it carries
            // Consumed here so the same hand-off is not reported again after the next step.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("handed to another app: " + next.getAction() + " " + next.getDataString() + " " + next.getType() + (inner == null ? "" : " of " + inner + " " + inner.getExtras()));
        }
        if (current == null) {
            // With no screen in front, an intent handed elsewhere means the app is waiting behind
            // it rather than closed.
            System.out.println(next == null ? "(no activity left: the app has closed)" : "(no activity in front)");
            return;
        }
        Activity a = current.get();
        System.out.println("activity: " + a.getClass().getName());
        // Framework DialogFragments are listed only while added. Support-library ones are listed
        // as the support manager returns them.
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
            // Each root's label tells the activity's own window apart from a dialog or other
            // window, named by its context's class.
            boolean isActivity = root == a.getWindow().getDecorView();
            System.out.println("-- " + (isActivity ? "activity window" : "dialog/window " + root.getContext().getClass().getSimpleName()));
            dump(root, 1);
        }
        // Printed only when the text differs from the last print, so the same text shown twice in
        // a row prints once.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("toast: " + toast);
        lastToast = toast;
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        // A WebView shows its last loaded URL in place of text.
        CharSequence text = v instanceof TextView ? ((TextView) v).getText()
                : v instanceof android.webkit.WebView ? shadowOf((android.webkit.WebView) v).getLastLoadedUrl() : null;
        // Only views with an id name or non-empty text get a line, but their children are still
        // walked.
        if (id != null || (text != null && text.length() > 0)) {
            // Two spaces of indent per depth level, with the simple class name first.
            StringBuilder line = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (id != null) line.append(" #").append(id);
            if (v instanceof CompoundButton) line.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
            if (v instanceof EditText) line.append(" [field]");
            // Newlines are escaped so each view stays on a single output line.
            if (text != null && text.length() > 0) line.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            if (v instanceof com.amap.api.maps.TextureMapView) { // the AMap stand-in: what the map holds
                com.amap.api.maps.AMap m = ((com.amap.api.maps.TextureMapView) v).getMap();
                // A map view adds each polyline's point count and each screen marker's
                // latitude,longitude, or "(not placed)".
                for (com.amap.api.maps.model.Polyline p : m.getPolylines()) line.append(" polyline=").append(p.getPoints().size()).append(" points");
                for (com.amap.api.maps.model.Marker k : m.getMapScreenMarkers()) line.append(" marker=").append(k.getPosition() == null ? "(not placed)" : k.getPosition().latitude + "," + k.getPosition().longitude);
            }
            // Leaf views of com.prirolix.mapoper.view are drawn onto a 400x400 bitmap, and the
            // texts they drew are listed from the ShadowCanvas history.
            if (v.getClass().getPackage().getName().equals("com.prirolix.mapoper.view") && !(v instanceof ViewGroup)) { // a dial: the texts it draws
                android.graphics.Canvas c = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888));
                // Laid out to 400x400 only when it has no width yet, so it has an area to draw
                // into.
                if (v.getWidth() == 0) v.layout(0, 0, 400, 400);
                v.draw(c);
                org.robolectric.shadows.ShadowCanvas sc = org.robolectric.shadow.api.Shadow.extract(c);
                line.append(" draws:");
                for (int i = 0; i < sc.getTextHistoryCount(); i++) line.append(' ').append(sc.getDrawnTextEvent(i).text);
            }
            // A video view shows its mUri field and "(playing)" while isPlaying() is true.
            if (v instanceof com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView) line.append(" stream=").append((Object) ReflectionHelpers.getField(v, "mUri")).append(((com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView) v).isPlaying() ? " (playing)" : "");
            System.out.println(line);
        }
        if (v instanceof ViewGroup) {
            // Children are printed at depth + 1 even when their parent printed no line, so
            // indentation follows the view tree.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1);
        }
    }
}
