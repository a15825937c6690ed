// Stand-in for the cn.o.app framework's network task interface (not served by any registry).
package cn.o.app.net;

public interface INetTask<REQUEST, RESPONSE> {

	REQUEST getRequest();
}
