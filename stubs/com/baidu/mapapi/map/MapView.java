// Stand-in for the Baidu map SDK (not served): a plain view holding a BaiduMap that records what is drawn; it draws the markers around the map centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#e8efe0"));
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Pixels per degree are 256 × 2^zoom / 360, so at zoom 10 one degree is about 728 px;
        // unlike the real map, latitude is scaled like longitude, with no Mercator projection.
        double scale = Math.pow(2, map.zoom) * 256 / 360;
        for (OverlayOptions o : map.overlays) {
            MarkerOptions m = (MarkerOptions) o;
            float x = getWidth() / 2f, y = getHeight() / 2f;
            if (map.target != null) {
                x += (float) ((m.position.longitude - map.target.longitude) * scale);
                y -= (float) ((m.position.latitude - map.target.latitude) * scale);
            }
            if (m.icon != null) {
                Drawable icon = getResources().getDrawable(m.icon.resourceId);
                int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
                icon.setBounds((int) x - w / 2, (int) y - h, (int) x + w / 2, (int) y);
                icon.draw(canvas);
            }
            canvas.drawText(m.position.latitude + ", " + m.position.longitude, x, y + paint.getTextSize() * 1.5f, paint);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
