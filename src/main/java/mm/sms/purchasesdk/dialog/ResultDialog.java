/*
 * Final dialog that shows a purchase's success or failure. Both buttons forward the listener,
 * carrying its current result code, to the response handler as message 5 and close every dialog
 * through DialogManager. The layout is the first child of the config node.
 */
package mm.sms.purchasesdk.dialog;

import android.content.Context;
import android.os.Message;
import android.view.View;

public class ResultDialog extends BaseDialog {
	private int selectedIndex;

	public ResultDialog(Context context, ViewNode config, DialogManager d) {
		super(context, config, d);
		bindListeners();
	}

	public ResultDialog(Context context, ViewNode config, int theme,
			DialogManager d) {
		super(context, config, theme, d);
		bindListeners();
	}

	private void bindListeners() {
		// Confirm and back behave the same. Each passes the listener, with its result code, to the
		// response handler as message 5 and then closes every dialog.
		confirmListener = new View.OnClickListener() {
			public void onClick(View view) {
				selectedIndex = listener.getResultCode();
				listener.setResultCode(selectedIndex);
				Message localMessage = responseHandler.obtainMessage();
				localMessage.what = 5;
				localMessage.obj = listener;
				localMessage.sendToTarget();
				// The message is queued before the dialogs close, so the response handler
				// processes it later on its own looper, after dismissAll has run.
				dialogManager.dismissAll();
			}
		};

		backListener = new View.OnClickListener() {
			public void onClick(View view) {
				selectedIndex = listener.getResultCode();
				listener.setResultCode(selectedIndex);
				Message localMessage = responseHandler.obtainMessage();
				localMessage.what = 5;
				localMessage.obj = listener;
				localMessage.sendToTarget();
				dialogManager.dismissAll();
			}
		};
	}

	@Override
	protected View createContentView() {
		// The first entry of childOrder names the root layout node. The dialog's size comes from
		// the outer config node, not from the layout.
		ViewNode layout = (ViewNode) config.getChildren().get(
				config.getChildOrder().get(0));
		this.dialogWidth = config.getWidth();
		this.dialogHeight = config.getHeight();
		return createItemView(layout);
	}
}
