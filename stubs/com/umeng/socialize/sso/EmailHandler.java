// Stand-in for the Umeng socialize SDK's e-mail share handler (see UMSsoHandler).
package com.umeng.socialize.sso;

public class EmailHandler extends UMSsoHandler {
}
