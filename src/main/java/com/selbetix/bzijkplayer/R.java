package com.selbetix.bzijkplayer;

public final class R {
    private R() {
    }
}
