package com.lorvivan.ffmpegandroid;

public final class R {
    private R() {
    }
}
