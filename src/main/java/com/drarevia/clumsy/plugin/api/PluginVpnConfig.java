/*
 * Holds the VPN interface settings a plugin can change: MTU, IPv4 address and prefix, routes and
 * DNS servers. Setters chain, validate their input and throw IllegalArgumentException on bad
 * values. The constructor adds one route and one DNS server, and route and dns only append, so
 * call clearRoutes or clearDns first if those defaults should not stay. toSpec flattens everything
 * into one semicolon-separated string.
 */
package com.drarevia.clumsy.plugin.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Address/routes/DNS for the plugin VPN. */
public final class PluginVpnConfig {

    private int mtu = 1500;

    private String address = "10.11.0.2";

    private int prefix = 32;

    private final List<String> routes = new ArrayList<String>();

    private final List<String> dns = new ArrayList<String>();

    public PluginVpnConfig() {
        routes.add("0.0.0.0/0");
        dns.add("8.8.8.8");
    }

    public PluginVpnConfig mtu(int value) {
        // Both bounds are inclusive: 576 and 65535 are accepted, 575 is rejected and leaves the
        // old MTU in place.
        if (value < 576 || value > 65535) throw new IllegalArgumentException("MTU must be 576..65535");
        mtu = value;
        return this;
    }

    public PluginVpnConfig address(String value, int prefixLength) {
        // The address is only checked to be non-blank, not parsed; the prefix must be 0..32.
        if (value == null || value.trim().isEmpty() || prefixLength < 0 || prefixLength > 32) {
            throw new IllegalArgumentException("invalid IPv4 address/prefix");
        }
        address = value.trim();
        prefix = prefixLength;
        return this;
    }

    public PluginVpnConfig clearRoutes() {
        routes.clear();
        return this;
    }

    public PluginVpnConfig route(String value) {
        if (value == null || !value.matches("[0-9.]+/(?:[0-9]|[12][0-9]|3[0-2])")) {
            throw new IllegalArgumentException("route must be IPv4/prefix");
        }
        routes.add(value);
        return this;
    }

    public PluginVpnConfig clearDns() {
        dns.clear();
        return this;
    }

    public PluginVpnConfig dns(String value) {
        // Blank entries are rejected, and accepted entries are stored trimmed.
        if (value == null || value.trim().isEmpty()) throw new IllegalArgumentException("DNS is empty");
        dns.add(value.trim());
        return this;
    }

    public int mtu() {
        return mtu;
    }

    public String address() {
        return address;
    }

    public int prefix() {
        return prefix;
    }

    public List<String> routes() {
        // A read-only view of the live list, so later route or clearRoutes calls show through it.
        return Collections.unmodifiableList(routes);
    }

    public List<String> dns() {
        return Collections.unmodifiableList(dns);
    }

    public String toSpec() {
        return mtu + ";" + address + ";" + prefix
                + ";" + join(routes)
                + ";" + join(dns);
    }

    private static String join(List<String> values) {
        StringBuilder out = new StringBuilder();
        for (String value : values) {
            // A comma goes before every value except the first, so ["a","b"] becomes "a,b" and an
            // empty list becomes "".
            if (out.length() > 0) out.append(',');
            out.append(value);
        }
        return out.toString();
    }
}
