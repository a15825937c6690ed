/*
 * A Serializable holder for a string table passed between screens.
 */
package com.mivatec.skin.vo;

import java.io.Serializable;

/**
 * Carries a two-dimensional string table (e.g. treatment measures as {drug, advice} rows)
 * between screens as a Serializable extra.
 */
public class TwoBeanVo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps sender and receiver compatible while the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	public String[][] datas;
}
