// Stand-in for the Umeng community SDK's NetworkUtils (the SDK's package is spelled "uitls").
package com.umeng.comm.core.nets.uitls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NetworkUtils {

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String convertStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
