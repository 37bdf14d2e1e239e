// Stand-in for the Umeng socialize SDK's SocializeEntity (a share listener parameter; the app reads nothing from it).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
