/*
 * Line reader over a PushbackInputStream, which uses the pushback to look one byte past a carriage
 * return.
 */
package com.selnelor.cameralib.utils.updata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;

/** Reads a server's reply line by line from a socket stream. */
public class StreamTool {

    /**
     * One line without its end (\n, \r\n or a lone \r), or null when the stream is already at
     * its end.
     */
    public static String readLine(PushbackInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c = in.read();
        // null comes back only when the stream ends before the first byte; an empty line returns
        // the empty string.
        if (c == -1) {
            return null;
        }
        while (c != -1 && c != '\n') {
            if (c == '\r') {
                int next = in.read();
                // After a lone \r the following byte is pushed back for the next call, which needs
                // a pushback buffer of at least one byte.
                if (next != '\n' && next != -1) {
                    in.unread(next);
                }
                break;
            }
            line.write(c);
            c = in.read();
        }
        // The bytes are decoded as UTF-8 only after the whole line is collected, so multibyte
        // characters are never split.
        return line.toString("UTF-8");
    }
}
