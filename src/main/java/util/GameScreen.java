/*
 * Renders each frame into an off-screen RGB_565 bitmap at the logical size and then stretches it
 * onto the real screen. Call init first; each frame, begin_draw supplies the canvas and paint,
 * draw_image calls paint into the buffer, and end_draw scales it to ScrW x ScrH. The Rects sr and
 * tr are shared by every draw.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class GameScreen
{
	public static Bitmap mTempBmp;
	public static Canvas mTempCanvas, mMainCanvas;
	public static Paint mPaint;

	/**
	 * Offset added to every draw_image position; init resets it to 0.
	 */
	public static int LX;
	public static int LY;
	public static int Width;
	public static int Height;
	public static int ScrW;
	public static int ScrH;
	/**
	 * Logical pixels per real pixel, e.g. 480 logical on a 960 screen gives 0.5.
	 */
	public static float ScrRatioW;
	public static float ScrRatioH;

	public void init(int scr_w, int scr_h, int real_w, int real_h)
	{
		LX = LY = 0;

		Width = scr_w;
		Height = scr_h;
		ScrW = real_w;
		ScrH = real_h;

		ScrRatioW = (float) Width / ScrW;
		ScrRatioH = (float) Height / ScrH;

		mTempBmp = Bitmap.createBitmap(Width, Height, Bitmap.Config.RGB_565);
		mTempCanvas = new Canvas(mTempBmp);
	}

	public void begin_draw(Canvas m_canvas, Paint m_paint)
	{
		mMainCanvas = m_canvas;
		mPaint = m_paint;
	}

	/**
	 * Needs begin_draw first, since it draws through mMainCanvas and mPaint.
	 */
	public void end_draw()
	{
		sr.set(0, 0, mTempBmp.getWidth(), mTempBmp.getHeight());
		tr.set(0, 0, ScrW, ScrH);
		mMainCanvas.drawBitmap(mTempBmp, sr, tr, mPaint);
	}

	static Rect sr = new Rect();
	static Rect tr = new Rect();

	public void draw_image(Bitmap img, int x, int y)
	{
		if (img == null)
			return;

		x += LX;
		y += LY;

		mTempCanvas.drawBitmap(img, x, y, mPaint);
	}

	/**
	 * Draws frame n of a strip of w-wide frames, unscaled and at full image height; e.g. n=3, w=32
	 * on a 100-wide image gives tw=96, clamped back to 68.
	 */
	public static void draw_image(Bitmap img, int n, int w, int h, int x, int y)
	{
		if (img == null)
			return;

		int tw;
		tw = n * w;
		x += LX;
		y += LY;

		// Skips frames lying wholly left of or above the buffer.
		if (x + w <= 0 || y + h <= 0)
			return;

		if (tw + w >= img.getWidth())
			tw = img.getWidth() - w;
		if (tw < 0)
			tw = 0;
		if (w > img.getWidth())
			w = img.getWidth();
		sr.set(tw, 0, tw + w, img.getHeight());
		tr.set(x, y, x + w, img.getHeight() + y);
		mTempCanvas.drawBitmap(img, sr, tr, mPaint);
	}

	/**
	 * Scales and centres on (x, y): a 40x20 image at zoomRate 1.5 becomes 60x30 with its top-left
	 * at x-30, y-15.
	 */
	public static void draw_image(Bitmap img, int x, int y, float zoomRate)
	{
		if (img == null)
			return;

		int xl = x + LX;
		int yl = y + LY;

		int img_w = img.getWidth();
		int img_h = img.getHeight();

		sr.set(0, 0, img_w, img_h);

		int newWid = (int) (img_w * zoomRate);
		int newHei = (int) (img_h * zoomRate);

		int newX = xl - newWid / 2;
		int newY = yl - newHei / 2;

		tr.set(newX, newY, newX + newWid, newY + newHei);
		mTempCanvas.drawBitmap(img, sr, tr, mPaint);
	}
}
