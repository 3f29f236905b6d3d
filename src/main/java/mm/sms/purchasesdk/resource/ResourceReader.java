package mm.sms.purchasesdk.resource;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mm.sms.purchasesdk.util.LogUtil;
import mm.sms.purchasesdk.util.SdkConfig;

/**
 * MM SMS Resource File Reader
 */
public class ResourceReader {

    private static final String TAG = ResourceReader.class.getSimpleName();

    /**
     * Read resource file from the class path of the context's class loader
     * @param resourcePath path to resource
     * @param context host object
     * @return file content, or null if the file cannot be found or read
     */
    public static String readResourceFile(String resourcePath, Context context) {
        // Looked up through the class loader of the context's runtime class, so the file must be
        // on that class path, not among the Android assets.
        InputStream inputStream = context.getClass().getClassLoader().getResourceAsStream(resourcePath);
        if (null == inputStream) {
            LogUtil.error(TAG, "failed to find resource file(" + resourcePath + "}");
            return null;
        }
        StringBuilder builder = new StringBuilder();
        String line = "";
        // No charset is given, so the platform default charset decodes the bytes.
        BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
        try {
            // Reads to the end of the stream. readLine drops line terminators, so lines are joined
            // with no separator, e.g. "<a>" and "</a>" become "<a></a>".
            while ((line = bf.readLine()) != null) {
                builder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            LogUtil.error(TAG, "failed to read resource file(" + resourcePath + ")");
            return null;
        }
        LogUtil.verbose(TAG, "file content->"+ builder.toString());
        return builder.toString();
    }

    /**
     * 加载SDK 配置文件: mmiap.xml
     * @return mmiap.xml content
     */
    public static String loadMmiapXml() {
        return readResourceFile("mmiap.xml", SdkConfig.getContext());
    }
}
