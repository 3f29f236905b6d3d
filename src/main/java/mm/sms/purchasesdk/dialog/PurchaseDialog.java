/*
 * Shows the purchase confirmation dialog and wires its two buttons. Confirm hands the order to the
 * task handler and moves on to the progress dialog. Back saves the current PayStats stage into
 * SdkConfig's result code, reports it and switches to the saving dialog. SavingDialog later
 * restores that stage.
 */
package mm.sms.purchasesdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import mm.sms.purchasesdk.analytics.PayStats;
import mm.sms.purchasesdk.util.SdkConfig;

public class PurchaseDialog extends  BaseDialog{
	private final String TAG = "PurchaseDialog";

	public PurchaseDialog(Context context, ViewNode config,int theme, DialogManager d) {
		super(context, config, theme, d);
		bindListeners();

	}

	public PurchaseDialog(Context context, ViewNode config, DialogManager d) {
		super(context, config,d);
		bindListeners();
	}

	private void bindListeners() {
		// Confirm first sets stage 3 and starts timing. It then posts message 2 (arg1 1, with the
		// order count and multiSubs flag) to the task handler, opens the progress dialog and closes
		// this one.
		confirmListener = new View.OnClickListener() {
			public void onClick(View view) {
				PayStats.setStartTime();
				PayStats.stage = 3;

				Bundle bundle = new Bundle();
				bundle.putInt("OrderCount", purchaseInfo.getVersion());
				bundle.putBoolean("multiSubs", purchaseInfo.isAuthorized());

				Message message = taskHandler.obtainMessage();
				message.what = 2;
				message.obj = listener;
				message.arg1 = 1;
				message.setData(bundle);

				message.sendToTarget();
				DialogController.getInstance().showProgressDialog(purchaseInfo);

				dismiss();
			}
		};

		// Back stores the current stage as the result code before moving to stage 4.
		// SavingDialog's buttons copy that value back into PayStats.stage. The saving dialog is
		// shown before this one is closed.
		backListener = new View.OnClickListener() {
			public void onClick(View view) {
				SdkConfig.setResultCode(PayStats.stage);
				SdkConfig.setClientTag("1");
				PayStats.stage = 4;
				PayStats.reportEvent();
				dialogManager.showSavingDialog();
				dialogManager.dismissPurchaseDialog();
			}
		};		

	}


	/**
	 * When the purchase dialog returns, for example from SavingDialog's back button, showing it
	 * first and then closing the progress dialog leaves one dialog on screen.
	 */
	@Override
	public void show() {
		super.show();
		DialogController.getInstance().dismissProgressDialog();
	}


	@Override
	protected View createContentView() {
		ViewNode layout = (ViewNode) config.getChildren().get(config.getChildOrder().get(0));
		this.dialogWidth = config.getWidth();
		this.dialogHeight = config.getHeight();
		return createItemView(layout);
	}
}
