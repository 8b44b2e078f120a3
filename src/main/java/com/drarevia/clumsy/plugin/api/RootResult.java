package com.drarevia.clumsy.plugin.api;

/** Result of one root shell command, built by the host. */
public final class RootResult {
    public final int exitCode;
    public final String stdout;
    public final String stderr;

    public RootResult(int exitCode, String stdout, String stderr) {
        this.exitCode = exitCode;
        // A null output is stored as an empty string.
        this.stdout = stdout == null ? "" : stdout;
        this.stderr = stderr == null ? "" : stderr;
    }
}
