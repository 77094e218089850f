/*
 * Pairs a string resource id with a Runnable, and toString resolves the id through the activity's
 * resources, so a list adapter shows the localized label.
 */
package com.ralralix.mixer;

class ActionItem {
	public final Runnable action;
	public final int resId;
	final AboutActivity activity;

	public ActionItem(AboutActivity activity, int resId, Runnable action) {
		this.activity = activity;
		this.resId = resId;
		this.action = action;
	}

	@Override
	public String toString() {
		return activity.getResources().getString(resId);
	}
}
