/*
 * Mutable holder of toast text and appearance, which Ui.toast passes to the host; colour fields
 * are hex strings in the form the defaults show.
 */
package com.drarevia.clumsy.plugin.api;

/** Native toast customization. */
public final class ToastSpec {

    public String text = "";

    public long durationMs = 2000L;

    public float textSizeSp = 14f;

    public String textColor = "#FFFFFFFF";

    public String backgroundColor = "#E620232A";

    public String borderColor = "#00000000";

    public float borderWidthDp = 0f;

    public float cornerRadiusDp = 16f;

    public String position = "bottom";

    public int offsetYDp = 72;

    public ToastSpec() {
    }

    public ToastSpec(String text) {
        // A null text is stored as an empty string.
        this.text = text == null ? "" : text;
    }
}
