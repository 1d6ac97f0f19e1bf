/*
 * Fetches one order over HTTP with the "we" and "d" intent extras, fills the header text views and
 * a goods list from the JSON reply, and sends a screenshot of the order to a print screen. Three
 * handlers split the work: MainHandler runs the screen flow by message code, mhandler reacts to
 * printer state and status bytes, and handler collects discovered printer devices. A background
 * thread polls the shared static printer every 500 ms and shows its state. When the printer drops,
 * the thread opens PrintSettingActivity.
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
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class OrderActivity extends ListActivity{
	/**
	 * Static so the fetch thread in orderByHttpGet can post to it; assigned in onCreate before
	 * message 8 starts the first fetch.
	 */
	public static MainHandler mainHandler;
	/**
	 * Set once in onCreate to a fourteen-digit timestamp from the yyyyMMddHHmmss pattern.
	 */
	String strdata;
	Handler mhandler=null;
	Handler handler =null;
	
	
	public  static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	/**
	 * Shared printer instance. It is created in onCreate and again by MainHandler case 1, read by
	 * the polling thread on the UI thread, and disconnected in onDestroy.
	 */
	public static PrinterClass pl =null;
	/**
	 * Volatile because the UI thread writes it and the polling thread reads it. States 4 or 5
	 * clear it, so the settings redirect fires once, until onRestart or MainHandler case 1 sets it
	 * true again.
	 */
	public static volatile boolean checkState=true;
    public static CH34xAndroidDriver uartInterface;
	TextView textView_state;
	private FrameLayout my_frameLayout;
	private Button my_button;
	private WebView myWebView;
	private TextView ddno,alltotal,payfsid;
	private TextView truename,address,phone;
	private TextView ddbz,addtime;
	private ScrollView scrollView;
	private ListView allgoogle;
	private Thread tv_update;
	/**
	 * Filled from the intent extras, then passed unchanged into the HTTP query and every activity
	 * this screen starts.
	 */
	String we="",d="";
	private ImageView imageView1;
	protected static final String TAG = "OrderActivity";
 	String web = "s_o_details.html";
	 private static final String ACTION_USB_PERMISSION = "com.wch.wchusbdriver.USB_PERMISSION";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		PrintSettingActivity.courier = false;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		strdata = formatter.format(curDate);
		
		// A missing extra yields null, which string concatenation later turns into the text "null"
		// in the query.
		we = getIntent().getStringExtra("we");
		d = getIntent().getStringExtra("d");
		
		allgoogle = this.findViewById(R.id.allgoogle);
		ddno = this.findViewById(R.id.ddno);	
		alltotal = this.findViewById(R.id.alltotal);
		payfsid = this.findViewById(R.id.payfsid);
		truename = this.findViewById(R.id.truename);
		phone = this.findViewById(R.id.phone);
		address = this.findViewById(R.id.address);
		ddbz = this.findViewById(R.id.ddbz);
		addtime = this.findViewById(R.id.addtime);
		scrollView = this.findViewById(R.id.scrollView_showMessages);
		imageView1=this.findViewById(R.id.imageView1);
		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderActivity.this.finish();
			}
		});
		
		textView_state=findViewById(R.id.textView_state);
		// Three rows (Bluetooth, Wi-Fi, USB titles). onListItemClick maps row positions to print
		// activities.
		setListAdapter(new SimpleAdapter(this, getData("simple-list-item-2"),
                android.R.layout.simple_list_item_2,
                new String[] { "title", "description" },
                new int[] { android.R.id.text1, android.R.id.text2 }));			
		
	        // Receives printer callbacks. For MESSAGE_STATE_CHANGE, arg1 carries the printer state
	        // code, and each code shows its own toast.
	        mhandler = new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	                switch (msg.what) {
	                    case MESSAGE_STATE_CHANGE:										
						switch (msg.arg1) {
									case 6:
										// On state 6 the two-byte command is written to the
										// printer before the toast is shown.
										pl.write(new byte[]{0x1B, 0x2B});  			
											  Toast.makeText(OrderActivity.this.getApplicationContext(), "打印机链接成功", Toast.LENGTH_SHORT).show();
										
									break;
								case 2:
									Toast.makeText(OrderActivity.this.getApplicationContext(), "正在连接打印机", Toast.LENGTH_SHORT).show();
									break;
								case 5:
									Toast.makeText(OrderActivity.this.getApplicationContext(), "打印机连接失败", Toast.LENGTH_SHORT).show();
									break;
								case 4:
									Toast.makeText(OrderActivity.this.getApplicationContext(), "退出链接", Toast.LENGTH_SHORT).show();
								
									break;
							}
							break;
						case MESSAGE_WRITE:
							break;
						case MESSAGE_READ:
							
							// Only the first byte picks the status. 0x13 sets PrintService.isFUll
							// and 0x11 clears it. The other known bytes only show a toast, and
							// 0x01 shows nothing.
							byte[] readBuf = (byte[]) msg.obj;							
							Log.i(TAG, "readBuf:" + readBuf[0]);
							if (readBuf[0] == 0x13)
							{
								PrintService.isFUll = true;
								ShowMsg(getResources().getString(R.string.str_printer_state)+":"+getResources().getString(R.string.str_printer_bufferfull));
							}
							else if (readBuf[0] == 0x11)
							{
								PrintService.isFUll = false;
								ShowMsg(getResources().getString(R.string.str_printer_state)+":"+getResources().getString(R.string.str_printer_buffernull));
							}
							else if (readBuf[0] == 0x08)
							{
								ShowMsg(getResources().getString(R.string.str_printer_state)+":"+getResources().getString(R.string.str_printer_nopaper));
							}
							else if (readBuf[0] == 0x01)
							{
								// 此状态不做提示
							}
							else if (readBuf[0] == 0x04)
							{
								ShowMsg(getResources().getString(R.string.str_printer_state)+":"+getResources().getString(R.string.str_printer_hightemperature));
							}
							else if (readBuf[0] == 0x02)
							{
								ShowMsg(getResources().getString(R.string.str_printer_state)+":"+getResources().getString(R.string.str_printer_lowpower));
							}
							else
							{
								// Any other first byte is treated as text of arg1 bytes. A reply
								// containing "800" sets imageWidth to 72, and "580" sets 48.
								// Because "800" is tested first, a reply holding both gives 72.
								String readMessage = new String(readBuf, 0, msg.arg1);
							
								if(readMessage.contains("800"))		//80mm paper
								{
									PrintService.imageWidth = 72;
								}
								else if(readMessage.contains("580"))	//58mm paper
								{
									PrintService.imageWidth = 48;
								}
							}
							break;
						case MESSAGE_DEVICE_NAME:
							break;
						case MESSAGE_TOAST:
							break;
						}
	                super.handleMessage(msg);
	            }
	        };
	        // Collects devices found during discovery into PrintSettingActivity.deviceList,
	        // creating the list on first use and skipping any address already present.
	        handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);

					switch (msg.what)
					{
						case 1:
							// This local d hides the field d inside this case.
							Device d = (Device) msg.obj;
							if (d != null)
							{
								if (PrintSettingActivity.deviceList == null)
									PrintSettingActivity.deviceList = new ArrayList<Device>();
								
								if (!checkData(PrintSettingActivity.deviceList, d))
								{
									PrintSettingActivity.deviceList.add(d);
								}

							}
							break;

						default:
							break;
					}
				}
			};
	        // Polls the printer state every 500 ms while checkState is true, until onDestroy
	        // interrupts it. When checkState is false it spins without sleeping.
	        tv_update=new Thread() {
				public void run() {
					while (!isInterrupted()) {
						if (checkState) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								return;
							}	
						// View updates are posted because only the UI thread may touch
						// textView_state. State 3 reads as connected and 2 as connecting. States 4
						// or 5 clear checkState before redirecting, so later ticks stop posting.
						// REORDER_TO_FRONT brings an existing PrintSettingActivity forward rather
						// than stacking a new one.
						textView_state.post(new Runnable() {
								
								@Override
								public void run() {
									if(pl!=null){
										if (pl.getState() == 3) {
											textView_state.setText(getResources().getString(R.string.str_connected));
										} else if (pl.getState() == 2) {
											textView_state.setText(getResources().getString(R.string.str_connecting));
										} else if (pl.getState() == 4||pl.getState() == 5) {
											checkState=false;
											textView_state.setText(getResources().getString(R.string.str_disconnected));
											 Intent intent = new Intent();
											 intent.setClass(OrderActivity.this, PrintSettingActivity.class);
											 intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
											 startActivity(intent);
										} else {
											textView_state.setText(getResources().getString(R.string.str_disconnected));
										}
									}
									
								}
							});
						}	
					}
				}
				
			};
			tv_update.start();	
	        
			// The polling thread starts before pl is assigned; its null check covers that gap.
			pl = PrinterClassFactory.create(0, OrderActivity.this, mhandler, handler);
			
		 mainHandler = new MainHandler();
		 my_frameLayout = this.findViewById(R.id.my_frameLayout);
		 my_button = this.findViewById(R.id.my_button);
		 my_button.setOnClickListener(new View.OnClickListener() {

			 @Override
			public void onClick(View v) {
				mainHandler.sendEmptyMessage(0);				
			}
		});
		 			
				// Code 8 starts the order fetch as soon as the screen is built.
				mainHandler.sendEmptyMessage(8);
			
	}
	/**
	 * Path returned by savePic. It is set only by case 0, so a list item clicked before the print
	 * button passes "".
	 */
	String fnameww = "";
	 public class MainHandler extends Handler {
	        @SuppressLint("NewApi")
			@Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
		            // Captures the whole scroll view as an image first, then picks the next step.
		            // A printer not in state 3 goes to case 1 to connect. A null pl or a connected
		            // printer goes to case 2 to print.
		            case 0:
		            
					  fnameww = ScreenShotScrollview.savePic(ScreenShotScrollview.compressImage(ScreenShotScrollview.getBitmapByView(scrollView)));
					
	            	
	            	if (pl != null && pl.getState() != 3) {
	            		my_button.setText("链接打印机");
	            		mainHandler.sendEmptyMessage(1);

					}else{
						my_button.setText("打印");
						 mainHandler.sendEmptyMessage(2);
					}
	                
	                    break;
		            case 1:
						checkState=true;
						// Recreates the printer, then checks again. If it is still not in state 3
						// the settings screen opens, otherwise printing opens. Both use request
						// code 0, so the result comes back to onActivityResult.
						pl = PrinterClassFactory.create(0, OrderActivity.this, mhandler, handler);
						if (pl != null && pl.getState() != 3) {
							Intent intent = new Intent();
		                	intent.setClass(OrderActivity.this, PrintSettingActivity.class);
		                	intent.putExtra("we", we);
		                	intent.putExtra("d", d);
		                	intent.putExtra("fnameww", fnameww);
		                	startActivityForResult(intent, 0);
		                	
						}else{
							Intent intent = new Intent();
		                	intent.setClass(OrderActivity.this, PrintImageActivity.class);
		                	intent.putExtra("we", we);
		                	intent.putExtra("d", d);
		                	intent.putExtra("fnameww", fnameww);
		                	startActivityForResult(intent, 0);
						}
						
			
						break;
		            case 2:
					
						Intent intent = new Intent();
	                	intent.setClass(OrderActivity.this, PrintImageActivity.class);
	                	intent.putExtra("we", we);
	                	intent.putExtra("d", d);
	                	intent.putExtra("fnameww", fnameww);
	                	startActivityForResult(intent, 0);
	            	break;
		        	case 8:
				
					// With we "a" and d "b" the query is "we=a&d=b".
					orderByHttpGet("OrderActivity.php", "we="+we+"&d="+d);
					break;
		        	case 11:
					try {
						// Reads the field getmsg, which the fetch thread writes before sending
						// code 11, not the message itself.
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
	    /**
	     * Runs the request off the UI thread. Codes 9 and 10 bracket the call, and both fall to
	     * the default branch of MainHandler. Code 11 is sent only for a non-null reply. An
	     * exception ends the thread without sending 11, so the views stay empty.
	     */
	    public void orderByHttpGet(final String pageName,final String queryString){
			new Thread(){
				public void run() {
					try{
						
			
						  mainHandler.sendEmptyMessage(9);
						getmsg=HttpGetPost.coByHttpGet(pageName, queryString);
						Log.e("内容", "订单页:"+getmsg);
						mainHandler.sendEmptyMessage(10);
						if(getmsg!=null){
							mainHandler.sendEmptyMessage(11);					
						}
					}catch(Exception e){
						
					}

				}
				
			}.start();
			
		}
	    /**
	     * Written by the fetch thread and read on the UI thread when code 11 arrives.
	     */
	    String getmsg = null;
	    /**
	     * All eight header keys are read before any setText, so a missing key throws JSONException
	     * and leaves every view unchanged. The "content" array is read after the header is shown,
	     * so a missing array still leaves the header filled but the list empty.
	     */
	    public void showOrder(String getmsg) throws Exception {
	    	try {
	            

	             if(getmsg!=null){
	             JSONObject demoJson = new JSONObject(getmsg);	             	             
	             String lddno = demoJson.getString("ddno");
            	 String lalltotal = demoJson.getString("alltotal");
            	 String lpayfsid = demoJson.getString("payfsid");
            	 String ltruename = demoJson.getString("truename");
            	 String lphone = demoJson.getString("phone");
            	 String laddress = demoJson.getString("address");
            	 String lddbz = demoJson.getString("ddbz");
            	 String laddtime = demoJson.getString("addtime");            	 
            	 ddno.setText(Html.fromHtml("订单编号:"+lddno));
            	 alltotal.setText(Html.fromHtml("订单总金额："+lalltotal));
            	 truename.setText(Html.fromHtml("联系人:"+ltruename));
            	 payfsid.setText(Html.fromHtml("支付方式："+lpayfsid));
            	 addtime.setText(Html.fromHtml(laddtime));
            	 address.setText(Html.fromHtml(laddress));
            	 phone.setText(Html.fromHtml(lphone));
            	 ddbz.setText(Html.fromHtml(lddbz));

            	JSONArray numberList = demoJson.getJSONArray("content");          
          	  ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
          	  for (int i = 0; i < numberList.length(); i++) { 
          		  Log.e("内容", "产品:"+numberList.getJSONObject(i).getString("goods_name"));
          	    HashMap<String, Object> map = new HashMap<String, Object>();
          	    // First column is the 1-based row number, for example "1" for the first item. The
          	    // third column is "X" plus goods_num, so 3 becomes "X3".
          	    map.put("ItemImage",i+1+"");     
          	    map.put("ItemTitle", numberList.getJSONObject(i).getString("goods_name"));
          	    map.put("ItemText", "X"+numberList.getJSONObject(i).getString("goods_num")); 
          	    listItem.add(map);
   
          	  } 
          	  SimpleAdapter listItemAdapter = new SimpleAdapter(OrderActivity.this,listItem, 
          		     R.layout.order_items,    
          	      
          	          new String[] { "ItemImage","ItemTitle", "ItemText" },
          	          new int[] { R.id.my_lViews1, R.id.my_lViews2,R.id.my_lViews3 } 
          	      ); 
          	  allgoogle.setAdapter(listItemAdapter);
           
    
	       }   
	             
	            } catch (JSONException e) {
	               e.printStackTrace();
	            }    
	              
	         
	    
	    }
	    /**
	     * Builds the three fixed rows with empty descriptions; the title argument is not read.
	     */
	    private List<Map<String, String>> getData(String title) {
			List<Map<String, String>> listData = new ArrayList<Map<String, String>>();		
			Map<String, String> map = new HashMap<String,String>();
			map.put("title",getResources().getString(R.string.mode_bt));
			map.put("description","");
			listData.add(map);
			Map<String, String> map1 = new HashMap<String,String>();
			map1.put("title",getResources().getString(R.string.mode_wifi));
			map1.put("description","");
			listData.add(map1);
			Map<String, String> map2 = new HashMap<String,String>();
			map2.put("title",getResources().getString(R.string.mode_usb));
			map2.put("description","");
			listData.add(map2);
			return listData;
			
		}
		/**
		 * Linear scan comparing deviceAddress. It returns true on the first match and false for an
		 * empty list.
		 */
		private boolean checkData(List<Device> list,Device d)
		{
			for(Device de :list)
			{
				if(de.deviceAddress.equals(d.deviceAddress))
				{
					return true;
				}
			}
			return false;
		}
		@Override
		protected void onRestart() {
			// Resumes polling when the user comes back, for example after the settings screen
			// closes.
			checkState=true;
			super.onRestart();
		}
private void ShowMsg(String msg)
	{
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_CANCELED is acted on. If the printer is still not in state 3 afterwards, the
		// order screen closes.
		switch (resultCode) {        
        case RESULT_CANCELED:  
            //返回后打印机仍未连接，则关闭本页面
            if(pl.getState() != 3)
            {
            	finish();
            }
            break;
        default:  
            break;  
        }
		
	}
	@Override
	protected void onDestroy() {
		// The interrupt wakes the polling thread from sleep, and it returns; then the printer is
		// disconnected.
		tv_update.interrupt();
		pl.disconnect();
		Log.e("显示", "----------111111111-----------");
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
    	Intent intent = new Intent();
        // Positions beyond the three rows leave the intent without a target class. Every branch
        // still adds the same three extras.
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
            intent.putExtra("we", we);
            intent.putExtra("d", d);
            intent.putExtra("fnameww", fnameww);
    	startActivity(intent);
	}
}
