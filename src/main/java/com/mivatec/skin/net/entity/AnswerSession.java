/*
 * Pairs a list of session messages with per-user unread counts.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

import java.util.ArrayList;

public class AnswerSession implements INoProguard {
    public ArrayList<Session> Session;
    public ArrayList<SessionUnRead> UnRead;
}
