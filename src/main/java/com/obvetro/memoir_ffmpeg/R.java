package com.obvetro.memoir_ffmpeg;

public final class R {
    private R() {}
}
