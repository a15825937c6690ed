/*
 * A plain holder for a symptom's name and summary.
 */
package com.mivatec.skin.vo;

/**
 * A symptom (症状) with its name and short description.
 */
public class Zhengzhuang {
	public String name;
	public String summary;
}
