/*
 * Lets the user pick a printer. onCreate starts a scan on the printer of the order screen that
 * opened this page and posts a loop that rebuilds the address list from the static deviceList
 * every 500 ms. Tapping an address asks that printer to connect. Once its state reads 3, the loop
 * forwards a copy of the incoming intent to PrintImageActivity if it carries "fnameww", returns
 * RESULT_OK and closes. onDestroy removes the loop so that it stops with the screen.
 */
package zalneTec;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zkc.helper.printer.Device;
import com.zkc.helper.printer.PrinterClass;

import java.util.ArrayList;
import java.util.List;

//搜索并连接打印机
public class PrintSettingActivity extends ListActivity {
	/**
	 * Nothing in this class fills the list; the loop only reads it and shows an empty list while
	 * it is null.
	 */
	public static List<Device> deviceList = null;
	/** 打开打印页面的是快递订单页（OrderActivitys）时为 true */
	static boolean courier = false;
	private PrinterClass pl;
	private List<String> addresses = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private Handler handler = new Handler();

	/* 打开本页面的订单页的打印机 */
	static PrinterClass printer() {
		return courier ? OrderActivitys.pl : OrderActivity.pl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pl = printer();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, addresses);
		setListAdapter(adapter);
		pl.scan();
		handler.post(update);
	}

	// 刷新设备列表，连接成功后打开打印图片页面并关闭本页
	private Runnable update = new Runnable() {
		@Override
		public void run() {
			if (pl.getState() == 3) {
				if (getIntent().getStringExtra("fnameww") != null) {
					// Copying the incoming intent carries all of its extras, including fnameww,
					// over to PrintImageActivity.
					Intent intent = new Intent(getIntent());
					intent.setClass(PrintSettingActivity.this, PrintImageActivity.class);
					startActivity(intent);
				}
				setResult(RESULT_OK);
				finish();
				return;
			}
			addresses.clear();
			if (deviceList != null) {
				for (Device d : deviceList) {
					addresses.add(d.deviceAddress);
				}
			}
			adapter.notifyDataSetChanged();
			handler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		pl.connect(addresses.get(position));
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(update);
		super.onDestroy();
	}
}
