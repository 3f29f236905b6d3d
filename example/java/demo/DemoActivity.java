/*
 * Builds a shop screen in code: a status line and three buttons. It then sets up the SMSPurchase
 * singleton and starts initialisation, with this activity as both the context and the listener.
 * Both buy buttons go through buy, which logs an analytics event and then places an order with or
 * without user data. The SDK answers through onInitFinish and onBillingFinish, and show prints
 * each answer and appends it to the status view. onResume and onPause pass each visit on to
 * MobileAgent.
 */
package demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.PurchaseSkin;
import mm.sms.purchasesdk.SMSPurchase;

/**
 * A shop screen as an app would write it: it sets up SMS billing when it opens, buys with and
 * without user data, and reports its screens and purchases to the analytics agent.
 */
public class DemoActivity extends Activity implements OnSMSPurchaseListener {
	static final String APP_ID = "300000000001";
	static final String APP_KEY = "DEMOKEY01";
	static final String PAYCODE = "30000000000101";

	TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		status = new TextView(this);
		layout.addView(status);
		layout.addView(button("购买道具", new View.OnClickListener() {
			public void onClick(View v) {
				buy(null);
			}
		}));
		layout.addView(button("购买道具（附用户数据）", new View.OnClickListener() {
			public void onClick(View v) {
				buy("player-42");
			}
		}));
		layout.addView(button("意见反馈", new View.OnClickListener() {
			public void onClick(View v) {
				MobileAgent.openFeedbackDialog(DemoActivity.this);
			}
		}));
		setContentView(layout);

		// status is created above, so an init result that comes back at once can still be
		// appended.
		SMSPurchase purchase = SMSPurchase.getInstance();
		purchase.setAppInfo(APP_ID, APP_KEY, PurchaseSkin.SKIN_SYSTEM_ONE);
		purchase.smsInit(this, this);
	}

	private Button button(String text, View.OnClickListener listener) {
		Button b = new Button(this);
		b.setText(text);
		b.setOnClickListener(listener);
		return b;
	}

	/**
	 * The paycode is logged as a "buy" event before the order is placed. A null userData selects
	 * the three-argument smsOrder; any other value selects the overload that carries it.
	 */
	void buy(String userData) {
		MobileAgent.onEvent(this, "buy", PAYCODE);
		if (userData == null) {
			SMSPurchase.getInstance().smsOrder(this, PAYCODE, this);
		} else {
			SMSPurchase.getInstance().smsOrder(this, PAYCODE, this, userData);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileAgent.onPause(this);
	}

	public void onInitFinish(int code) {
		show("初始化结果：" + code + " " + SMSPurchase.getReason(code));
	}

	public void onBillingFinish(int code, HashMap info) {
		show("支付结果：" + code + " " + SMSPurchase.getReason(code) + (info == null ? "" : " " + info));
	}

	/**
	 * runOnUiThread makes the append happen on the main thread whatever thread the SDK calls back
	 * on. The println sends the same line to DemoRun's console.
	 */
	private void show(final String line) {
		System.out.println("[app] " + line);
		runOnUiThread(new Runnable() {
			public void run() {
				status.append(line + "\n");
			}
		});
	}
}
