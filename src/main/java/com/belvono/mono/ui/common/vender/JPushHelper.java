/*
 * Registers the app with the JPush push SDK and labels the device for targeting. Setup starts the
 * SDK and then assigns an alias derived from the signed-in user's ID, plus tags built from the app
 * version and the current date. One lazily created instance is shared. If setup throws, push is
 * stopped and the error is logged and reported instead of being propagated.
 */
package com.belvono.mono.ui.common.vender;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.VersionUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class JPushHelper {
	private static final String TAG = JPushHelper.class.getName();
	private static JPushHelper instance = null;
	
	/**
	 * get JPushHelper singleton
	 *
	 * @return JPushHelper
	 */
	public static JPushHelper getHelper() {
		// The outer check skips locking once the instance exists; the inner check under the class
		// lock stops two threads that both saw null from each creating one.
		if (instance == null) {
			synchronized(JPushHelper.class) {
				if (instance == null) {
					instance = new JPushHelper();
				}
			}
		}
		return instance;
	}
	
	private JPushHelper() {
	}

	/**
	 * initialize with application context
	 *
     * @param ctx application context
     */
	public void initializeWithApplicationContext(Context ctx) {
		// Catching Throwable rather than Exception means errors raised by the SDK, not only
		// exceptions, end up here too.
		try {
			// init jpush sdk
			JPushInterface.init(ctx);
			setPushAliasAndTags(ctx);
		}
		catch(Throwable ex) {
			// on any error, try to stop push and report
			try {
				// If stopping push also fails, that second error is reported as well; the original
				// error is logged and reported in either case.
				JPushInterface.stopPush(ctx);
			}
			catch(Throwable ex2) {
                Log.e(TAG, ex.toString());
                EventLogging.reportError(ctx, ex2);
			}
            Log.e(TAG, ex.toString());
            EventLogging.reportError(ctx, ex);
		}
	}
	
	public void setPushAliasAndTags(Context ctx) {
		// The alias is set only when a user is signed in, but tags are set either way.
		User u = AppUserContext.sharedContext().user();
		
		// setting Alias
		if (u != null) {
            // The alias is the uppercase hex MD5 of the user ID, so the raw ID is not sent as the
            // alias.
            JPushInterface.setAlias(ctx, md5(u.user_id), null);
		}
		
		// setting Tags
		String versionName = VersionUtil.getVersionName(ctx);
		// For version "2.3.1" this gives the tags "v_2_3_1" and "v_2"; a name with no dot yields
		// one element, so the whole name becomes the major tag.
		String[] versionStr = versionName.split("\\.");
		
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");
        String dateStr = format.format(date);
        Set<String> tags = new HashSet<String>();
        tags.add(String.format("v_%s", versionName.replace(".", "_")));
        tags.add(String.format("v_%s", versionStr[0]));
        tags.add(dateStr);
        
        // No callback is passed, so the outcome of tag registration is not observed here.
        JPushInterface.setTags(ctx, tags, null);
	}
	
	private String md5(String text) {
		String md5 = "";
		try {
			// text.getBytes() uses the platform default charset; on NoSuchAlgorithmException the
			// method returns the empty string.
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(text.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));

			md5 = hexString.toString();
			md5 = md5.toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5;
	}
}
