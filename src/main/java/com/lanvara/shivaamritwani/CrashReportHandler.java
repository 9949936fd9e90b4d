/*
 * Turns any uncaught exception into a readable report and hands it to another screen before ending
 * the process. The report joins the stack trace with device and firmware fields from Build. It is
 * passed as the "error" extra of an intent for AnA, and then the activity is finished and the
 * process killed.
 */
package com.lanvara.shivaamritwani;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Used both as the context for the report intent and as the activity finished before the
	 * process exits.
	 */
	private final Activity activity;

	public CrashReportHandler(Activity activity) {
		this.activity = activity;

	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		final Writer sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		final String stacktrace = sw.toString();
		final String brand = Build.BRAND;
		final String device = Build.DEVICE;
		final String model = Build.MODEL;
		final String id = Build.ID;
		final String product = Build.PRODUCT;
		final String version_sdk = Build.VERSION.SDK;
		final String version_release = Build.VERSION.RELEASE;
		final String version_incremental = Build.VERSION.INCREMENTAL;
		final Intent intent = new Intent(activity, AnA.class);
		intent.putExtra("error", "************ CAUSE OF ERROR ************\n\n" + stacktrace
				+ "\n************ DEVICE INFORMATION ***********\nBrand: " + brand + "\nDevice: " + device
				+ "\nModel: " + model + "\nId: " + id + "\nProduct: " + product + "\n\n************ FIRMWARE ************\nSDK: "
				+ version_sdk + "\nRelease: " + version_release + "\nIncremental: " + version_incremental + "\n");
		// The intent is dispatched before the activity finishes and the process is killed.
		// System.exit with status 10 then follows killProcess as a second way to end the process.
		activity.startActivity(intent);

		activity.finish();
		Process.killProcess(Process.myPid());
		System.exit(10);
	}
}
