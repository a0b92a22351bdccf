package com.vallavex.qiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.view.HeadView;

/**
 * 购车计算器：输入裸车价格，查看必要花费
 */
public class CalculatorPage extends BaseActivity {
	private EditText barePrice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator_page);
		super.setMenuTitle(getString(R.string.calculator_title));
		HeadView headView = (HeadView) findViewById(R.id.layout_nav);
		headView.setTitle(menuName, "Calculator");
		headView.showLeftMenu();
		barePrice = (EditText) findViewById(R.id.barePrice);
		findViewById(R.id.needSpendButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 未输入价格时显示 0 元的页面
				String price = barePrice.getText().toString().trim();
				Intent intent = new Intent(CalculatorPage.this, NeedSpendPage.class);
				intent.putExtra("BARE_PRICE", price.length() > 0 ? Integer.parseInt(price) : 0);
				startActivity(intent);
			}
		});
	}
}
