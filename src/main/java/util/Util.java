/*
 * Holds static helpers for a save file in the app's files directory, raw asset loading, a
 * seven-slot cache of sound players and a frame countdown. init must supply the Context before any
 * file, asset or sound call. open_data_RMS picks the save path that write_data_RMS and
 * read_data_RMS then use, each opening, transferring and closing the file in one call. Sounds come
 * from assets named snd/<num>.wav and play only while set_sound has turned sound on.
 */
package util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util
{
	static Context mContext;
	private static MediaPlayer[] CacheSnd = new MediaPlayer[7];
	/**
	 * Bit set of _isFile (file existed), _isFileOp (file usable) and _isFileIn (open attempted)
	 * for the last open_data_RMS call.
	 */
	public static int isFile = 0;
	public final static int _isFile = 1;
	public final static int _isFileOp = 2;
	public final static int _isFileIn = 4;
	public final static int _isFileSd = 8;
	static int frame_cnt;

	private static FileOutputStream fos = null;
	private static FileInputStream fis = null;
	private static String gFile = null;
	static final int SNDQ = 7;
	static boolean isSoundOn;

	public void init(Context con)
	{
		mContext = con;
	}

	public void set_sound(boolean SoundSw)
	{
		isSoundOn = SoundSw;
	}

	public boolean open_data_RMS(String filename)
	{
		// Each call also overwrites gFile, the path later reads and writes use.
		gFile = mContext.getFilesDir() + "/" + filename;
		isFile = 0;
		int flag = open_file(gFile);
		isFile |= _isFileIn;
		// True only if the file already existed; a freshly created file sets _isFileOp but not
		// _isFile.
		return (flag & _isFile) != 0;
	}

	/**
	 * Probes the file by opening and closing it, and creates it if that fails; the result bits are
	 * OR-ed into isFile, which is also returned.
	 */
	private int open_file(String file)
	{
		boolean isExit = true;

		try
		{
			fis = new FileInputStream(file);
			fis.close();
		} catch (FileNotFoundException e)
		{
			isExit = false;
		} catch (IOException e)
		{
			isExit = false;
		}
		if (fis == null)
			isExit = false;

		if (fis != null && isExit == true)
		{
			fis = null;
			isFile |= _isFile;
			isFile |= _isFileOp;
		} else if (isExit == false)
		{
			// the file is missing: create it filled with an empty 1 KB block
			isExit = true;
			try
			{
				fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				byte[] buffer = new byte[1024];
				bos.write(buffer, 0, buffer.length);
				bos.close();
				fos.close();
				buffer = null;
			} catch (FileNotFoundException e)
			{
				isExit = false;
			} catch (IOException e)
			{
				isExit = false;
			}
			if (fos == null)
				isExit = false;

			if (fos != null && isExit == true)
			{
				fos = null;
				isFile |= _isFileOp;
			}
		}

		return isFile;
	}

	public void close_data_RMS()
	{
	}

	/**
	 * Replaces the whole file with the first size bytes of Buf; I/O errors are swallowed.
	 */
	public void write_data_RMS(byte[] Buf, int size)
	{
		try
		{
			fos = new FileOutputStream(gFile);

			if (fos != null)
			{
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				bos.write(Buf, 0, size);
				bos.close();
				fos.close();
			}
		} catch (IOException e)
		{
		}

		fos = null;
	}

	/**
	 * On an I/O error Buf is left as it was and nothing is reported.
	 */
	public void read_data_RMS(byte[] Buf, int size)
	{
		try
		{
			fis = new FileInputStream(gFile);

			if (fis != null)
			{
				BufferedInputStream bis = new BufferedInputStream(fis);
				bis.read(Buf, 0, size);
				bis.close();
				fis.close();
			}
		} catch (IOException e)
		{
		}
		fis = null;
	}

	/**
	 * The buffer is sized from available(); returns null if the asset cannot be opened.
	 */
	public byte[] loadData(String filename)
	{
		byte[] result = null;
		try
		{
			InputStream is = mContext.getAssets().open(filename);
			int size = is.available();
			result = new byte[size];
			is.read(result);
			is.close();
		} catch (Exception e)
		{
			return result;
		}

		return result;
	}

	/**
	 * num indexes CacheSnd, so it must be below 7; repeat calls return the same prepared player.
	 */
	public MediaPlayer load_mp3(int num)
	{
		if (num < 0)
			return null;

		if (CacheSnd[num] != null)
			return CacheSnd[num];
		// Cached before preparing; a failed load clears it again, so later calls try anew.
		CacheSnd[num] = new MediaPlayer();

		try
		{
			CacheSnd[num].reset();
			AssetManager assetManager = mContext.getAssets();
			AssetFileDescriptor fd = assetManager.openFd("snd/" + num + ".wav");
			CacheSnd[num].setDataSource(fd.getFileDescriptor(),
					fd.getStartOffset(), fd.getLength());
			fd.close();
			CacheSnd[num].setLooping(false);
			CacheSnd[num].prepare();
		} catch (Exception e)
		{
			CacheSnd[num] = null;
			return null;
		}
		return CacheSnd[num];
	}

	/**
	 * The slot must already hold a player from load_mp3 or play_mp3. A stopped player cannot
	 * restart until prepared again, hence the prepare and rewind to 0.
	 */
	public void stop_mp3(int num)
	{
		if (isSoundOn == false)
			return;
		System.out.println("stop");
		CacheSnd[num].stop();
		try
		{
			CacheSnd[num].prepare();
		} catch (Exception e)
		{
		}
		CacheSnd[num].seekTo(0);
	}

	public boolean play_mp3(int num)
	{
		if (isSoundOn == false)
			return false;
		System.out.println("play");
		MediaPlayer mp = load_mp3(num);
		if (mp == null)
			return false;
		mp.start();
		return true;
	}

	/**
	 * Clearing each slot makes later load_mp3 calls build fresh players.
	 */
	public void release_mp3()
	{
		for (int i = 0; i < SNDQ; i++)
		{
			if (CacheSnd[i] != null)
			{
				CacheSnd[i].release();
				CacheSnd[i] = null;
			}
		}
	}

	void set_frame(int time)
	{
		frame_cnt = time;
	}

	/**
	 * Counts down from the value given to set_frame: after set_frame(2) it returns true, true,
	 * then false.
	 */
	boolean wait_frame()
	{
		frame_cnt--;
		if (frame_cnt < 0)
		{
			return false;
		}
		return true;
	}

}
