// Stand-in for the Qihoo (360) game-ad SDK's AdDebug: the debug switch, off.
package com.qihoo.gamead;

public class AdDebug {
	public static boolean enabled = false;
}
