/*
 * Plain holder pairing a keyword string with an mPinYin string.
 */
package com.mivatec.skin.vo;

public class Keyword {
    public String mPinYin;
    public String keyword;
}
