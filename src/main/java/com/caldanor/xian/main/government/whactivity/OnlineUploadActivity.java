/*
 * Lets a user attach an image for each required material of one service item, uploads each image
 * as soon as it is picked, and then submits an application listing both the uploaded and the still
 * missing materials. loadMaterials fills the material list and the lists kept in parallel with it.
 * Adapter callbacks then choose the target position, onActivityResult reads the picked image and
 * hands it to uploadFile, and onClick checks the counts before buildSubmitParams and submitData
 * send the request. Each server call first fetches a time string and combines it with the access
 * token to make the token sent along.
 */
package com.caldanor.xian.main.government.whactivity;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.constant.FileConstants;
import com.caldanor.xian.base.net.GovCallback;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.util.BitmapUtils;
import com.caldanor.xian.base.util.EncryptUtils;
import com.caldanor.xian.base.util.LoginUtils;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.util.QrCodeUtils;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.base.view.MessageDialog;
import com.caldanor.xian.main.government.bean.MaterialListResponse;
import com.caldanor.xian.main.government.bean.SubmitResponse;
import com.caldanor.xian.main.government.bean.UploadItem;
import com.caldanor.xian.main.government.bean.UploadResponse;
import com.caldanor.xian.main.government.adapter.MaterialAdapter;
import com.caldanor.xian.main.government.fragment.HomeDynamicNewPageFragment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 上传材料
 */
public class OnlineUploadActivity extends BaseActivity implements View.OnClickListener, MaterialAdapter.PositionListener, MaterialAdapter.DeleteListener, MaterialAdapter.MaterialDeleteListener {

    private TextView titleView;
    private ImageView backButton;
    private ListView accessoryListView;
    private TextView submitView;
    private CheckBox submitCheckBox;
    private RelativeLayout mainLayout;
    /**
     * Shared progress dialog helper: it is shown before image processing or submission and closed
     * by the network callbacks, so a path that shows it relies on a later callback to close it.
     */
    private ProgressDialogManager loadingHelper = ProgressDialogManager.getInstance();
    /**
     * Request codes that onActivityResult compares to tell a camera result, whose file name comes
     * from the adapter, from a gallery result, whose image URI arrives in the Intent.
     */
    private static int REQUEST_CAMERA = 1;
    private static int REQUEST_GALLERY = 2;

    private MaterialAdapter materialAdapter;
    /**
     * Material items loaded once from the server. Positions in this list are the keys used by
     * uploadItems, materialUrls, uploadedIndexes and pendingIndexes, so those structures only make
     * sense while this list keeps its order.
     */
    private ArrayList<MaterialListResponse.Data.MaterialItem> materials = new ArrayList<>();

    // 二进制文件数据
    public  ArrayList<HashMap<String,Object>> pictureList = new ArrayList<>();
    /**
     * Together with pictureList above, holds one map per picked file with name, type, bytes and
     * the material code under "code". Within this class only pictureList gets entries, but both
     * lists are public, and their sizes feed the completeness checks in onClick.
     */
    public  ArrayList<HashMap<String,Object>> fileList = new ArrayList<>();
    /**
     * itemCode is sent when fetching the material list, and itemName becomes the screen title;
     * both come from the launching Intent.
     */
    private String itemId;
    private String itemCode;
    private String itemName;

    // 上传材料后的路径
    private ArrayList<String> uploadedPaths = new ArrayList<>();

    // 上传信息
    private ArrayList<UploadItem> uploadItems = new ArrayList<>();
    /**
     * Set by onItemPositionListener and stamped onto the UploadItem created when an upload
     * succeeds. The values used are those current when the upload response arrives, not those
     * current when the upload started.
     */
    private int itemPosition = 0;
    private String documentId = "";

    /**
     * Number of materials loaded. uploadFile compares it with uploadedIndexes.size() to detect
     * that every material has an upload.
     */
    private int materialCount = 0;

    // 保存接口返回的数据
    MaterialListResponse materialResponse;
    UploadResponse uploadResult;
    /**
     * Positions with at least one successful upload, stored as decimal strings so that remove("" +
     * position) removes by value instead of calling the index-based remove(int).
     */
    private ArrayList<String> uploadedIndexes = new ArrayList<>();
    /**
     * Starts at 2, becomes 1 or 0 through the checkbox, and becomes 1 when every material has an
     * upload. onClick treats 1 as the mode that allows partial submission and any other value as
     * requiring one picked file per material.
     */
    private int uploadState = 2;
    /**
     * Public counter that starts at 0 here and is decremented on each picked image; onClick adds
     * it to uploadedCount and the fileList size when checking completeness.
     */
    public int pendingCount;
    private int uploadedCount = 0;
    /**
     * Applicant kind from the "infosele" extra: 1 selects the personal fields, 2 the project
     * fields and 3 the organisation fields, both when reading extras and when filling request
     * maps.
     */
    private int infoType = 1;
    private String cardId;
    private String phone;
    /**
     * Passed through unchanged into the submit parameters as windowPhone.
     */
    private String windowPhone;

    // 底部用户信息
    private String userName;
    /**
     * Used instead of the main name and card number when showConfirmButton is false. bottomName is
     * also the applicant name in serviceList and in the personal branch.
     */
    private String bottomName;
    private String bottomCardNo;
    // 企业用户
    private String userName2;
    private String phoneNum2;
    private String enterAddress;
    private String certificateNumber;
    private String enterName;
    private String enterState;
    private String spinnerType;
    // 项目用户
    private String projectName;
    private String projectNumber;
    private String projectAuditNo;
    private String departmentOrg;
    private String phoneNum3;
    private String projectContent;
    /**
     * From the "ifbtnyes" extra, defaulting to true. fillSubjectInfo uses it to choose between the
     * cardId and userName pair and the bottom card and name pair.
     */
    private boolean showConfirmButton = true;

    /**
     * True once every material position has an upload, and reset to false by either delete
     * callback. While true, onClick in mode 1 skips its count check.
     */
    private boolean allUploaded = false;

    /**
     * One list per material position holding the url strings returned by the upload endpoint. The
     * whole structure is handed to the adapter after each success.
     */
    private List<List<String>> materialUrls = new ArrayList<>();

    private String placeholder = "";

    /**
     * Positions with no upload yet. It starts as every position "0" to "n-1", shrinks in
     * uploadFile, grows again on delete, and is sent as the windowsub list of missing materials.
     */
    private List<String> pendingIndexes = new ArrayList<>();

    /**
     * Reads the extras before initViews because the title needs itemName; loadMaterials then fills
     * the adapter asynchronously, so the list starts empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlinupload);
        itemId = getIntent().getStringExtra("item_id");
        itemName = getIntent().getStringExtra("item_name");
        itemCode = getIntent().getStringExtra("item_code");
        windowPhone = getIntent().getStringExtra("orgphone");
        infoType = getIntent().getIntExtra("infosele", 1);
        showConfirmButton = getIntent().getBooleanExtra("ifbtnyes", true);
        initViews();
        loadMaterials();
    }

    /**
     * Finds the views, connects the adapter with the starting uploadState, and registers this
     * activity for the adapter's position and delete callbacks.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(itemName);
        mainLayout = (RelativeLayout) findViewById(R.id.main);
        backButton = (ImageView) findViewById(R.id.iv_onlinload_back);
        accessoryListView = (ListView) findViewById(R.id.lv_accessory);
        submitView = (TextView) findViewById(R.id.tv_write_evaluate);
        submitCheckBox = (CheckBox) findViewById(R.id.submit_window);
        materialAdapter = new MaterialAdapter(this, mainLayout);
        accessoryListView.setAdapter(materialAdapter);
        backButton.setOnClickListener(this);
        submitView.setOnClickListener(this);
        materialAdapter.setState(uploadState);
        materialAdapter.setPositionListener(this);
        materialAdapter.setDeleteListener(this);
        materialAdapter.onMaterItemDeleteListener(this);
        // The checkbox sets the same value on the adapter and on this field, because onClick reads
        // the field while the adapter keeps its own copy; checked gives 1, unchecked gives 0.
        submitCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    materialAdapter.setState(1);
                    uploadState = 1;
                } else {
                    materialAdapter.setState(0);
                    uploadState = 0;
                }

            }
        });

    }

    /**
     * Two-step load: a GET returns a time string, which is combined with the access token, and a
     * POST with itemCode then returns the materials. A failure of either request closes the
     * activity, while a blank or unparsable body only shows a toast and leaves the list empty.
     */
    private void loadMaterials() {
        OkHttpUtils.get()
                .url("https://gov-service.example/c/api.inlcity/getDateTime")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showShortToast(OnlineUploadActivity.this, "服务器异常,获取列表失败！");
                        finish();
                    }

                    @Override
                    public void onResponse(final String response) {
                        String token = null;
                        try {
                            // If encryption throws, token stays null and the permission request is
                            // still sent with it.
                            token = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(), response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        OkHttpUtils.post()
                                .url("https://gov-service.example/c/api.inlcity/getPermission")
                                .addParams("validation", "1")
                                .addParams("access_token", token)
                                .addParams("itemCode", itemCode)
                                .build()
                                .writeTimeOut(10000)
                                .connTimeOut(10000)
                                .readTimeOut(10000)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e) {
                                        ToastUtils.showShortToast(OnlineUploadActivity.this, "服务器异常,获取列表失败！");
                                        finish();
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        MyApplication.get().logger.e(response);
                                        if (StringUtils.isBlank(response)) {
                                            ToastUtils.showShortToast(OnlineUploadActivity.this, "获取列表失败");
                                        } else {
                                            materialResponse = JsonUtils.getObject(response, MaterialListResponse.class);
                                            if(materialResponse == null) {
                                                ToastUtils.showShortToast(OnlineUploadActivity.this, "获取列表失败");
                                                return;
                                            }
                                            MaterialListResponse.Data data = materialResponse.getData();
                                            if (data == null) {
                                                ToastUtils.showShortToast(OnlineUploadActivity.this, "获取列表失败");
                                                return;
                                            }
                                            List<MaterialListResponse.Data.MaterialItem> materialList = data.getMaterials();
                                            // Builds the parallel lists alongside the materials:
                                            // with 3 materials, materialUrls gets three empty
                                            // lists and pendingIndexes holds "0", "1" and "2".
                                            materials.addAll(materialList);
                                            materialCount = materials.size();
                                            for (int i = 0; i < materialCount; i++) {
                                                List<String> list = new ArrayList<>();
                                                materialUrls.add(list);
                                                pendingIndexes.add("" + i);
                                            }
                                            MyApplication.get().logger.e(materialCount);
                                            // Given to the adapter only after the parallel lists
                                            // exist, so any position the adapter reports can index
                                            // all of them.
                                            materialAdapter.setData(materials);
                                        }
                                    }
                                });
                    }

                });
    }

    /**
     * Removes the first picture map whose "code", turned into a string, equals the argument; a
     * missing code becomes the text "null" instead of throwing. The break matters because count
     * was read before the removal, so continuing would index past the shortened list.
     */
    public synchronized void removePic(String fileName) {
        int count = pictureList.size();
        for (int i = 0; i < count; i++) {
            HashMap<String, Object> json = pictureList.get(i);
            if (("" + json.get("code")).equals(fileName)) {
                pictureList.remove(json);
                break;
            }
        }
    }

    /**
     * Same lookup as removePic, applied to fileList; both methods synchronize on the activity, so
     * they share one lock.
     */
    public synchronized void removeFile(String fileName) {
        int count = fileList.size();
        for (int i = 0; i < count; i++) {
            HashMap<String, Object> json = fileList.get(i);
            if (("" + json.get("code")).equals(fileName)) {
                fileList.remove(json);
                break;
            }
        }
    }

    /**
     * Handles the back button and the submit button. Submit first checks that enough files have
     * been picked for the current uploadState, then shows the progress dialog and sends the
     * request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_onlinload_back:
                finish();
                break;
            case R.id.tv_write_evaluate:
                // In mode 1, when nothing has been picked at all, the request is sent at once with
                // every material listed as pending, and no progress dialog is shown beforehand.
                if (uploadState == 1) { // 选中状态
                    int pictureListSize, fileListSize;
                    if (fileList.size() == 0 && pictureList.size() == 0) {
                        pictureListSize = pictureList.size();
                        submitData(JSON.toJSONString(buildSubmitParams()), 5);
                    } else {
                        pictureListSize = pictureList.size();
                        fileListSize = fileList.size();
                        // Rejects the submission when uploadedCount plus the fileList size plus
                        // pendingCount falls below the material count, unless uploadFile has
                        // already set allUploaded.
                        if (uploadedCount + fileListSize + pendingCount < materials.size()) {
                            if (allUploaded) {

                            } else {
                                ToastUtils.showLongToast(this, "请选择完上传资料");
                                return;
                            }
                        }
                        loadingHelper.showProgressDialog(this, "", "提交中");
                        if (pictureListSize == 0) {
                            // The int argument of submitData is only logged; the values 0 to 5
                            // mark which branch sent the request.
                            submitData(JSON.toJSONString(buildSubmitParams()), 0);
                        } else {

                            ArrayList<HashMap<String, Object>> strs = new ArrayList<>();
                            for (int i = 0; i < pictureListSize; i++) {
                                HashMap<String, Object> json = pictureList.get(i);
                                HashMap<String, Object> json1 = new HashMap<>();
                                json1.put("fileName", json.get("fileName"));
                                json1.put("fileType", json.get("fileType"));
                                json1.put("fileContent", json.get("fileContent"));
                                json1.put("fullName", json.get("fullName"));
                                strs.add(json1);
                            }
                            submitData(JSON.toJSONString(buildSubmitParams()), 1);
                        }
                    }

                } else {
                    // For uploadState 0 or the initial 2, the picked entries across pictureList
                    // and fileList must equal the material count exactly; for example, 3 materials
                    // need 3 entries, and 2 or 4 are both rejected.
                    int pictureListSize, fileListSize;
                    pictureListSize = pictureList.size();
                    fileListSize = fileList.size();

                    if (pictureListSize + fileListSize != materials.size()) {
                        ToastUtils.showLongToast(this, "请选择完上传资料");
                        return;
                    }
                    loadingHelper.showProgressDialog(this, "", "提交中");
                    if (pictureListSize == 0) {
                        submitData(JSON.toJSONString(buildSubmitParams()), 2);
                    } else {
                        ArrayList<HashMap<String, Object>> strs = new ArrayList<>();
                        for (int i = 0; i < pictureListSize; i++) {
                            HashMap<String, Object> json = pictureList.get(i);
                            HashMap<String, Object> json1 = new HashMap<>();
                            json1.put("fileName", json.get("fileName"));
                            json1.put("fileType", json.get("fileType"));
                            json1.put("fileContent", json.get("fileContent"));
                            json1.put("fullName", json.get("fullName"));
                            strs.add(json1);
                        }
                        submitData(JSON.toJSONString(buildSubmitParams()), 3);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns a gallery result into a file path. A media document id such as "image:42" is split to
     * "42" and looked up by _ID in the images table. A downloads document id is parsed as a long
     * and appended to the public downloads URI. A content URI is queried directly and a file URI
     * gives its path; anything else returns null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getPathFromDocumentUri(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            //如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Expects the "type:id" form; an id with no colon makes index 1 throw
                // ArrayIndexOutOfBoundsException.
                String id = docId.split(":")[1];//解析数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Throws NumberFormatException when the downloads document id is not numeric.
                Uri contenUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getDataColumn(contenUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            //如果是content类型的Uri
            imagePath = getDataColumn(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            //如果是file类型的Uri,直接获取图片对应的路径
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no rows;
     * the cursor is closed before returning in both cases.
     */
    private String getDataColumn(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Handles pre-KitKat results, where the Intent's URI can be queried directly.
     */
    private String getPathFromLegacyIntent(Intent data) {
        return getDataColumn(data.getData(), null);
    }

    /**
     * Uploads a JSON array holding one file map. On success it records the result against
     * itemPosition and documentId, moves that position from pending to uploaded, and refreshes the
     * adapter's url lists. Every failure closes the dialog and leaves the bookkeeping unchanged,
     * so the position stays pending.
     */
    private void uploadFile(final String attachment) {
       MyApplication.get().logger.e("请求参数=" + attachment);
        // Anonymous GovCallback built from the time endpoint and a name. The string passed to
        // onGovSuccess is combined with the access token the same way loadMaterials uses the time
        // response.
        new GovCallback("https://gov-service.example/c/api.inlcity/getDateTime", "uploadify")
        {
            @Override
            public void onGovSuccess(String response) {
                String token = null;
                try {
                    token = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(), response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                OkHttpUtils.post()
                        .url("https://gov-service.example/c/api.inlcity/uploadify")
                        .addParams("access_token", token)
                        .addParams("attachment", attachment)
                        .build()
                        .writeTimeOut(20 * 1000)
                        .connTimeOut(20 * 1000)
                        .readTimeOut(20 * 1000)
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                MyApplication.get().logger.e("111_upFileload");

                                MyApplication.get().logger.e(e.toString());
                                loadingHelper.closeProgressDialog();
                                ToastUtils.showShortToast(OnlineUploadActivity.this, "提交失败");
                            }

                            @Override
                            public void onResponse(String response) {
                                MyApplication.get().logger.e(response);
                                if (StringUtils.isBlank(response)) {
                                    MyApplication.get().logger.e("222__upFileload");

                                    loadingHelper.closeProgressDialog();
                                    ToastUtils.showShortToast(OnlineUploadActivity.this, "提交失败");
                                } else {
                                    uploadResult = JsonUtils.getObject(response, UploadResponse.class);
                                    // A null parse or state 0 counts as failure; nothing is added
                                    // to uploadItems or uploadedIndexes.
                                    if (uploadResult == null || uploadResult.getState() == 0) {
                                        MyApplication.get().logger.e("333__upFileload");
                                        loadingHelper.closeProgressDialog();
                                        ToastUtils.showShortToast(OnlineUploadActivity.this, "提交失败");
                                    } else {
                                        MyApplication.get().logger.e("提交成功");
                                        // Only the first data entry is read, which matches the
                                        // single file sent; an empty data list would throw here.
                                        String path = uploadResult.getData().get(0).getPath();
                                        String ufilename = uploadResult.getData().get(0).getUrl();
                                        uploadedPaths.add(path);
                                        UploadItem uploadItem = new UploadItem();
                                        uploadItem.setItempos(itemPosition);
                                        uploadItem.setPath(path);
                                        uploadItem.setSid(documentId);
                                        uploadItem.setUfilename(ufilename);
                                        uploadItems.add(uploadItem);
                                        // The contains check stops a second image for the same
                                        // material from adding the position twice; pendingIndexes
                                        // is cleared by value in the same step.
                                        if (!uploadedIndexes.contains("" + itemPosition)) {
                                            uploadedIndexes.add("" + itemPosition);// 存储已上传的材料position

                                            pendingIndexes.remove("" + itemPosition);
                                        }

                                        // 全部上传后改变状态
                                        if (materialCount == uploadedIndexes.size()) {
                                            // Reached when uploadedIndexes.size() equals
                                            // materialCount, for example after positions 0, 1 and
                                            // 2 of three materials have each succeeded. Only the
                                            // field changes; the checkbox and the adapter's state
                                            // stay as they were.
                                            uploadState = 1;
                                            allUploaded = true;
                                        }
                                        MyApplication.get().logger.e("winlist:==" + pendingIndexes.size());
                                        // The list for this position was created in loadMaterials.
                                        // Each success appends one url, so two images for one
                                        // material give that position two urls.
                                        List<String> urls = materialUrls.get(itemPosition);
                                        urls.add(ufilename);
                                        materialAdapter.setMaterList(materialUrls);

                                        MyApplication.get().logger.e(materialCount);
                                        MyApplication.get().logger.e(uploadedIndexes.size());
                                        MyApplication.get().logger.e(uploadItems.size()+"itempos:" + itemPosition);
                                        loadingHelper.closeProgressDialog();
                                        ToastUtils.showShortToast(OnlineUploadActivity.this, "提交成功");
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onGovError(Call call, Exception e) {
                loadingHelper.closeProgressDialog();
                ToastUtils.showShortToast(OnlineUploadActivity.this, "提交失败");
            }
        };
    }

    /**
     * Results other than RESULT_OK are ignored. The camera branch reads the capture named by the
     * adapter; the gallery branch resolves the returned URI.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                loadingHelper.showProgressDialog(this, "","保存信息中");
                ArrayList<MaterialListResponse.Data.MaterialItem> winlist = materials;
                // The adapter's currentPosition names the material the picker was opened for. The
                // row is marked selected and pictured before uploading, so it shows as picked even
                // if the upload later fails.
                int index = materialAdapter.currentPosition;
                MaterialListResponse.Data.MaterialItem item = winlist.get(index);
                item.setSelected(true);
                item.setPic(true);
                winlist.set(index, item);
                materialAdapter.upDataView(winlist);
                // The raw capture lives in FileConstants.dir under the adapter's photoFileName. It
                // is scaled to a square of screen width minus twice 60dp and saved again under a
                // timestamped PNG name, and those re-saved bytes are what gets uploaded. For
                // example, on a 1080 px wide screen at density 3, 60dp is 180 px, which gives a
                // width of 1080 - 360 = 720.
                String fileName = materialAdapter.photoFileName;
                String RealPath = FileConstants.dir + fileName;
                MyApplication.get().logger.e("0821+++"+RealPath);
                int degree = BitmapUtils.readPictureDegree(RealPath);// 获取拍摄角度
                // 对照片进行压缩
                int logoside = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                        getResources().getDisplayMetrics());
                int width = getWindowManager().getDefaultDisplay().getWidth() - 2 * logoside;
                // 计算宽高
                Bitmap bm = BitmapUtils.convertToBitmap(RealPath, width, width);

                // 单图上传
                RealPath = FileConstants.dir + System.currentTimeMillis() + ".png";
                BitmapUtils.savePhotoToSDCard(bm, RealPath);// 保存到到本地
                MyApplication.get().logger.e("0821+++"+RealPath);
                File file = new File(RealPath);
                // 将文件转化为字节数组
                byte[] data1;
                MyApplication.get().logger.e(fileName);
                MyApplication.get().logger.e(FileConstants.dir);
                try {
                    // The preallocated array is replaced by the stream result; reading in
                    // 2048-byte chunks loops until read returns -1, so short reads are handled.
                    data1 = new byte[(int) file.length()];
                    FileInputStream fis = new FileInputStream(file);


                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buff = new byte[2048];
                    int read = 0;
                    while ((read = fis.read(buff)) != -1) {
                        bos.write(buff, 0, read);
                    }
                    data1 = bos.toByteArray();

                    HashMap<String,Object> json = new HashMap<>();
                    // The map kept in pictureList carries the material code so removePic can find
                    // it later. uploadedCount and pendingCount change here, before the upload
                    // outcome is known.
                    json.put("fileName", fileName.replace(".jpg",""));
                    json.put("fileType", ".jpg");
                    json.put("fileContent", data1);
                    json.put("fullName", fileName);
                    json.put("code",materials.get(index).getMATERIAL_CODE());
                    pictureList.add(json);
                    uploadedCount++;
                    pendingCount--;
                    ArrayList<HashMap<String,Object>> strs1 = new ArrayList<HashMap<String,Object>>();
                    HashMap<String, Object> json1 = new HashMap<>();
                    json1.put("fileName", fileName.replace(".jpg",""));
                    json1.put("fileType", ".jpg");
                    json1.put("fileContent", data1);
                    json1.put("fullName", fileName);
                    strs1.add(json1);
                    // A second map without "code" forms the upload request, wrapped in a
                    // one-element list.
                    uploadFile(JSON.toJSONString(strs1));

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_GALLERY) {
                // A gallery result without data returns before the progress dialog is shown.
                if (data == null) {
                    return;
                }

                loadingHelper.showProgressDialog(this, "","保存信息中");
                ArrayList<MaterialListResponse.Data.MaterialItem> winlist = materials;
                int index = materialAdapter.currentPosition;
                // Guards the row update against an empty material list.
                if (winlist != null && winlist.size() !=0) {
                    MaterialListResponse.Data.MaterialItem item = winlist.get(index);
                    item.setSelected(true);
                    item.setPic(true);
                    winlist.set(index, item);
                    materialAdapter.upDataView(winlist);
                }

                String realFile = null;
                Uri uri = data.getData();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    //4.4及以上系统使用这个方法处理图片
                    realFile = getPathFromDocumentUri(data);
                }else {
                    //4.4以下系统使用这个方法处理图片
                    realFile = getPathFromLegacyIntent(data);
                }
                // The path is split at the last '/' and the last '.':
                // "/storage/emulated/0/DCIM/a.b.jpg" gives fullName "a.b.jpg", fileName "a.b" and
                // fileType "jpg", without the dot the camera branch uses. A name with no '.' after
                // the last '/' makes substring throw.
                String path = BitmapUtils.getPath(this, data.getData());// 获取路径
                String fullName = path.substring(path.lastIndexOf("/") + 1,
                        path.length());
                String fileName = path
                        .substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));// 图片名字
                String fileType = path
                        .substring(path.lastIndexOf(".") + 1, path.length());
                int degree = BitmapUtils.readPictureDegree(path);// 获取拍摄角度
                // 对照片进行压缩
                int logoside = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                        getResources().getDisplayMetrics());
                int width = getWindowManager().getDefaultDisplay().getWidth() - 2 * logoside;
                // 计算宽高
                Bitmap bm = BitmapUtils.convertToBitmap(path, width, width);
                // A scaled copy is saved under a timestamped name, but the bytes uploaded below
                // are read from the original file at path.
                BitmapUtils.savePhotoToSDCard(bm, FileConstants.dir + System.currentTimeMillis() + ".png");// 保存到到本地
                File file = new File(path);
                // 将文件转化为字节数组
                byte[] data1;
                try {
                    data1 = new byte[(int) file.length()];
                    FileInputStream fis = new FileInputStream(file);


                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buff = new byte[2048];
                    int read = 0;
                    while ((read = fis.read(buff)) != -1) {
                        bos.write(buff, 0, read);
                    }
                    data1 = bos.toByteArray();
                    // 需要上传的图片
                    HashMap<String,Object> json = new HashMap<>();
                    json.put("fileName", fileName);
                    json.put("fileType", fileType);
                    json.put("fileContent", data1);
                    json.put("fullName", fullName);
                    // The code stays "" when no materials are loaded.
                    String code = "";
                    if (materials != null && materials.size() != 0) {
                        code = materials.get(index).getMATERIAL_CODE();
                    }
                    json.put("code", code);
                    pictureList.add(json);
                    uploadedCount++;
                    pendingCount--;

                    ArrayList<HashMap<String,Object>> strs1 = new ArrayList<HashMap<String,Object>>();
                    HashMap<String, Object> json1 = new HashMap<>();
                    json1.put("fileName", fileName);
                    json1.put("fileType", fileType);
                    json1.put("fileContent", data1);
                    json1.put("fullName", fullName);
                    MyApplication.get().logger.e("fileName====="+fileName);
                    MyApplication.get().logger.e("fileType====="+fileType);
                    MyApplication.get().logger.e("fileContent====="+data1);
                    MyApplication.get().logger.e("fullName====="+fullName);

                    strs1.add(json1);
                    uploadFile(JSON.toJSONString(strs1));


                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Builds the whole submission map. It requires materialResponse with non-null data, which
     * loadMaterials sets, and re-reads the applicant extras from the Intent on each call.
     */
    private HashMap<String, Object> buildSubmitParams() {
        HashMap<String, Object> params = new HashMap<>();
        MaterialListResponse.Data.ItemBasicInfo itemBasicInfo = materialResponse.getData().getItemBasicInfo();
        params.put("formId", itemBasicInfo.getFORM_ID() + "");
        params.put("dataId", "");
        // 传递的材料
        ArrayList<HashMap<String, String>> metaList = new ArrayList<>();
        ArrayList<HashMap<String, String>> windowSubList = new ArrayList<>();
        Intent intent = getIntent();
        if (infoType == 1) {
            cardId = intent.getStringExtra("card_id");
            userName = intent.getStringExtra("name");
            phone = intent.getStringExtra("phone");
            bottomCardNo = intent.getStringExtra("bottom_card");
            bottomName = intent.getStringExtra("bottom_name");
        } else if (infoType == 3) {
            userName2 = intent.getStringExtra("user_name2");
            phoneNum2 = intent.getStringExtra("phone_num2");
            enterAddress = intent.getStringExtra("enter_add");
            certificateNumber = intent.getStringExtra("number2");
            enterName = intent.getStringExtra("enter_name");
            enterState = intent.getStringExtra("enter_state");
            spinnerType = intent.getStringExtra("spinner_type");
        } else if (infoType == 2) {
            projectName = intent.getStringExtra("project_name_edt");
            projectNumber = intent.getStringExtra("project_num_edt");
            projectAuditNo = intent.getStringExtra("project_audit_edt");
            departmentOrg = intent.getStringExtra("depar_org_edt");
            phoneNum3 = intent.getStringExtra("phone_num3");
            projectContent = intent.getStringExtra("project_content_edt");
        }

        int size = uploadItems.size();
        MyApplication.get().logger.e("DocList" + size);


        // One metail entry per UploadItem, so two images for one material give two entries with
        // the same DOCUMENT_NAME. Entries whose path is null are dropped.
        for (int i = 0; i < size; i++) {
            if (size == 0) {
                HashMap<String, String> map = new HashMap<>();
                map.put("code", "");
                map.put("name", "");
                windowSubList.add(map);
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("DOCUMENT_NAME", materials.get(uploadItems.get(i).getItempos()).getNAME());
                int itemCount = uploadItems.size();
                uploadResult.getData();
                map.put("FILE_PATH",uploadItems.get(i).getPath());
                map.put("FILE_NAME",uploadItems.get(i).getUfilename());
                map.put("DOCUMENT_ID",uploadItems.get(i).getSid());
                MyApplication.get().logger.e("-------");
                map.put("URL","");
                map.put("TYPE","1");
                map.put("OPERATOR_ID","");
                map.put("OPERATOR_NAME",bottomName);
                if (map.get("FILE_PATH") != null){
                    MyApplication.get().logger.e("+++++++");
                    metaList.add(map);
                }


            }
        }
        params.put("metail", metaList);//存储已上传材料列表
        // Each pending string is parsed back to an index into the server's material list, the same
        // items loadMaterials copied into materials.
        for (int i = 0; i < pendingIndexes.size(); i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("name", materialResponse.getData().getMaterials().get(Integer.parseInt(pendingIndexes.get(i))).getNAME());
            map.put("code", materialResponse.getData().getMaterials().get(Integer.parseInt(pendingIndexes.get(i))).getMATERIAL_CODE());
            windowSubList.add(map);
        }
        params.put("windowsub", windowSubList);//存储未提交的材料
        // servicelist
        HashMap<String,String> serviceList = new HashMap<>();
        // bottomName, cardId and phone are only read from the Intent when infoType is 1; for other
        // kinds these fields are null unless an earlier call set them.
        serviceList.put("ApplicantName",bottomName);
        serviceList.put("ApplicantID",cardId);
        serviceList.put("ApplicantMobile",phone);
        serviceList.put("ApplicantAddress","");
        params.put("servicelist",serviceList);
        // The "ucid" stored in the "kingw" preferences takes priority, and the application's user
        // id is the fallback.
        SharedPreferences userInfo = getSharedPreferences("kingw", MODE_PRIVATE);
        String userId = MyApplication.get().getUserIdString();
        userId = userInfo.getString("ucid", userId);
        // 申请人信息
        if (infoType == 1) {
            params.put("zjhm",cardId);
            params.put("sqrxm", bottomName);
            params.put("lxrphone", phone);
            params.put("userName", userName);
            params.put("ucid", userId);
            params.put("lxrxm", bottomName);
        } else if (infoType == 3) {
            params.put("zjhm", certificateNumber);
            params.put("sqrxm", userName2);
            params.put("lxrphone", phoneNum2);
            params.put("userName",userName2);
            params.put("ucid", userId);
            params.put("lxrxm", userName2);
        } else if (infoType == 2) {
            params.put("zjhm",MyApplication.get().getUserCard());
            params.put("sqrxm", MyApplication.get().getRealName());
            params.put("lxrphone", phoneNum3);
            params.put("userName",MyApplication.get().getRealName());
            params.put("ucid", userId);
            params.put("lxrxm", MyApplication.get().getRealName());
        }
        // Subject details go in a nested "info" map, and objectType repeats infoType.
        HashMap<String,Object> subjectInfo = new HashMap<>();
        fillSubjectInfo(subjectInfo);
        params.put("info", subjectInfo);
        params.put("objectType", infoType);
        params.put("powerType", itemBasicInfo.getTYPE());
        params.put("itemId", itemBasicInfo.getITEM_ID());
        params.put("itemCode", itemBasicInfo.getITEM_CODE());
        params.put("itemName", itemBasicInfo.getITEM_NAME());
        params.put("orgCode", itemBasicInfo.getORG_CODE());
        params.put("orgName", itemBasicInfo.getORG_NAME());
        params.put("windowPhone", windowPhone);
        params.put("regionCode", itemBasicInfo.getREGION_CODE());
        params.put("regionName", itemBasicInfo.getREGION_NAME());
        params.put("receiveNum", "");
        params.put("formName", itemBasicInfo.getFORM_NAME());
        params.put("InnerCode", "");
        params.put("power_source", "");
        params.put("assort", "1");
        params.put("Transferred", "1");
        params.put("state", "sp");
        params.put("ly", "icity365");
        return params;
    }

    /**
     * Writes the subject fields for the current infoType into the given map. The personal branch
     * fills many keys with fixed values, and any other infoType adds nothing.
     */
    private void fillSubjectInfo(HashMap<String, Object> params) {
        if (infoType == 1) {
            params.put("sptype", "1");
            params.put("base", "");
            params.put("identityType", "10");
            // showConfirmButton true takes the main card and name; false takes the bottom pair
            // from the Intent.
            if (showConfirmButton) {
                params.put("idcardNo1", cardId);
                params.put("idcardNo", cardId);
            } else {
                params.put("idcardNo1", bottomCardNo);
                params.put("idcardNo", bottomCardNo);
            }
            if (showConfirmButton) {
                params.put("name", userName);
            } else {
                params.put("name", bottomName);
            }
            params.put("linkPhone1", phone);
            params.put("linkPhone", phone);
            params.put("sex", "男");
            params.put("linkAddress", "济南");
            params.put("nativePlace", "12");
            params.put("email", "applicant@mail.example");
            params.put("nation", "汉族");
            params.put("birthday_str", "");
            params.put("education", "BK");
            params.put("politicalStatus", "DY");
            params.put("country", "");
            params.put("province", "省份");
            params.put("city", "地级市");
            params.put("county", "市，县级市，区");
            params.put("homeAddress", "");
            params.put("postCode", "");
        } else if(infoType == 3) {
            params.put("sptype","3");
            params.put("base","");
            params.put("orgName", enterName); //企业名称
            params.put("creditCode", "");
            params.put("orgCode", ""); //组织结构代码证
            params.put("orgCodeAwardDate_str", "");
            params.put("orgCodeAwardOrg", "");
            params.put("orgCodeValidPeriodStart_str", "");
            params.put("orgCodeValidPeriodEnd_str", "");
            params.put("orgEnglishName", "");
            // Display labels map to codes such as Enterprise or Register. The field itself is
            // overwritten, so a later call sees the code, matches no branch and keeps it;
            // unmatched labels pass through unchanged. A missing "spinner_type" or "enter_state"
            // extra makes equals throw on null.
            if (spinnerType.equals("企业")) {
                spinnerType = "Enterprise";
            } else if (spinnerType.equals("政府机关")) {
                spinnerType = "GovDept";
            } else if (spinnerType.equals("事业单位")) {
                spinnerType = "Institutions";
            } else if (spinnerType.equals("社会团体")) {
                spinnerType = "SocialOrg";
            }
            params.put("orgType", spinnerType); //spinner 企业类型
            if (enterState.equals("设立")) {
                enterState = "Register";
            } else if (enterState.equals("变更")) {
                enterState = "Change";
            } else if (enterState.equals("注销")) {
                enterState = "Deregister";
            } else if (enterState.equals("吊销")) {
                enterState = "Revoke";
            } else if (enterState.equals("其他")) {
                enterState = "Other";
            }
            params.put("orgActuality", enterState); //企业状态
            params.put("enterpriseSortCode", "");
            params.put("enterpriseSortName", "");
            params.put("legalPerson", "");
            params.put("legalPersonType", "");
            params.put("certificateName", "身份证");
            params.put("certificateNo1", "");
            params.put("certificateNo", certificateNumber);
            params.put("contactPhone1", phoneNum2);
            params.put("contactPhone", phoneNum2); //联系人电话
            params.put("linkMan", userName2); //联系人姓名
            params.put("registerDate_str", "");
            params.put("registerAddress", enterAddress);
            params.put("businessScope", "");
        } else if (infoType == 2) { // 项目
            params.put("sptype","2");
            params.put("base","");
            params.put("projectName", projectName); //项目名称
            params.put("projectCode", projectNumber); //项目代码
            params.put("projectAllowedNo", projectAuditNo);
            params.put("contractor", departmentOrg);
            params.put("linkMan", MyApplication.get().getRealName());
            MyApplication.get().logger.e(MyApplication.get().getRealName());
            params.put("linkPhone1", phoneNum3);
            params.put("linkPhone", phoneNum3);
            params.put("investment", "");
            params.put("areaAll", "");
            params.put("areaBuild", "");
            params.put("location", "");
            params.put("projectContent", projectContent);
        }

    }

    /**
     * 提交审批数据，submitData 只写入日志
     */
    private void submitData(final String data, int submitData) {
        // The int argument is only logged. Fetches the time string, derives the token and posts
        // the data to the submit endpoint. On a nonzero state it shows the receive number, the
        // password and a QR code; a blank body or state 0 only shows a toast.
        MyApplication.get().logger.e(submitData);
        MyApplication.get().logger.e(data);
        MyApplication.get().logger.e(uploadState);
        OkHttpUtils.get()
                .url("https://gov-service.example/c/api.inlcity/getDateTime")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        loadingHelper.closeProgressDialog();
                        ToastUtils.showShortToast(OnlineUploadActivity.this, "提交失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        String token = null;
                        try {
                            token = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(), response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        MyApplication.get().logger.e("https://gov-service.example/c/api.inlcity/submitSP");
                        OkHttpUtils.post()
                                .url("https://gov-service.example/c/api.inlcity/submitSP")
                                .addParams("validation", "1")
                                .addParams("access_token", token)
                                .addParams("data", data)
                                .build()
                                .writeTimeOut(3000)
                                .connTimeOut(3000)
                                .readTimeOut(3000)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e) {
                                        loadingHelper.closeProgressDialog();
                                        MyApplication.get().logger.e(e.toString());
                                        ToastUtils.showShortToast(OnlineUploadActivity.this, "提交失败");
                                    }

                                    @Override
                                    public void onResponse(String result) {
                                        MyApplication.get().logger.e(result);
                                        loadingHelper.closeProgressDialog();
                                        if (StringUtils.isBlank(result)) {
                                            ToastUtils.showShortToast(OnlineUploadActivity.this, "该功能还没上线，请稍等");
                                        } else {
                                            SubmitResponse response = JsonUtils.getObject(result, SubmitResponse.class);
                                            if (response == null || response.getState() == 0) {
                                                ToastUtils.showShortToast(OnlineUploadActivity.this, "该功能还没上线，请稍等");
                                            } else {
                                                String pwd = response.getData().getPassword();
                                                String receiveNum = response.getData().getReceiveNum();
                                                // The detail url carries both the receive number and
                                                // the password, and the QR code encodes it at size
                                                // 300.
                                                final String detailUrl = "https://gov-service.example/mobile/eventSchedule/eventDetail?receiveNum=" + receiveNum + "&pwd=" + pwd;

                                                final MessageDialog dialog = new MessageDialog(context);
                                                dialog.setMessage("流水号：" + receiveNum + "\n密码：" + pwd + "\n请保存二维码或者流水号与密码")
                                                        .setImageRes(QrCodeUtils.createQRCode(detailUrl, 300))
                                                        .setSingle(true)
                                                        .setOnClickBottomListener(new MessageDialog.OnClickBottomListener() {
                                                            @Override
                                                            public void onPositiveClick() {
                                                                dialog.dismiss();
                                                                LoginUtils.jumpLoginBack(OnlineUploadActivity.this, HomeDynamicNewPageFragment.class.getName());
                                                            }

                                                            @Override
                                                            public void onNegtiveClick() {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .show();
                                            }


                                        }
                                    }
                                });
            }
        });
    }

    /**
     * Called by the adapter before a pick, so a later successful upload is recorded against this
     * position and document id.
     */
    @Override
    public void onItemPositionListener(int position, String documentId) {
        MyApplication.get().logger.e(uploadState);
        this.itemPosition = position;
        this.documentId = documentId;
        MyApplication.get().logger.e(documentId);
    }

    /**
     * Walks backwards so that removing an item does not skip its neighbour, and drops every upload
     * for the position. The position returns to pending; pictureList, uploadedCount and
     * materialUrls are left as they are.
     */
    @Override
    public void onItemDeleteClick(int position) {
        for (int i = uploadItems.size() - 1; i >= 0; i--) {
            if (uploadItems.get(i).getItempos() == position) {
                uploadItems.remove(uploadItems.get(i));
            }
        }
        uploadedIndexes.remove("" + position);
        pendingIndexes.add("" + position);
        allUploaded = false;
        MyApplication.get().logger.e("DocList:" + uploadItems.size());
    }

    /**
     * Removes every upload whose returned filename matches, remembering its position. When the
     * adapter reports no files left, that position moves back to pending. If no upload matches,
     * itemPos stays 0, so a filesLeft of 0 then moves position 0.
     */
    @Override
    public void onMaterItemDeleteClick(String ufilename, int filesLeft) {
        int itemPos = 0;
        for (int i = uploadItems.size() - 1; i >= 0; i--) {
            if (ufilename.equals(uploadItems.get(i).getUfilename())) {
                itemPos = uploadItems.get(i).getItempos();
                uploadItems.remove(uploadItems.get(i));
            }
        }
        if (filesLeft <= 0) {
            uploadedIndexes.remove("" + itemPos);
            pendingIndexes.add("" + itemPos);

            allUploaded = false;
        }

    }

}
