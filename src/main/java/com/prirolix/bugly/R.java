package com.prirolix.bugly;

public final class R {
  private R() {}
}
