// Stand-in for the cn.o.app framework's owner of a network task queue (not served by any registry).
package cn.o.app.net;

public interface INetQueueOwner {

	NetQueue getNetQueue();
}
