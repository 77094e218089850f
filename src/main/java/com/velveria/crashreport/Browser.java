/*
 * Starts other apps through implicit intents: a view intent for a web address, and a send-to
 * intent for a prefilled mail.
 */
package com.velveria.crashreport;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Hands web addresses and e-mails on to the apps that handle them. */
public class Browser {

	public static void openUrl(Context context, String url) {
		// Neither method catches ActivityNotFoundException, which startActivity throws when no app
		// handles the intent.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void sendEmail(Context context, String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(intent);
	}
}
