/*
 * Turns a camera's plain-text reply into key/value pairs or a list of items. Entries are appended
 * to the caller's collection, and the return value is how many were added.
 */
package com.selnelor.cameralib.utils;

import java.util.List;
import java.util.Map;

/**
 * @Description 解析摄像头CGI的文本回复
 * 键值回复每行一项，如 var sdstatus="1"; 文件列表以 ; 分隔，如 sd//norm/a.MP4;sd//norm/b.MP4;
 */
public class StringParser {

    /**
     * 把 key="value" 形式的各项放进map，返回解析出的项数；content为空时返回0
     */
    public static int getKeyValueMap(String content, Map<String, String> map) {
        if (content == null || map == null) {
            return 0;
        }
        int count = 0;
        // CR, LF and semicolon all end an entry, so var a="1";var b="2"; on one line yields a=1
        // and b=2.
        for (String line : content.split("[\r\n;]")) {
            line = line.trim();
            int eq = line.indexOf('=');
            // An entry with no '=', or with '=' as its first character, has no key and is skipped.
            if (eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            // Only a lowercase "var " prefix is dropped; a key seen twice keeps its last value.
            if (key.startsWith("var ")) {
                key = key.substring(4).trim();
            }
            if (key.isEmpty()) {
                continue;
            }
            String value = line.substring(eq + 1).trim();
            // One pair of surrounding quotes is removed; a single quote character alone is shorter
            // than two and is kept as is.
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            map.put(key, value);
            count++;
        }
        return count;
    }

    /**
     * 把 ; 或换行分隔的各项放进list，跳过空项，返回加入的项数
     */
    public static int getStringList(String content, List<String> list) {
        if (content == null || list == null) {
            return 0;
        }
        int count = 0;
        for (String item : content.split("[\r\n;]")) {
            item = item.trim();
            if (!item.isEmpty()) {
                list.add(item);
                count++;
            }
        }
        return count;
    }
}
