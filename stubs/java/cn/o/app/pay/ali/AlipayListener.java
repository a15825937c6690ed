// Stand-in for the cn.o.app framework's Alipay payment listener (not served by any registry).
package cn.o.app.pay.ali;

public interface AlipayListener {

	void onStart(AlipayTask task);

	void onStop(AlipayTask task);

	void onException(AlipayTask task, Exception e);

	void onComplete(AlipayTask task);
}
