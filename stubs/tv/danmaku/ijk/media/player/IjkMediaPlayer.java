// Stand-in for ijkplayer's IjkMediaPlayer (no native code, no decoding): the player core of
// AbstractMediaPlayer plus ijkplayer's option store and its static library/profile/log-level calls.
package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer extends AbstractMediaPlayer {
    public static final int IJK_LOG_SILENT = 8;

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** Pixel format "RV32" as a little-endian four-character code. */
    public static final int SDL_FCC_RV32 = 0x32335652;

    private static boolean sLibrariesLoaded;
    private static String sProfileLibrary;
    private static int sLogLevel;

    /** Options by category, then name; values are Long or String as they were set. */
    private final Map<Integer, Map<String, Object>> mOptions = new HashMap<>();

    /** There are no native libraries behind this stand-in; the call only records that it happened. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        synchronized (IjkMediaPlayer.class) {
            // libLoader is ignored, whereas the library loads its native libraries through it.
            sLibrariesLoaded = true;
        }
    }

    public static void native_profileBegin(String libName) {
        sProfileLibrary = libName;
    }

    public static void native_profileEnd() {
        sProfileLibrary = null;
    }

    public static void native_setLogLevel(int level) {
        sLogLevel = level;
    }

    public void setOption(int category, String name, String value) {
        // Options are only stored and, apart from start-on-prepared in the player category,
        // nothing reads them, whereas the library passes them to its native player.
        options(category).put(name, value);
    }

    public void setOption(int category, String name, long value) {
        options(category).put(name, value);
    }

    private Map<String, Object> options(int category) {
        Map<String, Object> map = mOptions.get(category);
        if (map == null) {
            map = new HashMap<>();
            mOptions.put(category, map);
        }
        return map;
    }

    @Override
    protected boolean startOnPrepared() {
        Object value = options(OPT_CATEGORY_PLAYER).get("start-on-prepared");
        return value instanceof Long && (Long) value != 0;
    }

    @Override
    protected boolean logEnabled() {
        return sLogLevel < IJK_LOG_SILENT;
    }
}
