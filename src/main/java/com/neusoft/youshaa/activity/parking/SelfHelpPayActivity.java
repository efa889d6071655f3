/*
 * Shows the parking fee for the plate passed in the intent and starts payment. onCreate sets the
 * layout, runs init, and asks the base class pay for data on the storeID extra. The response
 * override caches the result and fills the plate, entry time, duration, amount and tip views. The
 * pay button needs the checkbox ticked and a cached result, and then hands that result's
 * paymentdata to map2Object.
 */
package com.neusoft.youshaa.activity.parking;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.webapi.SelfPay;

public class SelfHelpPayActivity extends PayBaseActivity {

	private TitleLayout titleLayout;
	private TextView carnumTextView,intimeTextView,stoptimeTextView,moneyTextView,tipTextView;
	private CheckBox checkBox;
	private Button button;
	/**
	 * Null until response() runs; the pay button checks it before paying.
	 */
	private SelfPay.Response response;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selfpay);
		init();
		// The listener passed here ignores its result; the views are filled in response().
		pay(getIntent().getStringExtra("storeID"),  new OnPayResultListener(){
			
			@Override
			public void onResult(int resultCode, String msg) {
				
			}
		});
	}

	@Override
	public void initView() {
		titleLayout = (TitleLayout) findViewById(R.id.selfpay_title);
		carnumTextView = (TextView)findViewById(R.id.selfpay_carnum);
		intimeTextView = (TextView)findViewById(R.id.selfpay_intime);
		stoptimeTextView = (TextView)findViewById(R.id.selfpay_stoptime);
		moneyTextView = (TextView)findViewById(R.id.car_pay_monry);
		tipTextView = (TextView)findViewById(R.id.selfpay_tip);
		checkBox = (CheckBox)findViewById(R.id.selfpay_checkbox);
		button = (Button)findViewById(R.id.selfpay_btn);
	}
	
	@Override
	protected void response(SelfPay.Response response) {
		super.response(response);
		this.response = response;
		carnumTextView.setText(""+getIntent().getStringExtra("carNumber"));
		// Every field comes from casting result to SelfPay.SelfPayResponse, and elapsedTime is
		// shown through change().
		intimeTextView.setText(""+((SelfPay.SelfPayResponse)response.result).entryTime);
		stoptimeTextView.setText(""+change(((SelfPay.SelfPayResponse)response.result).elapsedTime));
		moneyTextView.setText(""+((SelfPay.SelfPayResponse)response.result).payable);
		button.setText(((SelfPay.SelfPayResponse)response.result).payable+"元 确认支付");
		tipTextView.setText("缴完费用"+((SelfPay.SelfPayResponse)response.result).delayTime+"分钟内出场免费,超时需补缴停车费");
	}

	@Override
	public void initEvent() {
		titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without the checkbox, or without a cached result, a toast says which is missing
				// and nothing is paid.
				if(checkBox.isChecked()) {
					
					if(response == null || response.result == null) {
						
						CommonUtils.ShowToast(SelfHelpPayActivity.this,
								"未取得支付数据", 0);
					}else {
						map2Object(((SelfPay.SelfPayResponse)response.result).paymentdata);
					}
				}else {
					CommonUtils.ShowToast(SelfHelpPayActivity.this,
							"未选择支付方式", 0);
				}
			
			}
		});
	}
	
	/**
	 * 将分钟数转换为“x小时y分钟”或“y分钟”的文字
	 */
	public String change(int time) {
		// Turns minutes into text: 125 gives 2小时5分钟 and 120 gives 2小时0分钟.
		String string=null;
		int minutes=time%60;
		// Exactly 60 is not above 60, so it reads 60分钟 and never becomes 1小时0分钟.
		if (time>60) {
			int hours=time/60;
			if (minutes!=0) {
				string=hours+"小时"+minutes+"分钟";
			}else {
				string=hours+"小时"+"0分钟";
			}
		}else {
			string=time+"分钟";
		}
		return string;
		
	}
}
