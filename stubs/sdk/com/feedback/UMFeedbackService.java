// Stand-in for the Umeng feedback SDK (com.feedback.UMFeedbackService): opens the SendFeedback screen.
package com.feedback;

import android.app.Activity;
import android.content.Intent;

import com.feedback.ui.SendFeedback;

public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Activity activity) {
		activity.startActivity(new Intent(activity, SendFeedback.class));
	}
}
