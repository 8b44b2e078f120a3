/*
 * Stands for one of the host's three buttons, numbered 1 to 3, and sends styling and progress
 * commands for it. Each styling call returns the same instance so calls can be chained. Every
 * command goes through command, which puts the button number first in the host arguments.
 */
package com.drarevia.clumsy.plugin.api;

public final class Button {
    private final int number;

    private Button(int number) {
        // Checked in the constructor, so every instance holds a valid button number.
        if (number < 1 || number > 3) {
            throw new IllegalArgumentException("button must be 1..3");
        }
        this.number = number;
    }

    public static Button of(int number) {
        return new Button(number);
    }

    public Button color(String color) {
        command("button.color", color);
        return this;
    }

    public Button iconColor(String color) {
        command("button.iconColor", color);
        return this;
    }

    public Button icon(String name) {
        command("button.icon", name);
        return this;
    }

    public Button shape(String name) {
        command("button.shape", name);
        return this;
    }

    public Button progress(int percent) {
        // Out-of-range values are clamped: 150 is sent as "100" and -5 as "0".
        command("button.progress", Integer.toString(clamp(percent)));
        return this;
    }

    public Button animateProgress(int targetPercent, long durationMs) {
        command("button.progressAnimate", Integer.toString(clamp(targetPercent)),
                Long.toString(Math.max(0L, durationMs)));
        return this;
    }

    public Button clearProgress() {
        return progress(0);
    }

    public void reset() {
        // Returns void rather than this, so a reset ends a chain.
        command("button.reset");
    }

    private void command(String operation, String... values) {
        // For Button.of(2).animateProgress(50, 300) the host receives button.progressAnimate with
        // arguments "2", "50", "300".
        String[] args = new String[values.length + 1];
        args[0] = Integer.toString(number);
        System.arraycopy(values, 0, args, 1, values.length);
        PluginRuntimeBridge.requireHost().command(operation, args);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }
}
