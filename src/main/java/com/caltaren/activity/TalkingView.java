/*
 * Builds a chat screen as a LinearLayout: it inflates the message layout, replays stored messages
 * from a MessageService database, and renders each MessageItem as a text, image or audio bubble
 * picked by its type and openid. Outgoing text is saved locally and shown at once, then posted
 * over HTTP on a worker thread; voice recordings are saved and handed to ChatRequest the same way.
 * Worker threads never touch views; they post results to the Handler fields, which either add a
 * reply bubble through addMessageFromJson or arm a resend mark on failure. One MediaPlayer,
 * current URL and animation are shared by every audio bubble, and an emoji pager appends image
 * spans to the input box.
 */
package com.caltaren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.caltaren.data.MessageItem;
import com.caltaren.object.MessageService;
import com.caltaren.util.ExpressionUtil;
import com.caltaren.util.ImageDownloader;
import com.caltaren.util.ImageFileCache;
import com.caltaren.util.ImageMemoryCache;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built in code rather than inflated; the constructor needs the hosting Activity for display
 * metrics, and later for dialogs, keyboard control and ads.
 */
public class TalkingView extends LinearLayout {
    private LayoutInflater inflater = null;
    private LinearLayout messageLayout = null;
    private ImageButton sendButton = null;
    private EditText inputBox = null;
    /**
     * In-memory mirror of the rendered messages: new ones are appended, history rows are inserted
     * at index 0, and clearing the log empties it.
     */
    private List<MessageItem> messages = null;
    private ImageMemoryCache memoryCache = null;
    private ImageFileCache fileCache = null;
    
    /**
     * Shared by every audio bubble; null means nothing is loaded, and each completion listener
     * releases it and sets it back to null.
     */
    private MediaPlayer player = null; // 播放器
    
    /**
     * URL most recently started on player; an audio tap compares against it to choose between
     * switching clips and pausing or resuming the same one.
     */
    private String currentAudioUrl = null;

    /**
     * Every shown message is also added here, and the returned id ties together the view tag, the
     * MessageTag and the resend logic for that row.
     */
    private MessageService messageDb = null;//为了保存聊天记录用


    private ElasticScrollView messageList = null;

    private final String appId = "YOUR_QQ_APP_ID";
    /**
     * Read from the robot_talk preferences in sendFirstRunGreeting; it defaults to true when the
     * key is absent.
     */
    private boolean isFirstIn = false;

	/**
	 * Set from the constructor argument and consulted only when choosing how to produce the
	 * first-run greeting.
	 */
	private boolean networkAvailable = true;
	/**
	 * Set by checkStorage; when false, loadBitmap returns null on a memory-cache miss instead of
	 * reading the file cache or downloading.
	 */
	boolean sdcardMounted = true ; 
	private Context context;
	/**
	 * Display width in pixels; it is set before any bubble is built because createMessageView
	 * picks font sizes from it.
	 */
	private int screenWidth;

	
	
	/**
	 * Receives results from the sendText and uploadAudio threads. The failure branch runs only
	 * when obj's class is exactly TextView (the error mark), with arg2 holding the row id; any
	 * other obj is cast to String and parsed as a reply. Like the handlers below, it is created
	 * without a Looper, so it runs on the thread that constructs this view.
	 */
	final Handler textHandler = new Handler(){
    	@Override
        public void handleMessage(Message message) {
            if(message.obj.getClass() == TextView.class) {
                bindResendButton(message.obj, message.arg2);
            }
            else {
               String ret  = (String)message.obj;
               addMessageFromJson(ret);
            }
        }
		
	}; 

	/**
	 * Brings ImageMessage objects from the image-loading thread so bindImage sets the bitmap on
	 * the view's thread.
	 */
	final Handler imageHandler = new Handler(){
		@Override
        public void handleMessage(Message message) {
            ImageMessage im = (ImageMessage)message.obj;    			
			bindImage(im);
        }
	};
	
	final Handler guideHandler = new Handler(){
		@Override
		public void handleMessage(Message message){
			showGuide();
		}
		
	};
	
	/**
	 * Carries non-empty ChatRequest results from uploadAudio; the reply string goes through
	 * handleReply to addMessageFromJson.
	 */
	final Handler replyHandler = new Handler(){
		@Override
		public void handleMessage(Message message){
			String reply = (String)message.obj;
			handleReply(reply);
		}
		
	}; 
	
	/**
	 * Order matters here. screenWidth and sdcardMounted are set before initMessageLayout renders
	 * stored history. initMessageLayout must add the inflated layout before bindMenuButton and
	 * bindVoiceButtons look up their buttons. activity is assigned only after history and the
	 * greeting are built, so nothing reached from those calls may read it.
	 */
	public TalkingView(Context context, Handler handler, Activity act, boolean isNetworkAvaliable) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(this.context);		
		messageDb = new MessageService(context);
		messages = new ArrayList<MessageItem>();
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
		this.networkAvailable = isNetworkAvaliable;

		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		this.screenWidth = metrics.widthPixels;

		checkStorage();
		initMessageLayout();
		sendFirstRunGreeting();

		this.activity = act;

		authClient = Tencent.createInstance(appId, this.context);
		// Started and stopped by the hold-to-speak button that bindVoiceButtons wires up.
		voiceRecorder = new Recording(context);
		bindMenuButton();
		bindVoiceButtons();
	}

	/**
	 * Reads up to numMessages rows from messageDb starting at offset and renders each one as a
	 * bubble. Each row is inserted at index 0 of messages and its view at position 1, so on screen
	 * the rows appear in the reverse of cursor order.
	 */
	private void loadHistory(final ElasticScrollView messageList, Integer offset,
			Integer numMessages) {
		Cursor cur = messageDb.getCursorScrollData(offset, numMessages);
		Log.e("",cur.getCount()+"");
		// Only an empty page marks the end of history; a short page, such as 4 rows out of 10,
		// still leaves noMoreData false.
		if (cur.getCount() == 0) {
			messageList.noMoreData = true;
		}

		while (cur.moveToNext()) {
			String content = cur.getString(cur.getColumnIndex("content"));
			Integer type = cur.getInt(cur.getColumnIndex("type"));
			String ref = cur.getString(cur.getColumnIndex("ref"));
			String openid = cur.getString(cur.getColumnIndex("openid"));
			String time = cur.getString(cur.getColumnIndex("time"));
			Integer isFail = cur.getInt(cur.getColumnIndex("isfail"));
			Integer id = cur.getInt(cur.getColumnIndex("id"));
			Integer duration = cur.getInt(cur.getColumnIndex("duration"));
			MessageItem msgItem = new MessageItem();
			msgItem.setOpenid(openid);
			msgItem.setRef(ref);
			msgItem.setContent(content);
			msgItem.setType(type);
			msgItem.setTime(time);
			msgItem.setIsFail(isFail);
			msgItem.setDuration(duration);
			messages.add(0, msgItem);
			// The row id becomes the view tag, which loadMoreHistory later reads from the topmost
			// view as the offset for the next page.
			View messageView = createMessageView(msgItem, 1, id);
			// A row stored with isfail 1 has its error mark re-armed with the same text, id and
			// type that the resend dialog reads from its MessageTag; the mark must be a TextView.
			if (isFail == 1) {
				View errorImage = messageView.findViewById(R.id.error);
				MessageTag tag = new MessageTag();
				tag.text = content;
				tag.messageId = id;
				tag.messageType = type;
				errorImage.setTag(tag);
				bindResendButton(errorImage, id);
			}

		}
		cur.close();
	}
	/**
	 * Carries a decoded bitmap, its URL and the target ImageView from the loader thread to
	 * imageHandler.
	 */
	public final class ImageMessage {
		public String imageUrl;
		public Bitmap bitmap = null;
		public  ImageView imageView = null;
	}
	/**
	 * Attached to a bubble's error mark so the resend dialog knows what to resend. messageType
	 * stays 1 for text and is set to 4 for voice recordings, and 4 selects the audio re-upload
	 * path.
	 */
	public final class MessageTag {
		public String text;
		public Integer messageId = null;
		public Integer messageType = 1;
		
	}
 
	  /**
	   * Builds a new popup on every call from shareItems, so buildShareMenuData must run first;
	   * the caller shows it with showAsDropDown afterwards.
	   */
	  private void showShareMenu(int shareType) {
			View view = ((LayoutInflater)activity.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sharelist,
					null);
			shareList = (ListView)view.findViewById(R.id.shareList);
			sharePopup = new PopupWindow(view);
			sharePopup.setFocusable(true);
			
			SimpleAdapter listAdapter = new SimpleAdapter(
					context, shareItems, R.layout.popupwindow,
					new String[] { "share_key" },
					new int[] { R.id.tv_list_item });
			
			shareList.setAdapter(listAdapter);
			shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					sharePopup.dismiss();
					// Only the first entry has an action: it wipes the database, then the
					// in-memory list, then the rendered views.
					if (position == 0) {
						messageDb.clear(); // 清除所有记录
						messages.clear();
						messageList.clearMessages();						
						 Toast.makeText(getContext(), "聊天记录已清除",
			                        Toast.LENGTH_SHORT).show();
					}
				}


			});

			// The list is measured with unspecified specs so the popup can be sized to its content
			// before it is shown.
			shareList.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			sharePopup.setWidth(shareList.getMeasuredWidth());
			// The height is padded and doubled: a measured height of 60 px gives (60 + 20) * 2 =
			// 160 px.
			sharePopup.setHeight((shareList.getMeasuredHeight() + 20) * 2);
			sharePopup.setOutsideTouchable(true);
			sharePopup.update();
			sharePopup.setBackgroundDrawable(new BitmapDrawable());
	    }
  
  /**
   * Runs on replyHandler's thread and treats a voice upload reply exactly like a text reply.
   */
  private void handleReply(String ret) {
	addMessageFromJson(ret);
}
	  
	  
	  /**
	   * Samples external storage once, from the constructor only, so a later mount or unmount does
	   * not change sdcardMounted.
	   */
	  private void checkStorage() {
			sdcardMounted = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (!sdcardMounted) {
				Toast.makeText(this.getContext(),
						"储存卡已拔出，图片将无法显示", 5000).show();
			}		
		}
	    /**
	     * Inflates the chat layout into this view, loads the newest page of history, and wires up
	     * the send button, pull-to-refresh, input tap and keyboard listeners.
	     */
	    private void initMessageLayout() {
    	
		messageLayout = (LinearLayout) inflater.inflate(R.layout.message_layout, null);
		addView(messageLayout);
		sendButton = (ImageButton)messageLayout.findViewById(R.id.bt_send_msginfo);
		inputBox = (EditText)messageLayout.findViewById(R.id.et_msgInfo);		
		//加载数据库中保存的消息
		messageList = (ElasticScrollView)messageLayout.findViewById(R.id.lv_contain_msg);
		// The first page uses a large offset and 10 rows; later pages come from loadMoreHistory,
		// which uses the topmost view's id.
		loadHistory(messageList, 9999999, 10);
		scrollToBottom();
		
		// openId must be set here before any sendText, because sendText's worker thread posts it
		// with each message.
		openId = HttpConfig.getOpenid(context);
        //发送	
        sendButton.setOnTouchListener(new OnTouchListener() {
			// Swaps the button image on press and release. Sending happens only on release; empty
			// input shows a toast and returns false without clearing anything.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.send_press));
					break;
				case MotionEvent.ACTION_UP:
					((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.send_message));
					String msgContent = inputBox.getText().toString();
					if (msgContent.equals("")) {
						Toast.makeText(getContext(), "消息不能为空", Toast.LENGTH_SHORT)
								.show();
						return false;
					}
					// The box is cleared before sending, so sendText works only from the captured
					// string.
					inputBox.setText("");
					sendText(msgContent, false);
					break;
				default:
					break;
				}
				return true;
			}
		});
        
        // Created on the view's thread inside initMessageLayout, so the refresh worker can hand
        // the loading work back to it.
        final Handler messageHandler = new Handler(){
        	@Override
            public void handleMessage(Message msg) {
                String text  = (String)msg.obj;
                loadMoreHistory(text);
            }
        	
        }; 
        // Refresh starts a thread whose only job is to post to messageHandler, so loadMoreHistory
        // runs on the view's thread after the refresh callback returns.
        messageList.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {

			@Override
			public void onRefresh()
			{
		new Thread(new Runnable(){
			public void run(){
                String retStr = "new Text";
                Message msg = messageHandler.obtainMessage(0, retStr);
                messageHandler.sendMessage(msg);				
			}
		}).start();

}

			});
        inputBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scrollToBottom();
			}
		});
        // Looked up on this view, so it depends on the layout added above. Keyboard state -3 calls
        // scrollToBottom; every other state is ignored.
        KeyboardLayout contentView = (KeyboardLayout) findViewById(R.id.body);
		contentView.setOnkbdStateListener(new KeyboardLayout.OnKeyboardStateListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				case -3:
					scrollToBottom();
					break;
				default:
					break;
				}
			}
		});
	}
    
    
	/**
	 * Rebuilt by buildShareMenuData on every menu release and bound to the list by showShareMenu.
	 */
	private List<Map<String, String>> shareItems;

	/**
	 * Holds a single entry whose share_key text is shown through R.id.tv_list_item.
	 */
	private void buildShareMenuData() {
		shareItems = new ArrayList<Map<String, String>>();
		Map<String, String> menuItem = new HashMap<String, String>();
		menuItem.put("share_key", "清除聊天记录");
		shareItems.add(menuItem);
	}
private Activity activity;
private String openId;
public Tencent authClient;
private Recording voiceRecorder;
  private PopupWindow sharePopup;
  private ListView shareList;	
  /**
   * Called through guideHandler; it registers the ShareToWX helper with activity and then shares
   * an image.
   */
  private void showGuide() {
		ShareToWX wechat = new ShareToWX(activity);
		wechat.regToWX();
		wechat.shareImage();
	}
    
	
	/**
	 * Emoji pager state. The emoji button handler looks these up and assigns them on release, and
	 * initEmotionPager and EmotionPageListener then use them.
	 */
	private ViewPager emotionPager;
	private ArrayList<GridView> emoGridViews;
	private GridView emoGrid1;
	private String[] emoNames1;
	private int[] emoImages1;
	private ImageView pageDot0;
	private ImageView pageDot1;
	private ImageView pageDot2;
	private GridView emoGrid2;
	private String[] emoNames2;
	private int[] emoImages2;
	private GridView emoGrid3;
	private String[] emoNames3;
	private int[] emoImages3;
	private GridView emoGrid4;
	private String[] emoNames4;
	private int[] emoImages4;
	private ImageView pageDot3;

	/**
	 * Builds the four pager pages but fills only the first grid, with 24 images; grids 2 to 4 get
	 * adapters when their page is selected. It needs emotionPager, the pageDot views and the
	 * emoImages and emoNames arrays already assigned by the emoji button handler.
	 */
	private void initEmotionPager() {
		LayoutInflater layInflater = LayoutInflater.from(activity);
		emoGridViews = new ArrayList<GridView>();//init emoGridViews
		// 第一排
		emoGrid1 = (GridView) layInflater.inflate(R.layout.gridview, null);
		List<Map<String, Integer>> listItems = new ArrayList<Map<String, Integer>>();
		// Assumes emoImages1 holds at least 24 entries.
		for (int i = 0; i < 24; i++) {
			Map<String, Integer> listItem = new HashMap<String, Integer>();
			listItem.put("image", emoImages1[i]);
			listItems.add(listItem);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems,
				R.layout.emotion, new String[] { "image" },
				new int[] { R.id.emoImage });
		emoGrid1.setAdapter(simpleAdapter);


		emoGrid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The image index wraps with a modulo but the name lookup does not, so emoNames1
				// must be at least as long as the grid.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), emoImages1[position 
						% emoImages1.length]);
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				String str = emoNames1[position];
				// The span covers the whole name, so the input shows the picture while its text,
				// and therefore the sent message, keeps the name string.
				SpannableString spannableString = new SpannableString(str);
				spannableString.setSpan(imageSpan, 0, emoNames1[position]
						.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				inputBox.append(spannableString);
			}
		});
		// The grids added here are freshly inflated and replace the ones the emoji button found by
		// id, so the pager shows these.
		emoGridViews.add(emoGrid1);
		//第二排
		emoGrid2 = (GridView) layInflater.inflate(R.layout.gridview2, null);
		emoGridViews.add(emoGrid2);
	//第三排
		emoGrid3 = (GridView) layInflater.inflate(R.layout.gridview3, null);
		emoGridViews.add(emoGrid3);
	//第四排	
		emoGrid4 = (GridView) layInflater.inflate(R.layout.gridview4, null);
		emoGridViews.add(emoGrid4);
		//init emotionPagerAdapter
		PagerAdapter emotionPagerAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return emoGridViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object obj) {
				return view == obj ;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(emoGridViews.get(position));
				return emoGridViews.get(position);
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(emoGridViews.get(position));
			}
		};
		// Pages are the prebuilt grids. instantiateItem adds the grid at that index and returns it
		// as the key, isViewFromObject matches by identity, and destroyItem removes the grid
		// again.
		emotionPager.setAdapter(emotionPagerAdapter);
		emotionPager.setOnPageChangeListener(new EmotionPageListener());
		
	}


//表情框切换
	class EmotionPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		/**
		 * Highlights the dot for the selected page. For pages 1 to 3 it rebuilds that grid's
		 * adapter and click listener on every visit. Page 0 updates only dots 0 and 1.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				pageDot0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				pageDot1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				break;
			case 1:
				pageDot0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				pageDot1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				pageDot2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				pageDot3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				
				List<Map<String, Integer>> listItems = new ArrayList<Map<String, Integer>>();
				for (int i = 0; i < 24; i++) {
					Map<String, Integer> listItem = new HashMap<String, Integer>();
					listItem.put("image", emoImages2[i]);
					listItems.add(listItem);
				}

				SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems,
						R.layout.emotion, new String[] { "image" }, new int[] { R.id.emoImage });
				emoGrid2.setAdapter(simpleAdapter);
				emoGrid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), emoImages2[position
								% emoImages2.length]);
						ImageSpan imageSpan = new ImageSpan(context, bitmap);
						String str = emoNames2[position];
						SpannableString spannableString = new SpannableString(str);
						spannableString.setSpan(imageSpan, 0, str.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						inputBox.append(spannableString);

					}
				});

				break;
			case 2:
				pageDot0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				pageDot1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				pageDot2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				pageDot3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				
				List<Map<String, Integer>> listItems3 = new ArrayList<Map<String, Integer>>();
				for (int i = 0; i < 24; i++) {
					Map<String, Integer> listItem = new HashMap<String, Integer>();
					listItem.put("image", emoImages3[i]);
					listItems3.add(listItem);
				}

				SimpleAdapter simpleAdapter3 = new SimpleAdapter(context, listItems3,
						R.layout.emotion, new String[] { "image" }, new int[] { R.id.emoImage });
				emoGrid3.setAdapter(simpleAdapter3);
				emoGrid3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), emoImages3[position
								% emoImages3.length]);
						ImageSpan imageSpan = new ImageSpan(context, bitmap);
						String str = emoNames3[position];
						SpannableString spannableString = new SpannableString(str);
						spannableString.setSpan(imageSpan, 0, str.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						inputBox.append(spannableString);

					}
				});
				break;
			case 3:
				pageDot0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				pageDot1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				pageDot2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				pageDot3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				
				List<Map<String, Integer>> listItems4 = new ArrayList<Map<String, Integer>>();
				// The fourth page lists 17 images, so emoImages4 needs at least 17 entries.
				for (int i = 0; i < 17; i++) {
					Map<String, Integer> listItem = new HashMap<String, Integer>();
					listItem.put("image", emoImages4[i]);
					listItems4.add(listItem);
				}

				SimpleAdapter simpleAdapter4 = new SimpleAdapter(context,
						 listItems4,
						R.layout.emotion, new String[] { "image" },
						new int[] { R.id.emoImage });
				emoGrid4.setAdapter(simpleAdapter4);
				emoGrid4.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), emoImages4[position
								% emoImages4.length]);
						ImageSpan imageSpan = new ImageSpan(context, bitmap);
						String str = emoNames4[position];
						SpannableString spannableString = new SpannableString(str);
						spannableString.setSpan(imageSpan, 0, str.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						inputBox.append(spannableString);

					}
				});
				break;

			}
		}
	}

	/**
	 * Animation of whichever audio bubble started last; it is shared so that a switch or a pause
	 * can stop it.
	 */
	AnimationDrawable animDrawable;

	/**
	 * Requires context to be a WeChartActivity. An ad is requested only while its interAdStatus is
	 * 1, and it is shown as soon as it is received.
	 */
	private void showInterstitialAd() {
		if(((WeChartActivity)context).interAdStatus ==1){
		InterstitialAD iad = new InterstitialAD(activity, "YOUR_AD_APP_ID", "YOUR_AD_POSITION_ID");
		iad.setADListener(new AbstractInterstitialADListener() {

			@Override
			public void onADReceive() {
				iad.show();
			}

			@Override
			public void onNoAD(int arg0) {
				Log.e("TEST", "插屏：onNOAD:"+arg0);
			}

		});
		iad.loadAD();
		}
	}

//###########################################该页的核心方法#########################################################
	public View createMessageView(MessageItem msg,
			int viewSequence, Integer messageId) {
		// Inflates a bubble for msg, tags it with messageId and adds it to messageList:
		// viewSequence -1 appends, and any other value inserts at that index. Layouts are tested
		// in this order: an empty openid with a type other than 4 gives the outgoing text bubble,
		// so it wins over types 2 and 3; then type 2 is incoming audio, 3 is an image and 4 is an
		// own recording; anything else is incoming text.
		View messageView = null;
		// Font size passed to ExpressionUtil: 36 below 350 px width, 60 from 350, 90 above 700 and
		// 270 above 1000. A screen 720 px wide gets 90.
		int  fontSize = 36;
		int type  = msg.getType(); // 消息类别
		if (msg.getOpenid().length() == 0 && type != 4) {
			messageView = inflater.inflate(R.layout.messageto, null);
			TextView msgContentTv = (TextView) messageView
					.findViewById(R.id.tv_show_tomsg);
			if (this.screenWidth > 1000) {
				fontSize = 270;
			} else if (screenWidth > 700) {
				fontSize = 90;
			} else if (screenWidth >= 350) {
				fontSize = 60;
			}		
			String text = msg.getContent();
			
			// Null content becomes empty here; the incoming-text branch passes content through
			// unchanged.
			if (text == null) {
				text = "";
			}
			// The pattern matches /: followed by one or more characters that are neither '/' nor
			// in the range 一 to 龥; ExpressionUtil receives it together with the size.
			msgContentTv.setText(ExpressionUtil.getExpressionString(context,
					text, "/:[^一-龥/]+", fontSize));	
		} else if (type == 2) {
			messageView = inflater.inflate(R.layout.messageinfoaudio, null);
			final ImageView img = (ImageView) messageView
					.findViewById(R.id.button_audio);
			final String tempUrl = msg.getRef();
			final Integer audioLength = msg.getDuration();
			TextView durationText = (TextView)messageView.findViewById(R.id.audio_duration);
			String showLength = audioLength+"'' ";
			// Right padding grows with clip length and widens the bubble: a 10 second clip gets 35
			// px, and recordings capped at 100 get at most 125 px.
			img.setPadding(15, 0, audioLength+25, 0);
			durationText.setText(showLength);
			// Three cases share player, currentAudioUrl and animDrawable. With no player, one is
			// built and started. With a different URL, the current player is stopped and released
			// and its animation stopped before the new clip starts. With the same URL, the tap
			// toggles pause and resume. currentAudioUrl is updated after each case.
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.e("", player+"---mp");
						if (player == null) {
							img.setImageResource(R.drawable.audioplay);
							animDrawable = (AnimationDrawable)img.getDrawable();
							animDrawable.start();
								player = new MediaPlayer();
							 player.setDataSource(tempUrl);
							 // prepare() is the blocking form, so loading finishes on the view's
							 // thread before start() runs.
							 player.prepare();
							 player.start();
							 // On completion the player is released and nulled, so the next tap on
							 // any bubble, even the same one, takes the first case and starts from
							 // the beginning.
							 player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();
									player = null;
									animDrawable.stop();
									img.setImageResource(R.drawable.play_icon3);
								}
							});
						} else if (!tempUrl.equals(currentAudioUrl)) {
							if (player != null) {
								player.stop();
								player.release();
							}
							animDrawable.stop();
							
							img.setImageResource(R.drawable.audioplay);
							animDrawable = (AnimationDrawable)img.getDrawable();	
							animDrawable.start();
							
							player = new MediaPlayer();
							 player.setDataSource(tempUrl);
							 player.prepare();
							 player.start();
							 player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();
										player = null;
										animDrawable.stop();
										img.setImageResource(R.drawable.play_icon3);
									}
								});
						} else {
							if (player != null && player.isPlaying()) {
								player.pause();
								animDrawable.stop();
								img.setImageResource(R.drawable.play_icon3);
							} else {
								// Reached when the same URL's player exists but is paused, so
								// start() resumes from the paused position.
								player.start();
								img.setImageResource(R.drawable.audioplay);
								animDrawable = (AnimationDrawable)img.getDrawable();
								animDrawable.start();
							}
						}	
						currentAudioUrl = tempUrl;
					} catch (IOException e) {
						// Only IOException from setDataSource or prepare is caught; it is logged,
						// and the icon and animation stay as already set.
						Log.e("", e.getMessage().toString());
						e.printStackTrace();
					}
				}
		
			});			
			
		} else if (type == 3) {
			messageView = inflater.inflate(R.layout.messageinfoimg, null);
			final ImageView imgView = (ImageView) messageView
					.findViewById(R.id.id_img);
			final String tempImgUrl = msg.getRef();
			Log.e("","img="+ msg.getRef());
			// A placeholder shows at once; the real image arrives through imageHandler only if
			// loadBitmap returns non-null.
			imgView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.img_default));
			// loadBitmap may read disk or the network, so it runs on its own thread and hands the
			// result back through imageHandler.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					  Bitmap bitmap = loadBitmap(tempImgUrl);
					  if (bitmap != null) {
						  	ImageMessage image = new ImageMessage();
						  	image.bitmap = bitmap;
						  	image.imageUrl = tempImgUrl;
						  	image.imageView = imgView;
							Message msg = imageHandler.obtainMessage(0, image);
							imageHandler.sendMessage(msg);
					  }
				}	
			}).start();
			
		}  else if (type == 4) {
			// Same playback logic as type 2 but with user-side drawables; recordings and their
			// resends use type 4.
			final ImageView img;
			messageView = inflater.inflate(R.layout.messagepostaudio, null);
			 img = (ImageView) messageView.findViewById(R.id.post_audio);
			final String tempUrl = msg.getRef();
			final Integer audioLength = msg.getDuration();
			TextView durationText = (TextView)messageView.findViewById(R.id.post_duration);
			String showLength = audioLength+"'' ";
			img.setPadding(15, 0, audioLength+25, 0);
			durationText.setText(showLength);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.e("", player+"---mp");
						if (player == null) {
							img.setImageResource(R.drawable.userplay);
							animDrawable = (AnimationDrawable)img.getDrawable();
							animDrawable.start();
								player = new MediaPlayer();
							 player.setDataSource(tempUrl);
							 player.prepare();
							 player.start();
							 player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();
									player = null;
									animDrawable.stop();
									img.setImageResource(R.drawable.l3);
								}
							});
						} else if (!tempUrl.equals(currentAudioUrl)) {
							if (player != null) {
								player.stop();
								player.release();
							}
							animDrawable.stop();
							
							img.setImageResource(R.drawable.userplay);
							animDrawable = (AnimationDrawable)img.getDrawable();	
							animDrawable.start();
							
							player = new MediaPlayer();
							 player.setDataSource(tempUrl);
							 player.prepare();
							 player.start();
							 player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();
										player = null;
										animDrawable.stop();
										img.setImageResource(R.drawable.l3);
									}
								});
						} else {
							if (player != null && player.isPlaying()) {
								player.pause();
								animDrawable.stop();
								img.setImageResource(R.drawable.l3);
							} else {
								player.start();
								img.setImageResource(R.drawable.userplay);
								animDrawable = (AnimationDrawable)img.getDrawable();
								animDrawable.start();
							}
						}	
						currentAudioUrl = tempUrl;
					} catch (IOException e) {
						Log.e("", e.getMessage().toString());
						e.printStackTrace();
					}
				}
		
			});			
			
			
		} else {
			messageView = inflater.inflate(R.layout.messageinfocom, null);
			TextView msgTextView = (TextView) messageView
					.findViewById(R.id.tv_show_comemsg);

			Log.e("", this.screenWidth+"screenWidth");
			if (this.screenWidth > 1000) {
				fontSize = 270;
			} else if (screenWidth > 700) {
				fontSize = 90;
			} else if (screenWidth >= 350) {
				fontSize = 60;
			}	
			msgTextView.setText(ExpressionUtil.getExpressionString(this.context,	msg.getContent(), "/:[^一-龥/]+", fontSize));
		}
		// loadMoreHistory reads this tag from the first child as the next history offset.
		messageView.setTag(messageId);

		//viewSequence 为 -1 时追加到列表末尾，否则插入到 viewSequence 指定的位置
		if (viewSequence == -1) {
			messageList.addMessageView(messageView);
		} else {
			messageList.addMessageView(messageView, viewSequence);
		}
        //将一个消息view添加到MessageList里面
		return messageView;
	}
//###################################################################################################	

	protected void sendFirstRunGreeting() {
        // Runs once per install, tracked by the isFirstIn flag in robot_talk preferences. On the
        // first run it clears the database and produces a greeting: offline from a built-in JSON
        // reply, online through sendText with initialGreeting true.
        SharedPreferences settings
                = this.context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        isFirstIn = settings.getBoolean(
                "isFirstIn", true);
        
        
        if (isFirstIn) {
        	messageDb.clear();
        	Log.e("", "network="+this.networkAvailable);
        	if (!this.networkAvailable) {
        		// The openid here is non-empty and the type is 1, so createMessageView renders it
        		// as an incoming text bubble.
        		addMessageFromJson("{\"openid\":\"123456\",\"ref\":\"\",\"ret_message"
        				+ "\":\"在茫茫人海中，女仆萌萌终于等到主人啦。。。主人，来跟萌萌打个招呼吧\",\"type\":1}");
        	} else {
        		sendText("", true);        		
        	}
        	
            // The flag is cleared whether or not the online request later succeeds, so the
            // greeting is not tried again on a later start.
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("isFirstIn", false);
            editor.commit();
        }
    }
	
	/**
	 * Keeps the viewport on the same message after older ones are prepended: offset is the content
	 * height before loading, so an old height of 2000 px and a new one of 3200 px scroll to y
	 * 1200. The work is posted so the new height is read after layout.
	 */
	public void scrollToOffset(final int offset) {
		messageList.post(new Runnable() {
			@Override
			public void run() {
				int contentHeight = messageList.getScrollHeight();
				messageList.scrollToPosition(0, contentHeight-offset);
			}
		});
	}	
	
	/**
	 * For a decoded bitmap, a tap opens ImageViewerActivity with the URL as img_url; a null bitmap
	 * shows no_image and gets no click handler.
	 */
	protected void bindImage(ImageMessage im) {
		Bitmap bitmap = im.bitmap;
		final String imageUrl  = im.imageUrl;
		final ImageView imageView  = im.imageView;
		if (bitmap != null) {		

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("img_url",imageUrl);
					intent.setClass(context, ImageViewerActivity.class);
					context.startActivity(intent);
				}
			});

		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.no_image);
		}
		imageView.setImageBitmap(bitmap);
	}
	
	/**
	 * Called from textHandler or loadHistory, and msg must be a TextView. It records the failure
	 * with messageDb.update(messageId, 1), installs a confirm dialog on the mark, and makes the
	 * mark visible.
	 */
	protected void bindResendButton(Object msg, int messageId) {
		final TextView resendImageView  = (TextView)msg;
		messageDb.update(messageId, 1);
		resendImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("重发该信息？");
				builder.setTitle("提示");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The tag set by sendText, loadHistory or the recorder supplies
								// the text, the row id and the type.
								MessageTag tag = (MessageTag)resendImageView.getTag();
								String text = tag.text;
								Log.e("", "vh type=="+tag.messageType);
								// The bubble row is the mark's grandparent, so the layouts must
								// keep the mark exactly two levels below the view added to
								// messageList.
								LinearLayout row  = (LinearLayout)resendImageView
														.getParent().getParent();
								messageList.removeMessageView(row);
								// Voice resends re-read the stored row by id, add it as a new row
								// and upload the same file again; text resends go through sendText
								// as a new message.
								if (tag.messageType == 4) {
									messageDb.update(tag.messageId, 0);
									Cursor cur = messageDb.getMsgById(tag.messageId);
									cur.moveToFirst();
									
									Integer type = cur.getInt(cur.getColumnIndex("type"));
									
									String ref = cur.getString(cur.getColumnIndex("ref"));
									Integer isFail = cur.getInt(cur.getColumnIndex("isfail"));
									Integer duration = cur.getInt(cur.getColumnIndex("duration"));
									MessageItem msg = new MessageItem();
									msg.setRef(ref);
									msg.setType(type);
									msg.setIsFail(isFail);
									msg.setDuration(duration);
									
									// The new row id goes into the new tag, so a further failure
									// and resend act on the new row.
									int messageId = messageDb.add(msg);
									View messageView = createMessageView(msg, -1, messageId)
											.findViewById(R.id.error);
									MessageTag messageTag = new MessageTag();
									messageTag.messageId = messageId;
									messageTag.messageType = 4;
									messageView.setTag(messageTag);
									uploadAudio(ref, messageTag.messageId, messageView);
									
									cur.close();
									scrollToBottom();
								}
								else{
									sendText(text, false);
								}

								// The old row is deleted only after its replacement has been
								// added; ids of 0 or below are skipped.
								if (tag.messageId > 0) {
									messageDb.del(tag.messageId); 
								}				
								
							}
						});
				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();

			}
		});
		resendImageView.setVisibility(VISIBLE);
	}
	
	
	
	/**
	 * Parses a reply object: type is required, while ret_message, ref, openid and duration are
	 * optional. The item is appended to messages, saved, rendered at the end and scrolled into
	 * view. A JSONException, such as a missing type or non-JSON input, is printed and nothing is
	 * added.
	 */
	public void addMessageFromJson(String json) {
		try {
			Log.e("", "json="+json);
			JSONObject obj = new JSONObject(json);
			MessageItem msg = new MessageItem();
			if (obj.has("ret_message")) {
				msg.setContent(obj.get("ret_message").toString());
			}
			if (obj.has("ref")) {
				msg.setRef(obj.get("ref").toString());
			}

			
			msg.setType(Integer.parseInt(obj.get("type").toString()));
			
			if (obj.has("openid")) {
				msg.setOpenid(obj.get("openid").toString());
			}
			
			if (obj.has("duration")) {
				msg.setDuration(Integer.parseInt(obj.get("duration").toString()));
			}
			
			messages.add(msg);
			// messageDb.add runs before the view is built so that its id becomes the view tag.
			createMessageView(msg, -1, messageDb.add(msg));
			scrollToBottom();		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the recording path through ChatRequest on a worker thread. A result identical to the
	 * "" literal arms view as a resend mark through textHandler, with arg2 set to messageId; any
	 * other result goes to replyHandler and is shown as a reply.
	 */
	public void uploadAudio(final String audioUrl, final int messageId, final View view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ChatRequest chatReq = new ChatRequest(context, audioUrl);
				String ret = chatReq.execute();
				if (ret == "") {
					Message msg = textHandler.obtainMessage(0, "error");
					msg.arg2 = messageId;
					// obj is overwritten with the view, so textHandler takes its TextView branch
					// instead of parsing "error".
					msg.obj = view;
					textHandler.sendMessage(msg);
				} else {
					Message msg = replyHandler.obtainMessage(0, ret);
					
					replyHandler.sendMessage(msg);
				}
			}
		}).start();		
	}
	

	/**
	 * Saves and shows msgContent at once, tags its error mark with a MessageTag of type 1, then
	 * posts the text from a worker thread. A 200 response body goes to textHandler as a reply. A
	 * non-200 status, ClientProtocolException, UnsupportedEncodingException or IOException sends
	 * the error mark and row id instead, which arms resend.
	 */
	protected void sendText(final String msgContent, final boolean initialGreeting) {
		MessageItem msgItem = new MessageItem();
		msgItem.setContent(msgContent);
		messages.add(msgItem);
		final int messageId = messageDb.add(msgItem);//保存
		final View messageView = createMessageView(msgItem, -1, messageId);
		final View failedMark = messageView.findViewById(R.id.error);
		MessageTag messageTag = new MessageTag();
		messageTag.text = msgContent;
		messageTag.messageId = messageId;
		failedMark.setTag(messageTag);
		scrollToBottom();
		
		
		// The hidden view stays in messageList, and the request still goes out with register set
		// to 1.
		if (initialGreeting) { //首次注册请求：隐藏这条空消息并从数据库删除
			messageView.setVisibility(View.GONE);
			messageDb.del(messageId);
		} 
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = HttpConfig.SERVER + HttpConfig.SEND_MSG_COMMAND;
				HttpPost post = new HttpPost(url);
				HttpClient client = new DefaultHttpClient();
                HttpParams params = client.getParams();
                // Only the connect timeout is set, at 10000 ms; the read timeout keeps the client
                // default.
                HttpConnectionParams.setConnectionTimeout(params, 10000);
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("msg", msgContent));
                nvps.add(new BasicNameValuePair("channelid", "1002"));
                nvps.add(new BasicNameValuePair("openid", openId));
                if (initialGreeting)
                	nvps.add(new BasicNameValuePair("register", "1"));

                Log.e("", "imei:"+openId);
				try {
					// Fields are URL-encoded as UTF-8 so non-ASCII message text is sent intact.
					post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                    HttpResponse rsp = client.execute(post);
                    if (rsp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    	String ret = EntityUtils.toString(rsp.getEntity());
                    	Message msg = textHandler.obtainMessage(0, ret);
                    	textHandler.sendMessage(msg);
                    } else {
                        Log.e("", "Error Response" + rsp.getStatusLine().toString());
                        // As in uploadAudio, the "error" payload is replaced by failedMark so that
                        // textHandler binds resend.
                        Message msg = textHandler.obtainMessage(0, "error");
                        msg.arg2 = messageId;
                        msg.obj = failedMark;
                        textHandler.sendMessage(msg);
                    }
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					Message msg = textHandler.obtainMessage(0, "error");
                    msg.arg2 = messageId;
                    msg.obj = failedMark;
                    textHandler.sendMessage(msg);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Message msg = textHandler.obtainMessage(0, "error");
                    msg.arg2 = messageId;
                    msg.obj = failedMark;
                    textHandler.sendMessage(msg);
				} catch (IOException e) {
					Message msg = textHandler.obtainMessage(0, "error");
					msg.obj = failedMark;
					msg.arg2 = messageId;
                    textHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Posted so it runs after newly added views are laid out; it scrolls to a fixed y of 100000
	 * instead of measuring the content height.
	 */
	public void scrollToBottom() {
		messageList.post(new Runnable() {
			@Override
			public void run() {
				messageList.scrollTo(0, 100000);
			}
		});
	}

	/**
	 * Called from the refresh handler on the view's thread. It records the content height, loads
	 * 10 older rows using the topmost view's tag as the offset, ends the refresh, then restores
	 * the position with scrollToOffset. With no first child nothing loads and onRefreshComplete is
	 * not called.
	 */
	protected void loadMoreHistory(String result) {
		int oldHeight = messageList.getScrollHeight();
		 if (messageList.getFirstChild() != null) {
		        Integer messageId  = (Integer)messageList.getFirstChild().getTag();
		loadHistory(messageList, messageId, 10);
		messageList.onRefreshComplete();
		scrollToOffset(oldHeight);	
		 }
	}

	/**
	 * Tries the memory cache, then the file cache, then a download. A file hit is copied into
	 * memory, and a download is written to both caches. Without mounted storage, a memory miss
	 * returns null at once. Runs on the image worker thread.
	 */
	public Bitmap loadBitmap(String url ) {
		
		Bitmap bitmap = memoryCache.getBitmap(url);
		Log.e("", "cache result:"+bitmap);
		if (bitmap == null) {
			if (!sdcardMounted) {
				return null;
			}
			
			bitmap = fileCache.getImage(url, true);
			Log.e("", "file result:"+bitmap);
			if (bitmap == null) {
				bitmap = ImageDownloader.downloadBitmap(url);
				if (bitmap != null) {
					fileCache.saveBitmap(bitmap, url);
					memoryCache.addBitmap(url, bitmap);
				}
			} else {
				memoryCache.addBitmap(url, bitmap);
			}
		}
		
		return bitmap;
	}

	/**
	 * On release it shows an interstitial ad when enabled, rebuilds the menu entries and popup,
	 * then drops the popup under the button. The order matters because showShareMenu is what
	 * creates sharePopup.
	 */
	public void bindMenuButton() {
		ImageButton menuImageBtn = (ImageButton)findViewById(R.id.menu);
		menuImageBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.menu_press));
				break;	
				case MotionEvent.ACTION_UP:
					((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.menu));
					showInterstitialAd();
					buildShareMenuData();
					showShareMenu(2);
					sharePopup.showAsDropDown(v);
				break;	
				default:
					break;
				}
				return true;
			} 
		});
	}
	/**
	 * Wires the voice toggle and the emoji button. Releasing the voice toggle hides the emoji
	 * pager, swaps the text bar rl_bottom for the voice bar rl_bottom_i, and installs fresh
	 * listeners on the keyboard and hold-to-speak buttons, replacing those from earlier presses.
	 */
	public void bindVoiceButtons() {
		ImageButton voiceImageBtn = (ImageButton)findViewById(R.id.to_voice);
		voiceImageBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.voice_press));
	    		// The soft keyboard is hidden on press, before the bars are swapped on release.
	    		InputMethodManager imm = (InputMethodManager) activity.getSystemService(
	    				Context.INPUT_METHOD_SERVICE);
	    		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),
	    				InputMethodManager.HIDE_NOT_ALWAYS);
				break;	
				case MotionEvent.ACTION_UP:
					((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.voice));
	          	  if (findViewById(R.id.viewpager).getVisibility()==View.VISIBLE) {
	          		  findViewById(R.id.viewpager).setVisibility(View.GONE);
	        		  findViewById(R.id.page_select).setVisibility(View.GONE);
	        			}
	          	  findViewById(R.id.rl_bottom).setVisibility(View.GONE);
	          	  findViewById(R.id.rl_bottom_i).setVisibility(View.VISIBLE);
	          	
	          	  
	          	  ImageButton backToKeyboard = (ImageButton)findViewById(R.id.btn_keyboard);
	          	  backToKeyboard.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
          		  switch (event.getAction()) {
        	              case MotionEvent.ACTION_DOWN:
        	            	  ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.b2keyboard_press));
        	            	  break;
		            	  case MotionEvent.ACTION_UP:
        	            	  ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.backtokeyboard));  
		            	  		findViewById(R.id.rl_bottom_i).setVisibility(View.GONE);  
	            	  		findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);	
	            	  		break;
	        	              default:
	        	            	  break;
	            	  }
        	            					          	      
					return true;
					}

					});
          	  ImageButton holdToSpeakButton = (ImageButton)findViewById(R.id.voice);
          	  holdToSpeakButton.setOnTouchListener(new OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							try {
								// Playback is paused before recording starts, so the shared player
								// and the recorder do not run together.
								pauseAudio();
								((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.releasetostop));
								voiceRecorder.onRecord(true);
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}				
							break;
						case MotionEvent.ACTION_UP:
				        	((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.holdtospeak));
							try {
	            		        Log.i("MediaRecorder", "doing stop");
	            		        // onRecord(false) stops recording and returns its length; zero or
	            		        // below shows a too-short toast and stores nothing.
	            		        Integer recordLength = voiceRecorder.onRecord(false);
			        			if (recordLength <= 0) {
				  			    	Toast.makeText(getContext(), "说话时间太短", 2000).show();
								} else {
									// Lengths above 100 are clamped, so 130 becomes 100, which
									// bounds the bubble padding in createMessageView.
									if (recordLength > 100) {
										recordLength = 100;
					            	}
									// The path uses the recNum counter as read before the
									// increment, so rec_5.amr is stored and the counter becomes 6;
									// the counter is bumped only after the row is added.
									String recNumKey = "num";
									SharedPreferences recNum = context.getSharedPreferences("recNum", Context.MODE_PRIVATE);
									int key = recNum.getInt(recNumKey, 0);
				        			String url = Environment.getExternalStorageDirectory() + "/records/rec_" + key + ".amr";
									MessageItem msg = new MessageItem();
									msg.setRef(url);
									msg.setDuration(recordLength);
									msg.setType(4);
									messages.add(msg);
									int messageId = messageDb.add(msg);
									recNum.edit().putInt(recNumKey, key + 1).commit();
									View messageView = createMessageView(msg, -1, messageId)
											.findViewById(R.id.error);
									MessageTag messageTag = new MessageTag();
									messageTag.messageId = messageId;
									messageTag.messageType = 4;
									// Type 4 on the tag routes a later resend to the audio
									// re-upload path.
									messageView.setTag(messageTag);
									scrollToBottom();
									uploadAudio(url, messageId, messageView);
								}
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
							
						}
						return true;
					
					}
          	  
          	  });
				break;	
				default:
					break;
				}
				return true;
			} 
		});
		ImageButton emotionImageBtn = (ImageButton)findViewById(R.id.more_action);
		emotionImageBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.emotion_press));
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(
		    				Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),
		    				InputMethodManager.HIDE_NOT_ALWAYS);
					break;	
				case MotionEvent.ACTION_UP:
					((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.emotion));
					// Views and arrays are reassigned on every release. initEmotionPager runs only
					// when the pager was hidden, so the pages are rebuilt each time the pager is
					// shown.
					emotionPager = (ViewPager) findViewById(R.id.viewpager);		
					emoGrid1 = (GridView) findViewById(R.id.emoGrid);
					emoGrid2 = (GridView) findViewById(R.id.emoGrid2);
					emoGrid3 = (GridView) findViewById(R.id.emoGrid3);
					emoGrid4 = (GridView) findViewById(R.id.emoGrid4);
					emoImages1 = EmotionResources.emoImages1;
					emoNames1 = EmotionResources.emoNames1;
					emoImages2 = EmotionResources.emoImages2;
					emoNames2 = EmotionResources.emoNames2;
					emoImages3 = EmotionResources.emoImages3;
					emoNames3 = EmotionResources.emoNames3;
					emoImages4 = EmotionResources.emoImages4;
					emoNames4 = EmotionResources.emoNames4;
					pageDot0 = (ImageView) findViewById(R.id.page0_select);
					pageDot1 = (ImageView) findViewById(R.id.page1_select);
					pageDot2 = (ImageView) findViewById(R.id.page2_select);
					pageDot3 = (ImageView) findViewById(R.id.page3_select);
					if (emotionPager.getVisibility() == View.GONE) {
							findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
							findViewById(R.id.page_select).setVisibility(View.VISIBLE);
							initEmotionPager();
					} else {
						emotionPager.setVisibility(View.GONE);
						findViewById(R.id.page_select).setVisibility(View.GONE);
					}
		    		
					break;	
				default:
					break;
				}
				return true;
			} 
		});
	}
	
	/**
	 * Pauses the shared player and stops its animation if something is playing. A later tap on the
	 * same bubble resumes, because currentAudioUrl is unchanged.
	 */
	public void pauseAudio() {
		if (player != null && player.isPlaying())	{
			player.pause();
			animDrawable.stop();
		}
	}
	
}
