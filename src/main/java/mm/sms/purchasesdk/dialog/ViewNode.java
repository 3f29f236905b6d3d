/*
 * Holds one layout element's settings, which loadAttributes converts from XML attribute strings,
 * together with its child nodes keyed by content key and a list giving their order. Dimensions are
 * scaled by DialogResources.scale at parse time. Sizes, colors, gravity and flags each have their
 * own parser, with a default for an absent attribute. BaseDialog reads these values to build
 * views, and DialogManager checks width and height against -1 to pick a theme.
 */
package mm.sms.purchasesdk.dialog;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewNode {
    private String type;
	private int height;
	private int width;
	private int marginBottom;
	private int margin;
	private int padding;
	private int marginLeft;
	private int marginRight;
	private int paddingLeft;
	private int paddingRight;
	private int[] gravity;
	private int orientation;
	private int x;
	private int y;

	private String text;
	private int textSize;
	private int textColor;

    private String background;
    private String pressedBG;
    private String focusedBG;
    private String bitmap;
  	private String content;
  	private HashMap children = null;
  	private ArrayList childOrder = null;
  	
  	private Boolean clickable = false;
  	private int weight;
  	
  	private Boolean singleLine = false;
  	
  	/**
  	 * 1 means opaque, and BaseDialog applies the value only when it differs from that.
  	 */
  	private float alpha = 1.0f;
  	
	public float getAlpha() {
		return alpha;
	}

	/**
	 * Blank or absent gives 1; other text is parsed as a float and throws NumberFormatException
	 * when it is not numeric.
	 */
	public float parseAlpha(String alpha){
		if(alpha ==null || alpha.trim().length()<=0)
			return 1f;
		return new Float(alpha);
	}

	public Boolean isClickable() {
		return clickable;
	}

	/**
	 * Only the exact, case-sensitive "true" counts, so "True" or " true" give false.
	 */
	public Boolean parseBoolean(String value) {
		if (value != null && value.equals("true")) {
			return true;
		}
		return false;
	}

	public int getWeight() {
		return weight;
	}

	/**
	 * Absent gives 0; text that is not an integer throws NumberFormatException.
	 */
	public int parseWeight(String value) {
		if (value != null)
			return new Integer(value).intValue();
		else
			return 0;
	}

	public String getPressedBG() {
		return pressedBG;
	}

	public String getFocusedBG() {
		return focusedBG;
	}

	public ArrayList getChildOrder() {
		return childOrder;
	}

	public void setChildOrder(ArrayList childOrder) {
		this.childOrder = childOrder;
	}

	/**
	 * Caps how many gravity entries parseGravity fills.
	 */
	private final int maxGravityCount = 64;
    
	/**
	 * Empty collections let a leaf node report zero children, so container loops over it run no
	 * times.
	 */
	public ViewNode(){
		 children = new HashMap();
		 childOrder = new ArrayList();
	}
	
	/**
	 * A missing attribute gets its parser's default: 0 for sizes and dimensions, centre gravity,
	 * horizontal orientation, black text, alpha 1 and false flags. Keys are looked up exactly as
	 * spelled here, so a layout file must use the same spellings, such as margingTop and stytle.
	 */
	public void loadAttributes(HashMap attributes) {
		background = (String) attributes.get("background");
		pressedBG = (String) attributes.get("pressedBG");
		focusedBG = (String) attributes.get("focusedBG");

		bitmap = (String) attributes.get("bitmap");
		content = (String) attributes.get("content");

		height = parseHeight((String) attributes.get("height"));
		clickable = parseBoolean((String) attributes.get("clickable"));
		width = parseWidth((String) attributes.get("width"));
		margin = parseDimension((String) attributes.get("margin"));
		marginBottom = parseDimension((String) attributes.get("margingBottom"));
		marginLeft = parseDimension((String) attributes.get("margingLeft"));
		marginRight = parseDimension((String) attributes.get("margingRight"));
		marginTop = parseDimension((String) attributes.get("margingTop"));
		orientation = parseOrientation((String) attributes.get("orientation"));
		padding = parseDimension((String) attributes.get("padding"));
		paddingBottom = parseDimension((String) attributes.get("paddingBottom"));
		paddingLeft = parseDimension((String) attributes.get("paddingLeft"));
		paddingRight = parseDimension((String) attributes.get("paddingRight"));
		paddingTop = parseDimension((String) attributes.get("paddingTop"));
		type = (String) attributes.get("stytle");
		text = (String) attributes.get("text");
		gravity = parseGravity((String) attributes.get("gravity"));
		// Text size is not multiplied by the scale, unlike margins, padding, x and y.
		textSize = parseTextSize((String) attributes.get("textsize"));
		textColor = parseColor((String) attributes.get("textcolor"));
		
		x = parseDimension((String) attributes.get("x"));
		y = parseDimension((String) attributes.get("y"));
		
		weight = parseWeight((String) attributes.get("weight"));
		
		// singleline goes through parseFlag, which accepts the same exact "true" as parseBoolean.
		singleLine = parseFlag((String) attributes.get("singleline"));
		alpha = parseAlpha((String)attributes.get("alpha"));
	}

	public Boolean isSingleLine() {
		return singleLine;
	}

	public Boolean parseFlag(String value){
		if(value!=null && value.trim().length()>0){
			if(value.equals("true"))
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * A blank name comes back as null.
	 */
	public String getBitmap() {
		if(bitmap!=null && bitmap.trim().length()>0){
			return bitmap;
		}else{
			return null;
		}
	}

	public int[] getGravity() {
		return gravity;
	}

	/**
	 * “center”： 表示居中对齐。其他还有top、bottom、left、right、
	 * center_horizontal、center_vertical、r_center_vertical、center_in_parent、
	 * align_parent_left、align_parent_right、align_parent_bottom、r_center_horizontal
	 * 
	 * @param value gravity values separated by "|"
	 * @return parsed gravity values
	 */
    public int[] parseGravity(String value){
		// An absent gravity becomes a single Gravity.CENTER entry.
		if(value == null){//default value
			gravity = new int[1];
			gravity[0] = Gravity.CENTER;
			return gravity;
		}
		if(value.contains("|")){//multi gravity value
			// split takes a regex, so the bar is escaped. Example:
			// "align_parent_right|r_center_vertical" gives two entries,
			// RelativeLayout.ALIGN_PARENT_RIGHT and RelativeLayout.CENTER_VERTICAL.
			String[] values = value.split("\\|");
			parseGravityValue(values[0]);
			int gravityCount = values.length;
			gravity = new int[gravityCount];
			for(int i=0;i<gravityCount;i++){
				// Entries from maxGravityCount onward are not parsed and keep the array's 0.
				if(i<maxGravityCount)
					gravity[i] = parseGravityValue(values[i]);
			}
		}else{
			gravity = new int[1];
			gravity[0] = parseGravityValue(value);
		}
		return gravity;
    }
    
    /**
     * The r_, center_in_parent and align_parent names return RelativeLayout rule verbs for
     * addRule, and the rest return Gravity flags. An unknown name returns -1.
     */
    private int parseGravityValue(String value){
    	if(value.equals("center")){
    		return Gravity.CENTER;
    	}else if(value.equals("top")){
    		return Gravity.TOP;
    	}else if(value.equals("bottom")){
    		return Gravity.BOTTOM;
    	}else if(value.equals("left")){
    		return Gravity.LEFT;
    	}else if(value.equals("right")){
    		return Gravity.RIGHT;
    	}else if(value.equals("center_horizontal")){
    		return Gravity.CENTER_HORIZONTAL;
    	}else if(value.equals("center_vertical")){
    		return Gravity.CENTER_VERTICAL;
    	}else if(value.equals("r_center_vertical")){
    		return RelativeLayout.CENTER_VERTICAL;
    	}else if(value.equals("center_in_parent")){
    		return RelativeLayout.CENTER_IN_PARENT;
    	}else if(value.equals("align_parent_left")){
    		return RelativeLayout.ALIGN_PARENT_LEFT;
    	}else if(value.equals("align_parent_right")){
    		return RelativeLayout.ALIGN_PARENT_RIGHT;
    	}else if(value.equals("align_parent_bottom")){
    		return RelativeLayout.ALIGN_PARENT_BOTTOM;
    	}else if(value.equals("r_center_horizontal")){
    		return RelativeLayout.CENTER_HORIZONTAL;
    	}
    	return -1;
    }

	public int getMarginLeft() {
		return marginLeft;
	}

	public int getMarginRight() {
		return marginRight;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * Only the exact "vertical" selects VERTICAL; any other value, or none, gives HORIZONTAL. The
	 * result is also stored in the field.
	 */
	public int parseOrientation(String value) {
		if(value!=null){
			if(value.equals("vertical"))
				orientation = LinearLayout.VERTICAL;
			else
				orientation = LinearLayout.HORIZONTAL;
		}else{
			orientation = LinearLayout.HORIZONTAL;
		}
		return orientation;
	}

	public String getContentKey() {
		return content;
	}

	/**
	 * Multiplies the integer value by DialogResources.scale and truncates, so with scale 1.5, "10"
	 * gives 15 and "7" gives 10. The scale is read at parse time, so nodes already parsed keep
	 * their values if it changes later. Text such as "10dp" throws NumberFormatException.
	 */
	private int parseDimension(String dimen) {
        float scale = DialogResources.scale;
        if(dimen!=null)
           return (int)(scale * new Integer(dimen).intValue());
        else
    	   return 0;
	}
	private int marginTop;

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public int getTopPadding() {
		return paddingTop;
	}

	public int getBottomPadding() {
		return paddingBottom;
	}
	private int paddingTop;
	private int paddingBottom;

	public HashMap getChildren() {
		return children;
	}

	public void setChildren(HashMap children) {
		this.children = children;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * result = 0 when value is null
	 * 
	 * @param value height attribute
	 * @return parsed height
	 */
	public int parseHeight(String value) {
		// Absent returns 0 without touching the field. fill_parent and wrap_content map to
		// LayoutParams.FILL_PARENT (-1) and WRAP_CONTENT (-2), and anything else becomes a scaled
		// dimension.
		if(value==null){
			return 0;
		} else if (value.trim().equals("fill_parent")) {
			height = LayoutParams.FILL_PARENT;
		} else if (value.trim().equals("wrap_content")) {
			height = LayoutParams.WRAP_CONTENT;
		} else {
			height = parseDimension(value.trim());
		}
		return height;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Same rules as parseHeight.
	 */
	public int parseWidth(String value) {
		if(value==null){
			return 0;
		}
		if (value.trim().equals("fill_parent")) {
			width = LayoutParams.FILL_PARENT;
		}else if(value.trim().equals("wrap_content")) {
			width = LayoutParams.WRAP_CONTENT;
		} else {
			width = parseDimension(value.trim());
		}
		return width;
	}

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public int getTextSize() {
		return textSize;
	}

	public int parseTextSize(String textSize){
		// The value is not scaled, and text that is not an integer throws NumberFormatException.
		if(textSize!=null)
		    return new Integer(textSize).intValue();
		else
		    return 0;
	}

	public int getTextColor() {
		return textColor;
	}

	public int parseColor(String color){
		// Absent or blank gives Color.BLACK.
		if(color ==null || color.trim().length()<=0)
			return Color.BLACK;
		String value= color;
		int index = value.indexOf("#");
		// Everything up to the first '#' is dropped. Without '#', indexOf gives -1 and the whole
		// string is kept.
		value =value.substring(index+1);
    	// Parsing as a long accepts eight-digit values above Integer.MAX_VALUE, and intValue keeps
    	// the low 32 bits, so "#FF818181" becomes the int 0xFF818181. Six digits such as "#818181"
    	// leave the alpha byte 0, which is fully transparent.
    	return Long.valueOf(Long.parseLong(value,16)).intValue();
	}
	
	public String getBackground() {
		return background;
	}

}
