/*
 * Asks the server for the latest Android version and decides whether to offer an update. check
 * sends the stored site id and token plus the installed version name, then handles the reply on
 * the main thread. It validates the reply, stores the version details in Veriosn.INSTANCE and
 * compares them with the installed version. It hands off to MymUpdateDownloadManager when that URL
 * is already downloading, and otherwise opens a dialog through showUpdate. Silent mode suppresses
 * toasts and skips versions already offered in this process.
 */
package com.belsatec.app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.loveplusplus.update.AppUtils;
import com.torlador.app.constant.Veriosn;
import com.torlador.app.retrofit.RetrofitProvider;
import com.torlador.app.retrofit.service.VersionService;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.SPUtils;

import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class MymAppUpdateChecker {
    /**
     * Last version a dialog was opened for. It lives as long as the process, is shared across
     * activities, and is read only by silent checks.
     */
    private static String lastPromptedVersion = "";

    private MymAppUpdateChecker() {
    }

    /**
     * With silent set, every failure and every up-to-date result ends without a toast. The
     * returned Subscription lets the caller stop the request.
     */
    public static Subscription check(Activity activity, boolean silent) {
        String currentVersion = AppUtils.getVersionName(activity);
        VersionService service = RetrofitProvider.getInstance().create(VersionService.class);
        return service.getVersion(
                (String) SPUtils.getInstance().get("deliverSiteId", ""),
                (String) SPUtils.getInstance().get("token", ""),
                currentVersion,
                "0"
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Log.e("版本更新", GsonUtil.getGson().toJson(response));
                    // The reply arrives asynchronously, so UI work is skipped once the activity is
                    // finishing.
                    if (activity.isFinishing()) {
                        return;
                    }
                    // A null reply or a nonzero code is handled the same way as missing data.
                    VersionService.VersionRes.Data data = response == null || response.getCode() != 0 ? null : response.getData();
                    if (data == null) {
                        if (!silent) {
                            toast(activity, "版本信息获取失败，请稍后重试");
                        }
                        return;
                    }
                    String version = data.getAndroid();
                    String downloadUrl = data.getAndroidDownloadUrl();
                    if (TextUtils.isEmpty(version) || TextUtils.isEmpty(downloadUrl)) {
                        if (!silent) {
                            toast(activity, "版本信息不完整，请稍后重试");
                        }
                        return;
                    }
                    Uri uri = Uri.parse(downloadUrl);
                    // Only http and https links pass; anything else, including a link with no
                    // scheme, ends here before any state is stored.
                    if (!"https".equalsIgnoreCase(uri.getScheme()) && !"http".equalsIgnoreCase(uri.getScheme())) {
                        if (!silent) {
                            toast(activity, "更新地址无效，请稍后重试");
                        }
                        return;
                    }
                    // Stored before the comparison, so Veriosn holds the server's details even
                    // when no update is needed.
                    Veriosn.INSTANCE.setAndroiveriosn(version);
                    Veriosn.INSTANCE.setAndroidDownloadUrl(downloadUrl);
                    Veriosn.INSTANCE.setAndroidForceUpdate(data.getAndroidForceUpdate());
                    Veriosn.INSTANCE.setAndroidUpDateMsg(data.getAndroidUpdateDesc());

                    // Example: server "1.10.0" against installed "1.9.3" compares 10 > 9 in the
                    // second part and returns 1, so the update is offered. Equal or older versions
                    // end here.
                    if (compareVersions(version, currentVersion) <= 0) {
                        if (!silent) {
                            toast(activity, "当前已是最新版本");
                        }
                        return;
                    }
                    // No new dialog while the same URL is downloading. A manual check calls
                    // promptInstallIfReady and shows the downloading toast only when that returns
                    // false.
                    if (MymUpdateDownloadManager.hasActiveDownload(activity, downloadUrl)) {
                        if (!silent && !MymUpdateDownloadManager.promptInstallIfReady(activity, true)) {
                            toast(activity, "更新包正在后台下载");
                        }
                        return;
                    }
                    // Manual checks always reach the dialog and refresh this marker, so a later
                    // silent check does not prompt again for the same version.
                    if (silent && version.equals(lastPromptedVersion)) {
                        return;
                    }
                    lastPromptedVersion = version;
                    showUpdate(activity, data);
                }, throwable -> {
                    if (!silent && !activity.isFinishing()) {
                        toast(activity, "检查更新失败，请检查网络");
                    }
                });
    }

    /**
     * Links containing ".apk" are downloaded in-app through MymUpdateDownloadManager.start; other
     * links open in an external viewer through ACTION_VIEW. Forced updates drop the "later" button
     * and cannot be cancelled with back. Neither dialog closes on an outside touch.
     */
    private static void showUpdate(Activity activity, VersionService.VersionRes.Data data) {
        String downloadUrl = data.getAndroidDownloadUrl();
        boolean forceUpdate = data.getAndroidForceUpdate();
        String title = forceUpdate ? "该版本是重要版本，请立即更新" : "发现新版本 " + data.getAndroid();
        String content = TextUtils.isEmpty(data.getAndroidUpdateDesc()) ? "发现新版本，是否立即更新？" : data.getAndroidUpdateDesc();
        // The match ignores case and position, so an uppercase ".APK" or ".apk" inside a query or
        // path segment also takes the in-app route.
        if (downloadUrl.toLowerCase(Locale.US).contains(".apk")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(content)
                    .setPositiveButton("立即更新", (dialog, which) -> MymUpdateDownloadManager.start(activity, downloadUrl, data.getAndroid()));
            if (!forceUpdate) {
                builder.setNegativeButton("稍后再说", null);
            }
            AlertDialog dialog = builder.create();
            dialog.setCancelable(!forceUpdate);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    // No installed app may handle the link; the exception is caught so a toast is
                    // shown instead.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    } catch (Exception e) {
                        toast(activity, "无法打开更新地址");
                    }
                });
        if (!forceUpdate) {
            builder.setNegativeButton("稍后再说", null);
        }
        AlertDialog dialog = builder.create();
        dialog.setCancelable(!forceUpdate);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Compares dot-separated parts as numbers after stripping a leading v or V, and counts missing
     * parts as 0. For example, "v2.1" against "2.1.0" gives 0. Returns 1, -1 or 0.
     */
    static int compareVersions(String left, String right) {
        String[] leftParts = left.trim().replaceFirst("^[vV]", "").split("\\.");
        String[] rightParts = right.trim().replaceFirst("^[vV]", "").split("\\.");
        int size = Math.max(leftParts.length, rightParts.length);
        for (int index = 0; index < size; index++) {
            try {
                long leftValue = index < leftParts.length ? parseVersionPart(leftParts[index]) : 0;
                long rightValue = index < rightParts.length ? parseVersionPart(rightParts[index]) : 0;
                if (leftValue != rightValue) {
                    return leftValue > rightValue ? 1 : -1;
                }
            } catch (NumberFormatException e) {
                // A digit run too long for a long throws here, and the versions are then treated
                // as equal, so no update is offered.
                return 0;
            }
        }
        return 0;
    }

    private static long parseVersionPart(String part) {
        // Keeps only the leading digits: "3-beta" becomes 3, and "rc1" becomes 0.
        String digits = part.trim().replaceFirst("\\D.*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static void toast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
