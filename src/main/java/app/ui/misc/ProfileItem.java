/*
 * A titled group holding a raw, mutable list of entries that starts empty.
 */
package app.ui.misc;

import java.util.ArrayList;

public final class ProfileItem {
	public final String title;
	public ArrayList items;
	
	public ProfileItem(String title) {
		this.title = title;
		items = new ArrayList();
	}
}
