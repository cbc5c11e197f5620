/*
 * Base fragment that, on attach, caches the host activity as context, the application cast to
 * Global, the screen size in pixels and a LoadingDialog, and adds a short toast helper. These
 * fields are set only in onAttach, so they are null or zero before attachment.
 */
package org.selrivo;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.widget.Toast;

import org.zalrefen.LoadingDialog;

public class BaseFragment extends Fragment {
    protected Context context;
    protected Global global;
    protected int screenWidth;
    protected int screenHeight;
    protected LoadingDialog dialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // Throws ClassCastException unless the application object is a Global.
        global = (Global) activity.getApplicationContext();
        Display display = activity.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        dialog = new LoadingDialog(activity);
    }

    protected void toast(String clues) {
        Toast.makeText(context, clues, Toast.LENGTH_SHORT).show();
    }
}
