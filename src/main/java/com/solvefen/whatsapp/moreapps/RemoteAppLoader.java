package com.solvefen.whatsapp.moreapps;

import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;

import k.gcm.lib.model.MoreAppsModel;

import org.json.JSONArray;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Reads the list of other apps from the more-apps server (a JSON array of package names) and
 * each app's title, description and icon from its Play Store page. Both calls block, so they
 * run off the main thread.
 */
public class RemoteAppLoader {

	private static RemoteAppLoader instance;

	public static RemoteAppLoader getInstance() {
		if (instance == null)
			instance = new RemoteAppLoader();
		return instance;
	}

	/**
	 * Throws when the list can't be read, including when more.apps.url is not set.
	 */
	public LinkedList<MoreAppsModel> readJsonData() throws Exception {
		String body = Jsoup.connect(System.getProperty("more.apps.url")).ignoreContentType(true).timeout(30 * 1000)
				.execute().body();
		JSONArray packages = new JSONArray(body);
		LinkedList<MoreAppsModel> result = new LinkedList<MoreAppsModel>();
		for (int i = 0; i < packages.length(); i++) {
			MoreAppsModel app = new MoreAppsModel();
			app.setPackageName(packages.getString(i));
			result.add(app);
		}
		return result;
	}

	public void readPlayStoreData(MoreAppsModel app) throws Exception {
		String url = System.getProperty("play.store.url", "https://play.google.com/store/apps/details?id=");
		Document doc = Jsoup.connect(url + app.getPackageName()).timeout(30 * 1000).get();
		app.setTitle(doc.select("[itemprop=name]").first().text());
		app.setDescription(doc.select("[itemprop=description]").first().text());
		Element icon = doc.select("img[itemprop=image]").first();
		if (icon != null) {
			InputStream in = new URL(icon.absUrl("src")).openStream();
			try {
				app.setIcon(BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		}
	}
}
