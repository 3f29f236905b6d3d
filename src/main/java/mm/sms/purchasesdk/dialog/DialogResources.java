/*
 * Holds the asset paths of the SDK's dialog layouts and loads their bitmaps from the app's assets,
 * caching each bitmap by name. SdkConfig.initScreen picks the skin and orientation folders,
 * rebuilds the layout paths through setPaths and sets scale. init undoes that folder choice and
 * drops the cache. loadBitmap decodes an asset and runs it through scaleBitmap when its name is
 * listed in scaledPath. It then stores the result, so later calls with the same name return the
 * same Bitmap object.
 */
package mm.sms.purchasesdk.dialog;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import mm.sms.purchasesdk.util.SdkConfig;

public class DialogResources {
	/**
	 * Factor scaleBitmap applies to both axes. SdkConfig.initScreen sets it and SdkConfig.reset
	 * puts it back to 1.
	 */
	public static float scale = 1;
	public static String imageDir="mmiap/smsimage/";
	public static String splashDir="mmiap/splash/";
	public static String purchaseDialogXml=imageDir+"purchasedialog.xml";
	public static String progressDialogXml=imageDir+ "progressdialog.xml";
	public static String savingDialogXml=imageDir+ "savingdialog.xml";
	public static String successDialogXml=imageDir+ "sucresultdialog.xml";
	public static String failDialogXml=imageDir+ "failresultdialog.xml";
	public static String splashDialogXml =splashDir+ "splashdialog.xml";

	/**
	 * Keyed by asset path. init sets it to null and loadBitmap creates a new map on its next call.
	 */
	private static HashMap bitmapCache = new HashMap();
	/**
	 * Asset names whose bitmaps are scaled on load. clearScaled empties it, and
	 * SdkConfig.initScreen calls clearScaled.
	 */
	private static ArrayList scaledPath = new ArrayList();

	/**
	 * The imageDir parameter hides the static field, so the field is not changed here. Callers
	 * assign imageDir and splashDir first, as init and SdkConfig.initScreen do.
	 */
	public static void setPaths(String imageDir,String sPath){
		DialogResources.purchaseDialogXml= imageDir+ "purchasedialog.xml";
		DialogResources.progressDialogXml= imageDir+  "progressdialog.xml";
		DialogResources.savingDialogXml=    imageDir+  "savingdialog.xml";
		DialogResources.successDialogXml=   imageDir+  "sucresultdialog.xml";
		DialogResources.failDialogXml=      imageDir+ "failresultdialog.xml";
		DialogResources.splashDialogXml=	sPath+ "splashdialog.xml";

	}
	

	/**
	 * Same result as loadBitmap, cache included.
	 */
	public static Bitmap getBitmap(Context context,String name) {
		return loadBitmap(context, name);
	}

	/**
	 * Bitmaps are cached by asset name until init drops the cache. A failed open caches nothing,
	 * so the next call retries, and this call returns null.
	 */
	public static Bitmap loadBitmap(Context context,String name) {
		Bitmap b = null;
		boolean needScale;

		if (bitmapCache == null) {
			bitmapCache = new HashMap();
		}

		b = (Bitmap) bitmapCache.get(name);

		if (b == null) {

			AssetManager assetManager = context.getAssets();
			try (InputStream is = assetManager.open(name)) {

				BitmapFactory.Options options = new BitmapFactory.Options();

				// Asks the decoder for 16-bit RGB_565, a format with no alpha channel, so
				// transparent areas of an asset do not stay transparent.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				b = BitmapFactory.decodeStream(is, null, options);
				needScale = isScaled(name);
				if (needScale) {
					Bitmap tmpBmp = scaleBitmap(b);

					// The unscaled original is recycled only when scaling made a new bitmap. If
					// scaleBitmap returned the same object, recycling it would break the bitmap
					// about to be cached.
					if (tmpBmp != b) {
						b.recycle();
						System.gc();
					}
					b = tmpBmp;
				}

				bitmapCache.put(name, b);

				return b;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return b;
	}

	/**
	 * Puts back the directories that SdkConfig.initScreen appends the orientation folder to, and
	 * drops the bitmap cache.
	 */
	public static void init() {
		imageDir = "mmiap/smsimage/";
		splashDir = "mmiap/splash/";
		setPaths(imageDir, splashDir);
		bitmapCache = null;
	}	

	public static void clearScaled() {
		if (scaledPath.size() != 0)
			scaledPath.clear();
	}

	private static boolean isScaled(String path) {
		return scaledPath.contains(path);
	}

	/**
	 * Scales only when SdkConfig.screenDensity differs from 1.0. At exactly 1.0 the same object
	 * comes back, which is the case loadBitmap checks before recycling.
	 */
	public static Bitmap scaleBitmap(Bitmap target) {
		Bitmap localBitmap = null;
		if (SdkConfig.screenDensity > 1.0F) {
			localBitmap = scaleBitmapXY(scale, scale, target);
		} else if (SdkConfig.screenDensity < 1.0F) {
			localBitmap = scaleBitmapXY(scale, scale, target);
		} else {
			localBitmap = target;
		}
		return localBitmap;
	}

	public static Bitmap scaleBitmapXY(float scaleX, float scaleY,Bitmap target) {
		Matrix localMatrix = new Matrix();
		int height = target.getHeight();
		int width = target.getWidth();
		
		Bitmap localBitmap = null;
		// A one-pixel-high or one-pixel-wide strip is stretched along its long side only. For
		// example, a 200x1 bitmap with scale 1.5 becomes 300x1.
		if ((height > 1) && (width > 1)) {
			
			localMatrix.postScale(scaleX, scaleY);
			localBitmap = Bitmap.createBitmap(target, 0, 0, width,
					height, localMatrix, true);
		} else if (height <= 1) {
			
			localMatrix.postScale(scaleX, 1.0F);
			localBitmap = Bitmap.createBitmap(target, 0, 0, width,
					height, localMatrix, true);
		} else if (width <= 1) {
			
			localMatrix.postScale(1.0F, scaleY);
			localBitmap = Bitmap.createBitmap(target, 0, 0, width,
					height, localMatrix, true);
		} else {
			
			localBitmap = target;
		}
		return localBitmap;
	}
}
