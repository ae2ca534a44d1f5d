/*
 * Lists the device's storage volumes as a single row of cards, internal storage first and then
 * each mounted USB volume, so the user can pick where the image cache lives. initView builds one
 * map per volume with the keys name, path, current, total and select. The anonymous presenter
 * draws each map as a name with used and total size, a usage bar and a badge when select is true.
 * getUsbPaths feeds both the row and getTargetExternalDevice, which decides the volume selected at
 * start. mSelectPosition ties the row's focus listener, the tip text and the change button
 * together.
 */
package com.solrilio.tvalbum.home;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.preferences.ImageCachePref;
import com.solrilio.tvalbum.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiskListActivity extends BaseActivity {

	/**
	 * Adapter position of the volume marked as selected: 0 for internal storage, i + 1 for the USB
	 * volume at index i of getUsbPaths, and -1 until initView finds a match.
	 */
	public int mSelectPosition;

	public static void fastRead(String fileName) throws IOException{

		final File file = new File(fileName);
		long start = System.currentTimeMillis();

		final byte[] buffer = new byte[1024];
		long loaded = System.currentTimeMillis();
		double sum = 0.0D;
		for (byte b : buffer) {
			sum += b & 0xFF;
		}
		long computed = System.currentTimeMillis();

		System.out.printf("FileSize: %d MiB\nLoading: %d ms. \nComputing: %d ms. \nResult: %8.3f \n",
				buffer.length / (1024 * 1024),
				(loaded - start),
				(computed - loaded),
				sum);
	}

	/**
	 * No extras are passed, because everything shown is read from the system in initView.
	 */
	public static void start(Context context){
		Intent intent = new Intent(context,DiskListActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initView()
	{
		setContentView(R.layout.activity_disk_list);
		super.initView();
		final VerticalGridView vgv = findViewById(R.id.vgv_disc_list);
		final ArrayObjectAdapter adapter = new ArrayObjectAdapter(new Presenter() {

			public File selectFile;

			@Override
			public void onBindViewHolder(ViewHolder viewHolder, Object item) {
				// The tag set here is what the click listener below hands to CheckDiskActivity, so
				// a recycled card opens the disk it currently shows.
				Map map = (Map) item;
				viewHolder.view.setTag(map);
				TextView textView = viewHolder.view.findViewById(R.id.tv_disk_name);
				ProgressBar progressBar = viewHolder.view.findViewById(R.id.progress_bar);
				// initView stores both sizes as boxed Long values, so these unboxing casts
				// succeed; a map missing either key would throw on unboxing.
				long total = (long) map.get("total");
				long current = (long) map.get("current");
				// The bar counts MiB, as an int of bytes overflows past 2 GiB and leaves it empty.
				progressBar.setMax((int) (total >> 20));
				progressBar.setProgress((int) (current >> 20));
				textView.setText(map.get("name") + "（" + StorageUtils.formatByteSize(current) + "/" + StorageUtils.formatByteSize(total) + "）");
				View ivBadge = viewHolder.view.findViewById(R.id.iv_badge);
				// Once the change button has run, one map at most has select set to true, because
				// it clears every other map before marking the focused one.
				if ((boolean)map.get("select")){
					ivBadge.setVisibility(View.VISIBLE);
				}else{
					ivBadge.setVisibility(View.GONE);
				}
			}

			@Override
			public ViewHolder onCreateViewHolder(ViewGroup parent) {
				selectFile = getTargetExternalDevice();
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_disk, parent, false);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckDiskActivity.start(v.getContext(), (Map) v.getTag());
					}
				});
				return new ViewHolder(view);
			}

			@Override
			public void onUnbindViewHolder(ViewHolder viewHolder) {

			}
		});
		vgv.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
			@Override
			public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
				TextView tvTips = findViewById(R.id.tv_tips);
				// Labels follow the adapter order built below: position 0 is internal storage, and
				// position 2 is U盘2, the second entry from getUsbPaths, named there as i + 1 with
				// i = 1.
				String name = position == 0 ? "内部存储" : "U盘"+position;
				// Focusing the volume that is already selected hides the change button; focusing
				// any other volume shows it with a prompt to switch.
				if (position == mSelectPosition){
					tvTips.setText("您选择的存储位置是 "+name);
					findViewById(R.id.tv_change).setVisibility(View.GONE);
				}else{
					tvTips.setText("是否切换到 "+name);
					findViewById(R.id.tv_change).setVisibility(View.VISIBLE);
				}
				vgv.setSelectedPosition(position);
			}
		});
		// This returns null only when getUsbPaths finds no mounted USB volume, so internal storage
		// is marked selected when no USB volume is returned.
		File selectedDisk = getTargetExternalDevice();
		File internalDisk = Environment.getDataDirectory();
		// With no USB volume mounted the image cache stays on internal storage.
		if (selectedDisk == null) {
			selectedDisk = internalDisk;
		}
		mSelectPosition = -1;
		if (internalDisk.equals(selectedDisk)){
			mSelectPosition = 0;
		}
		Map map = new HashMap();
		map.put("name", "内部存储");
		map.put("path", internalDisk.getAbsolutePath());
		// Used space is total minus free, in bytes; for example, a 32 GiB volume with 12 GiB free
		// gives 20 GiB used, which the bar shows as 20480 of 32768.
		map.put("current", internalDisk.getTotalSpace() - internalDisk.getFreeSpace());
		map.put("total", internalDisk.getTotalSpace());
		map.put("select", internalDisk.equals(selectedDisk));
		adapter.add(map);

		List<File> list = getUsbPaths(DiskListActivity.this);
		for (int i = 0; i < list.size(); i++) {
			File usbDir = list.get(i);
			map = new HashMap();
			map.put("name", "U盘" + (i + 1));
			map.put("current", usbDir.getTotalSpace() - usbDir.getFreeSpace());
			map.put("total", usbDir.getTotalSpace());
			// For USB entries the path points at the image cache folder inside the volume, which
			// is created if absent, while the internal entry keeps the root data directory.
			map.put("path", getExternalImageCache(usbDir));
			map.put("select", usbDir.equals(selectedDisk));
			if (usbDir.equals(selectedDisk)){
				mSelectPosition = i + 1;
			}
			adapter.add(map);
		}
		vgv.setAdapter(new ItemBridgeAdapter(adapter, null));
		// The selection is posted so it runs after the grid has attached its adapter and laid out
		// its children; the focus listener then shows the matching tip.
		vgv.post(new Runnable() {
			@Override
			public void run() {
				vgv.setSelectedPosition(mSelectPosition);
			}
		});
		// One column per volume keeps every disk on a single row.
		vgv.setNumColumns(adapter.size());
		TextView tvTips = findViewById(R.id.tv_tips);
		if (mSelectPosition == 0){
			tvTips.setText("您选择的存储位置是 内部存储");
		}else{
			tvTips.setText("您选择的存储位置是 U盘"+mSelectPosition);
		}
		findViewById(R.id.tv_change).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each map is changed in place and then passed to replace so the adapter rebinds
				// that card and its badge follows. For example, with internal storage selected and
				// focus on position 2, card 2 gains the badge, card 0 loses it and mSelectPosition
				// becomes 2.
				for (int i = 0; i < adapter.size(); i++) {
					Map map = (Map) adapter.get(i);
					if (vgv.getSelectedPosition() == i){
						mSelectPosition = i;
						map.put("select", true);
						adapter.replace(i, map);
						continue;
					}
					if ((boolean) map.get("select")) {
						map.put("select", false);
						adapter.replace(i, map);
					}
				}
			}
		});
	}

	/**
	 * Resolves the cache folder named by ImageCachePref under the given volume root and tries to
	 * create it when absent; the same File is returned whether or not creation succeeds.
	 */
	private File getExternalImageCache(File root) {
		File file = new File(root, ImageCachePref.getFrescoCacheDir(this));
		if (file.exists() || file.mkdirs()) {
			return file;
		}
		return file;
	}

	/**
	 * Unlike initView, this does not fall back to internal storage: it returns null when no USB
	 * volume is mounted, and initView substitutes the data directory.
	 */
	private File getTargetExternalDevice(){
		//获取外部存储路径（优先返回已有缓存目录的U盘，否则返回第一个U盘）
		List<File> list = getUsbPaths(this);
		if (list.isEmpty()){
			return null;
		}

		for (File file : list) {
			if (new File(file, ImageCachePref.getFrescoCacheDir(this)).exists()){
				return file;
			}
		}
		return list.get(0);
	}

	/**
	 * Calls StorageManager's getVolumePaths and getVolumeState through reflection and keeps each
	 * mounted path that does not contain emulated, which drops the emulated internal storage. Any
	 * exception, such as either method being absent, is printed, and the paths found so far are
	 * returned, so callers get a list that may be empty rather than an error.
	 */
	private List<File> getUsbPaths(Context context) {
		List<File> paths = new ArrayList<>();
		try{
			StorageManager manager = (StorageManager) context.getSystemService(STORAGE_SERVICE);
			Method method = StorageManager.class.getMethod("getVolumePaths");
			String[] invoke = (String[]) method.invoke(manager);
			for (String path : invoke) {
				Method state = StorageManager.class.getMethod("getVolumeState", String.class);
				Object volumeState = state.invoke(manager, path);
				if (!path.contains("emulated") && Environment.MEDIA_MOUNTED.equals(volumeState)) {
					paths.add(new File(path));
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return paths;
	}
}
