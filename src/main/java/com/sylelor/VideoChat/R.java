package com.sylelor.VideoChat;

public final class R {
    private R() {
    }
}
