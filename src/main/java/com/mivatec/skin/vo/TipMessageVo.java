/*
 * Plain holder for one message with id, type, read state, time text, title and body.
 */
package com.mivatec.skin.vo;

public class TipMessageVo {
    public String mId;
    public int messageType;
    public int readState;
    public String time;
    public String title;
    public String message;
}
