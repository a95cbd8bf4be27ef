/*
 * Lets the user start a consultation by picking a department and entering a title and content.
 * loadDepartments fills the departments list that the adapter shows as a drop-down. A click on the
 * select row toggles that list, and picking an item stores departmentId. The header submit button
 * calls submitConsult directly, with no login check, and a successful post sets update flags and
 * returns result code 300. initViews must run before loadDepartments, because the response
 * callback uses the adapter that initViews creates.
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
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.net.CityUtils;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.government.bean.DepartmentItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 新建咨询
 */
public class OnlineConsultActivity extends BaseActivity implements OnClickListener {

    /**
     * The adapter keeps this same list, so loadDepartments refills it in place. Item clicks index
     * into it by position.
     */
    List<DepartmentItem> departments = new ArrayList<DepartmentItem>();
    private TextView titleText;
    private ListView departmentList;
    DepartmentAdapter departmentAdapter;
    private RelativeLayout backLayout;
    private ImageView arrowIcon;
    private TextView departmentText;
    EditText titleEdit;
    EditText contentEdit;
    /**
     * Stays null until a department row is clicked, which makes the first submit check fail.
     */
    String departmentId;
    private TextView commitText;

    private InputMethodManager inputMethodManager;

    /**
     * Whether the department list is shown. The select-row click reads it, and touching either
     * edit field or focusing the content field sets it to false.
     */
    private Boolean dropdownOpen = false;

    private ProgressDialogManager progressHelper = ProgressDialogManager.getInstance();
    RelativeLayout layoutSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gov_online_consult_entry);
        // initViews creates departmentAdapter, which the department response callback needs.
        initViews();
        loadDepartments();
        // Only the select-row click uses this, so assigning it after initViews is early enough.
        inputMethodManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        // Both fields start with hidden cursors. Touching a field shows its cursor, and clicking
        // the select row hides both again.
        titleEdit.setCursorVisible(false);
        contentEdit.setCursorVisible(false);
    }

    private void initViews() {
        layoutSelect =  (RelativeLayout) this.findViewById(R.id.layout_select);
        this.titleText = (TextView) this.findViewById(R.id.tv_common_title);
        this.backLayout = (RelativeLayout) this.findViewById(R.id.iv_common_back);
        this.arrowIcon = (ImageView) this.findViewById(R.id.iv_consult_arrow);
        this.departmentList = (ListView) this.findViewById(R.id.lv_consult_department);
        titleEdit = (EditText) this.findViewById(R.id.title);
        contentEdit = (EditText) this.findViewById(R.id.content);
        departmentText = (TextView) this.findViewById(R.id.tv_department);
        commitText = (TextView) this.findViewById(R.id.comment_header_righttitle);
        // 内容框设为多行输入
        contentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        contentEdit.setGravity(Gravity.TOP);//顶部对齐
        contentEdit.setSingleLine(false);
        contentEdit.setHorizontallyScrolling(false);
        // Returning false lets the EditText still handle the touch itself, so focus and the
        // keyboard work as usual.
        titleEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dropdownOpen = false;
                titleEdit.setCursorVisible(true);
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
        
       // Only the content field hides its cursor when it loses focus. The title cursor is hidden
       // only by the select-row click.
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
        titleText.setText(R.string.title_online_consult);
        // 点击选择栏，展开或收起下拉列表
        layoutSelect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                titleEdit.setCursorVisible(false);
                contentEdit.setCursorVisible(false);
                inputMethodManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0); // 隐藏键盘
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
        });
        departmentList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                departmentList.setVisibility(View.GONE);
                dropdownOpen = false;
                // Position indexes the same list the adapter draws from, so the stored id matches
                // the clicked row.
                departmentId = departments.get(position).getDepartmentId();
                departmentText.setText(departments.get(position).getName());
                arrowIcon.setVisibility(View.VISIBLE);
                arrowIcon.setBackgroundResource(R.drawable.expend_arrow);
            }
        });

        commitText.setText(getString( R.string.bt_commit));
        // Submission here does not check login first.
        commitText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                submitConsult();
            }
        });
        commitText.setVisibility(View.VISIBLE);
        departmentAdapter = new DepartmentAdapter(this, departments);
        departmentList.setAdapter(departmentAdapter);
        backLayout.setOnClickListener(this);
    }

    private void loadDepartments() {
        progressHelper.showProgressDialog(this, "", this.getString(R.string.progressing));
        // The request is keyed by the current city code.
        String url = "https://portal.example/department/getList?cityCode=" + CityUtils.getCityCode(this);
        // Both callbacks close the progress dialog. A failed request shows the consult-error
        // toast. Only response code 90502 replaces the list; any other code leaves it unchanged
        // and shows nothing.
        new IcityCallback(false, this, url, null) {
            @Override
            public void onIcityError(Call call, Exception e) {
                ToastUtils.showShortToast(OnlineConsultActivity.this, getString( R.string.consult_error5));
                progressHelper.closeProgressDialog();
               }

            @Override
            public void onIcityResponse( int code, String response) {
                progressHelper.closeProgressDialog();
                switch (code) {
                case 90502:
                    // Clearing and then adding keeps the list object the adapter holds, so
                    // repeated loads replace the entries instead of duplicating them.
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
     * Checks run in order: department, then title, then content. The first failure shows its toast
     * and stops. A true result from StringUtils.isBlank rejects the field.
     */
    private void submitConsult() {
        if (StringUtils.isBlank(departmentId)) {
            ToastUtils.showShortToast(this, getString(R.string.consult_error1));
            return;
        }
        // Checks use trimmed text, but the parameters send the raw text, so surrounding spaces
        // reach the server.
        if (StringUtils.isBlank(titleEdit.getText().toString().trim())) {
            ToastUtils.showShortToast(this, getString(R.string.consult_error2));
            return;
        }
        if (StringUtils.isBlank(contentEdit.getText().toString().trim())) {
            ToastUtils.showShortToast(this, getString( R.string.consult_error3));
            return;
        }
       
        Map<String, String> param = new HashMap<String, String>();
        param.put("deptNo", departmentId);
        param.put("title", titleEdit.getText().toString());
        param.put("content", contentEdit.getText().toString());
        param.put("cityCode", CityUtils.getCityCode(this));
        String addUrl = "https://portal.example/consult/addConsult";
        // On code 90502 it shows a toast, sets the consult and bottom-count update flags, returns
        // result code 300 to the caller and closes. Any other code leaves the form open with no
        // message. A failed request shows the consult-error toast.
        new IcityCallback(true, this, addUrl, param) {
            @Override
            public void onIcityError(Call call, Exception e) {
                ToastUtils.showShortToast(OnlineConsultActivity.this, getString(R.string.consult_error5));
            }

            @Override
            public void onIcityResponse( int code, String response) {
                switch (code) {
                case 90502:
                    ToastUtils.showShortToast(OnlineConsultActivity.this, getString(R.string.consult_success));
                    MyApplication.get().setConsultUpdateFlag(true);
                    MyApplication.get().setUserBottomCountUpdateFlag(true);
                    setResult(300);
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
     * every call and tags the name TextView with the department id, but the item click handler
     * reads the id from the list instead.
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
            holder.nameText.setTag((departmentItem.getDepartmentId()));
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is routed here. The submit button has its own listener.
        switch (v.getId()) {
        case R.id.iv_common_back:
            finish();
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

}
