/*
 * Names the two packet directions, each carrying a lowercase name in scriptName.
 */
package com.drarevia.clumsy.plugin.api;

public enum Direction {
    CLIENT("client"),
    SERVER("server");
    final String scriptName;

    Direction(String scriptName) {
        this.scriptName = scriptName;
    }
}
