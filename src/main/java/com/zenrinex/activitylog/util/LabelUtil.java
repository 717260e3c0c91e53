/*
 * Draws a label's bold white name centered on two filled circles 100 dp across, one dark gray and
 * one blue, sharing one text layout. The text size comes from a shrinking search so the name fits
 * the circle. Both bitmaps are saved as PNGs to app-private files named by label id plus _0 or _1,
 * and the gray one is returned.
 */
package com.zenrinex.activitylog.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.zenrinex.activitylog.model.Label;

import java.io.FileOutputStream;

public class LabelUtil {
	private Context mContext;
	private final float densityScale;
	private final int diameter;
	private final int paddingText;
	
	public LabelUtil(Context c) {
		mContext = c;
		densityScale = mContext.getResources().getDisplayMetrics().density;
		// At density 2.0 this gives 200 px, and padding gives 20 px.
		diameter = (int)(100*densityScale);
		paddingText = (int)(10*densityScale);
	}
		
	public Bitmap generateLabelBitmaps(Label label) {
		Bitmap b0 = Bitmap.createBitmap(diameter,diameter, Bitmap.Config.ARGB_8888);
		Bitmap b1 = Bitmap.createBitmap(diameter,diameter, Bitmap.Config.ARGB_8888);
		PointF center = new PointF(diameter/2, diameter/2);
				
		Canvas c1 = new Canvas (b0);
		
		
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.DKGRAY);
		
		c1.drawCircle(center.x, center.y, diameter/2, p);
		
		TextPaint tp = new TextPaint();
		tp.setColor(Color.WHITE);
		tp.setAntiAlias(true);
		tp.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		tp.setTextSize(getFittingMaxTextSize(label.getName()));
		StaticLayout sl = new StaticLayout(label.getName(),tp,diameter,Layout.Alignment.ALIGN_CENTER,1, 0, false);
		
		// Shifts the layout down so the text block is vertically centered: with 200 px and a 60 px
		// layout, the offset is 70.
		c1.translate(0,diameter/2 - sl.getHeight()/2);
		sl.draw(c1);

		Canvas c2 = new Canvas(b1);
		
		c2.drawCircle(center.x, center.y, diameter/2, getBrush(Color.parseColor("#0020C2")));
		// Each canvas keeps its own matrix, so the shift is repeated for the blue copy.
		c2.translate(0, diameter/2 - sl.getHeight()/2);
		sl.draw(c2);
		
		saveBitmap(label.getId()+"_0",b0);
		saveBitmap(label.getId()+"_1",b1);
		return b0;	
	}
	
	private int getFittingMaxTextSize(String str) {
		int maxTextSize=diameter/2;

		TextPaint tp = new TextPaint();
		tp.setTextSize(maxTextSize);
		tp.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		//check height here
		StaticLayout sl = new StaticLayout(str,tp,diameter,Layout.Alignment.ALIGN_NORMAL,1, 0, false);
		//check width here
		String[] strs = str.split(" ");
		String longestWord = "";
		for (String w : strs) {
			if (w.length()>longestWord.length())
				longestWord=w;
		}
		float wordWidth = StaticLayout.getDesiredWidth(longestWord,tp);
		
		// Multi-word names must fit diameter/1.4, about 142.9 px at 200 px, while a single word
		// may use 180 px.
		float w = (float) (diameter/(1.4));
		if (strs.length == 1) {
			w= diameter - paddingText;
		} 
			
		// The size drops before each test, so the result is at most diameter/2 - 1. The loop stops
		// once the longest word's width and the double-spaced layout's height both fit w.
		do {
			maxTextSize--;
			tp.setTextSize(maxTextSize);
			sl = new StaticLayout(str,tp,diameter,Layout.Alignment.ALIGN_NORMAL,2, 0, false);
		} while ((StaticLayout.getDesiredWidth(longestWord,tp)> w) || (sl.getHeight()> w));
		return maxTextSize;

	}
	
	private void saveBitmap(String filename,Bitmap b) {
		// Write errors are only printed, so the bitmap is still returned.
		try (FileOutputStream out = mContext.openFileOutput(filename, Context.MODE_PRIVATE)) {
			  b.compress(Bitmap.CompressFormat.PNG, 100, out);
			  out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Paint getBrush(int color) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(color); 
		return p;
	}
}
