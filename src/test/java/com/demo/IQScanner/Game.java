package com.demo.IQScanner;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Runs IQScanner as a player would: started by Robolectric, touched, and ticked every 16 ms. */
class Game
{
	final ActivityController<IQScanner> controller = Robolectric.buildActivity(IQScanner.class);
	final IQScanner activity;
	/** The numbers of the sounds loaded to play, in order. */
	final List<Integer> sounds = new ArrayList<>();

	Game(boolean bought)
	{
		// Static, so it is set before setup(), which creates the activity. A purchase saved
		// earlier can still turn it on at start.
		IQScanner.isBuyFull = bought;
		activity = controller.setup().get();
	}

	/** Also records each sound that is played, told apart by its offset in the resource apk. */
	Game withSounds() throws Exception
	{
		// Sounds snd/0.mp3 to snd/5.mp3. Each is told apart by its start offset in the apk.
		String[] offsets = new String[6];
		for (int n = 0; n < offsets.length; n++)
			try (AssetFileDescriptor afd = activity.getAssets().openFd("snd/" + n + ".mp3"))
			{
				offsets[n] = Long.toString(afd.getStartOffset());
			}
		// Reads DataSource's private string, which the provider below matches by its ending.
		Field key = DataSource.class.getDeclaredField("dataSource");
		key.setAccessible(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			try
			{
				String name = (String) key.get(source);
				// A source matching no offset records nothing, so only these six sounds are
				// counted.
				for (int n = 0; n < offsets.length; n++)
					if (name.endsWith(offsets[n]))
						sounds.add(n);
			} catch (IllegalAccessException e)
			{
				throw new AssertionError(e);
			}
			// A duration of 100 ms and no preparation delay, so every sound ends quickly.
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		return this;
	}

	View view()
	{
		// Child 0 is the game view and child 1 the banner.
		return layout().getChildAt(0);
	}

	View banner()
	{
		return layout().getChildAt(1);
	}

	private ViewGroup layout()
	{
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	void tick(int ticks)
	{
		// A tick is 16 ms of the main looper's clock. Everything due within it runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * ticks));
	}

	void tickUntil(BooleanSupplier done)
	{
		// Gives up silently after 2000 ticks (32 s), so callers assert the state afterwards.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++)
			tick(1);
	}

	Game toTitle()
	{
		// 20 is the title state, reached once the splash is over.
		tickUntil(() -> IQScanner.COM1 == 20);
		return this;
	}

	/** A touch at real screen coordinates, then one tick to take it. */
	void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		view().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		tick(1);
	}
}
