package mm.sms.purchasesdk.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

public class SplashDialog extends BaseDialog{
	private final String TAG = "SplashDialog";
	private Drawable logoImage =null;
	private Drawable backgroundImage =null;
	public SplashDialog(Context context, ViewNode config,int theme, DialogManager d) {
		super(context, config, theme, d);
	}
	public SplashDialog(Context context, ViewNode config, DialogManager d) {
		super(context, config,d);
	}

	@Override
	public void show() {
		// The Handler binds to the calling thread's looper, so show must run on a looper thread.
		// The splash dialog is dismissed 3000 ms later whatever the user does.
		Handler h = new Handler();
		h.postDelayed(new DismissTask(),3000);
		super.show();
	}
	
	class DismissTask implements Runnable{
		public void run() {
			dialogManager.dismissSplashDialog();
		}
	}

	@Override
	protected View createContentView() {
		ViewNode layout = (ViewNode) config.getChildren().get(config.getChildOrder().get(0));
		this.dialogWidth = config.getWidth();	
		this.dialogHeight = config.getHeight();
		return createItemView(layout);
	}

}
