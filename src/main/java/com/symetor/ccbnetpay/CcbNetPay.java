/*
 * Starts a payment either by handing off to the bank's installed app or by opening a web payment
 * page in H5PayActivity. Both paths first call checkSdkVer, which sends a GET to the bank's check
 * endpoint carrying the SDK and OS versions plus the MERCHANTID and BRANCHID values taken from the
 * caller's parameter string, and builds the payment URL from the JSON reply. Its result is a
 * two-entry map: "mykey" equals CHECK_NORMAL on success, and "myval" holds either the URL or an
 * error text. On each failure path the optional progress dialog is dismissed and the text goes to
 * the optional listener on the UI thread. doStartAppOrH5 chooses the web page when INSTALLNUM
 * exceeds 1 or the app has no launch intent, and the app otherwise.
 */
package com.symetor.ccbnetpay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.symetor.ccbnetpay.dialog.CCBProgressDialog;
import com.symetor.ccbnetpay.util.NetUtil;
import com.symetor.ccbnetpay.util.SyncMessageReminder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建行Android 支付SDK
 * 
 * 使用说明：
 * 1、在需要发起支付的activity中用代码new CcbNetPay
 * 2、发起支付参见doStartAppOrH5()或者doStartApp()或者doStartH5()
 * 
 * 构造函数说明：
 * 		（1）不带监听函数-不提供消息回调。
 * 		（2）带监听函数-通过监听接口接收提示消息。
 * 
 */
public class CcbNetPay {

	/**
	 * Sent in the check query and the app URL, and returned by getVersion.
	 */
	public final static String SDK_VERSION = "1.0.1";

	/**
	 * Any "mykey" other than this means "myval" carries error text instead of a URL.
	 */
	public final static String CHECK_NORMAL = "2"; // 回传sdk版本检查结果正常标志
	public final static String OTHER_EXCE = "1"; // 回传其他异常错误类型
	public final static String APP_TYPE = "1"; // Android 端类型标识

	/**
	 * Reported when the app-step reply is not usable JSON; the next one covers the check-step
	 * reply, and the third covers any other exception.
	 */
	public final static String ANALYSIS_BUSINESS_MSG = "解析商户加密串有误";
	public final static String ANALYSIS_SDK_MSG = "校验SDK版本有误";
	public final static String CCB_PAY_PAGE_MSG = "建行支付页面加载失败";

	public final static String CCBAPP_PACKAGE_NAME = "com.chinamworld.main";

	// the bank's address: the Java system property ccb.server when set (the stand-in bank on this machine)
	private final String bankURL = System.getProperty("ccb.server", "https://ibsbjstar.symetor.com.cn/");
	private final String sdkCheckURL = bankURL + "CCBIS/B2CMainPlatP1";

	/**
	 * Used for package lookup, for starting activities and for posting listener messages to its UI
	 * thread.
	 */
	private Activity context;

	/**
	 * 提供消息接口
	 */
	private SyncMessageReminder.OnSyncMessageReceivedListener listener = null;

	/**
	 * 进度对话框
	 */
	private CCBProgressDialog dialog = null;

	/**
	 * 构造方法
	 *
	 * @param activity
	 * @param listener
	 *            消息提示接口 ，可不传
	 * @param dialog
	 *            进度框接口，可不传
	 */
	public CcbNetPay(Activity activity, SyncMessageReminder.OnSyncMessageReceivedListener listener,
					 CCBProgressDialog dialog) {
		// The shorter constructors leave listener and/or dialog null, which silences messages and
		// turns dismissDia into a no-op.
		this.context = activity;
		this.listener = listener;
		this.dialog = dialog;
	}

	/**
	 * @param activity
	 *            接入方的activity
	 * @param dialog 
	 *            进度框接口
	 */
	public CcbNetPay(Activity activity, CCBProgressDialog dialog) {
		this.context = activity;
		this.dialog = dialog;
	}

	/**
	 * @param activity
	 *            接入方的activity
	 */
	public CcbNetPay(Activity activity) {
		this.context = activity;
	}

	/**
	 * 检测设备是否安装指定包名的程序
	 * 
	 * @param packageName
	 *            需要判断的包名
	 * @return true(已经安装)或者false(没有安装)
	 */
	private boolean checkAppInstalled(String packageName) {
		boolean is_caip = true;
		PackageManager manager = context.getPackageManager();
		// A null launch intent means no launchable activity for the package, which this method
		// treats as not installed.
		Intent intent = manager.getLaunchIntentForPackage(packageName);
		if (intent == null) {
			is_caip = false;
			Log.i("---CcbNetPay---", "没有安装建行APP");
		} else {
			Log.i("---CcbNetPay---", "已经安装了建行APP");
		}
		return is_caip;
	}

	/**
	 * 根据安装情况跳转建行APP支付或H5支付
	 * 
	 * @param ccbParam
	 *            建行支付URL后缀
	 */
	public void doStartAppOrH5(String ccbParam) {

		// An INSTALLNUM above 1 forces the web page even when the app is present; for example,
		// "INSTALLNUM=2" goes to H5, while "INSTALLNUM=1" goes on to the install check.
		if (hasInstallNum(ccbParam)) {
			doStartH5(ccbParam);
		} else {

			if (checkAppInstalled(CCBAPP_PACKAGE_NAME)) {
				doStartApp(ccbParam);
			} else {
				doStartH5(ccbParam);
			}
		}
	}

	/**
	 * 校验SDK版本并组装支付URL
	 * 
	 * @param ccbParam
	 *            建行支付URL后缀
	 * @param cateGory
	 *            1为APP支付，其他为H5支付
	 * @return mykey为结果标志，myval为组装后的URL或错误信息
	 */
	public Map<String, String> checkSdkVer(String ccbParam, int cateGory) {
		// Stays OTHER_EXCE unless a SUCCESS reply is fully parsed, so every exception leaves the
		// failure flag set.
		String mykey = OTHER_EXCE; // mykey
		String sysVersion = android.os.Build.VERSION.RELEASE; // 获取手机系统版本

		JSONObject sdkCheckJSOB = null;
		Map<String, String> map = new HashMap<String, String>();
		String myval = "";

		Log.i("---" + "客户端操作系统版本" + "---", sysVersion);

		// Only the merchant and branch values are extracted from ccbParam here; the full string is
		// sent later in the payment URL.
		String checkBaseURL = sdkCheckURL + "?CCB_IBSVersion=V6"
				+ "&PT_STYLE=3&TXCODE=SJSF01&APP_TYPE=" + APP_TYPE
				+ "&SDK_VERSION=" + SDK_VERSION + "&SYS_VERSION="
				+ sysVersion
				+ "&REMARK1="
				+ NetUtil.getKeyWords(ccbParam, "MERCHANTID=") + "&"
				+ "REMARK2="
				+ NetUtil.getKeyWords(ccbParam, "BRANCHID=");
		try {
			Log.i("---" + "sdk版本访问路径" + "---", checkBaseURL);

			String s = NetUtil.sendGet(checkBaseURL);

			Log.i("---" + "sdk版本结果" + "---", s);

			sdkCheckJSOB = new JSONObject(s);
			// A missing or non-boolean SUCCESS throws JSONException, which yields
			// ANALYSIS_SDK_MSG.
			boolean SUCCESS = sdkCheckJSOB.getBoolean("SUCCESS");
			if (SUCCESS) {
				String URLPATH = sdkCheckJSOB.getString("URLPATH");
				String URLPUBDATA = sdkCheckJSOB.getString("URLPUBDATA");
				Log.i("--解析sdkCheckRs--：", URLPATH + "--" + URLPUBDATA);
				// For example, URLPATH "a/b" with ccbParam "X=1" gives bankURL + "a/b?X=1" on the
				// H5 branch; the app branch also inserts URLPUBDATA and appends the version
				// fields.
				if (1 == cateGory) {
					myval = bankURL + URLPATH + "?" + URLPUBDATA + "&"
							+ ccbParam + "&APP_TYPE=" + APP_TYPE
							+ "&SDK_VERSION=" + SDK_VERSION + "&SYS_VERSION="
							+ sysVersion;
					Log.i("---" + "组装新的跳转App的url" + "---", myval);
				} else {
					myval = bankURL + URLPATH + "?" + ccbParam;
					Log.i("---" + "组装新的跳转H5的url" + "---", myval);
				}
				mykey = CHECK_NORMAL;
			} else {
				// 响应码标识错误信息
				myval = sdkCheckJSOB.getString("ERRORMSG");
			}
		} catch (JSONException e) {

			// JSONException is a subclass of Exception, so this catch must come first for the
			// parse message to be chosen.
			Log.i("---" + "解析sdk版本结果信息异常" + "---", e.getMessage());
			myval = ANALYSIS_SDK_MSG;

		} catch (Exception e) {
			Log.i("---" + "校验sdk版本信息异常" + "---", e.getMessage());
			myval = CCB_PAY_PAGE_MSG;
		}

		map.put("mykey", mykey);
		map.put("myval", myval);

		return map;
	}

	/**
	 * 跳转建行原生支付接口
	 * 
	 * @param ccbParam
	 *            建行支付URL后缀
	 */
	public void doStartApp(String ccbParam) {

		// Repeats the INSTALLNUM guard so that direct callers also fall back to the web page.
		if (hasInstallNum(ccbParam)) {
			doStartH5(ccbParam);
			return;
		}

		Map<String, String> map = checkSdkVer(ccbParam, 1);

		Log.i("封装请求url：", "" + map);

		String mykey = map.get("mykey");
		String myval = map.get("myval");

		// 校验失败时myval为错误原因
		if (CHECK_NORMAL.equals(mykey)) {
			// Replaces every occurrence of this pair; a URL without it is sent unchanged.
			myval = myval.replace("TXCODE=520100", "TXCODE=SDK001");
			Log.i("组装完整后的url：", myval);
		} else {
			dismissDia();
			onSendMsgDialog(1, myval);
			return;
		}

		JSONObject appRS = null;

		try {
			// Second request: the reply must carry SUCCESS and, on success, OPENAPPURL.
			String appRsStr = NetUtil.sendGet(myval);

			Log.i("获得服务器返回结果：", appRsStr);

			appRS = new JSONObject(appRsStr);
			boolean SUCCESS = appRS.getBoolean("SUCCESS");
			if (SUCCESS) {
				String OPENAPPURL = appRS.getString("OPENAPPURL");
				Log.i("解析url得到appURL---：", OPENAPPURL);

				Uri uri = Uri.parse(OPENAPPURL);
				// Android resolves the handler for this VIEW intent; with no handler,
				// startActivity throws and the generic catch reports CCB_PAY_PAGE_MSG.
				Intent inTent = new Intent("android.intent.action.VIEW", uri);
				
				context.startActivity(inTent);
				dismissDia();
			} else {
				myval = appRS.getString("ERRORMSG");
				dismissDia();
				onSendMsgDialog(1, myval);
			}
		} catch (JSONException e) {

			// A JSON failure in this step is reported with a different message than a JSON failure
			// in the check step.
			dismissDia();
			onSendMsgDialog(1, ANALYSIS_BUSINESS_MSG);

			Log.i("解析商户url异常---：", e.getMessage());

		} catch (Exception e) {
			dismissDia();
			onSendMsgDialog(1, CCB_PAY_PAGE_MSG);
			Log.i("跳转建行APP支付页面异常：", e.getMessage());

		}
	}

	/**
	 * 跳转H5支付接口
	 * 
	 * @param ccbParam
	 *            建行支付URL后缀
	 */
	public void doStartH5(String ccbParam) {

		// Any category other than 1 takes the H5 branch of checkSdkVer.
		Map<String, String> map = checkSdkVer(ccbParam, 2);

		Log.i("跳转到H5路径：", "" + map);

		String mykey = map.get("mykey");
		String myval = map.get("myval");

		// 校验失败时myval为错误原因
		if (!CHECK_NORMAL.equals(mykey)) {
			dismissDia();
			onSendMsgDialog(1, myval);
			return;
		}

		Intent i = new Intent(context, H5PayActivity.class);
		// H5PayActivity reads the assembled URL from the "url" extra.
		i.putExtra("url", myval);
		context.startActivity(i);
		dismissDia();
	}

	/**
	 * 接口提供消息出来
	 * 
	 * @param flag
	 *            消息类型
	 * @param msg
	 *            提示信息
	 */
	public void onSendMsgDialog(int flag, String msg) {

		if (null == this.listener) {
			return;
		}
		// Runs the listener on the UI thread even when the payment call runs on another thread.
		context.runOnUiThread(new SyncMessageReminder(flag, msg, listener));
	}

	/**
	 * 判断参数中的INSTALLNUM是否大于1
	 * 
	 * @param ccbParam
	 * @return INSTALLNUM大于1时为true
	 */
	public boolean hasInstallNum(String ccbParam) {

		boolean noApp = false;
		// A match anywhere in the string triggers the lookup; the value itself comes from the
		// "INSTALLNUM=" key.
		int intIdx = ccbParam.indexOf("INSTALLNUM");
		if (-1 != intIdx) {
			String installnum = NetUtil.getKeyWords(ccbParam, "INSTALLNUM=");
			Log.i("---INSTALLNUM的值---", installnum);
			// An empty value short-circuits to false before parsing; a non-numeric value makes
			// Integer.parseInt throw NumberFormatException out of this method.
			if (0 != installnum.length() && !"".equals(installnum)
					&& Integer.parseInt(installnum) > 1) {
				noApp = true;
			}
		} else {
			noApp = false;
		}

		return noApp;
	}

	public void dismissDia() {
		// Does nothing when the instance was built without a dialog.
		if (null != dialog) {
			dialog.disDialog();
		}
	}

	public String getVersion() {
		return SDK_VERSION;
	}

}
