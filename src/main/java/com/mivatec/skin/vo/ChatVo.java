/*
 * One outgoing chat message: its type, its text or file path, and for voice its clip length.
 */
package com.mivatec.skin.vo;

/**
 * A chat message about to be sent: contentType 1 is text, 2 a picture and 3 a voice clip; for
 * pictures and voice, content is the file path and isLocal says the file is on this device.
 */
public class ChatVo {
	public String content;
	public boolean isLocal;
	public int voiceLength;
	public int contentType;
}
