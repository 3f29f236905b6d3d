/*
 * Builds a dialog in code: three hinted EditText fields stacked above a send button. Clicking send
 * reads the current text of all three, hands it to MobileAgent.sendFeedbackMessage and closes the
 * dialog. Empty fields go on as empty strings.
 */
package com.chinaMobile;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Asks for a name, an e-mail address and the feedback itself; the send button posts them.
 */
class FeedbackDialog extends Dialog {
	final EditText name;
	final EditText email;
	final EditText feedback;
	final Button send;

	FeedbackDialog(final Context context) {
		super(context);
		setTitle("意见反馈");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		name = field(context, layout, "姓名");
		email = field(context, layout, "邮箱");
		feedback = field(context, layout, "反馈内容");
		feedback.setMinLines(3);
		send = new Button(context);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The arguments go in the order name, e-mail, feedback, and the context passed is
				// the one the dialog was built with.
				MobileAgent.sendFeedbackMessage(context, name.getText().toString(),
						email.getText().toString(), feedback.getText().toString());
				dismiss();
			}
		});
		layout.addView(send);
		setContentView(layout);
	}

	/**
	 * The field is added to the layout as it is created, so the on-screen order is the order of
	 * the calls in the constructor.
	 */
	private static EditText field(Context context, LinearLayout layout, String hint) {
		EditText text = new EditText(context);
		text.setHint(hint);
		layout.addView(text);
		return text;
	}
}
