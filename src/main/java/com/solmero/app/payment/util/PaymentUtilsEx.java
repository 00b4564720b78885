/*
 * Static helpers: debug logging gated by ServerConfig.logEnabled, a long toast that swallows any
 * display exception, and depth-first deletion of a file or directory tree.
 */
package com.solmero.app.payment.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.solmero.app.payment.config.ServerConfig;

import java.io.File;

public class PaymentUtilsEx {


	public static void logDebug(String msg) {
		if (!ServerConfig.logEnabled)
			return;
		Log.d("Fuck", msg);
	}
	public static void showToast(Context context,String msg){
		try {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	public static void deleteRecursively(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				file.delete();
				return;
			}
			// Children are deleted first because a directory can only be removed once it is empty.
			for (File f : files)
				deleteRecursively(f);
			file.delete();
			return;
		}
	}

}
