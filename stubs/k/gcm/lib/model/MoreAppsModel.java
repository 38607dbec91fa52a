/*
 * Stand-in for the library's model of one app of the more-apps list: its package name, and the
 * title, description and icon read from its store page.
 */
package k.gcm.lib.model;

import android.graphics.Bitmap;

public class MoreAppsModel {

	private String packageName;
	private String title;
	private String description;
	private Bitmap icon;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
}
