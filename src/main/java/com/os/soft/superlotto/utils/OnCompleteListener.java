/*
 * Callback that receives a response string when an asynchronous request completes.
 */
package com.os.soft.superlotto.utils;

public interface OnCompleteListener{
		public abstract void onComplete(String response);
}
