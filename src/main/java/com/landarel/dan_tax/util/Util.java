package com.landarel.dan_tax.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;

import com.landarel.dan_tax.data.DataHelper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Shared dialogs, intents, web view settings and the parsing of the tax portal's result pages.
 */
public class Util {

	/** Opens the dialer with the number filled in. */
	public static void makeCall(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	/** The device's id, sent to the server as the user's token and id. */
	public static String getImei(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** Prompts for a client update; confirming opens the app's store page. */
	public static void versionUpdate(final Context context) {
		new AlertDialog.Builder(context).setTitle("版本更新").setMessage("发现新版本，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
					}
				}).setNegativeButton("取消", null).show();
	}

	public static void showNetworkErrorDialog(Context context) {
		showAlertDialog(context, "网络错误，请检查网络连接后重试");
	}

	public static void showAlertDialog(Context context, String message) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	/** Shows the message and closes the activity once it is confirmed. */
	public static void showAlertDialogAndFinish(final Activity activity, String message) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	/** Applies the text size and background colour chosen in the settings. */
	public static void setWebViewConfig(Context context, WebView webView) {
		webView.getSettings().setDefaultFontSize(DataHelper.getInstance().getFontSizeData(context));
		webView.setBackgroundColor(DataHelper.getInstance().getBackgroundColor(context));
	}

	public static void shareContent(Context context, String title, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, url);
		context.startActivity(Intent.createChooser(intent, "选择分享"));
	}

	/** The result table of the taxpayer status page (a header tr and a data tr), or "". */
	public static String parseTaxPayerResult(String html) {
		Element table = Jsoup.parse(html).selectFirst("table.result");
		return table == null ? "" : table.outerHtml();
	}

	/** The error part of the invoice validity page, or "" when the page holds a result. */
	public static String parseReceiptValidResultErr(String html) {
		Element err = Jsoup.parse(html).selectFirst("div.err");
		return err == null ? "" : err.outerHtml();
	}

	/** The readable text of the error part. */
	public static String parseReceiptValidResultErrStr(String err) {
		return Jsoup.parse(err).text();
	}

	/** The result part of the invoice validity page as a page of its own. */
	public static String parseReceiptValidResultOKHtml(String html) {
		Element result = Jsoup.parse(html).selectFirst("div.result");
		return "<html><head><meta charset=\"utf-8\"></head><body>"
				+ (result == null ? "" : result.outerHtml()) + "</body></html>";
	}

	/** The message of the invoice information page. */
	public static String parseReceiptInfoResult(String html) {
		Document doc = Jsoup.parse(html);
		Element result = doc.selectFirst("div.result");
		return result == null ? doc.text() : result.text();
	}
}
