/*
 * Shows a non-cancelable dialog that plays a GIF resource through Glide at a size the caller
 * gives, over a transparent background. All setup runs in the constructor, and any failure is only
 * logged.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.elvonia.core.CoreApplication;
import com.elvonia.core.LayoutRes;
import com.elvonia.core.ResourceIds;

import app.tools.LocaleHelper;
import files.LoggerHolder;

public class SkeletonDialog extends Dialog {

    private static final String TAG = SkeletonDialog.class.getSimpleName();
    private Context context;
    private final int gifResId;
    /**
     * Size of the GIF view in pixels, or a LayoutParams constant such as MATCH_PARENT (-1).
     */
    private int width,height;

    public SkeletonDialog(Context context, int gifResId,int width,int height){
        super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.context = context;
        this.gifResId = gifResId;
        this.width = width;
        this.height = height;
        loadGif();
    }

    private void loadGif(){
        try{
            setContentView(LayoutRes.skeleton_gif_layout);
            LocaleHelper.applySavedLanguage(CoreApplication.getActivity());

            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Clearing FLAG_FULLSCREEN keeps the status bar visible even though the theme is
            // fullscreen.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            ImageView progressDialog_layout_gifview = findViewById(ResourceIds.skeleton_dialog_layout_gifview);
            // These LinearLayout params assume that the GIF view's parent in the layout is a
            // LinearLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

            progressDialog_layout_gifview.setLayoutParams(params);

            Glide.with(context)
                    .asGif()
                    .load(gifResId)
                    .into(progressDialog_layout_gifview);

            // A back press cannot close it; the owner must dismiss it.
            setCancelable(false);
        } catch(Exception e){
            LoggerHolder.getLogger().getLogger().logError(TAG+ " init " +e.getMessage());
        }
    }
}
