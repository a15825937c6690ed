// Stand-in backend (stands in for the app's server; see Server): uploads, pictures and config files.
package server;

import java.io.File;
import java.nio.file.Files;

/**
 * SYS.UploadPic keeps the picture and answers its id; /mfpic/&lt;id&gt; (also with the _src.jpg / _th.jpg
 * suffixes the app adds, or the _width200 of a share thumbnail) serves it back, or the seeded picture
 * pic/&lt;id&gt; of the data folder. /configservice_test/mf/data/&lt;name&gt; serves that file of the data folder.
 */
final class Uploads {

	private Uploads() {
	}

	static Reply uploadPic(Call call) throws Exception {
		if (Accounts.user(call) == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		byte[] pic = call.file("pic");
		if (pic == null) {
			return Reply.refused(Accounts.NO_FIELD, "参数错误");
		}
		String id = "pic" + Store.nextId();
		Store.PICS.put(id, pic);
		return Reply.ok(id);
	}

	static Reply pic(Call call) throws Exception {
		String id = call.path.substring(call.path.lastIndexOf('/') + 1).replaceFirst("(_(src|th)\\.jpg|_width200)$", "");
		byte[] pic = Store.PICS.get(id);
		File seeded = Store.data("pic/" + id);
		if (pic == null && seeded.isFile()) {
			pic = Files.readAllBytes(seeded.toPath());
		}
		return pic == null ? Reply.missing(call.path) : Reply.bytes(pic, "image/jpeg");
	}

	static Reply config(Call call) throws Exception {
		File file = Store.data(call.path.substring(call.path.lastIndexOf('/') + 1));
		return file.isFile() ? Reply.bytes(Files.readAllBytes(file.toPath()), "text/plain; charset=utf-8")
				: Reply.missing(call.path);
	}
}
