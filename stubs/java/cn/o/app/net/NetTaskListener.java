// Stand-in for the cn.o.app framework's network task listener (not served by any registry).
package cn.o.app.net;

public interface NetTaskListener<REQUEST, RESPONSE> {

	void onComplete(INetTask<REQUEST, RESPONSE> task, RESPONSE response);

	void onException(INetTask<REQUEST, RESPONSE> task, Exception e);
}
