/*
 * Overlay that shows a QR code image decoded from raw bytes, plus a quit control that hides the
 * overlay and then notifies the registered OnQuitListener.
 */
package com.dratavia.KidReading.bookbook.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dratavia.KidReading.R;

/**
 * Shows the WeChat login QR code. Quitting hides the view and tells the quit listener.
 */
public class WxQRCodeLayout extends FrameLayout {
    private final ImageView qrCodeIV;
    private OnQuitListener iQuit;

    public WxQRCodeLayout(Context context) {
        this(context, null);
    }

    public WxQRCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_wx_qrcode, this, true);
        // Clickable, so touches do not reach the views beneath the overlay.
        setClickable(true);
        qrCodeIV = findViewById(R.id.iv_qrcode);
        findViewById(R.id.tv_quit).setOnClickListener(v -> {
            // Hides before notifying, so the listener already sees the view gone; with no listener
            // set, quitting only hides it.
            setVisibility(GONE);
            if (iQuit != null) {
                iQuit.onQuit();
            }
        });
    }

    public void setiQuit(OnQuitListener iQuit) {
        this.iQuit = iQuit;
    }

    public void setQrCodeIV(byte[] data) {
        // decodeByteArray returns null for bytes it cannot decode, which clears the image; a null
        // array throws.
        qrCodeIV.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    public interface OnQuitListener {
        void onQuit();
    }
}
