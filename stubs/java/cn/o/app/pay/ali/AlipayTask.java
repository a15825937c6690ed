// Stand-in for the cn.o.app framework's Alipay payment task (Alipay client SDK; no payment is made here).
package cn.o.app.pay.ali;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Pays an order through Alipay. This stand-in pays nothing: the answer, delivered on the main
 * thread, is "not paid" (onException) unless a test has called setNextPaid(true) for the next
 * payment, which then completes (onComplete).
 */
public class AlipayTask {

	private static boolean sNextPaid;

	protected Context mContext;
	protected String mPartner;
	protected String mSeller;
	protected String mRsaPrivate;
	protected String mOutTradeNo;
	protected String mSubject;
	protected String mBody;
	protected String mTotalFee;
	protected String mNotifyUrl;
	protected List<AlipayListener> mListeners = new ArrayList<AlipayListener>();

	/** Makes the next payment started answer paid (true) or not paid (false). */
	public static synchronized void setNextPaid(boolean paid) {
		sNextPaid = paid;
	}

	private static synchronized boolean takeNextPaid() {
		boolean paid = sNextPaid;
		sNextPaid = false;
		return paid;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setPartner(String partner) {
		mPartner = partner;
	}

	public void setSeller(String seller) {
		mSeller = seller;
	}

	public void setRsaPrivate(String rsaPrivate) {
		mRsaPrivate = rsaPrivate;
	}

	public void setOutTradeNo(String outTradeNo) {
		mOutTradeNo = outTradeNo;
	}

	public void setSubject(String subject) {
		mSubject = subject;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public void setTotalFee(String totalFee) {
		mTotalFee = totalFee;
	}

	public void setNotifyUrl(String notifyUrl) {
		mNotifyUrl = notifyUrl;
	}

	public void addListener(AlipayListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		final boolean paid = takeNextPaid();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (AlipayListener listener : mListeners) {
					listener.onStart(AlipayTask.this);
				}
				for (AlipayListener listener : mListeners) {
					if (paid) {
						listener.onComplete(AlipayTask.this);
					} else {
						listener.onException(AlipayTask.this, new Exception("not paid: order " + mOutTradeNo));
					}
				}
			}
		});
	}
}
