/* Stand-in for the Baidu map SDK (not served): MKOfflineMap, with the members the app calls. */
package com.baidu.mapapi.map.offline;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Offline maps from the catalogue beside this stand-in (offline-cities.tsv). A started city's package is written
 * into the app's files (BaiduMapSDK/vmp/&lt;cityID&gt;.dat) a tenth at a time, the listener told on the main thread
 * after each step; what is stored there is the list of downloads. Packages named &lt;cityID&gt;.dat in the folder
 * BaiduMapSDK/vmp on the SD card are imported as finished cities. No map is drawn from them.
 */
public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int TYPE_VER_UPDATE = 4;
	public static final int TYPE_NEW_OFFLINE = 6;

	private static final int DOWNLOADING = 1, SUSPENDED = 3, FINISHED = 4;
	private static final long STEP_MILLIS = 100;

	private final Map<Integer, MKOLSearchRecord> catalogue = new LinkedHashMap<Integer, MKOLSearchRecord>();
	private final Map<Integer, LatLng> centres = new LinkedHashMap<Integer, LatLng>();
	private final ArrayList<MKOLSearchRecord> hot = new ArrayList<MKOLSearchRecord>();
	private final ArrayList<MKOLSearchRecord> top = new ArrayList<MKOLSearchRecord>();
	private final Map<Integer, Runnable> downloading = new LinkedHashMap<Integer, Runnable>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				MKOfflineMap.class.getResourceAsStream("/offline-cities.tsv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				MKOLSearchRecord r = new MKOLSearchRecord();
				r.cityID = Integer.parseInt(f[0]);
				r.cityName = f[1];
				r.cityType = Integer.parseInt(f[2]);
				r.size = Integer.parseInt(f[3]);
				catalogue.put(r.cityID, r);
				centres.put(r.cityID, new LatLng(Double.parseDouble(f[7]), Double.parseDouble(f[6])));
				MKOLSearchRecord province = catalogue.get(Integer.parseInt(f[4]));
				if (province == null) {
					top.add(r);
				} else {
					if (province.childCities == null) {
						province.childCities = new ArrayList<MKOLSearchRecord>();
					}
					province.childCities.add(r);
					province.size += r.size;
				}
				if ("1".equals(f[5])) {
					hot.add(r);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return true;
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		return new ArrayList<MKOLSearchRecord>(hot);
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return new ArrayList<MKOLSearchRecord>(top);
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		ArrayList<MKOLUpdateElement> all = new ArrayList<MKOLUpdateElement>();
		File[] stored = folder().listFiles();
		if (stored != null) {
			Arrays.sort(stored);
			for (File f : stored) {
				MKOLUpdateElement e = getUpdateInfo(Integer.parseInt(f.getName().replace(".dat", "")));
				if (e != null) {
					all.add(e);
				}
			}
		}
		return all;
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		MKOLSearchRecord r = catalogue.get(cityID);
		File f = pack(cityID);
		if (r == null || !f.exists()) {
			return null;
		}
		// The update flag is never set in this stub, so it stays false; the SDK sets it when a
		// newer package of the city is offered.
		MKOLUpdateElement e = new MKOLUpdateElement();
		e.cityID = cityID;
		e.cityName = r.cityName;
		e.ratio = (int) (f.length() * 100 / r.size);
		e.status = e.ratio == 100 ? FINISHED : downloading.containsKey(cityID) ? DOWNLOADING : SUSPENDED;
		e.geoPt = centres.get(cityID);
		return e;
	}

	/** Starts or resumes a city's download where its stored package stands. */
	public boolean start(final int cityID) {
		final MKOLSearchRecord r = catalogue.get(cityID);
		if (r == null || downloading.containsKey(cityID) || pack(cityID).length() == r.size) {
			return false;
		}
		Runnable step = new Runnable() {
			@Override
			public void run() {
				File f = pack(cityID);
				int part = (int) Math.min(r.size / 10 + 1, r.size - f.length());
				try (FileOutputStream out = new FileOutputStream(f, true)) {
					// Appends zero bytes where the SDK writes map data fetched from the network,
					// so only the stored length tracks progress.
					out.write(new byte[part]);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				if (f.length() < r.size) {
					main.postDelayed(this, STEP_MILLIS);
				} else {
					downloading.remove(cityID);
				}
				listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
			}
		};
		folder().mkdirs();
		try {
			pack(cityID).createNewFile();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		downloading.put(cityID, step);
		main.postDelayed(step, STEP_MILLIS);
		return true;
	}

	public boolean pause(int cityID) {
		Runnable step = downloading.remove(cityID);
		main.removeCallbacks(step);
		return step != null;
	}

	public boolean remove(int cityID) {
		pause(cityID);
		return pack(cityID).delete();
	}

	/** Moves the packages in BaiduMapSDK/vmp on the SD card into the app's files, as finished cities: their count. */
	public int importOfflineData() {
		// The packages are only checked by their name and length against the catalogue, not by
		// their content as map data.
		File[] found = new File(Environment.getExternalStorageDirectory(), "BaiduMapSDK/vmp").listFiles();
		int count = 0;
		for (File f : found == null ? new File[0] : found) {
			String id = f.getName().replace(".dat", "");
			MKOLSearchRecord r = id.matches("\\d+") ? catalogue.get(Integer.parseInt(id)) : null;
			if (r != null && f.length() == r.size) {
				folder().mkdirs();
				try {
					Files.move(f.toPath(), pack(r.cityID).toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				count++;
			}
		}
		return count;
	}

	public void destroy() {
		for (Runnable step : downloading.values()) {
			main.removeCallbacks(step);
		}
		downloading.clear();
	}

	private static File folder() {
		return new File(SDKInitializer.context.getFilesDir(), "BaiduMapSDK/vmp");
	}

	private static File pack(int cityID) {
		return new File(folder(), cityID + ".dat");
	}
}
