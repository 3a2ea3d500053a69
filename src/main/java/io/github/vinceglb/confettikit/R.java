package io.github.vinceglb.confettikit;

public final class R {
    private R() {}
}
