package com.torlador.app.host;

import java.io.IOException;
import java.io.UncheckedIOException;
import shopserver.ShopServer;

/** Starts the stand-in shop server (stubs/server) on loopback once, and points the app's settings at it. */
public final class HostServer {
    private static ShopServer server;

    private HostServer() {
    }

    /** The server started here (null when shop.server was set from outside). */
    public static ShopServer server() {
        return server;
    }

    public static synchronized void startIfNeeded() {
        if (server != null || System.getProperty("shop.server") != null) {
            return;
        }
        try {
            server = ShopServer.start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("shop.server", server.baseUrl());
        System.setProperty("ccb.server", server.baseUrl()); // the CCB pay SDK's bank
    }
}
