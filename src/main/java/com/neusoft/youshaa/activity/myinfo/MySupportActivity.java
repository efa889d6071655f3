/*
 * Collects feedback text and a contact, checks both locally, then posts them with the saved login
 * token through Advice, showing a loading dialog until the request answers. The back button hides
 * the soft keyboard before closing. A submission closes the screen only when the server response
 * reports success.
 */
package com.neusoft.youshaa.activity.myinfo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.activity.BaseActivity;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.webapi.Advice;
import com.neusoft.youshaa.webapi.core.IRestApiListener;

/**
 * 意见反馈
 *
 */
public class MySupportActivity extends BaseActivity {

    private TitleLayout titleLayout;
    private EditText support_opinion_txt, support_contact_txt;
    private Button support_submit_btn;
    private Advice advice;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        init();
    }

    @Override
    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.my_support_title);
        support_opinion_txt = (EditText) findViewById(R.id.support_opinion_txt);
        support_contact_txt = (EditText) findViewById(R.id.support_contact_txt);
        support_submit_btn = (Button) findViewById(R.id.support_submit_btn);
    }

    @Override
    public void initEvent() {
        titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {
            @Override
            public void onClick(View view) {
		        /* 隐藏键盘 */
                try {
                    // Any error while hiding the keyboard is swallowed so that finish() below
                    // still runs.
                    Context context = view.getContext();
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        // Flag 0 hides the keyboard without extra conditions; the back view's
                        // window token tells the input manager which window the keyboard is
                        // attached to.
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    // Ignore
                }
                finish();
            }
        });

        support_submit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Both inputs are trimmed first, so leading and trailing spaces never count toward
                // the length limits.
                String opinion = support_opinion_txt.getText().toString().trim();
                String contact = support_contact_txt.getText().toString().trim();

                // 内容检验
                if (opinion.length() < 5 || opinion.length() > 300) {
                    // The opinion must be 5 to 300 characters after trimming: "good" (4
                    // characters) is rejected, while any 5-character text passes this check.
                    CommonUtils.ShowToast(MySupportActivity.this, "意见内容必须为5～300字", Toast.LENGTH_SHORT);
                    return;
                }

                // The contact needs at least 3 characters and must pass either the e-mail check or
                // the numeric check; "12" fails on length before either check runs.
                if (contact.length() < 3 || ((!CommonUtils.isEmail(contact)) && !CommonUtils.isNumeric(contact))) {
                    CommonUtils.ShowToast(MySupportActivity.this, "您的联系方式必须是手机/QQ/E-Mail", Toast.LENGTH_SHORT);
                    return;
                }

                UserSharePrefence userSharePrefence = new UserSharePrefence(MySupportActivity.this);
                // The token is read from preferences and sent with the advice; this screen does
                // not check login before submitting.
                String token = userSharePrefence.getToken();

                advice = new Advice(opinion, contact, token);
                // If building or showing the loading dialog throws, the exception is only printed
                // and the request is still sent.
                try {
                    loadingDialog = CommonUtils.createLoadingDialog(MySupportActivity.this);
                    loadingDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                advice.asyncRequest(view.getContext(), new IRestApiListener<Advice.Response>() {

                    @Override
                    public void onFailure(int statusCode, Throwable throwable, Advice.Response response) {
                        // On failure, the response and a default text go to showWebApiMessage,
                        // then the loading dialog is closed.
                        CommonUtils.showWebApiMessage(MySupportActivity.this, response, "提交意见反馈失败");
                        loadingDialog.cancel();
                    }

                    @Override
                    public void onSuccess(int statusCode, Advice.Response response) {
                        CommonUtils.showWebApiMessage(MySupportActivity.this, response, "意见反馈提交成功");
                        loadingDialog.cancel();
                        // A call that reaches onSuccess still keeps the screen open when the
                        // response reports failure, so the user can correct the input and resend.
                        if (response.isSucceed())
                            finish();
                    }

                });
            }
        });
    }

    @Override
    public View getTitleLayout() {
        return titleLayout;
    }

}
