/*
 * Loads the user's profile from the server and lets the user edit nickname, gender, birthday and
 * avatar, plus eight account-code rows whose labels switch between bind and unbind. onCreate
 * builds the views, requests the profile through loadUserInfo and sends every tap to onClick. Each
 * nickname, gender or birthday edit goes through changeInfo, which posts that one field; an error
 * or a reply code other than 90502 reloads the whole profile so the screen goes back to the
 * server's values. The avatar flow runs photoMenuListener, then the camera or gallery, then
 * onActivityResult, then ClipActivity, and ends in showAvatar and uploadAvatar. selectedSex and
 * savedNickname are shared by the click handlers, the load callback and changeInfo.
 */
package com.caldanor.xian.main.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.constant.FileConstants;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.util.BitmapUtils;
import com.caldanor.xian.base.util.CircleTransform;
import com.caldanor.xian.base.util.CommonUtils;
import com.caldanor.xian.base.util.DateUtil;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.user.bean.UserInfoBean;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 修改个人信息
 */
public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {

    TextView nicknameConfirmButton;
    TimePickerView datePicker;
    EditText nicknameInput;
    TextView nicknameView;
    TextView sexView;
    TextView birthdayView;
    TextView waterBindView;
    TextView electricityBindView;
    TextView gasBindView;
    TextView warmBindView;
    TextView identityBindView;
    TextView socialSecurityBindView;
    TextView medicalInsuranceBindView;
    TextView providentFundBindView;
    EditText waterCodeInput;
    EditText electricityCodeInput;
    EditText gasCodeInput;
    EditText warmCodeInput;
    EditText identityCodeInput;
    EditText socialSecurityCodeInput;
    EditText medicalInsuranceCodeInput;
    EditText providentFundCodeInput;
    TextView titleView;
    ImageView avatarView;
    PhotoPopup photoPopup;
    GenderDialog genderDialog;
    private LinearLayout backLayout;
    private PopupWindow sexPopupWindow;
    private View sexPopupView;
    private Button sexManButton;
    private Button sexWomanButton;
    private Button sexCancelButton;
    private RelativeLayout sexPopupRoot;
    private PopupWindow headshotPopup;
    private ImageView headshotPopupImage;
    /**
     * These three request codes let onActivityResult tell a camera shot, a gallery pick and a
     * returned crop apart; they must stay distinct.
     */
    private static int REQUEST_TAKE_PHOTO = 1;
    private static int REQUEST_PICK_PHOTO = 2;
    private static int REQUEST_CLIP_PHOTO = 3;
    private String imagePath;
    private File avatarFile;
    private String imageUrl;
    Intent cameraIntent ;
    Intent pickIntent;
    int pendingState = 0;
    /**
     * Built when the activity object is constructed, so MyApplication.get() must already return
     * the application instance by then.
     */
    private String[] sexOptions = new String[]{MyApplication.get().getString(R.string.tv_set_woman),MyApplication.get().getString(R.string.
            tv_sex_man)};
    /**
     * Timestamped file name chosen just before the camera starts; onActivityResult rebuilds the
     * photo path from it, so it must be set before REQUEST_TAKE_PHOTO returns.
     */
    private String photoFileName = "";
    private String  pendingText = "";
    /**
     * Last nickname known to match the server, used to skip a request when the confirmed text has
     * not changed.
     */
    private String savedNickname = "";
    /**
     * Current gender text; an empty string means no choice, and changeInfo reads it again when the
     * gender reply arrives.
     */
    private String selectedSex = "";

    /**
     * initViews runs before loadUserInfo because the load callback writes into views and popup
     * images that initViews assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initViews();
        loadUserInfo();
        avatarView.setOnClickListener(this);
        nicknameConfirmButton.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        waterBindView.setOnClickListener(this);
        electricityBindView.setOnClickListener(this);
        gasBindView.setOnClickListener(this);
        warmBindView.setOnClickListener(this);
        identityBindView.setOnClickListener(this);
        socialSecurityBindView.setOnClickListener(this);
        medicalInsuranceBindView.setOnClickListener(this);
        providentFundBindView.setOnClickListener(this);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back arrow returns the same result code, 202, as onBackPressed, so the
                // caller sees one outcome for both exits.
                UserInfoEditActivity.this.setResult(202);
                finish();
            }
        });
    }
  /**
   * Builds a fresh year-month-day picker on each call, limited to the years 1900 through the
   * current year, and preselects the date already shown.
   */
  public  void showDatePicker(){
      datePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
      int year = Calendar.getInstance().get(Calendar.YEAR);
      // 限制范围为1900年至今年
      datePicker.setRange(1900, year);// 设置年份范围
      String currDay = birthdayView.getText().toString().trim();
      // 设置默认选中的时间
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      // When the label still holds the birthday placeholder text, the picker opens on 1990-01-01.
      if (getString(R.string.tv_brithday).equals(currDay)) {
          currDay = "1990-01-01";
      }
      // A label that does not parse as yyyy-MM-dd falls back to today, so the picker always has a
      // start date.
      try {
          Date selectedDate = format.parse(currDay);
          datePicker.setTime(selectedDate);
      } catch (ParseException e) {
          e.printStackTrace();
          datePicker.setTime(new Date());
      }
      datePicker.setCyclic(false);
      datePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

          @Override
          public void onTimeSelect(Date date) {
                 // The chosen date is formatted, for example 2000-05-03, and is shown and sent
                 // only when DateUtil.isBeforeNow accepts it; otherwise a toast appears and the
                 // label keeps its old value.
                 String birthday = getTime(date);
                  if(DateUtil.isBeforeNow(birthday,"yyyy-MM-dd")) {
                      birthdayView.setText(getTime(date));
                      changeInfo("birthday",birthdayView.getText().toString());
                  }else{
                      ToastUtils.showShortToast(UserInfoEditActivity.this,getResources().getString(R.string.outof_date));
                  }
          }
      });
      datePicker.show();

  }
    /**
     * Formats a date as yyyy-MM-dd, the same pattern showDatePicker uses to parse and that is
     * checked before the birthday is sent.
     */
    public static String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    public void onClick(View v) {
        // One handler serves the profile rows and the buttons of the gender popup, which
        // showPopSex also wires to this activity.
        switch (v.getId()) {
            case R.id.iv_photograph:
                hideInputMethod();
                photoPopup = new PhotoPopup(this, photoMenuListener);
                photoPopup.showAtLocation((View) this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.but_name:
                // An empty nickname is rejected with a toast, and the edit box stays open.
                if("".equals(nicknameInput.getText().toString())){
                    ToastUtils.showShortToast(UserInfoEditActivity.this,getString(R.string.error_nick_notnull) );
                    return;
                }
                // A request goes out only when the text differs from savedNickname; confirming an
                // unchanged name just closes the editor.
                if(!savedNickname.equals(nicknameInput.getText().toString()))  {
                    changeInfo("nickerName",nicknameInput.getText().toString());
                }
                nicknameConfirmButton.setVisibility(View.GONE);
                nicknameInput.setVisibility(View.GONE);
                nicknameView.setVisibility(View.VISIBLE);
                nicknameView.setText(nicknameInput.getText().toString());
                // savedNickname is updated before the server answers; if the change fails,
                // changeInfo reloads the profile and loadUserInfo resets it.
                savedNickname = nicknameInput.getText().toString();
                hideInputMethod();
                break;
            // Tapping the nickname label swaps it for the edit box and its confirm button and
            // opens the keyboard.
            case R.id.tv_nickname:
                nicknameInput.setVisibility(View.VISIBLE);
                nicknameConfirmButton.setVisibility(View.VISIBLE);
                nicknameView.setVisibility(View.GONE);
                nicknameInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nicknameInput, 0);
                // The cursor is moved to the end so typing appends to the current name.
                nicknameInput.setSelection(nicknameInput.getText().length());

                break;
            case R.id.tv_sex:
                hideInputMethod();

                showPopSex();

                break;
            case R.id.tv_birthdayvalue:
                hideInputMethod();
                showDatePicker();
            break;
            // The eight bind rows only switch their local label and input through toggleBind; no
            // request is made here.
            case R.id.tv_water:

                toggleBind(waterBindView, waterCodeInput);
                break;
            case R.id.tv_electricty:
                toggleBind(electricityBindView, electricityCodeInput);
                break;
            case R.id.tv_fuelgas:
                toggleBind(gasBindView, gasCodeInput);
                break;
            case R.id.tv_warm:
                toggleBind(warmBindView, warmCodeInput);
                break;
            case R.id.tv_identity:
                toggleBind(identityBindView, identityCodeInput);
                break;
            case R.id.tv_shebao:
                toggleBind(socialSecurityBindView, socialSecurityCodeInput);
                break;
            case R.id.tv_yibao:
                toggleBind(medicalInsuranceBindView, medicalInsuranceCodeInput);
                break;
            case R.id.tv_gongjijin:
                toggleBind(providentFundBindView, providentFundCodeInput);
                break;
            //********** 选择性别对话框******
            case R.id.pop_rl:
                // A tap on the popup's root layout, outside its buttons, closes the popup without
                // changing the gender.
                sexPopupWindow.dismiss();
                break;
            // Choosing a gender updates the label and sends the change through updateSexView
            // before the popup closes.
            case R.id.btn_sex_man:
                selectedSex = getString(R.string.tv_sex_man);
                updateSexView();
                sexPopupWindow.dismiss();
                break;
            case R.id.btn_sex_women:
                selectedSex = getString(R.string.tv_set_woman);
                updateSexView();
                sexPopupWindow.dismiss();
                break;
            case R.id.but_sex_cancel:
                sexPopupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the not-chosen text when selectedSex is empty, and sends the gender even in that case,
     * so an empty value can be posted.
     */
    private void updateSexView() {
        if ("".equals(selectedSex)) {
            sexView.setText(getString(R.string.msg_not_choice));
        } else {
            sexView.setText(selectedSex);
        }
        changeInfo("gender",selectedSex);
    }


    /**
     * The result code is checked only for the crop; for the camera, success is inferred from
     * whether the expected file decodes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO) {
            // The path is rebuilt from the directory and the timestamp name given to the camera as
            // EXTRA_OUTPUT.
            imagePath = FileConstants.imageDir + photoFileName;
            int degree = BitmapUtils.readPictureDegree(imagePath);
            // The decoded bitmap only serves as a check that a readable image was written; if the
            // camera was cancelled, decoding returns null and nothing happens.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null) {
                Intent intent = new Intent(UserInfoEditActivity.this, ClipActivity.class);
                intent.putExtra("path", imagePath);
                intent.putExtra("degree", degree);
                startActivityForResult(intent, REQUEST_CLIP_PHOTO);
            }
        } else if (requestCode == REQUEST_PICK_PHOTO) {
            // A cancelled gallery pick returns no data, so the method stops here.
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            imagePath = BitmapUtils.getPath(this, uri);
            int degree = BitmapUtils.readPictureDegree(imagePath);
            Intent intent = new Intent(UserInfoEditActivity.this, ClipActivity.class);
            intent.putExtra("path", imagePath);
            intent.putExtra("degree", degree);
            startActivityForResult(intent, REQUEST_CLIP_PHOTO);
        } else if (requestCode == REQUEST_CLIP_PHOTO && resultCode == Activity.RESULT_OK) {
            String photoFile = data.getStringExtra("path");
            File file = new File(photoFile);
            if (file.exists()) {
                showAvatar(file);
                uploadAvatar(file);
            }
        }
    }

    /**
     * Keeps a compressed copy in avatarFile through BitmapUtils, then loads the full cropped file
     * twice with Picasso: circle-cropped for the row, and uncropped for the full-screen preview
     * popup.
     */
    private void showAvatar(File photoFile) {
        //压缩图片
        avatarFile = BitmapUtils.saveDisplayFile(BitmapFactory.decodeFile(photoFile.getPath()));
        Picasso.with(this)
                .load(photoFile)
                .placeholder(R.drawable.avatar_default)
                .error(R.drawable.avatar_default)
                .transform(new CircleTransform()).into(avatarView);
        Picasso.with(this)
                .load(photoFile)
                .placeholder(R.drawable.avatar_default)
                .error(R.drawable.avatar_default).into(headshotPopupImage);
    }

    /**
     * Handles the three buttons of the photo menu; the menu is dismissed first in every case, so
     * it never stays open behind the camera, gallery or preview.
     */
    private View.OnClickListener photoMenuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            photoPopup.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera is started only when BitmapUtils reports an SD card; otherwise a
                    // long toast is shown and no request is started.
                    if (BitmapUtils.hasSdcard()) {
                        // The millisecond timestamp gives each shot its own file name inside
                        // FileConstants.imageDir.
                        photoFileName = System.currentTimeMillis() + ".jpg";
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(FileConstants.imageDir, photoFileName)));
                        startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
                    } else {
                        ToastUtils.showLongToast(UserInfoEditActivity.this, getString(R.string.error_camera1));
                    }
                    break;
                case R.id.btn_pick_photo:
                    // The gallery is asked for any image type, and its result returns under
                    // REQUEST_PICK_PHOTO.
                    pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    pickIntent.setType("image/*");
                    pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(pickIntent, REQUEST_PICK_PHOTO);
                    break;
                case R.id.btn_view_photo:
                    // Shows the full-screen preview popup that initViews built and that showAvatar
                    // or loadUserInfo filled.
                    headshotPopup.showAtLocation(v, 0, 0, 0);
                    break;
            }
        }
    };

    /**
     * Radio buttons only record the choice in selectedSex; the label changes and the request goes
     * out on the OK button, after which the dialog closes.
     */
    private View.OnClickListener genderDialogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rbut_man:
                    selectedSex = getString(R.string.tv_sex_man);
                    break;
                case R.id.rbut_woman:
                    selectedSex = getString(R.string.tv_set_woman);
                    break;
                case R.id.but_ok:
                    if ("".equals(selectedSex)) {
                        sexView.setText(getString(R.string.msg_not_choice));
                    } else {
                        sexView.setText(selectedSex);
                    }
                    changeInfo("gender", selectedSex);
                    genderDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requests the profile with no parameters and fills the nickname, gender, birthday and avatar
     * views; error paths in the other requests call it again to undo local edits.
     */
    public void  loadUserInfo(){
        showProgressDialog(R.string.progressing);
        new IcityCallback(false,this, "http://portal.example/cust/detail", null) {
            @Override
            public void onIcityError(Call call, Exception e) {
                ToastUtils.showShortToast(UserInfoEditActivity.this, getString(R.string.common_error_server));
                closeProgressDialog();
            }

            @Override
            public void onIcityResponse(int code, String response) {
                closeProgressDialog();
                MyApplication.get().logger.d("SET_MYINFO response=" + response);
                switch (code) {

                    // Only reply code 90502 is read as a profile; any other code just closes the
                    // progress dialog.
                    case 90502:
                        UserInfoBean userInfo = JsonUtils.getObject(response, UserInfoBean.class);
                        if (userInfo == null) {
                            break;
                        }
                        nicknameInput.setText(userInfo.getNickName());
                        nicknameView.setText(userInfo.getNickName());
                        // Resetting savedNickname here keeps the next nickname confirmation
                        // compared with the server's value.
                        savedNickname = userInfo.getNickName();

                       // A blank gender shows the not-chosen text and stores the sex_none string
                       // app-wide, and selectedSex keeps its previous value.
                       if(StringUtils.isBlank(userInfo.getSex())){
                           sexView.setText(getString(R.string.msg_not_choice));
                           MyApplication.get().setSex(getString(R.string.sex_none));
                       }else {
                           sexView.setText(userInfo.getSex());
                           selectedSex = userInfo.getSex();
                           MyApplication.get().setSex(userInfo.getSex());
                       }
                        if(StringUtils.isBlank(userInfo.getBirthday())){
                            birthdayView.setText(getString(R.string.tv_brithday));
                        }else {
                            birthdayView.setText(userInfo.getBirthday());
                        }
                        // A null image URL ends the callback after the text fields are set, so the
                        // avatar views keep whatever they showed.
                        if (userInfo.getImgUrl() == null) {
                            return;
                        }
                        imageUrl=userInfo.getImgUrl();
                        // Absolute URLs load as given; any other value is treated as a path on the
                        // portal host, so img/a.png becomes the host plus /img/a.png.
                        if(userInfo.getImgUrl().startsWith("http")) {
                            Picasso.with(UserInfoEditActivity.this)
                                    .load(userInfo.getImgUrl())
                                    .placeholder(R.drawable.avatar_default)
                                    .error(R.drawable.avatar_default)
                                    .transform(new CircleTransform()).into(avatarView);
                            Picasso.with(UserInfoEditActivity.this)
                                    .load(userInfo.getImgUrl())
                                    .placeholder(R.drawable.avatar_default)
                                    .error(R.drawable.avatar_default).into(headshotPopupImage);
                        }
                        else {
                            Picasso.with(UserInfoEditActivity.this)
                                    .load("http://portal.example/"+userInfo.getImgUrl())
                                    .placeholder(R.drawable.avatar_default)
                                    .error(R.drawable.avatar_default)
                                    .transform(new CircleTransform()).into(avatarView);
                            Picasso.with(UserInfoEditActivity.this)
                                    .load("http://portal.example/"+userInfo.getImgUrl())
                                    .placeholder(R.drawable.avatar_default)
                                    .error(R.drawable.avatar_default).into(headshotPopupImage);

                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }
    /**
     * Uploads the cropped file as the imageFile part under a fixed file name; the avatar already
     * shows the local image, so a failure reloads the profile to restore the server's avatar.
     */
    public  void uploadAvatar(File file) {
        showProgressDialog(R.string.progressing);
        new IcityCallback(this,"imageFile", "icity2.png", file,"http://portal.example/cust/changeCustImage") {
            @Override
            public void onIcityError(Call call, Exception e) {
                closeProgressDialog();
                ToastUtils.showShortToast(UserInfoEditActivity.this, getString(R.string.common_error_server));
                loadUserInfo();
            }
            @Override
            public void onIcityResponse(int code, String response) {
                closeProgressDialog();
                // On success nothing more happens, because showAvatar has already updated both
                // image views.
                if (code != 90502) {
                    loadUserInfo();
                }
            }
        };
    }
    /**
     * If the label reads unbind, the input is cleared and the label turns back to bind; otherwise
     * the label turns to unbind only when the input has text. For example, bind with 123 typed
     * becomes unbind, and bind with an empty box stays unchanged.
     */
    public void toggleBind(TextView tv, EditText ed) {
        if (getString(R.string.tv_unbind).equals(tv.getText().toString())) {
            ed.setText("");
            tv.setTextColor(Color.rgb(0, 104, 162));
            tv.setText(getString(R.string.tv_bind));
        } else if (!TextUtils.isEmpty(ed.getText())) {
            tv.setTextColor(Color.rgb(136, 136, 136));
            tv.setText(getString(R.string.tv_unbind));
        }
    }

    /**
     * Finds every view, builds the avatar preview popup and sets each bind label from whether its
     * input starts empty, so a row begins in the same state toggleBind would produce.
     */
    private void initViews() {
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        nicknameConfirmButton = (TextView) findViewById(R.id.but_name);
        titleView = (TextView) findViewById(R.id.tv_common_title);
        avatarView = (ImageView) findViewById(R.id.iv_photograph);
        nicknameInput = (EditText) findViewById(R.id.ed_name);
        sexView = (TextView) findViewById(R.id.tv_sex);
        birthdayView = (TextView) findViewById(R.id.tv_birthdayvalue);
        waterBindView = (TextView) findViewById(R.id.tv_water);
        electricityBindView = (TextView) findViewById(R.id.tv_electricty);
        gasBindView = (TextView) findViewById(R.id.tv_fuelgas);
        warmBindView = (TextView) findViewById(R.id.tv_warm);
        identityBindView = (TextView) findViewById(R.id.tv_identity);
        socialSecurityBindView = (TextView) findViewById(R.id.tv_shebao);
        medicalInsuranceBindView = (TextView) findViewById(R.id.tv_yibao);
        providentFundBindView = (TextView) findViewById(R.id.tv_gongjijin);

        waterCodeInput = (EditText) findViewById(R.id.ed_watervalue);
        electricityCodeInput = (EditText) findViewById(R.id.ed_electrictyvalue);
        gasCodeInput = (EditText) findViewById(R.id.ed_fuelgasvalue);
        warmCodeInput = (EditText) findViewById(R.id.ed_warmvalue);
        identityCodeInput = (EditText) findViewById(R.id.ed_identitycode);
        socialSecurityCodeInput = (EditText) findViewById(R.id.ed_shebaocode);
        medicalInsuranceCodeInput = (EditText) findViewById(R.id.ed_yibaocode);
        providentFundCodeInput = (EditText) findViewById(R.id.ed_gongjijincode);
        backLayout = (LinearLayout) findViewById(R.id.title_back_ll);
        titleView.setText(getString(R.string.tv_person));
        // The preview popup is inflated with no parent because a PopupWindow hosts it rather than
        // the activity layout.
        View headshotpopupview = this.getLayoutInflater().inflate(R.layout.user_headshot_popup, null);
        headshotpopupview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    headshotPopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        // The popup fills the screen and is focusable, which lets the key listener above receive
        // the back key and dismiss it.
        headshotPopup = new PopupWindow(headshotpopupview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        headshotPopup.setTouchable(true);
        headshotPopup.setOutsideTouchable(true);
        headshotPopup.setAnimationStyle(R.style.PopupAnimation);
        headshotPopupImage = (ImageView) headshotpopupview.findViewById(R.id.user_headshot_popup_image);
        // Tapping the background closes the preview, just as the back key does.
        headshotpopupview.findViewById(R.id.user_headshot_popup_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headshotPopup.dismiss();
            }
        });
        // An empty input gets the bind text in the bind colour, and a filled one gets the unbind
        // text in grey; the same two states appear in toggleBind.
        if (TextUtils.isEmpty(waterCodeInput.getText())) {
            waterBindView.setTextColor(Color.rgb(0, 104, 162));
            waterBindView.setText(getString(R.string.tv_bind));
        } else {
            waterBindView.setTextColor(Color.rgb(136, 136, 136));
            waterBindView.setText(getString(R.string.tv_unbind));
        }

        if (TextUtils.isEmpty(electricityCodeInput.getText())) {
            electricityBindView.setTextColor(Color.rgb(0, 104, 162));
            electricityBindView.setText(getString(R.string.tv_bind));
        } else {
            electricityBindView.setTextColor(Color.rgb(136, 136, 136));
            electricityBindView.setText(getString(R.string.tv_unbind));
        }

        if (TextUtils.isEmpty(gasCodeInput.getText())) {
            gasBindView.setTextColor(Color.rgb(0, 104, 162));
            gasBindView.setText(getString(R.string.tv_bind));
        } else {
            gasBindView.setTextColor(Color.rgb(136, 136, 136));
            gasBindView.setText(getString(R.string.tv_unbind));
        }

        if (TextUtils.isEmpty(warmCodeInput.getText())) {
            warmBindView.setTextColor(Color.rgb(0, 104, 162));
            warmBindView.setText(getString(R.string.tv_bind));
        } else {
            warmBindView.setTextColor(Color.rgb(136, 136, 136));
            warmBindView.setText(getString(R.string.tv_unbind));
        }

        if (TextUtils.isEmpty(identityCodeInput.getText())) {
            identityBindView.setTextColor(Color.rgb(0, 104, 162));
            identityBindView.setText(getString(R.string.tv_bind));
        } else {
            identityBindView.setTextColor(Color.rgb(136, 136, 136));
            identityBindView.setText(getString(R.string.tv_unbind));
        }

        if (TextUtils.isEmpty(socialSecurityCodeInput.getText())) {
            socialSecurityBindView.setTextColor(Color.rgb(0, 104, 162));
            socialSecurityBindView.setText(getString(R.string.tv_bind));
        } else {
            socialSecurityBindView.setTextColor(Color.rgb(136, 136, 136));
            socialSecurityBindView.setText(getString(R.string.tv_unbind));
        }

        if (TextUtils.isEmpty(medicalInsuranceCodeInput.getText())) {
            medicalInsuranceBindView.setTextColor(Color.rgb(0, 104, 162));
            medicalInsuranceBindView.setText(getString(R.string.tv_bind));
        } else {
            medicalInsuranceBindView.setTextColor(Color.rgb(136, 136, 136));
            medicalInsuranceBindView.setText(getString(R.string.tv_unbind));
        }

        if (TextUtils.isEmpty(providentFundCodeInput.getText())) {
            providentFundBindView.setTextColor(Color.rgb(0, 104, 162));
            providentFundBindView.setText(getString(R.string.tv_bind));
        } else {
            providentFundBindView.setTextColor(Color.rgb(136, 136, 136));
            providentFundBindView.setText(getString(R.string.tv_unbind));
        }
    }

    /**
     * Sends one profile field to an endpoint chosen by the field name; the reply decides whether
     * the app-wide copy is updated or the whole profile is reloaded.
     */
    public void changeInfo(final String field, final String value) {

        showProgressDialog(R.string.progressing);
        String urlFix;
        // Only nickerName and gender are matched by name; every other field, birthday included,
        // goes to the birthday endpoint.
        if(field.equals("nickerName")){
            urlFix = "/cust/changeNickerName";
        }else if(field.equals("gender")) {
            urlFix = "/cust/changeGender";
        }else{
            urlFix = "/cust/changeBirthday";
        }
        // The field name is also the parameter key, so callers must pass the exact names
        // nickerName, gender or birthday.
        Map<String, String> params = new HashMap<>();
        params.put(field, value);

        new IcityCallback(true,this, "http://portal.example"+urlFix, params) {
            @Override
            public void onIcityError(Call call, Exception e) {
                closeProgressDialog();
                ToastUtils.showShortToast(UserInfoEditActivity.this, getString(R.string.common_error_server));
                loadUserInfo();
            }

            @Override
            public void onIcityResponse(int code, String response) {
                closeProgressDialog();
                // Any code other than 90502 is treated as a failure and reloads the profile, which
                // undoes the optimistic label change made by the caller.
                if (code != 90502) {
                    loadUserInfo();
                    return;
                }
                // The gender stored app-wide is read from selectedSex when the reply arrives, not
                // from value, so a newer choice made meanwhile wins.
                if ("gender".equals(field)) {
                    MyApplication.get().setSex(selectedSex);
                }
                if ("nickerName".equals(field)) {
                    MyApplication.get().setNickName(value);
                }
            }
        };
    }
    /**
     * The hardware back key reports result code 202, matching the title back arrow.
     */
    @Override
    public void onBackPressed() {
        setResult(202);
        super.onBackPressed();
    }

    /**
     * Builds the gender popup once, reuses it on later calls, shows it at the bottom of the main
     * layout and colours the button that matches the current label.
     */
    public void showPopSex() {
        // The label is read before anything is built, so both colour passes compare against the
        // same text.
        String currentSex =  String.valueOf(sexView.getText());
        // Each button is looked up once and wired to this activity's onClick, where the gender
        // cases handle its taps.
        if (sexPopupWindow == null) {
            sexPopupView = LayoutInflater.from(this).inflate(R.layout.popupwindows_sex, null);
            sexPopupWindow = new PopupWindow(sexPopupView, CommonUtils.getScreenW(context), ViewGroup.LayoutParams.WRAP_CONTENT);
            // The ARGB value 0xb0000000 here and -0x50000000 below are the same translucent black.
            sexPopupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));

            if (sexCancelButton == null) {
                sexCancelButton = (Button) sexPopupView.findViewById(R.id.but_sex_cancel);
            }
            sexCancelButton.setOnClickListener(this);

            if (sexWomanButton == null) {
                sexWomanButton = (Button) sexPopupView.findViewById(R.id.btn_sex_women);
            }
            sexWomanButton.setOnClickListener(this);

            if (sexPopupRoot == null) {
                sexPopupRoot = (RelativeLayout) sexPopupView.findViewById(R.id.pop_rl);
            }
            sexPopupRoot.setOnClickListener(this);

            if (sexManButton == null) {
                sexManButton = (Button) sexPopupView.findViewById(R.id.btn_sex_man);
            }
            sexManButton.setOnClickListener(this);

            // This first highlight changes only the matching button; the refresh pass after
            // showing also resets the other one.
            if(getString(R.string.tv_sex_man).equals(currentSex)){
                sexManButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            }else if(getString(R.string.tv_set_woman).equals(currentSex)){
                sexWomanButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            sexPopupWindow.setOutsideTouchable(true);
            sexPopupWindow.setFocusable(true);

            // This focusable window replaces the one built above, and the settings made on the
            // first window do not carry over, so the block below applies them again.
            sexPopupWindow = new PopupWindow(sexPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        }

        // Runs on every call, so each reuse again sets the popup to be focusable and dismissible
        // by an outside touch, and gives it the dimmed background.
        if (sexPopupWindow != null) {
            sexPopupWindow.setOutsideTouchable(true);
            sexPopupWindow.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(-0x50000000);
            sexPopupWindow.setBackgroundDrawable(dw);
            sexPopupWindow.showAtLocation((View) this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // 刷新状态
            if(getString(R.string.tv_sex_man).equals(currentSex)){
                sexManButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                sexWomanButton.setTextColor(getResources().getColor(R.color.set_sex_cancle));
            }else if(getString(R.string.tv_set_woman).equals(currentSex)){
                sexManButton.setTextColor(getResources().getColor(R.color.set_sex_cancle));
                sexWomanButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            // update applies the changed settings to the popup that is already showing.
            sexPopupWindow.update();
        }

    }
}
