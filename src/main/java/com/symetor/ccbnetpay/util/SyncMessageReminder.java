package com.symetor.ccbnetpay.util;

/**
 * Hands one SDK message to the payer's listener. It is posted with Activity.runOnUiThread, so the
 * listener runs on the UI thread. Flag 1 is an error text to show, flag 2 an empty merchant
 * parameter string.
 */
public class SyncMessageReminder implements Runnable {

    private final int flag;
    private final String msg;
    private final OnSyncMessageReceivedListener listener;

    public SyncMessageReminder(int flag, String msg, OnSyncMessageReceivedListener listener) {
        this.flag = flag;
        this.msg = msg;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A payer may pass no listener; the message is then dropped.
        if (listener != null) {
            listener.receivedMessage(flag, msg);
        }
    }

    public interface OnSyncMessageReceivedListener {
        void receivedMessage(int flag, String msg);
    }
}
