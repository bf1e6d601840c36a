/*
 * Runs one update download at a time through the system DownloadManager and hands the finished
 * file to the package installer. start removes any earlier stored download, enqueues the new one,
 * records its id, URL and version, and registers a completion receiver for the process.
 * hasActiveDownload and promptInstallIfReady read those records back and query DownloadManager
 * through status and finishedFile. A completion broadcast for the stored id installs right away,
 * while promptInstallIfReady asks first; both set promptedId so the same finished download is not
 * offered again automatically. When DownloadManager is missing or rejects the request, the URL
 * opens in a browser instead.
 */
package com.belsatec.app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

/**
 * Downloads the update APK with the system DownloadManager and offers to install it. The download
 * id, its URL and version are kept in the "mym_update" preferences, so a finished download is
 * found again on the next resume; the install goes through the app's FileProvider.
 */
public final class MymUpdateDownloadManager {
    /**
     * The keys below are written together in start and read by the other methods; -1 as the read
     * default for KEY_ID means nothing has been enqueued.
     */
    private static final String PREFS = "mym_update";
    private static final String KEY_ID = "downloadId";
    private static final String KEY_URL = "apkUrl";
    private static final String KEY_VERSION = "version";
    /**
     * Must equal the authority of the app's declared FileProvider, or getUriForFile throws when
     * installing on API 24+.
     */
    private static final String AUTHORITY = "com.torlador.app.fileprovider";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    /** Download whose automatic install prompt was already shown in this process. */
    private static long promptedId = -1;
    /**
     * Registered on the application context; nothing in this class unregisters it, so once set it
     * stays for the process and the null check in registerCompleteReceiver skips later
     * registrations.
     */
    private static BroadcastReceiver completeReceiver;

    private MymUpdateDownloadManager() {
    }

    public static void start(Activity activity, String apkUrl, String version) {
        if (activity == null || TextUtils.isEmpty(apkUrl)) {
            return;
        }
        Context app = activity.getApplicationContext();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            openInBrowser(activity, apkUrl);
            return;
        }
        // Removing the earlier download first keeps a single update file and a single stored id;
        // DownloadManager.remove also deletes that download's file.
        long previous = prefs(app).getLong(KEY_ID, -1);
        if (previous != -1) {
            manager.remove(previous);
        }
        // Characters other than letters, digits, dot, underscore and hyphen are dropped, e.g.
        // version "2.1.0 beta/3" gives update-2.1.0beta3.apk; an empty version gives
        // update-latest.apk.
        String name = "update-" + (TextUtils.isEmpty(version) ? "latest" : version.replaceAll("[^0-9A-Za-z._-]", "")) + ".apk";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setTitle("正在下载新版本");
        request.setDescription(TextUtils.isEmpty(version) ? "" : "版本 " + version);
        request.setMimeType(APK_MIME);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // finishedFile later reads this location back through COLUMN_LOCAL_URI, so the file name
        // here is not stored separately.
        request.setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, name);
        long id;
        try {
            // A RuntimeException here falls back to the browser before the preferences are
            // written, so they still hold the previous id.
            id = manager.enqueue(request);
        } catch (RuntimeException e) {
            openInBrowser(activity, apkUrl);
            return;
        }
        // Saved only after a successful enqueue; resetting promptedId lets this new id be offered
        // automatically even if an earlier one was prompted in this process.
        prefs(app).edit().putLong(KEY_ID, id).putString(KEY_URL, apkUrl).putString(KEY_VERSION, version).apply();
        promptedId = -1;
        registerCompleteReceiver(app);
        Toast.makeText(activity, "已开始后台下载新版本", Toast.LENGTH_SHORT).show();
    }

    /** True when the stored download is for apkUrl and is pending, running, paused or finished. */
    public static boolean hasActiveDownload(Activity activity, String apkUrl) {
        // A different or missing stored URL returns false before any query; a failed download, an
        // unknown id or a failed query (status -1) also return false.
        if (activity == null || TextUtils.isEmpty(apkUrl)) {
            return false;
        }
        Context app = activity.getApplicationContext();
        if (!apkUrl.equals(prefs(app).getString(KEY_URL, null))) {
            return false;
        }
        int status = status(app, prefs(app).getLong(KEY_ID, -1));
        return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_SUCCESSFUL;
    }

    /**
     * When the stored download has finished and its file exists, asks whether to install it and
     * returns true. Without userInitiated the question is asked once per download and process.
     */
    public static boolean promptInstallIfReady(final Activity activity, boolean userInitiated) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        final Context app = activity.getApplicationContext();
        final long id = prefs(app).getLong(KEY_ID, -1);
        final File apk = finishedFile(app, id);
        if (apk == null) {
            return false;
        }
        // promptedId equal to id means the receiver or an earlier automatic call already handled
        // this download; userInitiated skips that check so the user can reopen the prompt.
        if (!userInitiated && promptedId == id) {
            return false;
        }
        // Set before the dialog shows, so a later automatic call for the same id returns false
        // whether or not the user installs.
        promptedId = id;
        String version = prefs(app).getString(KEY_VERSION, "");
        // Only the positive button installs; "later" leaves the file in place, so a user-initiated
        // call finds it again through finishedFile.
        new AlertDialog.Builder(activity)
                .setTitle("新版本已下载完成")
                .setMessage(TextUtils.isEmpty(version) ? "是否立即安装？" : "版本 " + version + " 已下载完成，是否立即安装？")
                .setPositiveButton("立即安装", (dialog, which) -> install(activity, apk))
                .setNegativeButton("稍后", null)
                .show();
        return true;
    }

    private static void registerCompleteReceiver(Context app) {
        // One receiver serves every later start, since it compares each broadcast's id with
        // whatever id is stored at that moment.
        if (completeReceiver != null) {
            return;
        }
        completeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Broadcasts for other downloads, including an update that start has since
                // replaced, are ignored.
                if (id == -1 || id != prefs(context).getLong(KEY_ID, -1)) {
                    return;
                }
                // Completion is also broadcast for failed downloads; finishedFile returns null
                // unless the status is successful and the file exists.
                File apk = finishedFile(context, id);
                if (apk != null) {
                    // Marks the id so promptInstallIfReady does not ask again for a download this
                    // receiver already installed.
                    promptedId = id;
                    install(context, apk);
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33 registerReceiver takes an export flag; older versions use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(completeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(completeReceiver, filter);
        }
    }

    private static void install(Context context, File apk) {
        // On API 26+ without the unknown-sources permission the user is sent to this app's
        // settings page and the APK is not opened; installing needs another call afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
            Intent settings = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
            // The context may be the application context from the receiver, which cannot start an
            // activity without NEW_TASK.
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Toast.makeText(context, "请允许安装未知来源应用后再安装", Toast.LENGTH_SHORT).show();
            context.startActivity(settings);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, AUTHORITY, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, APK_MIME);
        // A non-activity context, such as the receiver's, needs NEW_TASK to start the installer.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Toast.makeText(context, "无法打开安装程序", Toast.LENGTH_SHORT).show();
        }
    }

    private static void openInBrowser(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (RuntimeException e) {
            Toast.makeText(activity, "无法下载更新", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a DownloadManager STATUS_* value, or -1 when there is no id, no service, no matching
     * row or the query throws.
     */
    private static int status(Context context, long id) {
        if (id == -1) {
            return -1;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return -1;
        }
        Cursor cursor = null;
        try {
            cursor = manager.query(new DownloadManager.Query().setFilterById(id));
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        } catch (RuntimeException ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /** The downloaded APK when download id finished successfully and the file is still there. */
    private static File finishedFile(Context context, long id) {
        // Checks the status first, then queries again for the local URI; a missing row, a null
        // path or a deleted file all give null.
        if (status(context, id) != DownloadManager.STATUS_SUCCESSFUL) {
            return null;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = null;
        try {
            cursor = manager.query(new DownloadManager.Query().setFilterById(id));
            if (cursor != null && cursor.moveToFirst()) {
                String local = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                if (local != null) {
                    String path = Uri.parse(local).getPath();
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            return file;
                        }
                    }
                }
            }
        } catch (RuntimeException ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static SharedPreferences prefs(Context context) {
        // Always the application context's preferences, so an activity, the application and the
        // receiver's context share one store.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
