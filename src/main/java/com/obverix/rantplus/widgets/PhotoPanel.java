/*
 * Inflates photo_panel into itself and keeps two states. Empty shows the ic_photo placeholder with
 * the delete button hidden; filled comes after setImage shows the bitmap and the delete button.
 * Touches on the picture and deletions both go to the single listener from setTouchListener, which
 * has to be set first. setParentId tags deletion reports so that one listener can serve several
 * panels.
 */
package com.obverix.rantplus.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obverix.rantplus.activities.R;

/**
 * One photo slot of the exchange screens (layout photo_panel). The screen takes the picture on
 * the panel's click and hands it to setImage; a delete button over the picture clears it.
 */
public class PhotoPanel extends FrameLayout {

    public interface onPhotoClickListener {
        /** parentId is the id given to setParentId. */
        void onPhotoDelete(int parentId);

        void onPhotoTouch(View v);
    }

    private final ImageView mImg;
    private final View mBtnDelete;
    private int mParentId;
    private onPhotoClickListener mListener;

    public PhotoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root makes the layout's views children of the panel, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.photo_panel, this);
        mImg = (ImageView) findViewById(R.id.img_photo);
        mBtnDelete = findViewById(R.id.btn_close);
        // A touch on the picture is reported, then goes on to the panel's own click.
        mImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This runs for every motion event of a gesture (down, each move, up), not once
                // per tap. Returning false leaves each event unconsumed.
                mListener.onPhotoTouch(v);
                return false;
            }
        });
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the panel to the empty state before the listener hears of it. The
                // listener gets the id given to setParentId, or 0 if none was set.
                mImg.setImageResource(R.drawable.ic_photo);
                mBtnDelete.setVisibility(GONE);
                mListener.onPhotoDelete(mParentId);
            }
        });
    }

    public void setParentId(int parentId) {
        mParentId = parentId;
    }

    public void setTouchListener(onPhotoClickListener listener) {
        mListener = listener;
    }

    public void setImage(Bitmap bitmap) {
        mImg.setImageBitmap(bitmap);
        mBtnDelete.setVisibility(VISIBLE);
    }
}
