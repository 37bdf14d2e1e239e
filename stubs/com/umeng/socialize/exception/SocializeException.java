// Stand-in for the Umeng socialize SDK's SocializeException (an auth listener parameter).
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
