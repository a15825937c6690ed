package com.sina.weibo.sdk.net;

/**
 * Stand-in for the Weibo SDK's WeiboParameters (parameters of a Weibo API call; not rebuilt). The
 * code only passes it along.
 */
public class WeiboParameters {
}
