/*
 * Shows an image file passed in the launching intent inside a clip view, lets the user rotate it
 * in quarter turns and crop it, and returns the saved crop's path to the caller. onCreate wires
 * the title bar, then loadImage decodes the file scaled to the screen width minus side borders and
 * applies the intent's rotation. The decoded bitmap field is shared by rotation and cropping, and
 * both do nothing if decoding failed. Cropping writes a PNG on a worker thread and finishes with
 * RESULT_OK and a "path" extra, while back finishes with RESULT_CANCELED.
 */
package com.caldanor.xian.main.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.constant.FileConstants;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.util.BitmapUtils;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.base.view.Clip.ClipImageLayout;

import java.io.File;

public class ClipActivity extends BaseActivity implements View.OnClickListener {
    private String imagePath;
    /**
     * Rotation read from the "degree" extra and applied once to the decoded bitmap in loadImage.
     */
    private int degree;
    /**
     * Number of rotate taps; only its value mod 4 is used.
     */
    private int rotateCount = 0;
    private ClipImageLayout clipLayout;
    private ProgressDialogManager progressDialogManager = ProgressDialogManager.getInstance();
    TextView rightTitleView;
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView, or the framework rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.clip_activity);
        super.onCreate(savedInstanceState);
        initViews();
        loadImage();
    }

    private void loadImage() {
        imagePath = getIntent().getStringExtra("path");
        degree = getIntent().getIntExtra("degree", 0);
        // A missing extra or a path that no longer exists leaves bitmap null, which turns rotate
        // and crop into no-ops.
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
            ToastUtils.showShortToast(this, R.string.crop_image_fail);
            return;
        }
        // Example: on a 1080 px wide screen at density 3, the 60 dp border is 180 px, so 1080 -
        // 360 = 720 is passed to convertToBitmap as both limits.
        int borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int maxWidth = screenWidth - (2 * borderWidth);
        bitmap = BitmapUtils.convertToBitmap(imagePath, maxWidth, maxWidth);
        if (bitmap == null) {
            ToastUtils.showShortToast(this, R.string.crop_image_fail);
            return;
        }

        if (degree != 0) {
            bitmap = BitmapUtils.rotaingImageView(degree, bitmap);
        }
        /**
         * 加载图片
         */
        clipLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        clipLayout.setBitmap(bitmap);
    }


    private void initViews() {
        setTitleName(getString(R.string.crop_title));
        rightTitleView = (TextView) findViewById(R.id.comment_header_righttitle);
        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setOnClickListener(this);
        findViewById(R.id.btn_right_lh).setOnClickListener(this);
        findViewById(R.id.title_back_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_right_lh:
                rotateImage();
                break;
            case R.id.title_back_ll:
                onBackPressed();
                break;
            case R.id.comment_header_righttitle:
                cropAndSave();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * 图片旋转
     */
    private void rotateImage() {
        if (bitmap == null) {
            return;
        }
        rotateCount++;
        // The angle is absolute against the stored bitmap, not added to the previous turn: taps 1
        // to 4 give 90, 180, 270 and 0, and the fifth tap gives 90 again.
        int degree = (rotateCount % 4) * 90;
        clipLayout.setBitmapRotate(clipLayout.rotate(degree, bitmap));
    }

    /**
     * 裁剪并保存图片
     */
    private void cropAndSave() {
        if (bitmap == null) {
            return;
        }
        // The dialog is opened here on the main thread and closed by the worker once the file has
        // been written.
        progressDialogManager.showProgressDialog(this, "", getString(R.string.progressing));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clipping and saving run off the main thread; the file name is the current time
                // in milliseconds, so crops made at different milliseconds get different files
                // under IMAGE_DIR.
                Bitmap bitmap = clipLayout.clip();
                String dir = FileConstants.IMAGE_DIR + System.currentTimeMillis() + ".png";
                BitmapUtils.savePhotoToSDCard(bitmap,dir);
                progressDialogManager.closeProgressDialog();
                Intent intent = new Intent();
                intent.putExtra("path", dir);
                setResult(RESULT_OK, intent);
                finish();
            }
        }).start();
    }
}
