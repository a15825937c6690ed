/*
 * Key and Value string pair for one symptom entry.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

/**  
 * 症状
 */  
public class SymptomNameExtend implements INoProguard {
    public String Key;
    public String Value;
}
