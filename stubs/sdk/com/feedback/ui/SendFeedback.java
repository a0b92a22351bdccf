// Stand-in for the Umeng feedback SDK's send screen (com.feedback.ui.SendFeedback): a text box and a send
// button; the text is POSTed to the feedback host (stubs/hosts) as form parameters content and app.
package com.feedback.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.vallavex.qiye.syzx.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SendFeedback extends Activity {
	static final String FEEDBACK_URL = "http://feedback.umeng.example/feedback";
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_analyse_send_feedback);
		content = (EditText) findViewById(R.id.umeng_analyse_feedback_content);
		findViewById(R.id.umeng_analyse_feedback_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = content.getText().toString().trim();
				if (text.length() == 0) {
					Toast.makeText(SendFeedback.this, R.string.UMEmptyFbNotAllowed, Toast.LENGTH_SHORT).show();
					return;
				}
				v.setEnabled(false);
				new SendTask(v).execute(text);
			}
		});
	}

	class SendTask extends AsyncTask<String, Void, Boolean> {
		private View button;

		SendTask(View button) {
			this.button = button;
		}

		/**
		 * Any exception, including either 10 s timeout, counts as failure, as does any status
		 * other than 200.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String body = "content=" + URLEncoder.encode(params[0], "UTF-8") + "&app="
						+ URLEncoder.encode(getPackageName(), "UTF-8");
				HttpURLConnection conn = (HttpURLConnection) new URL(FEEDBACK_URL).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
				int code = conn.getResponseCode();
				conn.disconnect();
				return code == HttpURLConnection.HTTP_OK;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			button.setEnabled(true);
			if (ok) {
				content.setText("");
				Toast.makeText(SendFeedback.this, R.string.feedback_success_text, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SendFeedback.this, R.string.UMFbList_ListItem_State_Fail, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
