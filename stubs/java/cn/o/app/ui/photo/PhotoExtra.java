// Stand-in for the cn.o.app framework's photo viewer extra (not served by any registry).
package cn.o.app.ui.photo;

import java.util.ArrayList;

import cn.o.app.io.Extra;

/** What the photo viewer shows: the photos (paths or URLs) and the index shown first. */
public class PhotoExtra extends Extra {

	public ArrayList<String> photos;
	public int displayedIndex;

	public ArrayList<String> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<String> photos) {
		this.photos = photos;
	}

	public int getDisplayedIndex() {
		return displayedIndex;
	}

	public void setDisplayedIndex(int displayedIndex) {
		this.displayedIndex = displayedIndex;
	}
}
