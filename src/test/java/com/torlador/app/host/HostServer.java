package com.torlador.app.host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.IntSupplier;
import shopserver.ShopServer;

/** Starts the stand-in shop server (stubs/server) on loopback once, and points the app's settings at it. */
public final class HostServer {
    private static ShopServer server;
    private static final String BUSY = "shop.server.busy";

    private HostServer() {
    }

    /** The server started here (null when shop.server was set from outside). */
    public static ShopServer server() {
        return server;
    }

    /**
     * How many requests the stand-in server is answering now. The start command starts it outside
     * Robolectric's sandbox, which loads this class anew: there it is found through the system properties.
     */
    public static int busy() {
        if (server != null) return server.busy();
        Object busy = System.getProperties().get(BUSY);
        return busy instanceof IntSupplier ? ((IntSupplier) busy).getAsInt() : 0;
    }

    /** Shares the server's busy count with the sandbox (the start command's launcher calls it). */
    static void share() {
        if (server != null) System.getProperties().put(BUSY, (IntSupplier) server::busy);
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
