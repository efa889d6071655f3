/*
 * Shows the user's parking page: a web view loads the my-car address while a native header
 * switches between a bound-plate panel and a not-bound panel. onResume reads the plate from the
 * application's user info and picks the panel. Tapping the header then does one of three things:
 * it opens a bottom dialog when a plate is bound, sends the user to login, or starts plate binding
 * for a result that onActivityResult turns into the bound panel.
 */
package com.neusoft.youshaa.activity.myinfo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.activity.BaseActivity;
import com.neusoft.youshaa.activity.LoginActivity;
import com.neusoft.youshaa.activity.parking.BindingLicensePlateNumberActivity;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.customview.CustomWebView;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;

/**
 * 停车
 */
public class MyParkingActivity extends BaseActivity {
    private TitleLayout titleLayout;

    /**
     * bindcarlayout and notbindcarlayout are shown one at a time, and the click listener uses
     * which one is visible to decide whether a plate is bound.
     */
    private LinearLayout bindcarlayout, notbindcarlayout, bindcar;
    private boolean isbind = false;
    private Dialog buttom_dl;
    private TextView carnumtext;
    private String carNumber;
    private CustomWebView browseWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myparking);
        init();
        // Runs after init(), which must already have assigned browseWebView; the page loads once
        // per creation, not on each resume.
        browseWebView.getSystemWebView().loadUrl(YoushaaUrlHelper.getMyCarURL());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When no user info is held, carNumber keeps whatever it held before, so a plate read
        // earlier still counts as bound.
        if (YoushaaApplication.getApplication().getUserInfo() != null) {
            carNumber = YoushaaApplication.getApplication().getUserInfo().carno;
        }

        // A null or empty plate shows the not-bound panel; for example carno "" hides
        // bindcarlayout and leaves the plate label unchanged.
        if (!TextUtils.isEmpty(carNumber)) {
            notbindcarlayout.setVisibility(View.GONE);
            bindcarlayout.setVisibility(View.VISIBLE);
            carnumtext.setText(carNumber);
        } else {
            notbindcarlayout.setVisibility(View.VISIBLE);
            bindcarlayout.setVisibility(View.GONE);
        }

        // A bottom dialog still showing from before the pause is closed, so the screen always
        // comes back without it.
        if (buttom_dl != null && buttom_dl.isShowing()) {
            buttom_dl.dismiss();
        }
    }

    @Override
    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.my_parking_upload);
        bindcarlayout = (LinearLayout) findViewById(R.id.my_parking_up_binding_car);
        notbindcarlayout = (LinearLayout) findViewById(R.id.my_parking_up_not_binding_car);
        carnumtext = (TextView) findViewById(R.id.my_parking_up_binding_car_num);
        bindcar = (LinearLayout) findViewById(R.id.my_parking_up_binding_carlayout);
        browseWebView = (CustomWebView) findViewById(R.id.my_parking_custom_webview);
        browseWebView.setAllowShowErrorUi(false);
        browseWebView.setOpenNewWindow(true);
        // The dialog is built once here, handed both panels, and reused by every tap on the
        // header.
        buttom_dl = CommonUtils.createButtomDialog(MyParkingActivity.this, notbindcarlayout, bindcarlayout);
    }

    @Override
    public void initEvent() {
        titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bindcar.setOnClickListener(listener);
    }

    @Override
    public View getTitleLayout() {
        return titleLayout;
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.my_parking_up_binding_carlayout:
                    // isShown is false whenever the not-bound panel or any ancestor is hidden, so
                    // with a plate bound the tap opens the dialog instead of starting binding.
                    if (!notbindcarlayout.isShown()) {
                        buttom_dl.show();
                    } else {
                        // Login state comes from shared preferences, not from the user info read
                        // in onResume, so the two can disagree.
                        if (new UserSharePrefence(MyParkingActivity.this).getLogin() == false) {
                            startActivity(new Intent(MyParkingActivity.this, LoginActivity.class));
                        } else {
                            // Request code 1 is the only code onActivityResult handles.
                            startActivityForResult(new Intent(MyParkingActivity.this, BindingLicensePlateNumberActivity.class), 1);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // carNumber here is the value read in the last onResume; onResume runs again after
                // this callback and re-reads the plate from user info, which refreshes the label
                // there.
                if (resultCode == RESULT_OK) {
                    notbindcarlayout.setVisibility(View.GONE);
                    bindcarlayout.setVisibility(View.VISIBLE);
                    carnumtext.setText(carNumber);
                }
                break;
        }
    }
}
