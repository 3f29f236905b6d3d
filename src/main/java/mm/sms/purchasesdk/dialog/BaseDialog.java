/*
 * Builds an Android dialog's content from a ViewNode tree. Subclasses supply createContentView to
 * turn the root into views, and each container method walks its node's children in childOrder,
 * calling createItemView so per-type creation can be overridden. Text and product items take their
 * values from contentMap, a map of ResultEntry objects given through setContent. Views whose
 * content key is backbutton or confirmButton get backListener or confirmListener, so both
 * listeners and clickable must be set before setContent or show builds the views. Handlers,
 * callback and order parameters are copied from the DialogManager once, at construction.
 */
package mm.sms.purchasesdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.sms.purchasesdk.view.ButtonItemView;
import com.sms.purchasesdk.view.ImageItemView;
import com.sms.purchasesdk.view.LinearItemView;
import com.sms.purchasesdk.view.ProductTextView;
import com.sms.purchasesdk.view.ProgressItemView;
import com.sms.purchasesdk.view.RelativeItemView;
import com.sms.purchasesdk.view.ScrollItemView;
import com.sms.purchasesdk.view.TextItemView;

import java.util.HashMap;

import mm.sms.purchasesdk.OrderCallback;
import mm.sms.purchasesdk.order.OrderParams;
import mm.sms.purchasesdk.util.LogUtil;
import mm.sms.purchasesdk.util.SdkConfig;

public abstract class BaseDialog extends Dialog {
	private final String TAG = "IAPDialog";
	public Context mContext;
	public DialogManager dialogManager;
	/**
	 * Values are cast to ResultEntry when read. It stays null until setContent is called, and
	 * until then items get no content values.
	 */
	public HashMap contentMap;
	public Handler taskHandler;
	public Handler responseHandler;
	public OrderCallback listener;
	public OrderParams purchaseInfo;
	/**
	 * When false, back and confirm views are made non-clickable instead of getting listeners. It
	 * is read only while views are being built.
	 */
	public Boolean clickable = true;
	public View.OnClickListener backListener;
	public View.OnClickListener confirmListener;
	public ViewNode config;

	
	/**
	 * Pixel size applied to the window in show(), after the content view is set.
	 */
	public int dialogWidth = 450;
	public int dialogHeight = 280;
	/**
     * 全局构造器: 大部分构造时会使用此构造器
     * @param context 环境(上下文)
     * @param node xml中的所有节点树
     * @param theme 布局样式
     * @param m 对话框管理
     */
	public BaseDialog(Context context, ViewNode node, int theme, DialogManager m) {
		super(context, theme);
		// Window features must be requested before any content view is set, which is why this
		// comes first.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		config = node;

		// Window alpha is changed only when the node asks for something other than fully opaque;
		// otherwise the theme's value stays.
		if(config.getAlpha()!=1){
			WindowManager.LayoutParams lp = getWindow().getAttributes() ;
			lp.alpha= config.getAlpha();
			getWindow().setAttributes(lp);
		}
		
		mContext = context;
		dialogManager = m;
		// The manager's current handlers, callback and order parameters are captured here, so
		// later setter calls on the manager don't reach this dialog.
		taskHandler = m.getTaskHandler();
		responseHandler = m.getResponseHandler();
		listener = m.getListener();
		purchaseInfo = m.getPurchaseInfo();
	}
	
	/**
     * 
     * @param context 环境
     * @param node xml中的所有节点
     * @param m 对话框管理
     */
	public BaseDialog(Context context, ViewNode node, DialogManager m) {
		super(context);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		config = node;
		mContext = context;
		dialogManager = m;
		
		taskHandler = m.getTaskHandler();
		responseHandler = m.getResponseHandler();
		listener = m.getListener();
		purchaseInfo = m.getPurchaseInfo();
	}
	
	/**
	 * Leaves config and the manager-derived fields null, so a subclass built this way can't rely
	 * on them in createContentView.
	 */
	public BaseDialog(Context context, int theme) {
		super(context, theme);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
	}

	protected abstract View createContentView();
	
	/**
     * set the hash of content
     * @param map key1:value1;...
     */
	public void setContent(HashMap map){
		contentMap = map;
		// Builds the views at once; show() builds them again from the same map.
		setContentView(createContentView());
	}
	
	/**
	 * Container builders call this for each child, so a subclass override changes how every nested
	 * item is made.
	 */
	protected View createItemView(ViewNode node){
		return createItemByType(node);
	}
	
	@Override
	public void show(){
		// Rebuilding on each show means a dialog shown again reflects any contentMap or listener
		// change made since.
		setContentView(createContentView());
		getWindow().setLayout(dialogWidth,dialogHeight);
		// With cancelable off, the back key doesn't close the dialog; it ends only through
		// dismiss.
		setCancelable(false);
		super.show();
	}
	
	/**
	 * Dispatches on the node's type attribute. A type not listed here yields null, which the
	 * containers skip when adding children.
	 */
	public View createItemByType(ViewNode node){
		View view = null;
		String itemType = node.getType();
		if(itemType.equals("LinearLayout")){
			view = createLinearLayout(node);
		}else if(itemType.equals("Button")){
			view = createButton(node);
		}else if(itemType.equals("TextView")){
			view = createTextView(node);
		}else if(itemType.equals("ScrollView")){
			view = createScrollView(node);
		}else if(itemType.equals("ImageView")){
			view = createImageView(node);
		}else if(itemType.equals("RelativeLayout")){
			view = createRelativeLayout(node);
		}else if(itemType.equals("ProductItemView")){
			view = createProductTextView(node);
		}else if(itemType.equals("ProgressBar")){
			view = createProgressBar(node);
		}
		return view;
	}
	
	public View createProgressBar(ViewNode node){
		return new ProgressItemView(node,mContext).createView();
	}
	
	public LinearLayout createLinearLayout(ViewNode node){
		LinearLayout l = (LinearLayout) new LinearItemView(node,mContext).createView();
		String key;
		ViewNode child;
		String contentKey;
		// The loop bound is the children map size, while keys come from childOrder by position;
		// the two match when sibling content keys are unique.
		int childViewCount = node.getChildren().size();
		for(int ppos=0;ppos<childViewCount;ppos++){
			key = (String) node.getChildOrder().get(ppos);
		    child = (ViewNode) node.getChildren().get(key);
		    contentKey = child.getContentKey();
		    // A child with a null content key gets no listener wiring. The back and confirm keys
		    // are matched case-sensitively.
		    View view = createItemView(child);
		    // set back/confirm button click listeners
		    if(contentKey!=null){
			    if(contentKey.equals("backbutton") && backListener!=null){
			    	if(clickable)
			    		view.setOnClickListener(backListener);
			    	else
			    		view.setClickable(false);
			    }else if(contentKey.equals("confirmButton") && confirmListener!=null){
			    	if(clickable)
			    		view.setOnClickListener(confirmListener);
			    	else
			    		view.setClickable(false);
			    }
		    }
		    if(view!=null)
		    	l.addView(view);
		}
		return l;
	}
	
	/**
	 * Yields null when no map has been set or the key has no entry.
	 */
	private ResultEntry getContentItem(String key){
		LogUtil.verbose(TAG, "content =  " + key);
		if(contentMap!=null){
			return (ResultEntry) contentMap.get(key);
		}
		return null;
	}

	public View createButton(ViewNode node) {
		return new ButtonItemView(node,mContext).createView();
	}
	
	public View createTextView(ViewNode node){
		TextItemView tv = new TextItemView(node,mContext);
		String contentKey = node.getContentKey();
		// A map value, when present, replaces the text.
		ResultEntry item =  getContentItem(node.getContentKey());
		if(item!=null){
			tv.text = item.mValue;
		}
		//additional content format
		int childViewCount = node.getChildren().size();
		// Suffixes are added only when there is non-blank text to append to. Each child
		// contributes its mapped value or, failing that, its own text attribute, in childOrder.
		// Example: base text "Total: ", a child whose key maps to "2.00" and a child with text "
		// yuan" give "Total: 2.00 yuan".
		if(tv.text!=null && tv.text.trim().length()>0){
			StringBuilder text = new StringBuilder(tv.text);
			String key;
			ViewNode child;
			for(int ppos=0;ppos<childViewCount;ppos++){
				key = (String) node.getChildOrder().get(ppos);
			    child = (ViewNode) node.getChildren().get(key);
			    item = getContentItem(child.getContentKey());
			    if(item !=null){
			    	text.append(item.mValue);
			    }else{
			    	text.append(child.getText());
			    }
			}
			tv.text = text.toString();
		}
		
		// In SDK test mode the SMALLTitle item gets a fixed suffix, added after all other text.
		if(contentKey!=null && contentKey.equals("SMALLTitle")){
			if(SdkConfig.getTestMode()){
				tv.text = tv.text+"(自测试)";
			}
		}
		
		return tv.createView();
	}
	
	public View createProductTextView(ViewNode node){
		ProductTextView ptv = new ProductTextView(node,mContext);
		ResultEntry product = getContentItem(node.getContentKey());
		// product is null when the key has no entry, and it is passed on as it is.
		ptv.setProductInfo(product);
		return ptv.createView();
	}
	
	public View createScrollView(ViewNode node){
		// Android's ScrollView takes a single direct child, so the node should have exactly one
		// child element.
		ScrollView sv = (ScrollView) new ScrollItemView(node,mContext).createView();
		String key;
		ViewNode child;
		String contentKey;
		int childViewCount = node.getChildren().size();
		for(int ppos=0;ppos<childViewCount;ppos++){
			key = (String) node.getChildOrder().get(ppos);
		    child = (ViewNode) node.getChildren().get(key);
		    contentKey = child.getContentKey();
		    View childView = createItemView(child);
		    // Here the content key is used without a null check, so each child of a scroll or
		    // relative node needs a content attribute.
		    if(contentKey.equals("backbutton") && backListener!=null){
		    	if(clickable)
		    		childView.setOnClickListener(backListener);
		    	else
		    		childView.setClickable(false);
		    }else if(contentKey.equals("confirmButton") && confirmListener!=null){
		    	if(clickable)
		    		childView.setOnClickListener(confirmListener);
		    	else
		    		childView.setClickable(false);
		    }
		    
		    if(childView!=null)
		    	sv.addView(childView);
		}
		return sv;
	}
	
	public View createImageView(ViewNode node){
		return new ImageItemView(node,mContext).createView();
	}
	
	public RelativeLayout createRelativeLayout(ViewNode node){
		RelativeLayout r = (RelativeLayout) new RelativeItemView(node,mContext).createView();
		String key;
		ViewNode child;
		String contentKey;
		int childViewCount = node.getChildren().size();
		for(int ppos=0;ppos<childViewCount;ppos++){
			key = (String) node.getChildOrder().get(ppos);
		    child = (ViewNode) node.getChildren().get(key);
		    contentKey = child.getContentKey();
		    View childView = createItemView(child);
		    if(contentKey.equals("backbutton") && backListener!=null){
		    	if(clickable)
		    		childView.setOnClickListener(backListener);
		    	else
		    		childView.setClickable(clickable);
		    }else if(contentKey.equals("confirmButton") && confirmListener!=null){
		    	if(clickable)
		    		childView.setOnClickListener(confirmListener);
		    	else
		    		childView.setClickable(clickable);
		    }
		    if(childView!=null){
			    // Each child gets layout params from its own width and height. Every gravity entry
			    // becomes a rule with anchor -1, which is RelativeLayout.TRUE; for example,
			    // align_parent_right|r_center_vertical pins the child to the right edge and
			    // centres it vertically.
			    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(child.getWidth(),child.getHeight());
			    int[] params = child.getGravity();
			    for(int i=0;i<params.length;i++)
			        lp.addRule(params[i],-1);
			    r.addView(childView,lp);
		    }
		}
		return r;
	}

}
