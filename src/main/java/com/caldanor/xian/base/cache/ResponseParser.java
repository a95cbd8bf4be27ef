/*
 * Turns a raw server reply string into an integer result code. When showErrorToast is on, it also
 * shows a short toast for network or server errors. Both parse methods check in the same order:
 * blank input, then an HTML page in place of JSON, then a parse into BaseResponse through
 * JsonUtils.getObject, which gives null instead of throwing on bad input. parseNewData adds a
 * second parse into SimpleResponse when no error object is found, and reads its state field.
 */
package com.caldanor.xian.base.cache;

import android.content.Context;

import com.caldanor.xian.R;
import com.caldanor.xian.base.bean.SimpleResponse;
import com.caldanor.xian.base.bean.BaseResponse;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;

public class ResponseParser {

    private Context context;

    private int type;

    /**
     * Starts true, so only the boolean constructor can silence toasts; the returned codes are the
     * same either way.
     */
    private boolean showErrorToast = true;

    public ResponseParser(Context context) {
        this.context = context;
    }

    public ResponseParser(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public ResponseParser(Context context, boolean showToast) {
        this.context = context;
        this.showErrorToast = showToast;
    }

    // 解析接口返回数据,返回结果类型码
    public int parseData(String data) {
        if (StringUtils.isBlank(data)) {
            return 90501;
        }
        // 网络错误
        if (data.contains("!DOCTYPE html")) {
            // The reply contains an HTML doctype marker, so it is treated as a network error page
            // and never reaches the JSON parser.
            if (showErrorToast) {
                ToastUtils.showShortToast(context, "" + context.getString(R.string.common_error_neterror));
            }
            return 90503;
        } else {
            // 解析data code
            BaseResponse baseResponse = JsonUtils.getObject(data, BaseResponse.class);
            // 服务器返回数据
            if (baseResponse != null) {
                // A non-null error object is mapped by its code: "500" gives 90700, and "701",
                // "702" or "703" give 90600 with no toast. Any other code, null included, toasts
                // the error text and gives 90500.
                if (baseResponse.getError() != null) {
                    if ("500".equals(baseResponse.getError().getCode())) {
                        return 90700;
                    } else if ("703".equals(baseResponse.getError().getCode())) {
                        return 90600;
                    } else if ("701".equals(baseResponse.getError().getCode())) {
                        return 90600;
                    } else if ("702".equals(baseResponse.getError().getCode())) {
                        return 90600;
                    }
                    if (showErrorToast) {
                        ToastUtils.showShortToast(context, "" + baseResponse.getError().getError());
                    }
                    return 90500;
                } else {
                    return 90502;
                }

            } else {
                // getObject returns null when parsing fails, so a non-HTML reply that isn't valid
                // JSON also ends as 90502.
                return 90502;
            }
        }
    }

    // 解析接口返回数据,并检查state字段,返回结果类型码
    public int parseNewData(String data) {
        if (StringUtils.isBlank(data)) {
            return 90501;
        }
        // 网络错误
        if (data.contains("!DOCTYPE html")) {
            if (showErrorToast) {
                ToastUtils.showShortToast(context, "" + context.getString(R.string.common_error_neterror));
            }
            return 90503;
        } else {
            // 解析data code
            BaseResponse baseResponse = JsonUtils.getObject(data, BaseResponse.class);
            // 服务器返回数据
            if (baseResponse != null) {
                if (baseResponse.getError() != null) {
                    if ("500".equals(baseResponse.getError().getCode())) {
                        return 90700;
                    } else if ("703".equals(baseResponse.getError().getCode())) {
                        return 90600;
                    } else if ("701".equals(baseResponse.getError().getCode())) {
                        return 90600;
                    } else if ("702".equals(baseResponse.getError().getCode())) {
                        return 90600;
                    }
                    if (showErrorToast) {
                        ToastUtils.showShortToast(context, "" + baseResponse.getError().getError());
                    }
                    return 90500;
                } else {
                    // With no error object, the same text is parsed again as SimpleResponse. State
                    // "1" gives 90502 and state "0" toasts the message and gives 90500; any other
                    // or missing state falls through to the final 90501.
                    SimpleResponse simpleResponse = JsonUtils.getObject(data, SimpleResponse.class);
                    if (simpleResponse != null && simpleResponse.getState() != null) {
                        if ("1".equals(simpleResponse.getState())) {
                            return 90502;
                        } else if ("0".equals(simpleResponse.getState())) {
                            if (showErrorToast) {
                                ToastUtils.showShortToast(context, "" + simpleResponse.getMessage());
                            }
                            return 90500;
                        }
                    }
                }
            } else {
                // When the BaseResponse parse fails, SimpleResponse is tried as well. Here the
                // state "0" toast shows getError(), and a state other than "1" or "0" returns
                // 90501 at once.
                SimpleResponse simpleResponse = JsonUtils.getObject(data, SimpleResponse.class);
                if (simpleResponse != null && simpleResponse.getState() != null) {
                    if ("1".equals(simpleResponse.getState())) {
                        return 90502;
                    } else if ("0".equals(simpleResponse.getState())) {
                        if (showErrorToast) {
                            ToastUtils.showShortToast(context, "" + simpleResponse.getError());
                        }
                        return 90500;
                    }
                    return 90501;
                }
            }
        }

        // For example, {"foo":1} parses to a BaseResponse with a null error, then to a
        // SimpleResponse with a null state, and ends here.
        return 90501;
    }
}
