/*
 * Runs a full-screen novelty "scanner" screen on a fixed 320x480 logical layout: a splash, a touch
 * pad, a scan bar that sweeps across and down the screen, then a random score from 60 to 179 with
 * a matching sound, an ad banner and an offer to pay for removing the ads. A Handler-driven loop
 * calls update, which steps a state machine kept in COM1 and COM2, then invalidates the view so
 * onDraw paints the screen for the current state. Touch events only record a flag and position,
 * which the next update consumes and clears. Images and sounds are loaded from assets into static
 * caches. A purchase is stored in one byte of a private file and reported by an HTTP GET.
 */
package com.demo.IQScanner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fortumo.android.PaymentActivity;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import util.GameScreen;
import util.Util;

public class IQScanner extends PaymentActivity {
	public static final boolean	TEST_ADVER=false;
	private static AdRequest mAdRequest;	// Used for the banner ad
	private static AdView mAd;
	
	static Canvas maincanvas;
	static Paint pngpaint;
	public static Context mContext;
	public static boolean isQuitGame=false;
	//screen
	static final int	ScreenW		=320;
	static final int	ScreenH		=480;
	static int LX,LY;
	static GameScreen gScr	=new GameScreen();
	static Util gUtil = new Util();	
	static String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	static boolean isBuyFull=false;	
	//game parameter
	static final int	IMGQ	=1024;
	static final int SNDQ		=7;
	static final int FPSVal		=16;
	static final int GAME_TIMER=60;
	
	static final int scan_speed=10;
	static final boolean isSoundOn=true;	
	static final boolean isShowAds=true;
	int Frames	=0;
	int UpdateTime	=1000;
	long LastTime	=0;
	double FPS	=0;	
	static int gw=0;
	static int gh=0;
	/**
	 * Decoded images by asset number; a slot is filled on the first get_image and kept until
	 * release_image, so every image number used must stay in 0..IMGQ-1.
	 */
	static Bitmap[] CacheImg=new Bitmap[IMGQ];
	public static int iCnt=0;//framecnt
	static int frame_cnt=0;
	/**
	 * COM1 is the screen state stepped by update and read by onDraw: 0 start, 10 splash wait, 20
	 * waiting for a touch, 30 scanning, 40 to 42 result timing, 45 waiting to restart. COM2 is the
	 * step inside state 30.
	 */
	static int COM1=0;
	static int COM2=0;
	//touch relative
	static float TouchX=0.f,TouchY=0.f;
	/**
	 * Last touch action since the previous update (16 down, 32 move, 64 up); update clears it at
	 * the end of each tick, so a down and an up in the same tick leave only 64.
	 */
	static int TouchFlag=0;
	/**
	 * Ring of up to SNDQ players; soundQ is the next slot to fill.
	 */
	private static MediaPlayer[] CacheSnd=new MediaPlayer[SNDQ];	
	static int soundQ=0;
	
	static int png_num=0;
	static int old_png_num=0;
	static int png_alpha=0;
	static int decide=0;
	static int face=0;
	static int accu=0;
	static long old=0;
	
	static Rect sr=new Rect();
	static Rect tr=new Rect();
	private SampleView mSampleView;
	/**
	 * Bit set of the _isFile flags below; bits are only ORed in and never cleared, so once a save
	 * file has been found the bit stays set for the life of the process.
	 */
	public static int isFile=0;
	public final static int _isFile=1;
	public final static int _isFileOp=2;
	public final static int _isFileIn=4;
	public final static int _isFileSd=8;


	private static FileOutputStream fos=null;
	private static FileInputStream fis=null;
	private static String gFile=null;

	/**
	 * Draws at the logical position shifted by LX and LY; onDraw sets both to 0 each frame.
	 */
	public static void draw_image(Bitmap img,int x,int y)
	{
		if(img!=null) {
			x+=LX;			y+=LY;
			maincanvas.drawBitmap(img,x,y,pngpaint);
		}
	}
	/**
	 * Treats img as a horizontal strip of frames w pixels wide and draws frame n. The whole image
	 * height is used; h only serves the off-screen test.
	 */
	public static void draw_image(Bitmap img,int n,int w,int h,int x,int y)
	{
		if(img!=null) {
			int sx=n*w;
			x+=LX;			y+=LY;
			// Skips the draw only when the frame lies fully left of or above the canvas.
			if(x+w<=0||y+h<=0)return;
			// Clamps the source window so it stays inside the strip. With a 200-pixel strip and
			// w=80, n=3 gives sx=240, which is pulled back to 120.
			if(sx+w>=img.getWidth())sx=img.getWidth()-w;
			if(sx< 0)sx=0;
			if(w>img.getWidth())w=img.getWidth();
			sr.set(sx,0,sx+w,img.getHeight());
			tr.set(x,y,x+w,img.getHeight()+y);
			maincanvas.drawBitmap(img,sr,tr,pngpaint);
		}
	}
    /**
     * Splits num into decimal digits, least significant first, into gNum, with q as the count; 0
     * still yields one digit. Each digit is drawn from the strip in image 11 as an 80-pixel cell,
     * moving left. For 137 the digits 7, 3, 1 land at x, x-80 and x-160.
     */
    public static void draw_num(int x,int y,int num)
    {
    	int[] gNum=new int[10];
    	int i=0,q=0;
    	if(num<0)num=-num;
    	for(i=0;i<10;i++) {
    		gNum[q]=num%10;
    		num=num/10;
    		q++;
    		if(num==0)break;
    	}
    	// digits are drawn from the lowest one, right to left
    	Bitmap NumImg=get_image(11);
    	for(i=0;i<q;i++) {
    		GameScreen.draw_image(NumImg,gNum[i],80,80,x,y);
    		x-=80;
     	}
	}
	/**
	 * Returns null for a negative number. Otherwise it decodes image/num.jpg, or image/num.png
	 * when the jpg cannot be read, and caches the result, so each asset is read and decoded only
	 * once.
	 */
	public static Bitmap get_image(int num)
	{
	    byte[] buff=null;	
	    Bitmap img=null;
	    if(num<0)return img;
	    if(CacheImg[num]!=null) {
	    	img=CacheImg[num];
	    } else {
			    buff	=loadData("image/"+num+".jpg");
			    if(buff==null) {
			    	buff	=loadData("image/"+num+".png");
			    	
			    }
			    int size=buff.length;
			    CacheImg[num]=BitmapFactory.decodeByteArray(buff,0,size);
			    img=CacheImg[num];
			    buff=null;
	    }

	    return img;
	}
	static void release_image() {
		for(int i=0;i<IMGQ;i++) {
			CacheImg[i]=null;			
		}
	}
	/**
	 * Reads a whole asset into a byte array sized by available(); any exception yields null, which
	 * get_image uses to fall back to the png name.
	 */
	public static byte[] loadData(String filename) {
	    byte[] result=null;
	    try {
        	InputStream is= mContext.getAssets().open(filename);  //開啟檔案資料流
	    
	        int size = is.available(); //取得資料流的大小單位為byte
	        result = new byte[size]; //建一個byte的陣列,陣列的大小為size
	        is.read(result);         //將檔案的資料逐一讀入result陣列
	        is.close();              //關閉檔案資料流
	    }catch(Exception e) {
	    }
	    return result;
	}
	/**
	 * Prepares snd/num.mp3 in the next ring slot and returns the player, or null when sound is
	 * off, num is negative or loading fails. On failure soundQ is not advanced, so the slot is
	 * reused by the next call.
	 */
	static MediaPlayer load_mp3(int num)//pid
	{
		MediaPlayer mp=null;
		if(num<0)return mp;
		if(isSoundOn) {
		    boolean flag;
		    System.out.println(soundQ+"chk:"+SNDQ);
		    // When all SNDQ slots are used, every player is stopped and released before reuse, so
		    // the eighth sound cuts off any still playing.
		    if(soundQ>=SNDQ) {
			   for(int i=0;i<SNDQ;i++) {
				 if(CacheSnd[i]!=null) {
					CacheSnd[i].stop();
					CacheSnd[i].release();
				 }
			   }
			   soundQ=0;
			   System.out.println("release fin");
		    }
		    CacheSnd[soundQ]=new MediaPlayer();
		    flag=false;
		    while(!flag) {
				try	{
					System.out.println(soundQ+"fsnd:"+num);
					CacheSnd[soundQ].reset();
					AssetManager asset = mContext.getAssets();
					AssetFileDescriptor afd = asset.openFd("snd/"+num+".mp3");
					CacheSnd[soundQ].setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					CacheSnd[soundQ].prepare();
					flag=true;
					mp=CacheSnd[soundQ];
					soundQ++;
					break;
				}catch (Exception e){	}
				break;
		    }	
		}
		return mp;
	}

	static boolean play_mp3(int num)
	{
		MediaPlayer mp=load_mp3(num);
		boolean flag=true;
		if(mp==null)flag=false;
		else {				
		    mp.start();
		}
		return flag;
	}
	static void release_mp3()
	{
		for(int i=0;i<SNDQ;i++) {
			if(CacheSnd[i]!=null) {
			    CacheSnd[i].release();
			    CacheSnd[i]=null;
			}
			
		}
	}
	/**
	 * Picks decide as the parity of a value 0..99, face as 0..9 and png_num as 0..23 (keeping the
	 * old one), then plays sound 0 or 1 by decide.
	 */
	static void reset() 
	{
		decide=(int)Math.abs(Math.random()*100)&0x01;
		face=((int)Math.abs(Math.random()*100))%10;
		accu=GAME_TIMER;
		old_png_num=png_num;
		png_num=(int)(Math.abs(Math.random()*100)%24);
		png_alpha=255;
		if(decide==0)play_mp3(0);
		else play_mp3(1);
	}
	static void set_frame(int time)
	{
		frame_cnt=time;
	}
	/**
	 * Counts down one tick per call. After set_frame(180) it returns true 180 times and false on
	 * the 181st call, when the counter reaches -1.
	 */
	static boolean wait_frame()
	{
		frame_cnt--;
		return frame_cnt<0?false:true;
	}
	/**
	 * Bounds are exclusive, so a touch exactly on an edge misses.
	 */
	static boolean range_check(float x1,float y1,float x2,float y2,float cx,float cy)
	{
		if(cx>x1&&cx<x2&&cy>y1&&cy<y2) {
			return true;
		}
		return false;
	}
	static boolean isTouch(float x1,float y1,float x2,float y2) {
		return range_check(LX+x1,LY+y1,LX+x2,LY+y2,TouchX,TouchY);
	}
	//0:remove the ad,1:panty scanner
	static int tpx,tpy;
	/**
	 * Does nothing once the full version is bought; type picks the message, 0 or 1. GO calls
	 * makePayment from PaymentActivity, whose result comes back through the onPayment handlers
	 * below.
	 */
	void show_dialog(int type)
	{
		if(isBuyFull)return;
		final String[] ss={"market://details?id=com.paid.IQScanner",
						   "market://details?id=com.demo.PantyScanner"};
		final String[] hit_str={"Do you want remove the AD ?","Trial the PantyScanner ?"};
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					makePayment();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		// The dialog cannot be cancelled, so the user must pick one of the two buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\n"+hit_str[type]+"\n")
					   .setPositiveButton("GO!", dialogClickListener)
					   .setCancelable(false)
					   .setNegativeButton("Thanks", dialogClickListener).setTitle("FREE TRIAL").show();		
	}
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);        
        // Get the screen's display
        final WindowManager windowManager = getWindowManager();
        final Display display = windowManager.getDefaultDisplay();
        
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
		RelativeLayout FL=new RelativeLayout(this);
		// The SampleView constructor sets mContext, which load_game needs for getFilesDir, so the
		// view must be created first; load_game also runs before the loop so isBuyFull is known
		// before any ad is shown.
		mSampleView = new SampleView(this);
		FL.addView(mSampleView);	
		load_game();
		//AdMob
		mAdRequest = new AdRequest();
		mAd = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);		

		// The banner starts hidden; update shows it only when isBuyFull is false.
		mAd.setVisibility(View.GONE);
					
		mAd.loadAd( mAdRequest );
		mAd.setAdListener (new AdListener() {
			@Override
			public void onDismissScreen(Ad arg0) {

			}
			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {

			}
			@Override
			public void onLeaveApplication(Ad arg0) {

			}
			@Override
			public void onPresentScreen(Ad arg0) {

			}
			@Override
			public void onReceiveAd(Ad arg0) {

			}            
		});
	
		FL.addView(mAd);						
		
		// Sets up GameScreen with the 320x480 logical size and the real display size; onTouchEvent
		// scales touches with its ratios.
		gScr.init(ScreenW,ScreenH,display.getWidth(),display.getHeight());					
    	setContentView(FL);
    	// allow changing the volume using the hardware volume keys
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);    	
		pngpaint=new Paint();
		pngpaint.setAntiAlias(true);
	    // Static fields outlive an activity instance in the same process, so the state machine and
	    // quit flag are reset before update starts the loop.
	    COM1=0;
	    isQuitGame=false;
        mSampleView.update();		
    }
    /** Payment handlers */

    @Override
    protected void onPaymentCanceled(final String product) {
        Toast.makeText(this, "Payment canceled by user", Toast.LENGTH_SHORT)
                .show();                   
    }

    @Override
    protected void onPaymentFailed(final String product) {
        Toast.makeText(this, "Payment failed", Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onPaymentPending(final long messageId,
            final String product) {
        Toast.makeText(this, "Payment not confirmed", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Marks the purchase, hides the banner, sends the report and saves the flag so load_game
     * restores it on the next start.
     */
    @Override
    protected void onPaymentSuccess(final String productId,
            final String priceAmount, final String priceCurrency,
            final String creditAmount, final String creditName) {
    	isBuyFull=true;
        mAd.setVisibility(View.GONE);
        send_data();
        save_game();
        Toast.makeText(this, "Payment success", Toast.LENGTH_SHORT).show();
    }    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
       
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Stops the refresh loop before the caches are released.
        isQuitGame= true;  
		release_image();
		release_mp3();
    }
	/**
	 * Reads up to 256 bytes of the save file; byte 1 equal to 1 means bought. When the file was
	 * only just created, open_data_RMS returns false and isBuyFull keeps its value.
	 */
	void load_game()
	{
		byte buf[]=new byte[256];
		int pos=0;
		if(open_data_RMS("IQScanner")) {
	 		read_data_RMS(buf,256);	
	 		if(buf[pos+1]==1)isBuyFull=true;
	 		else isBuyFull=false;
		}
		buf=null;
	}
	/**
	 * Writes a fresh 256-byte block that is all zero apart from byte 1; open_data_RMS is called
	 * here only to set gFile.
	 */
	void save_game()
	{
		byte buf[]=new byte[256];
		int pos=0;
		open_data_RMS("IQScanner");
		if(!isBuyFull)buf[pos+1]=0;
		else buf[pos+1]=1;
	 	write_data_RMS(buf,256);		
		buf=null;
	}
	/**
	 * Builds the save path in the app's private files folder; the result is true when the _isFile
	 * bit is set.
	 */
	public boolean open_data_RMS(String filename)
	{
		gFile=mContext.getFilesDir()+"/"+filename;
		int flag=open_file(gFile);
		isFile|=_isFileIn;
		return (flag&_isFile)!=0;
	}	
	/**
	 * Probes the file by opening it for reading; if it exists, _isFile and _isFileOp are set.
	 * Otherwise it creates the file with 1024 zero bytes and sets only _isFileOp.
	 */
	private int open_file(String file)
	{
		boolean isExit=true;
		try {
			fis=new FileInputStream(file);
			fis.close();
		}catch(FileNotFoundException e) {
			isExit=false;
		}catch(IOException e) {isExit=false;}
		if(fis==null)isExit=false;
		if(fis!=null&&isExit) {
			fis=null;
			isFile|=_isFile;
			isFile|=_isFileOp;
			return isFile;
		}
		if(!isExit) {
			isExit=true;				
			try {
				fos=new FileOutputStream(file);
				BufferedOutputStream outbuff=new BufferedOutputStream(fos);
				byte bbuf[]=new byte[1024];
				outbuff.write(bbuf,0,bbuf.length);
				outbuff.close();
				fos.close();
				bbuf=null;
			}catch(FileNotFoundException e){isExit=false;}
			catch(IOException e) {isExit=false;}
			if(fos==null)isExit=false;
			if(fos!=null&&isExit) {
				fos=null;
				isFile|=_isFileOp;
				return isFile;
			}			
		}
		return isFile;
	}	
	public void close_data_RMS()
	{
	}
	/**
	 * Replaces the file at gFile with size bytes of Buf; gFile must already be set by
	 * open_data_RMS, and I/O errors are ignored.
	 */
	public void write_data_RMS(byte[] Buf,int size)
	{
		try {
			fos=new FileOutputStream(gFile);
			try {
				if(fos!=null) {
					BufferedOutputStream outbuff=new BufferedOutputStream(fos);
					outbuff.write(Buf,0,size);
					outbuff.close();
					fos.close();
				}
				
			}catch(IOException e){}
		}catch(FileNotFoundException e){}
		fos=null;
	}
	/**
	 * Reads up to size bytes from gFile in one call; bytes not read keep their values, and errors
	 * are ignored.
	 */
	public void read_data_RMS(byte[] Buf,int size)
	{
		try {
			fis=new FileInputStream(gFile);
			try {
				if(fis!=null) {
					BufferedInputStream inbuff=new BufferedInputStream(fis);

					inbuff.read(Buf,0,size);
					inbuff.close();
					fis.close();
				}
				
			}catch(IOException e) {}
		}catch(FileNotFoundException e) {}
		fis=null;
	}

	/**
	 * Sends one GET with game_id=3 on the calling thread; the status is read but unused and any
	 * failure is ignored.
	 */
	void send_data()
	{
	    String URL="http://scores.example/test/db_query.php?game_id=3";
	    //http request send data
	    try {
	        HttpClient hc = new DefaultHttpClient();
	       
	        HttpGet get = new HttpGet(URL);
	        HttpResponse rp = hc.execute(get);
	        rp.getStatusLine().getStatusCode();
	     } catch (Exception e) {        	
	     } 
	}	
    private class SampleView extends View {
        private RefreshHandler mRedrawHandler = new RefreshHandler();
        
        
    	public SampleView(Context context) {
    		super(context);
    		setFocusable(true);
    		IQScanner.mContext=context;           
    	}
        /**
         * Advances the state machine by one tick, clears TouchFlag and posts the next tick at
         * once; handleMessage may replace that post with a delayed one.
         */
        public void update(){
			switch(COM1) {
    			case 0:
	    			// The splash state 10 lasts 181 ticks, as worked out at wait_frame.
	    			set_frame(3*GAME_TIMER);
	    			mAd.loadAd( mAdRequest );	
	    			COM1=10;
	    			COM2=0;
    			break;
    			case 10:
    				if(!wait_frame()) {
    					COM1=20;
    					if(!isBuyFull) {
    		    			mAd.loadAd( mAdRequest );
    		    			mAd.setVisibility(View.VISIBLE);
    					}
    				}
    			break;
    			case 20:
					// Any touch action inside the pad area starts a scan; the sweep image begins
					// 100 pixels left of the screen.
					if(TouchFlag>0&&isTouch(77,129,244,311)) {
    					COM1=30;
    					COM2=0;
    					tpx=-100;
    					tpy=0;
    				}
    			break;
    			case 30:
    				// Lifting the finger (64) during the scan returns to the waiting state, so the
    				// scan only finishes while the touch is held.
    				if((TouchFlag&0x40)!=0) {
    					COM1=20;
    					break;
    				}
    				// Even steps play the scan sound and move on; odd steps move the bar 10 pixels
    				// per tick. Step 1 takes 43 ticks to carry tpx from -100 past 320.
    				switch(COM2) {
        				case 0:
        				case 2:
        				case 4:
        				case 6:
        					play_mp3(5);
        					COM2++;
        				break;
        				case 1:
        					tpx+=scan_speed;
        					if(tpx>ScreenW) {
        						COM2++;
        						tpx=ScreenW;
        					}
        				break;
        				case 3:
        					tpx-=scan_speed;
        					if(tpx<-100) {
        						COM2++;
        						// After the horizontal passes the bar starts at the left, just
        						// above the screen, for the vertical passes.
        						tpx=0;
        						tpy=-100;
        					}
        				break;
        				case 5:
        					tpy+=scan_speed;
        					if(tpy>ScreenH) {
        						COM2++;
        						tpy=ScreenH;
        					}
        				break;
        				case 7:
        					tpy-=scan_speed;
        					if(tpy<-100) {
        						COM2++;
        						tpy=-100;
        						// png_num ends up in 60..179. The result sounds in state 41 split
        						// at it: below 100 plays 2, 100..129 plays 3, and 130 and above
        						// plays 4.
        						int rnum=(int)(Math.abs(Math.random()*120)%120);
        						png_num=rnum+60;
        						COM1=40;
        					}
        				break;
    				}
    			break;
    			case 40:
    				// Holds the scanning screen for 121 ticks, then the result screen for 121 more
    				// before the dialog.
    				set_frame(2*GAME_TIMER);
    				COM1=41;
    			break;
    			case 41:
    				if(!wait_frame()) {            				
                		set_frame(2*GAME_TIMER);
                		COM1=42;
                		if(png_num<100)play_mp3(2);
                		else if(png_num>=100&&png_num<130)play_mp3(3);
                		else play_mp3(4);
    					if(!isBuyFull) {
	    	    			mAd.loadAd( mAdRequest );
	    	    			mAd.setVisibility(View.VISIBLE);
    					}
    				}
    			break;
    			case 42:
    				if(!wait_frame()) {
    					COM1=45;
    					show_dialog(0);
    				}
    			break;
    			case 45:
    				// Only a new touch down (16) restarts; moves and lifts are ignored here.
    				if((TouchFlag&0x10)!=0) {
    					COM1=20;
    	    			mAd.loadAd( mAdRequest );
    	    			mAd.setVisibility(View.GONE);
    				}
    			break;
    			default:
    			break;
			}
    		// Clearing here means each touch event counts for one tick only.
    		TouchFlag=0;	
    		mRedrawHandler.sleep(0);
        }
    	@Override
    	protected void onDraw(Canvas canvas)
    	{
    		Bitmap img;
    		// Static draw helpers and draw_num use maincanvas, so it must be set before they are
    		// called.
    		maincanvas=canvas;
    		pngpaint.setAlpha(255);
    		canvas.drawColor(0xFFFFFFFF);
    		gScr.begin_draw(maincanvas,pngpaint);
    		gw=canvas.getWidth();
    		gh=canvas.getHeight();
    		LX=0;LY= 0;    			
				if(COM1==10) {
    				img=get_image(30);
    				gScr.draw_image(img,0,0);
    			} else if(COM1==20) {
    				img=get_image(12);
    				gScr.draw_image(img,0,0);
    				img=get_image(13);
    				// Bit 0x20 of the frame counter makes the image blink: shown for 32 frames,
    				// hidden for the next 32.
    				if((iCnt&0x20)==0)gScr.draw_image(img,(ScreenW-img.getWidth())/2,30);
    			}
    			else if(COM1==30) {
    				img=get_image(12);
    				gScr.draw_image(img,0,0);
    				img=get_image(10);
    				gScr.draw_image(img,(ScreenW-img.getWidth())/2,60);
    				// COM2 runs 0..7 in state 30, so p picks one of the four sweep images; COM1
    				// becomes 40 in the same tick that COM2 reaches 8.
    				int p=COM2/2;
    				int[] imgsc={16,15,14,17};
    				img=get_image(imgsc[p]);
    				gScr.draw_image(img,tpx,tpy);
    			} else if(COM1>=40) {
    				if(COM1<=41) {
	    				img=get_image(12);
	    				gScr.draw_image(img,0,0);
	    				img=get_image(10);
	    				if((iCnt&0x20)==0)gScr.draw_image(img,(ScreenW-img.getWidth())/2,60);
    				} else if(COM1>41) {
    	  				img=get_image(31);
        				gScr.draw_image(img,0,0);
        				img=get_image(32);
        				gScr.draw_image(img,(ScreenW-img.getWidth())/2,60);
        				// Two-digit scores start at x 160, giving 160 and 80; three-digit scores
        				// start at 200, giving 200, 120 and 40.
        				if(png_num<100)draw_num(160,200,png_num);
        				else draw_num(200,200,png_num);        				
    				}    				
     				if(COM1==45) {
    					img=get_image(20);
    					if((iCnt&0x20)==0)gScr.draw_image(img,(ScreenW-img.getWidth())/2,380);
     				}
    			}
  		iCnt++;
    		gScr.end_draw();
    	}
    	// The back key stops the game loop
    	@Override
    	public boolean onKeyDown(int keyCode, KeyEvent msg) {
			// Setting isQuitGame makes the refresh handler return without posting again, which
			// stops the loop, and the activity closes. Every key but the volume keys is consumed.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// COM1 goes back to 0 so the next update starts again at the splash.
				COM1=0;
				isQuitGame=true;
				finish();
			}    		
    		return keyCode!=KeyEvent.KEYCODE_VOLUME_UP&&keyCode!=KeyEvent.KEYCODE_VOLUME_DOWN;
    	}
    	@Override
    	public boolean onTouchEvent(MotionEvent event) {
    		// Coordinates are scaled by GameScreen's ratios before isTouch compares them with the
    		// layout's coordinates.
    		TouchX=event.getX()*GameScreen.ScrRatioW;
    		TouchY=event.getY()*GameScreen.ScrRatioH;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The values are distinct bits so update can test them with masks: 0x10 down, 0x20
				// move, 0x40 up.
				TouchFlag = 16;
				break;
			case MotionEvent.ACTION_UP:
				TouchFlag = 64;
				break;
			case MotionEvent.ACTION_MOVE:
				TouchFlag = 32;
				break;
			}    		
    		return true;
    	}	    	
        
        class RefreshHandler extends Handler {

            @Override
            public void handleMessage(Message msg) {
	            	// Returning without posting ends the loop; nothing else stops it.
	            	if(isQuitGame)return;
	                long s=System.currentTimeMillis();
	                long e;
	                old=s;
	                update();
	                SampleView.this.invalidate();                
	
	                e=System.currentTimeMillis()-s;
	                // Pads each tick to at least FPSVal milliseconds; a tick that takes longer
	                // keeps the immediate post from update.
	                if(e<FPSVal) sleep(FPSVal-e);
            }

            /**
             * Drops any pending tick first so there is at most one queued message.
             */
            public void sleep(long delayMillis) {
            	this.removeMessages(0);
                sendMessageDelayed(obtainMessage(0), delayMillis);
            }
        };
    }
}
