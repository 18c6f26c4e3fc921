/*
 * Shows a contact as one single-line token: the stored name, or the phone number when no name is
 * set, followed by a semicolon and a space. setText discards its argument and builds that token
 * instead. onDraw paints a translucent rounded highlight over the text while the touched flag is
 * set.
 */
package com.obtedor.xcard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyContactTokenTextView extends TextView {
	
	protected String mName = null;
	protected String mTel = null; 
    private boolean isTouched = false;
    
    private Paint mPaint = new Paint();
    public float mWidth = 0;
    public float mHeight = 0;
    
    public MyContactTokenTextView(Context context) {
        super(context);
        setSingleLine(true);
        setTextColor(Color.BLACK);
    }

    public MyContactTokenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyContactTokenTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    

    
	public String getName() {
		
		return mName;
	}

	public void setName(String name) {

		// A null argument keeps the previous name, so this setter cannot clear it.
		if (null == name) {
			
			return;
		}
		
		mName = name;
		
		return;
	}

	public String getTel() {
		
		return mTel;
	}
	
	public String getTelSuffix() {
		
		// Unlike the displayed token, this has no trailing space, and a null number gives "null;".
		return mTel + ";";
	}

	public void setTel(String tel) {

		if (null == tel) {
			
			return;
		}
		
		mTel = tel;
		
		return;
	}
	
    @Override
    public void setText(CharSequence text, BufferType type) {
    	
    	
    	// With the name "Ann" the view shows "Ann; ". With neither field set it shows "null; ",
    	// because string concatenation turns null into "null".
    	String showText = (mName != null) ? mName : mTel; 
        super.setText(showText + "; ", type);
    }
    
    public float getMyWidth() {
    	
    	float width = -1;
    	
    	Paint paint = new Paint();
    	if (null == paint) {
    		
    		return width;
    	}
    	
    	String text = getText().toString();
    	
    	if (null == text) {
    		
    		return width;
    	}
    	
    	width = paint.measureText(text);
    	
    	return width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	
    	super.onDraw(canvas);
    	
    	// 绘制背景
        if (null == mPaint) {
        	
        	return;
        }
        
    	// The size is re-read on every draw and kept in the public fields for callers.
    	mHeight =  getHeight();
    	mWidth =   getWidth();
    	
        if (isTouched) {
    		    RectF ovalRF = new RectF(0, 0, mWidth, mHeight);
    	    	mPaint.setColor(Color.parseColor("#40000000"));//淡黑色
    			// Using half the height for both radii makes the ends semicircles, so a 40 px tall
    			// view gets a radius of 20.
    			canvas.drawRoundRect(ovalRF, mHeight / 2, mHeight / 2, mPaint);
        	}
    }
}
