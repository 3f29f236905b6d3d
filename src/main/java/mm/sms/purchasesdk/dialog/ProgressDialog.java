package mm.sms.purchasesdk.dialog;

import android.content.Context;
import android.view.View;

/**
 * Progress dialog shown during the send step. It replaces the purchase dialog.
 */
public class ProgressDialog extends BaseDialog{

	public ProgressDialog(Context context, ViewNode config,int theme, DialogManager d) {
		super(context, config, theme, d);
		clickable = false;
	}
	public ProgressDialog(Context context, ViewNode config, DialogManager d) {
		super(context, config,d);
		clickable = false;
	}
	@Override
	public void show() {
		super.show();
		// The purchase dialog is closed only after this one is shown, so the progress dialog takes its
		// place.
		dialogManager.dismissPurchaseDialog();
	}
	@Override
	protected View createContentView() {
		// The root view is the first child in the configured order. The dialog size comes from the
		// config node itself.
		ViewNode layout = (ViewNode) config.getChildren().get(config.getChildOrder().get(0));
		this.dialogWidth = config.getWidth();
		this.dialogHeight = config.getHeight();
		return createItemView(layout);
	}
}
