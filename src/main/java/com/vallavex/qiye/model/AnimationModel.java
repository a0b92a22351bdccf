/*
 * Wraps an Activity so other code can set its enter and exit transition animations.
 */
package com.vallavex.qiye.model;

import android.app.Activity;

public class AnimationModel {
	private Activity activity;

	public AnimationModel(Activity activity) {
		this.activity = activity;
	}

	public void overridePendingTransition(int enterAnim, int exitAnim) {
		activity.overridePendingTransition(enterAnim, exitAnim);
	}
}
