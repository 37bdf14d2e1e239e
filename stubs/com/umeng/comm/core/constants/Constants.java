// Stand-in for the Umeng community SDK's Constants: page size and image upload limit.
package com.umeng.comm.core.constants;

public class Constants {
    /** Items asked for per page. */
    public static final int COUNT = 20;
    /** Largest size in bytes of an image sent with a feed. */
    public static final int BITMAP_BYTES_LIMIT = 300 * 1024;
}
