/*
 * Loads one order from the server, lays it out as a scrollable set of views, and hands a
 * screenshot of that layout to the printer screens. onCreate reads the "we" and "d" extras,
 * creates the printer object through PrinterClassFactory with two handlers, starts a thread that
 * polls the printer state into textView_state, and posts message 8 to MainHandler. That message
 * fetches the order on a worker thread, and message 11 parses the reply into views on the main
 * thread. Pressing my_button posts message 0, which saves a screenshot of scrollView and then
 * opens the settings screen or the image print screen depending on the printer state.
 */
package zalneTec;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import zalrivex.hy08.main.www.HttpGetPost;

import com.example.testptstool.R;
import com.wch.wchusbdriver.CH34xAndroidDriver;
import com.zkc.helper.printer.Device;
import com.zkc.helper.printer.PrintService;
import com.zkc.helper.printer.PrinterClass;
import com.zkc.helper.printer.PrinterClassFactory;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivitys extends ListActivity {
	protected static final String TAG = "OrderActivity";
	
	/**
	 * Codes for the what field of messages sent to mhandler; only MESSAGE_STATE_CHANGE and
	 * MESSAGE_READ have a case there.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	

	private static final String ACTION_USB_PERMISSION = "com.wch.wchusbdriver.USB_PERMISSION";
	/**
	 * Printer connection shared through a public static field; created in onCreate and recreated
	 * in MainHandler case 1, and its getState() value decides every printer branch in this class.
	 */
	public static PrinterClass pl = null;
	public static MainHandler mainHandler;
	/**
	 * Gates the polling thread. It is cleared when the printer reports state 4 or 5, so the
	 * settings screen is launched only once, and set again in onRestart and before a reconnect. It
	 * is volatile because the main thread writes it and the polling thread reads it.
	 */
	public static volatile boolean checkState = true;
	TextView textView_state;//显示状态
	
	private FrameLayout my_frameLayout;
	private Button my_button;
	
	public static CH34xAndroidDriver uartInterface;
	
	String web = "s_o_details.html";
	/**
	 * Request values taken from the launching intent; used as the order query and forwarded
	 * unchanged to every screen this activity starts.
	 */
	String we = "";
	String d = "";
	Handler mhandler = null;
	Handler handler = null;
	
	private LinearLayout my_lciewsi;
	private ListView allgoogle;
	private TextView ddno;
	private TextView alltotal;
	private TextView payfsid;
	private TextView truename;
	private TextView phone;
	private TextView address;
	private TextView ddbz;
	private TextView addtime;
	private ScrollView scrollView;
	private WebView myWebView;
	
	private ImageView imageView1;
	
	
	/**
	 * Name returned by ScreenShotScrollview.savePic for the latest screenshot; it stays empty
	 * until my_button is pressed, but onListItemClick forwards it either way.
	 */
	String fnameww = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_orders);
	    PrintSettingActivity.courier = true;
	    
	    // The pattern yields a 14-digit timestamp from the four-digit year down to seconds;
	    // java.sql.Date extends java.util.Date, so format accepts it.
	    SimpleDateFormat  formatter = new SimpleDateFormat  ("yyyyMMddHHmmss");   
	    Date  curDate = new Date(System.currentTimeMillis());//获取当前时间   
	    strdata = formatter.format(curDate); 
	    
	    
	    we = getIntent().getStringExtra("we");
 		d = getIntent().getStringExtra("d");
	    
	   
	 
	    my_lciewsi = findViewById(R.id.my_lciewsi);
	    
	    
	    allgoogle = findViewById(R.id.allgoogle);
		ddno = findViewById(R.id.ddno);
		alltotal = findViewById(R.id.alltotal);
		payfsid = findViewById(R.id.payfsid);
		truename = findViewById(R.id.truename);
		phone = findViewById(R.id.phone);
		address = findViewById(R.id.address);
		ddbz = findViewById(R.id.ddbz);
		addtime = findViewById(R.id.addtime);
	    
	    scrollView=findViewById(R.id.scrollView_showMessages);
	    
		imageView1 = findViewById(R.id.imageView1); 
		imageView1.setOnClickListener(new View.OnClickListener() {
				
				@Override   
				public void onClick(View v) {  
					finish();
				}  
		});  
	    
		
		textView_state = findViewById(R.id.textView_state);

		// Three rows whose positions 0 to 2 are passed to onListItemClick.
		setListAdapter(new SimpleAdapter(this, getData("simple-list-item-2"),
				android.R.layout.simple_list_item_2,
				new String[] { "title", "description" }, new int[] {
						android.R.id.text1, android.R.id.text2 }));

		// Receives connection states and received bytes from the printer object created with it.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				case 2:
					Toast.makeText(getApplicationContext(), "正在连接打印机", Toast.LENGTH_SHORT).show();			
					break;
				case 4:
					Toast.makeText(getApplicationContext(), "退出链接", Toast.LENGTH_SHORT).show();			
					break;
				case 5:
					Toast.makeText(getApplicationContext(), "打印机连接失败", Toast.LENGTH_SHORT).show();				
					break;
				case 6:
				{
					// Asks the printer for its status as soon as the link is up; the reply comes
					// back as MESSAGE_READ.
					pl.write(new byte[]{0x1B,0x2B});//发送数据，查询打印机状态
					Toast.makeText(getApplicationContext(), "打印机链接成功", Toast.LENGTH_SHORT).show();				
                    break;
				}
				default:
					break;
				}
				break;
			case MESSAGE_READ:
			{		
				// Only the first byte is checked for a status code. For any other value, msg.arg1
				// bytes are decoded as text to find the paper width.
				byte[] readBuf = (byte[]) msg.obj;
				 Log.i(TAG,"readBuf:"+readBuf[0]);
				 if(readBuf[0] == 0x13)
	    		    {
					 	PrintService.isFUll = true;
					 	ShowMsg(getResources().getString(R.string.str_printer_state)+":"+getResources().getString(R.string.str_printer_bufferfull)  );
	    		    }
					else if(readBuf[0] == 0x11)
					{
						PrintService.isFUll = false;
						ShowMsg(getResources().getString(R.string.str_printer_state)+":"+getResources().getString(R.string.str_printer_buffernull) );
					}
					else if(readBuf[0] == 0x08)
					{
						ShowMsg(getResources().getString(R.string.str_printer_state)+":"+getResources().getString(R.string.str_printer_nopaper) );
					}
					else if(readBuf[0] == 0x01)
					{
					}
					
					else if(readBuf[0] == 0x04)
					{
						ShowMsg(getResources().getString(R.string.str_printer_state)+":"+getResources().getString(R.string.str_printer_hightemperature) );
					}
					else if(readBuf[0] == 0x02)
					{
						ShowMsg(getResources().getString(R.string.str_printer_state)+":"+getResources().getString(R.string.str_printer_lowpower) );
					}
					else
					{
	            // Decoding uses the platform default charset, and msg.arg1 must not exceed
	            // readBuf.length. For example, a reply containing "580" sets imageWidth to 48, and
	            // one containing "800" sets it to 72.
	            String readMessage = new String(readBuf, 0, msg.arg1);
	           	   
					if(readMessage.contains("800"))// 80mm paper width ，提取图片宽度
					{
						PrintService.imageWidth = 72;
					}else if(readMessage.contains("580"))// 58mm
					{
						PrintService.imageWidth = 48;
					}
					}
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	// Collects devices reported as what 1 into PrintSettingActivity.deviceList. It creates the
	// list on first use and skips any device whose deviceAddress is already listed.
	handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Device d = (Device) msg.obj;
				if(d!=null)
				{
					if(PrintSettingActivity.deviceList==null)
						PrintSettingActivity. deviceList = new ArrayList<Device>();
					if(!checkData(PrintSettingActivity.deviceList,d))
						PrintSettingActivity. deviceList.add(d);
				}

				break;

			default:
				break;
			}

		}
	};
	
	
	// The polling thread starts before pl is assigned, which is why its Runnable checks pl for
	// null.
	tv_update.start();
	pl = PrinterClassFactory.create(0, this,mhandler,handler);
	mainHandler = new MainHandler();
	my_frameLayout=findViewById(R.id.my_frameLayout);
	my_button=findViewById(R.id.my_button);
	my_button.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mainHandler.sendEmptyMessage(0);
		}
	});
	
	
	 // Starts the order fetch as soon as the screen is built.
	 mainHandler.sendEmptyMessage(8);
	
}
	
	/**
	 * Created on the main thread in onCreate, so handleMessage runs there. This is why the worker
	 * thread in orderByHttpGet posts here instead of touching views itself.
	 */
	public class MainHandler extends Handler {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			 // The screenshot is saved before branching so that both paths forward a current
			 // fnameww. When pl is null, the else branch runs and goes straight to printing.
			 fnameww = ScreenShotScrollview.savePic(ScreenShotScrollview.compressImage(ScreenShotScrollview.getBitmapByView(scrollView)));
				if (pl!=null && pl.getState() != 3) 
				{
					my_button.setText("链接打印机");
				
					mainHandler.sendEmptyMessage(1);
				}
				else
				{
					my_button.setText("打印");
					mainHandler.sendEmptyMessage(2);
				}
				break;
				
			case 1:

				// Re-enables polling and builds a new printer object. It then checks the state
				// again: the settings screen opens when the printer is not at state 3, and the
				// image print screen opens otherwise.
				checkState = true;
				pl = PrinterClassFactory.create(0, OrderActivitys.this,mhandler,handler);
				if (pl!=null && pl.getState() != 3) 
				{
					Intent serverIntent = new Intent();
					serverIntent.setClass(OrderActivitys.this, PrintSettingActivity.class);
					
					serverIntent.putExtra("we",we);
			        serverIntent.putExtra("d",d);
			        serverIntent.putExtra("fnameww",fnameww);
			        
					startActivityForResult(serverIntent, 0);
				}
				else
				{
					Intent serverIntent = new Intent();
					serverIntent.setClass(OrderActivitys.this, PrintImageActivity.class);
					
					serverIntent.putExtra("we",we);
			        serverIntent.putExtra("d",d);
			        serverIntent.putExtra("fnameww",fnameww);
			        
					startActivityForResult(serverIntent, 0);
				}
				
				break;
			// Printer already at state 3, so the image print screen opens directly.
			case 2:
				Intent serverIntent = new Intent();
				serverIntent.setClass(OrderActivitys.this, PrintImageActivity.class);
				
				serverIntent.putExtra("we",we);
		        serverIntent.putExtra("d",d);
		        serverIntent.putExtra("fnameww",fnameww);
		        
				startActivityForResult(serverIntent, 0);
				break;
				
			case 8:
				orderByHttpGet("OrderActivity_s.php","we="+we+"&d="+d);
				break;
				
			// The message carries no payload; the reply is read from the getmsg field, which the
			// fetch thread wrote before sending 11.
			case 11:
				
				try {
					
					showOrder(getmsg);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			default:
				break;
			}

		}
	}
	
	
	
	// 轮询打印机连接状态并刷新显示
	private Thread tv_update = new Thread()
	{
		public void run()
		{
			// The loop runs until onDestroy interrupts it; while checkState is false it spins
			// without sleeping.
			while(!isInterrupted())
			{
				if(!checkState) 
				{
			
				}
				else
				{					
				// The thread sleeps only while checking is on. An interrupt during the sleep ends
				// it through return, and an interrupt at any other point ends it through the loop
				// condition.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				}
				// Views may only be changed on the main thread, so each check is posted there. For
				// state 4 or 5, checkState is cleared before the settings screen starts so later
				// ticks skip the check, and REORDER_TO_FRONT brings an existing settings screen
				// forward instead of stacking another.
				textView_state.post(new Runnable() 
				{
					@Override
					public void run() 
					{
						if(pl!=null)
						{
							if(pl.getState() == 3)
							{
								textView_state.setText(getResources().getString(R.string.str_connected));
							}
							else if(pl.getState() == 2)
							{
								textView_state.setText(getResources().getString(R.string.str_connecting));
							}
							else if(pl.getState() == 4 ||pl.getState() == 5)
							{
								checkState = false;
								textView_state.setText(getResources().getString(R.string.str_disconnected));
								Intent serverIntent = new Intent();
								serverIntent.setClass(OrderActivitys.this, PrintSettingActivity.class);
								serverIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(serverIntent);
							}
							else
							{
								textView_state.setText(getResources().getString(R.string.str_disconnected));
							}
						}
					}
				});
				}
			}
			
		}
	};

	
	//异步请求订单数据
	public  void  orderByHttpGet(final String pageName, final String queryString) {
		new Thread(){
			@Override
			public void run(){
				try {
					// Messages 9 and 10 bracket the request, but MainHandler has no case for them,
					// so they fall to default.
					mainHandler.sendEmptyMessage(9);
					
					// The reply goes into the shared getmsg field. When it is null, message 11 is
					// not sent and the order views stay empty. Any exception is swallowed, with
					// the same result.
					getmsg = HttpGetPost.coByHttpGet(pageName, queryString);
					Log.e("内容", "快递订单页:"+getmsg);
					
					mainHandler.sendEmptyMessage(10);
					if(getmsg!=null)
					{	
					mainHandler.sendEmptyMessage(11);	
					}

				}
				catch(Exception ex){
				}
			}
		}.start();

	}
	
	String strdata;
	String getmsg = null;
	
	/**
	 * Every header key is read before any view is set, so a missing key throws a JSONException,
	 * which is caught and leaves the header blank. A missing "content" key leaves the header
	 * filled but adds no store blocks.
	 */
	public void showOrder(String getmsg) throws Exception {
		try {
			if (getmsg != null) {
				 JSONObject demoJson = new JSONObject(getmsg);  
				 String lddno = demoJson.getString("ddno");  
				 String lalltotal = demoJson.getString("alltotal");  
				 String lpayfsid = demoJson.getString("payfsid");  
				 String ltruename = demoJson.getString("truename");  
				 String lphone = demoJson.getString("phone");  
				 String laddress = demoJson.getString("address");  
				 String lddbz = demoJson.getString("ddbz");  
				 String laddtime = demoJson.getString("addtime");

				// Html.fromHtml lets the server values carry simple markup.
				ddno.setText(Html.fromHtml("订单编号:"+lddno));
				alltotal.setText(Html.fromHtml("订单总金额："+lalltotal));
				truename.setText(Html.fromHtml("联系人:"+ltruename));
				payfsid.setText(Html.fromHtml("支付方式："+lpayfsid));
				addtime.setText(Html.fromHtml(laddtime));
				address.setText(Html.fromHtml(laddress));
				phone.setText(Html.fromHtml(lphone));
				ddbz.setText(Html.fromHtml(lddbz));
				
				 // Each element is one store block with its own nested "content" array of goods.
				 // Blocks are appended to my_lciewsi, so parsing the same reply twice would show
				 // every block twice.
				 JSONArray numberList = demoJson.getJSONArray("content");
				 for(int i=0;i<numberList.length();i++){  
		                //获取各个内容内的值，对应id等  
		                String ddnos = numberList.getJSONObject(i).getString("ddnos");  
		                String sname = numberList.getJSONObject(i).getString("sname");
		                String paytotal = numberList.getJSONObject(i).getString("paytotal");
		                String sphone = numberList.getJSONObject(i).getString("sphone"); 
		                String saddress = numberList.getJSONObject(i).getString("saddress"); 
			           
			            JSONArray content = numberList.getJSONObject(i).getJSONArray("content"); 
			            
		                my_lciewsi.addView(addView(ddnos,sname,paytotal,sphone,saddress,content));

		                Log.e("内容", "商家订单:"+numberList.getJSONObject(i).getString("ddnos"));  
		            }  
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Inflated with no parent, so the layout params are set explicitly before the view is
	 * returned.
	 */
	private View addView(String ddnos,String sname,String paytotal,String sphone,String saddress,JSONArray content){  
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);   
        View view = LayoutInflater.from(this).inflate(R.layout.order_do, null);  
        
        TextView my_lViews = view.findViewById(R.id.my_lViews); 
        LinearLayout my_lciec = view.findViewById(R.id.my_lciec); 
        
        for(int t=0;t<content.length();t++){  
         // Errors are caught per item, so a good with a missing key is skipped and the others are
         // still shown. The index starts at 0, so the first good is labelled "0".
         try {
			Log.e("内容", "商家商品:"+content.getJSONObject(t).getString("goods_name")); 
			String index = t+"";
			String goodsName = content.getJSONObject(t).getString("goods_name")+"";
			String goodsNum = content.getJSONObject(t).getString("goods_num")+"";
			String goodsParams = content.getJSONObject(t).getString("goods_canshu")+"";
		    my_lciec.addView(addViews(index,goodsName,goodsNum,goodsParams));  
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        } 
        
        // Shows the five store fields on separate lines in the order they are passed.
        my_lViews.setText(ddnos+'\n'+sname+'\n'+paytotal+'\n'+sphone+'\n'+saddress);
        
        view.setLayoutParams(lp);
        return view;   
	}
	
	private View addViews(String index,String goodsName,String goodsNum,String goodsParams){  
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);   
        View view = LayoutInflater.from(this).inflate(R.layout.order_do_show, null);  
        
        TextView my_lViews1 = view.findViewById(R.id.my_lViews1); 
        TextView my_lViews2 = view.findViewById(R.id.my_lViews2); 
        TextView my_lViews3 = view.findViewById(R.id.my_lViews3); 
        
        my_lViews1.setText(index);
        my_lViews2.setText(goodsName);
        my_lViews3.setText(goodsNum);
        
        view.setLayoutParams(lp);
        return view;   
	}
	
	
	
	/**
	 * Returns three fixed rows in the order Bluetooth, Wi-Fi and USB, each with an empty
	 * description.
	 */
	private List<Map<String, String>> getData(String title) {

		List<Map<String, String>> listData = new ArrayList<Map<String, String>>();

		Map<String, String> map = new HashMap<String, String>();
		map.put("title", getResources().getString(R.string.mode_bt));
		map.put("description", "");
		listData.add(map);

		map = new HashMap<String, String>();
		map.put("title", getResources().getString(R.string.mode_wifi));
		map.put("description", "");
		listData.add(map);

		map = new HashMap<String, String>();
		map.put("title", getResources().getString(R.string.mode_usb));
		map.put("description", "");
		listData.add(map);

		return listData;
	}
	/**
	 * Linear scan that returns true at the first device with an equal deviceAddress, and false for
	 * an empty list.
	 */
	private boolean checkData(List<Device> list,Device d)
	{
		boolean res = false;
		for(Device dd : list)
		{
			if(dd.deviceAddress.equals(d.deviceAddress))
			{
				res = true;
				break;
			}
		}

		return res;
	}
	
	@Override
	protected void onRestart() {
		// Resumes polling when the user comes back, for example from the settings screen opened
		// after a disconnect.
		checkState = true;
		super.onRestart();
	}

	private void ShowMsg(String msg)
	{
		Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a cancelled result is handled. It closes this screen when the printer is still not
		// at state 3; other result codes are ignored.
		switch (resultCode) {
		case RESULT_CANCELED: {
			if (pl.getState()!= 3) {
				this.finish();
			}
		}
			break;
		}
	}
	@Override
	protected void onDestroy() {
		
		// Stops the polling thread before the printer link is closed.
		tv_update.interrupt();
		pl.disconnect();
		
    	Log.e("显示", "----------111111111-----------");
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position,
			long id) {
		Intent intent = new Intent();

		// Each branch picks the screen to open; all of them receive the same three extras that
		// MainHandler forwards.
		switch (position) {
		case 0:
			intent.setClass(this, PrintTextActivity.class);
			break;
		case 1:
			intent.setClass(this, PrintImageActivity.class);
			break;
		case 2:
			intent.setClass(this, PrintBarCodeActivity.class);
			break;
		case 3:
			intent.setClass(this, PrintQrCodeActivity.class);
			break;
		case 4:
			intent.setClass(this, PrintCmdActivity.class);
			break;
		default:
			break;
		}
		
		intent.putExtra("we",we);
        intent.putExtra("d",d);
        intent.putExtra("fnameww",fnameww);
        
        startActivity(intent);
        
	}

}
