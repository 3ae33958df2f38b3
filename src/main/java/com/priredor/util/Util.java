/*
 * Static helpers used by the app's screens: dialog builders, a single app-wide progress dialog,
 * tab styling, time formatting, a reflected-image builder and a URL-shortener call. The progress
 * dialog lives in one static field, so showProgressDialog, dismissProgressDialog and
 * isDialogVisible all act on the last dialog shown from any screen. The account box sends its two
 * action buttons to App's login and register screens. shortenURL goes through ApiUtils to whatever
 * address SHORTENER_URL holds when it is called, and that field can be reassigned.
 */
package com.priredor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.github.droidfu.http.BetterHttpResponse;
import com.priredor.App;
import com.priredor.R;

import java.io.IOException;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;

public class Util {

	/** The URL-shortening service; it answers the short link as the body of a GET with "url". */
	public static String SHORTENER_URL = "http://go.brightmill.example/shorten";

	/**
	 * One progress dialog is shared by every screen; showing a new one replaces the old.
	 */
	private static ProgressDialog sProgressDialog;

	/**
	 * Returns a new array of length chars starting at start; for example,
	 * get({'a','b','c','d','e','f'}, 2, 3) gives {'c','d','e'}. Arrays.copyOfRange throws when
	 * start is negative or past the end, or when length is negative. It pads with '\0' when start
	 * + length runs past the array.
	 */
	public static char[] get(char[] ch, int start, int length) {
		return Arrays.copyOfRange(ch, start, start + length);
	}

	/**
	 * The "you must log in" box: log in, create an account, or cancel.
	 */
	public static void showAccountBox(final Activity activity) {
		// Every label is read from the activity's resources, so the texts follow the device
		// locale.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.free_account_required));
		builder.setMessage(activity.getResources().getString(R.string.you_must_login));
		builder.setPositiveButton(activity.getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				App.showLoginScreen(activity);
			}
		});
		builder.setNeutralButton(activity.getResources().getString(R.string.create_an_account), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				App.showRegisterScreen(activity);
			}
		});
		// With a null listener, the negative button only closes the box.
		builder.setNegativeButton(activity.getResources().getString(R.string.cancel), null);
		builder.show();
	}

	public static void showProgressDialog(Context context, String title, String message) {
		// Dismissing first keeps at most one progress dialog on screen; otherwise the old one
		// would be left showing once the field is overwritten.
		dismissProgressDialog();
		// The true argument makes the dialog indeterminate: a spinner with no progress value.
		sProgressDialog = ProgressDialog.show(context, title, message, true);
	}

	public static void dismissProgressDialog() {
		// A dialog that is already gone is not dismissed again, but the reference is always
		// dropped, so a later isDialogVisible reads false.
		if (isDialogVisible())
			sProgressDialog.dismiss();
		sProgressDialog = null;
	}

	public static boolean isDialogVisible() {
		return sProgressDialog != null && sProgressDialog.isShowing();
	}

	public static AlertDialog createDialog(Activity activity, String message) {
		// The "OK" button has no listener, so it only closes the dialog; the dialog is created
		// here but not shown.
		return new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).create();
	}

	public static AlertDialog createDialog(Activity activity, String message, String title) {
		AlertDialog dialog = createDialog(activity, message);
		dialog.setTitle(title);
		return dialog;
	}

	/**
	 * Gives every tab the indicator background, whose colour follows the tab's selected state.
	 */
	public static void setTabColor(Activity activity, TabHost tabHost) {
		TabWidget tabs = tabHost.getTabWidget();
		// Only tabs present when this runs are styled; tabs added later keep their default
		// background.
		for (int i = 0; i < tabs.getChildCount(); i++)
			tabs.getChildAt(i).setBackgroundResource(R.drawable.tab_indicator);
	}

	/**
	 * "m:ss", or "h:mm:ss" once there are hours: 65,000 ms gives "1:05".
	 */
	public static String getElapsedTimeHoursMinutesSecondsString(int milliseconds) {
		// Integer division drops partial seconds. For 3,725,000 ms: seconds is 3725, hours is
		// 3725/3600 = 1, minutes is (3725 % 3600)/60 = 2, and seconds becomes 3725 % 60 = 5,
		// giving "1:02:05".
		int seconds = milliseconds / 1000;
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;
		// Hours are never zero-padded, and minutes are padded only when hours are shown, so 59
		// minutes 59 seconds gives "59:59".
		if (hours > 0)
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		return String.format("%d:%02d", minutes, seconds);
	}

	/**
	 * The image with its lower half mirrored beneath it, fading out.
	 */
	public static Bitmap createReflectedBitmap(Context context, Bitmap original) {
		int width = original.getWidth();
		int height = original.getHeight();
		Matrix flip = new Matrix();
		// Scaling y by -1 turns the slice upside down as createBitmap copies it.
		flip.preScale(1, -1);
		// The slice starts at row height/2 and is height/2 rows tall; for a 200-row image that is
		// rows 100 to 199.
		Bitmap reflection = Bitmap.createBitmap(original, 0, height / 2, width, height / 2, flip, false);

		// ARGB_8888 keeps an alpha channel, which the fade below writes into; the result is 1.5
		// times as tall, 300 rows for a 200-row original.
		Bitmap result = Bitmap.createBitmap(width, height + height / 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height, null);

		Paint fade = new Paint();
		// The gradient spans only the reflection's rows, going from partly opaque at the top to
		// fully transparent at the bottom; CLAMP holds the end colours outside that span.
		fade.setShader(new LinearGradient(0, height, 0, result.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		// DST_IN keeps what is already drawn and scales its alpha by the paint's alpha. The
		// rectangle starts at row height, so only the reflection fades and the original above is
		// untouched.
		fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, result.getHeight(), fade);
		return result;
	}

	public static String shortenURL(String url) throws IOException {
		BetterHttpResponse response = ApiUtils.doHttpGet(SHORTENER_URL, new BasicNameValuePair("url", url));
		// Any status other than 200 becomes an IOException carrying that status.
		if (response.getStatusCode() != 200)
			throw new IOException("The shortener answered " + response.getStatusCode());
		// The body is the short link; trimming drops any surrounding whitespace or trailing
		// newline.
		return response.getResponseBodyAsString().trim();
	}
}
