// Stand-in backend (stands in for the app's server; see Server): one API of the table in Apis.
package server;

/** What one API does: answers a call from the records in Store. */
interface Api {
	Reply answer(Call call) throws Exception;
}
