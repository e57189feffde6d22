/*
 * Draws a red, half-transparent aiming overlay of four nested square outlines centred on a
 * landscape screen. Sizes come from display metrics read at construction, and the rectangles are
 * computed again on every draw.
 */
package pl.jallavan.mobile.ui.car.aztec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SquarePointerView extends View {

	private int screenWidth;
	private int screenHeight;
	private List<Rect> squareList = new ArrayList<Rect>();

	public SquarePointerView(Context context) {
		super(context);

		// dimensions are taken swapped, the view is laid out for landscape
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		this.screenHeight = dm.widthPixels;
		this.screenWidth = dm.heightPixels;

	}

	@Override
	public void onDraw(Canvas canvas) {
		calculateSquares();

		Paint paint = new Paint();

		/* style */
		paint.setStyle(Paint.Style.STROKE);
		
		// Stroke width is 1% of screenWidth, so 1080 px gives 10 px.
		paint.setStrokeWidth((int) (this.screenWidth * 0.01));
		paint.setColor(Color.RED);
		// Set after the colour, because setColor also replaces the alpha.
		paint.setAlpha(120);
		
		
		for (Rect rect : squareList) {
			
			canvas.drawRect(rect, paint);
		}
	}

	private void calculateSquares() {
		float size1 = 0.8F; // square 1 size factor
		float size2 = 0.16F; // square 2 size factor
		float size3 = 0.1F; // square 3 size factor
		float size4 = 0.04F; // square 4 size factor

		// Each rectangle is centred horizontally at half of screenHeight plus 1% of it, is as wide
		// as its size factor times screenWidth, and takes its top and bottom as fixed fractions of
		// screenWidth. Example: with screenHeight 1920 and screenWidth 1080, factor 0.8 gives left
		// 960-432+19.2 = 547, right 1411, top 108 and bottom 972, an 864-pixel square.
		int left1 = (int) (this.screenHeight / 2 - this.screenWidth * size1 / 2.0F + this.screenHeight * 0.01); 
		int top1 = (int) (this.screenWidth * 0.1F);
		
		int right1 = (int) (this.screenHeight / 2 + this.screenWidth * size1 / 2.0F + this.screenHeight * 0.01); 
		int bottom1 = (int) (this.screenWidth * 0.9F);
		

		// The inner three are also squares: heights of 0.16, 0.10 and 0.04 of screenWidth match
		// their widths, and all are centred vertically at 0.5.
		int left2 = (int) (this.screenHeight / 2 - this.screenWidth * size2 / 2.0F + this.screenHeight * 0.01);
		int top2 = (int) (this.screenWidth * 0.42F);

		int right2 = (int) (this.screenHeight / 2 + this.screenWidth * size2 / 2.0F + this.screenHeight * 0.01); 
		int bottom2 = (int) (this.screenWidth * 0.58F);
		

		int left3 = (int) (this.screenHeight / 2 - this.screenWidth * size3 / 2.0F + this.screenHeight * 0.01); 
		int top3 = (int) (this.screenWidth * 0.45F);
		
		int right3 = (int) (this.screenHeight / 2 + this.screenWidth * size3 / 2.0F + this.screenHeight * 0.01);
		int bottom3 = (int) (this.screenWidth * 0.55F);

		int left4 = (int) (this.screenHeight / 2 - this.screenWidth * size4 / 2.0F + this.screenHeight * 0.01);
		int top4 = (int) (this.screenWidth * 0.48F);

		int right4 = (int) (this.screenHeight / 2 + this.screenWidth * size4 / 2.0F + this.screenHeight * 0.01);
		int bottom4 = (int) (this.screenWidth * 0.52F);

		squareList.add(new Rect(left1, top1, right1, bottom1));
		squareList.add(new Rect(left2, top2, right2, bottom2));
		squareList.add(new Rect(left3, top3, right3, bottom3));
		squareList.add(new Rect(left4, top4, right4, bottom4));
	}
}
