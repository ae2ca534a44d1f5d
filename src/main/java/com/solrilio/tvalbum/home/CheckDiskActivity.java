/*
 * Measures the write speed of a removable drive chosen by path. start rejects entries named as
 * internal storage and otherwise passes the path and name as extras. execTask then writes a 64 MiB
 * test file in that directory on the io scheduler. On the main thread it turns the elapsed
 * milliseconds into MB per second, hides the progress bar and shows either the result or a failure
 * text. The test file stays in the directory and is replaced on the next run.
 */
package com.solrilio.tvalbum.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.setting.CheckNetworkActivity;
import com.solrilio.tvalbum.utils.Logs;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 磁盘检测|存储卡检测|U盘检测
 * 当前写入M/s
 *
 */
public class CheckDiskActivity extends BaseActivity {


  /**
   * 启动
   *
   * @param context {@link Context}
   */
  public static void start(final Context context, Map item) {
    Intent intent = new Intent(context, CheckDiskActivity.class);
    // The map needs name and path entries; a missing one throws NullPointerException from
    // toString.
    String name = item.get("name").toString();
    // An entry whose name contains the internal storage label returns without launching anything.
    if (name.contains("内部存储")) {
      return;
    }
    intent.putExtra("path", item.get("path").toString());
    intent.putExtra("name", name);
    context.startActivity(intent);
  }

  /**
   * 点击检测网络
   *
   * @param view {@link View}
   */
  public void onClickCheckNet(View view) {
    CheckNetworkActivity.start(view.getContext());
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void initData() {
    super.initData();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // The check button is made focusable only once the window has gained focus.
    if (hasFocus) {
      findViewById(R.id.bt_check).setFocusable(true);
    }
  }

  @Override
  public void initView() {
    setContentView(R.layout.activity_check_disk);
    super.initView();
  }

  /**
   * 执行异步任务
   *
   */
  @Override
  public void execTask() {
    Observable.create(new ObservableOnSubscribe<Object>() {

      @Override
      public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
        // The directory comes from the path extra set in start; a missing extra makes the File
        // constructor throw NullPointerException.
        File dir = new File(getIntent().getStringExtra("path"));
        File temp = new File(dir, "test.bin");
        try {
          // Emits the elapsed time as a boxed long, which the success consumer casts back to Long.
          emitter.onNext(fastWrite(temp.getAbsolutePath()));
        } catch (IOException e) {
          e.printStackTrace();
          emitter.onError(e);
        }
      }
    }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Object>() {

          @Override
          public void accept(Object value) throws Exception {
            // fastWrite writes 64 MiB.
            float size = 64;
            // size divided by elapsed seconds, e.g. 2000 ms gives 64 / 2.0 = 32. A value of 0 ms
            // gives Infinity.
            float result = (size / ((Long) value / 1000f));
            Logs.logd("写入时长", result + "|" + value.toString());
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_state)).setText(result + "M/s");
          }
        }, new Consumer<Throwable>() {

          @Override
          public void accept(Throwable e) throws Exception {
            // A full, read-only or removed drive fails the write, which is shown in place of a
            // speed.
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_state)).setText("写入失败");
          }
        });
  }

  public static byte[] generateBytes(int SizeInMiBs) {
    // Sizes below 1 are raised to 1 MiB; sizes of 2048 and up overflow the int product, e.g. 2048
    // × 1048576 wraps to a negative length and the allocation throws NegativeArraySizeException.
    if (SizeInMiBs < 1) {
      SizeInMiBs = 1;
    }
    byte[] buffer = new byte[(SizeInMiBs * (1024 * 1024))];
    for (int i = 0; i < buffer.length; i++) {
      // Fills a repeating 0 to 255 pattern, e.g. index 300 holds 44.
      buffer[i] = (byte) (i % 256);
    }
    return buffer;
  }

  /**
   * 写入测试文件，返回写入耗时
   *
   * @param path 测试文件路径
   * @return 写入耗时（毫秒）
   * @throws IOException
   */
  public static long fastWrite(String path) throws IOException {
    final int SPAN = 64;//Mi
    // new file
    File file = new File(path);
    // An old test file is deleted first, so each run writes a new file.
    if (file.exists()) {
      file.delete();
    }
    byte[] bytes = CheckDiskActivity.generateBytes(SPAN);
    int length = bytes.length;
    int offset = 0;
    // Timing starts before the stream opens, so file creation is measured along with the writes.
    long start = System.currentTimeMillis();
    FileOutputStream fos = new FileOutputStream(file);

    // 64 MiB in 64-byte chunks means 1,048,576 write calls on the unbuffered FileOutputStream.
    int chunkSize = 64;//Bytes
    // Writes in 64-byte chunks. offset + bytes.length - length is the next unwritten index, e.g.
    // 192 after three chunks. A failed write still closes the stream.
    long end;
    try {
      while (length > 0) {
        final int chunkBytes = Math.min(length, chunkSize);
        fos.write(bytes, offset + bytes.length - length, chunkBytes);
        length -= chunkBytes;
      }
      // The end time is taken before close, so closing the stream is not part of the measured
      // time.
      end = System.currentTimeMillis();
    } finally {
      fos.close();
    }
    long time = end - start;
    System.out.printf("FileSize: %d MiB\nWriting: %d ms.\n", SPAN, time);
    return time;
  }
}
