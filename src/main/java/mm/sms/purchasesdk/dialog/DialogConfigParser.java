/*
 * Turns dialog layout XML from the app's assets into a ViewNode tree. getDialog tries
 * getCachedDialog first. When that yields null, it opens the asset, parses it with the platform
 * DOM parser, copies each element's attributes into a ViewNode and recurses through child
 * elements. The resulting root is held in rootDialog and returned.
 */
package mm.sms.purchasesdk.dialog;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DialogConfigParser {
	
	private Context mContext;
	private ViewNode rootDialog;
	private ViewNode successDialog;
	private ViewNode purchaseDialog;
	private ViewNode progressDialog;
	
	public DialogConfigParser(Context context){
		mContext = context;
	}
	
	/**
	 * Returns null when the asset can't be opened; parseStream then skips parsing and getDialog
	 * returns null.
	 */
	private InputStream openAsset(String dialogPath){
		InputStream stream=null;
		AssetManager as = mContext.getResources().getAssets();
		try {
			stream = as.open(dialogPath);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return stream;
	}
	
	private ViewNode parseStream(InputStream stream,ViewNode node) throws IOException, ParserConfigurationException, SAXException{
		if(stream !=null){
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
			Element root = doc.getDocumentElement();		
			// getDialog has just set rootDialog from the cache, so a fresh node is made when that
			// lookup was null.
			if(rootDialog == null){
				rootDialog = new ViewNode();
			}
			rootDialog.loadAttributes(readAttributes(root));
			readChildren(root,rootDialog);
		}
		return rootDialog;
	}
	
	 /**
	  * Children go into a new map keyed by their content attribute, with document order kept in a
	  * list. Two siblings with the same content key share one map entry, which holds the later
	  * element.
	  */
	 private void readChildren(Element e1 ,ViewNode curNode){
		 HashMap children = new HashMap(); 
		 ArrayList childOrder = new ArrayList();
		 Element e2;
		 ViewNode childNode;
		 Node child;
		 NodeList list = e1.getChildNodes();
		 int childCount = list.getLength();
		
		 for (int i=0; i<childCount; i++){
			child = list.item(i);
			if(child instanceof Element){
				e2 = (Element) child;
				childNode = new ViewNode();
				childNode.loadAttributes(readAttributes(e2));
				childOrder.add(childNode.getContentKey());
				children.put(childNode.getContentKey(),childNode);
				curNode.setChildren(children);
				curNode.setChildOrder(childOrder);
				// Text and whitespace count as child nodes here, but the recursive call only makes
				// nodes for elements.
				if(e2.getChildNodes().getLength()>0){
	                readChildren(e2, childNode);
				}
			}
		 }
	 }
	  
	 private HashMap readAttributes(Element ele){
		 NamedNodeMap map = ele.getAttributes();
		 int acount = map.getLength();
		 Node node;
		 HashMap attrs = new HashMap();
		 
		 for(int i=0; i<acount; i++){
			node = map.item(i);
			// Values stay strings here; ViewNode.loadAttributes converts them.
			attrs.put(node.getNodeName(),node.getNodeValue());
		 }
		 return attrs;
	 }
	
	public ViewNode getDialog(String dialogPath){
		rootDialog = getCachedDialog(dialogPath);
		if(rootDialog == null){//if dialog cache is null,parse the config xml to view node
			// try-with-resources closes the stream afterwards and skips the close when openAsset
			// gave null. Parse errors are printed, and the method returns whatever rootDialog
			// holds.
			try (InputStream in = openAsset(dialogPath)) {
				parseStream(in,rootDialog);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		return rootDialog;
	}
	
	private ViewNode getCachedDialog(String name){
		if("progressdialog.xml".equals(name))
			return progressDialog;
		else if("sucresultdialog.xml".equals(name))
			return successDialog;
		else if("purchasedialog.xml".equals(name))
			return purchaseDialog;
		else 
			return null;
	}
	
}
