/*
 * Collects a complaint and sends it to the server. loadDepartments fills the shared departments
 * list, which the adapter shows as a drop-down. Tapping the select row opens or closes that list,
 * and picking an item stores departmentId. Touch and focus listeners on the edit fields show only
 * the active field's cursor and set dropdownOpen to false. Pressing the header submit button
 * checks login first, then submitComplain validates every field and posts them. initViews must run
 * before loadDepartments, because the response callback uses the adapter that initViews creates.
 */
package com.caldanor.xian.main.government;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.net.CityUtils;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.util.LoginUtils;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.government.bean.DepartmentItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

/**
 * 在线投诉
 */

public class OnlineComplainActivity extends BaseActivity implements OnClickListener {

    /**
     * Backing list for the drop-down. The adapter keeps this same reference, so loadDepartments
     * refills it in place rather than replacing it. Item clicks index into it by list position.
     */
    List<DepartmentItem> departments = new ArrayList<DepartmentItem>();
    private TextView titleText;
    private ListView departmentList;
    DepartmentAdapter departmentAdapter;
    private RelativeLayout backLayout;
    private ImageView arrowIcon;
    private TextView departmentText;
    EditText titleEdit;
    EditText nameEdit;
    EditText contentEdit;
    EditText idCardEdit;
    EditText mobileEdit;
    /**
     * Id of the chosen department. It stays null until a list item is clicked, and submitComplain
     * rejects the form while it is blank.
     */
    String departmentId;

    private TextView commitText;
    private ScrollView scrollView;
    private InputMethodManager inputMethodManager;

    /**
     * Whether the department list is shown. The select-row touch handler reads it to choose
     * between opening and closing, and touching or focusing any edit field sets it to false.
     */
    private Boolean dropdownOpen = false;
    /**
     * The dialog opened in loadDepartments is closed through this same field in both request
     * callbacks.
     */
    private ProgressDialogManager progressHelper = ProgressDialogManager.getInstance();
    RelativeLayout layoutSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gov_online_complain_entry);
        // Order matters: initViews creates departmentAdapter, which the department response
        // callback calls notifyDataSetChanged on.
        initViews();
        loadDepartments();
        // Only the select-row touch listener uses this, and that listener fires on a later touch,
        // so assigning it after initViews is early enough.
        inputMethodManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        // All five fields start with hidden cursors. The touch and focus listeners show the cursor
        // in the field being used, and a touch on the select row hides all of them again.
        titleEdit.setCursorVisible(false);
        nameEdit.setCursorVisible(false);
        contentEdit.setCursorVisible(false);
        idCardEdit.setCursorVisible(false);
        mobileEdit.setCursorVisible(false);
    }

    private void initViews() {
        layoutSelect = (RelativeLayout) findViewById(R.id.layout_select);
        this.titleText = (TextView) this.findViewById(R.id.tv_common_title);
        this.backLayout = (RelativeLayout) this.findViewById(R.id.iv_common_back);
        this.arrowIcon = (ImageView) this.findViewById(R.id.iv_consult_arrow);
        this.departmentList = (ListView) this.findViewById(R.id.lv_consult_department);
        this.departmentText = (TextView) this.findViewById(R.id.tv_department);
        titleEdit = (EditText) this.findViewById(R.id.title);
        nameEdit = (EditText) this.findViewById(R.id.name);
        contentEdit = (EditText) this.findViewById(R.id.content);
        idCardEdit = (EditText) this.findViewById(R.id.idCard);
        mobileEdit = (EditText) this.findViewById(R.id.mobile);
        scrollView = (ScrollView) findViewById(R.id.sroll);
        // The touch listeners cover all five fields. The focus listeners cover every field except
        // the title.
        setTouchListeners();// 设置点击事件
        setFocusListeners();// 设置焦点事件
        titleEdit.setCursorVisible(false);
        commitText = (TextView) this.findViewById(R.id.comment_header_righttitle);
        // The phone field is prefilled with the login phone whenever that value is not the empty
        // string, so a signed-in user usually skips typing it.
        if (!"".equals(MyApplication.get().getLoginPhone())) {
            mobileEdit.setText(MyApplication.get().getLoginPhone());
        }

        // 内容框设为多行输入
        contentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Together with the multi-line input type, turning off single-line mode and horizontal
        // scrolling makes long content wrap inside the box instead of scrolling sideways.
        contentEdit.setGravity(Gravity.TOP);// 顶部对齐
        contentEdit.setSingleLine(false);
        contentEdit.setHorizontallyScrolling(false);
        titleText.setText(R.string.title_consult_complain);
        // Any touch on the select row hides the keyboard and every cursor, but only ACTION_DOWN
        // flips the list. A tap sends DOWN and then UP, so the list changes once: closed becomes
        // open with the pickup arrow, or open becomes closed with the expand arrow.
        layoutSelect.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputMethodManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                titleEdit.setCursorVisible(false);
                nameEdit.setCursorVisible(false);
                contentEdit.setCursorVisible(false);
                idCardEdit.setCursorVisible(false);
                mobileEdit.setCursorVisible(false);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (dropdownOpen) {
                        arrowIcon.setBackgroundResource(R.drawable.expend_arrow);
                        departmentList.setVisibility(View.GONE);
                        dropdownOpen = false;
                    } else {
                        departmentList.setVisibility(View.VISIBLE);
                        dropdownOpen = true;
                        arrowIcon.setBackgroundResource(R.drawable.pickup_arrow);
                    }
                }
                // Returning false leaves the event unconsumed, so the row's normal touch handling
                // still runs.
                return false;
            }
        });
        departmentList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                departmentList.setVisibility(View.GONE);
                dropdownOpen = false;
                // Position indexes the same list the adapter draws from, so the clicked row and
                // the stored id always match. The id is kept for submission while the name is
                // shown to the user.
                departmentId = departments.get(position).getDepartmentId();
                departmentText.setText(departments.get(position).getName());
                arrowIcon.setVisibility(View.VISIBLE);
                arrowIcon.setBackgroundResource(R.drawable.expend_arrow);
            }
        });
        commitText.setText(getString(R.string.bt_commit));
        commitText.setOnClickListener(this);
        commitText.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(this);
        // The adapter gets the activity's own departments list, so later in-place changes to it
        // are visible after notifyDataSetChanged.
        departmentAdapter = new DepartmentAdapter(this, departments);
        departmentList.setAdapter(departmentAdapter);
    }

    private void loadDepartments() {
        // The dialog stays up until one of the two callbacks closes it.
        progressHelper.showProgressDialog(this, "",getString(R.string.progressing));
        String url = "https://portal.example/department/getList?cityCode=" + CityUtils.getCityCode(this);
        // Both overrides close the progress dialog first. A failed request shows a server-error
        // toast. A response with any code other than 90502 leaves the list unchanged and shows
        // nothing.
        new IcityCallback(false, this, url, null) {
            @Override
            public void onIcityError(Call call, Exception e) {
                progressHelper.closeProgressDialog();
                ToastUtils.showShortToast(OnlineComplainActivity.this, getString(R.string.common_error_server));
            }

            @Override
            public void onIcityResponse(int code, String response) {
                progressHelper.closeProgressDialog();
            	switch (code) {
            	case 90502:
                    // Clearing and then adding keeps the list object the adapter holds. Repeated
                    // loads therefore replace the entries instead of appending duplicates.
                    departments.clear();
                    List<DepartmentItem> list = JsonUtils.getArray(response, DepartmentItem.class);
                    departments.addAll(list);
                    departmentAdapter.notifyDataSetChanged();
            		break;
            	default:
            		break;
            	}

            }
        };
    }

    /**
     * Checks run in this order and stop at the first failure, each with its own toast: department,
     * title, content, name, phone present, phone format, ID card present, then the ID card rule. A
     * true result from StringUtils.isBlank is what rejects a field.
     */
    private void submitComplain() {
        // departmentId is still null if no list item was ever picked, so this is the first check
        // to fail on an untouched form.
        if (StringUtils.isBlank(departmentId)) {
            ToastUtils.showShortToast(this, getString(R.string.complain_error1));
            return;
        }
        // Checks use trimmed text. The parameters below send the untrimmed text, so a title of "
        // Noise  " passes here and reaches the server with its spaces.
        if (StringUtils.isBlank(titleEdit.getText().toString().trim())) {
            ToastUtils.showShortToast(this, getString(R.string.complain_error2));
            return;
        }
        if (StringUtils.isBlank(contentEdit.getText().toString().trim())) {
            ToastUtils.showShortToast(this, getString( R.string.complain_error3));
            return;
        }
        if (StringUtils.isBlank(nameEdit.getText().toString().trim())) {
            ToastUtils.showShortToast(this, getString(R.string.complain_error4));
            return;
        }
        if (StringUtils.isBlank(mobileEdit.getText().toString().trim())) {
            ToastUtils.showShortToast(this, getString(R.string.account_verify3_hint1));
            return;
        }
        // Presence is checked first, so an empty phone shows the "missing" toast rather than the
        // format error.
        if (!StringUtils.isMobile(mobileEdit.getText().toString().trim())) {
            ToastUtils.showShortToast(this, getString(R.string.account_verify3_error3));
            return;
        }
        String idCard = idCardEdit.getText().toString().trim();
        // 身份证验证
        if (StringUtils.isBlank(idCard)) {
            ToastUtils.showShortToast(this, getString(R.string.acountnameverify_error3));
            return;
        }
        // The ID is lowercased with Locale.US before validation, so a letter in it is checked the
        // same way whatever case was typed. An empty result means the ID passed; any other string
        // is the error text, and it is shown as the toast directly.
        String idCardValidate = StringUtils.IDCardValidate(idCard.toLowerCase(Locale.US));
        if (!"".equals(idCardValidate)) {
            ToastUtils.showShortToast(this, idCardValidate);
            return;
        }

        // 提交投诉
        Map<String, String> param = new HashMap<String, String>();
        param.put("deptNo", departmentId);
        param.put("title", titleEdit.getText().toString());
        param.put("content", contentEdit.getText().toString());
        param.put("name", nameEdit.getText().toString());
        param.put("cityCode", CityUtils.getCityCode(getBaseContext()));
        param.put("idCard", idCardEdit.getText().toString());
        param.put("telephone", mobileEdit.getText().toString());
        String addUrl = "https://portal.example/consult/addComplain";
        // No progress dialog is shown for the submit. On code 90502 it shows a toast, sets the
        // bottom-count update flag on the application and closes this screen. Any other code
        // leaves the form open with no message. A failed request shows the submit-error toast.
        new IcityCallback(true, this, addUrl, param) {
            @Override
            public void onIcityError(Call call, Exception e) {
                ToastUtils.showShortToast(OnlineComplainActivity.this,getString( R.string.complain_error5));
            }

            @Override
            public void onIcityResponse( int code, String response) {
                switch (code) {
                case 90502:
                    ToastUtils.showShortToast(OnlineComplainActivity.this, getString(R.string.complain_success));
                    MyApplication.get().setUserBottomCountUpdateFlag(true);
                    finish();
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * Draws each department as one row. getItemId returns the position. getView inflates a new row
     * on every call rather than reusing convertView, sets the name and tags the TextView with the
     * department id.
     */
    class DepartmentAdapter extends BaseAdapter {
        private Context context;
        private List<DepartmentItem> departments;

        public DepartmentAdapter(Context context, List<DepartmentItem> departments) {
            this.context = context;
            this.departments = departments;
        }

        @Override
        public int getCount() {
            return departments.size();
        }

        @Override
        public Object getItem(int position) {
            return departments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DepartmentItem departmentItem = departments.get(position);
            ViewHolder holder;
            convertView = LayoutInflater.from(context).inflate(R.layout.consult_department_list_item, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_department_list);
            convertView.setTag(holder);
            holder.nameText.setText(departmentItem.getName());
            // The item click handler reads the id from the departments list by position, not from
            // this tag.
            holder.nameText.setTag((departmentItem.getDepartmentId()));
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
        }
    }

    @Override
    public void onClick(View v) {
        // The back button just closes the screen. The submit button runs validation only for a
        // logged-in user. Otherwise it opens the login flow, passing this activity's class name.
        switch (v.getId()) {
        case R.id.iv_common_back:
            finish();
            break;
        case R.id.comment_header_righttitle: // 提交投诉
        	if(LoginUtils.isLogin(this)){
        		submitComplain();
        	}else{
        		LoginUtils.jumptoLoginFromDetail(OnlineComplainActivity.this,OnlineComplainActivity.class.getName());
        	}
            
            break;
        }

    }

    @Override
    public void onBackPressed() {
        // A first back press only hides an open department list. The next back press leaves the
        // screen.
        if (departmentList != null && departmentList.getVisibility() == View.VISIBLE) {
            departmentList.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Applies to content, name, mobile and ID card. Gaining focus shows that field's cursor and
     * sets dropdownOpen to false. Losing focus hides the cursor, so only the focused field shows
     * one.
     */
    public void setFocusListeners() {
        contentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dropdownOpen = false;
                    contentEdit.setCursorVisible(true);
                } else {
                    contentEdit.setCursorVisible(false);

                }
            }
        });

        nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dropdownOpen = false;
                    nameEdit.setCursorVisible(true);
                } else {
                    nameEdit.setCursorVisible(false);

                }
            }

        });
        mobileEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dropdownOpen = false;
                    mobileEdit.setCursorVisible(true);
                } else {
                    mobileEdit.setCursorVisible(false);

                }
            }
        });
        idCardEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dropdownOpen = false;
                    idCardEdit.setCursorVisible(true);
                } else {
                    idCardEdit.setCursorVisible(false);
                }
            }
        });
    }

    /**
     * Each of the five fields shows its cursor and sets dropdownOpen to false on any touch. Each
     * listener returns false, so the EditText still handles the touch itself and can take focus
     * and open the keyboard.
     */
    public void setTouchListeners() {
        titleEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dropdownOpen = false;
                titleEdit.setCursorVisible(true);
                return false;
            }
        });

        nameEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                dropdownOpen = false;
                nameEdit.setCursorVisible(true);
                return false;
            }
        });
        contentEdit.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                dropdownOpen = false;
                contentEdit.setCursorVisible(true);
                return false;
            }
        });

        idCardEdit.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dropdownOpen = false;
                idCardEdit.setCursorVisible(true);
                return false;
            }
        });

        mobileEdit.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dropdownOpen = false;
                mobileEdit.setCursorVisible(true);
                return false;
            }
        });
    }
}
