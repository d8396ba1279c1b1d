/*
 * Binds the refund-account form on the host activity's layout, with an Alipay panel and a bank
 * card panel switched by a radio group. fillAccount stores the model and writes its fields into
 * the inputs. It then checks the radio button that matches the account type, which fires the
 * listener that shows one panel and updates the model's type. validateAccount reads the visible
 * inputs and copies trimmed values into the model it is given. It returns false with a toast at
 * the first empty or short field.
 */
package com.android.laidianyi.common;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.util.BankCardTextWatcher;
import com.android.laidianyi.util.RefundAccountChecker;
import com.android.laidianyi.model.RefundAccountModel;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;

/**
 * 退款账号信息表单
 *
 */
public class RefundAccountForm {

	private BaseActivity activity;
	/**
	 * Set only by fillAccount. onModeChanged rewrites its account type in place and copyAccount
	 * reads from it, so both need fillAccount to have run first.
	 */
	private RefundAccountModel account;

	private LinearLayout alipayLayout;
	private LinearLayout bankLayout;
	
	private EditText alipayAccountEt;
	private EditText alipayNameEt;
	private EditText bankAccountEt;
	private EditText bankHolderEt;
	private EditText bankNameEt;
	
	private TextView tipsView;
	private RadioGroup modeGroup;
	
	private BankCardTextWatcher bankCardWatcher;
	/**
	 * Caps the card number input at 23 characters. validateAccount later requires at least 19
	 * characters of the same text.
	 */
	private InputFilter.LengthFilter cardLengthFilter = new InputFilter.LengthFilter(23);
	
	public RefundAccountForm(BaseActivity activity) {
		this.activity = activity;
		bindViews();
	}
	
	public void fillAccount(RefundAccountModel account) {
		this.account = account;
		fillViews();
	}
	
	private void bindViews(){
		alipayLayout=(LinearLayout) activity.findViewById(R.id.refund_account_alipay_ll);
		bankLayout=(LinearLayout)activity.findViewById(R.id.refund_account_bank_ll);
		
		alipayAccountEt=(EditText) activity.findViewById(R.id.alipay_account_et);
		alipayNameEt=(EditText) activity.findViewById(R.id.alipay_account_name_et);
		bankAccountEt=(EditText)activity.findViewById(R.id.bank_account_et);
		bankHolderEt=(EditText)activity.findViewById(R.id.bank_account_name_et);
		bankNameEt = (EditText) activity.findViewById(R.id.bank_name_et);
		
		tipsView = (TextView) activity.findViewById(R.id.refund_mode_tips_tv);
		
		modeGroup = (RadioGroup) activity.findViewById(R.id.refund_mode_group);
		
		// The watcher and the length filter both act on the card field's text, and that is the
		// exact string validateAccount checks and stores.
		bankCardWatcher = new BankCardTextWatcher(bankAccountEt);
		bankAccountEt.addTextChangedListener(bankCardWatcher);
		bankAccountEt.setFilters(
				new InputFilter[] { cardLengthFilter });
		
		// The listener is live from here on. It calls onModeChanged, which reads account, so any
		// change to the checked button must come after fillAccount.
		modeGroup.setOnCheckedChangeListener(modeListener);
	}
	
	private void fillViews() {
		StringUtil.setText(alipayAccountEt,account.getAlipayAccount());
		StringUtil.setText(alipayNameEt, account.getAlipayRealName());
		
		StringUtil.setText(bankNameEt, account.getBankName());
		// The card number is written only when it is non-empty; otherwise the field keeps whatever
		// text it already had.
		if(!StringUtil.isEmpty(account.getBankCardNo())){
			bankAccountEt.setText(account.getBankCardNo());
		}
		
		StringUtil.setText(bankHolderEt,account.getBankRealName());
		
		// Types 0 and 3 pick the Alipay button and types 1 and 4 pick the bank card button. Any
		// other value checks nothing, so no panel switch is triggered here.
		switch (account.getAccountType()) {
			case 0:
			case 3:
				((RadioButton)activity.findViewById(R.id.alipay_rbtn)).setChecked(true);
				break;
			case 4:
			case 1:
				((RadioButton)activity.findViewById(R.id.bankcard_rbtn)).setChecked(true);
				break;
		}
	}
	
	private void onModeChanged(int checkedId) {
		// The type is paired across modes: 1↔0 and 4↔3. For example, a model of type 4 becomes
		// type 3 when Alipay is chosen and returns to 4 when the bank card is chosen again. Types
		// outside these pairs are left as they are.
		int type = account.getAccountType();
		if(checkedId==R.id.alipay_rbtn){
			if(type==1){
				account.setAccountType(0);
			}else if(type==4){
				account.setAccountType(3);
			}
			tipsView.setText("提醒：请确保填写正确的支付宝账户及绑定的用户姓名");
			
			alipayLayout.setVisibility(View.VISIBLE);
			bankLayout.setVisibility(View.GONE);
		}else{
			if(type==0){
				account.setAccountType(1);
			}else if(type==3){
				account.setAccountType(4);
			}
			alipayLayout.setVisibility(View.GONE);
			bankLayout.setVisibility(View.VISIBLE);
			// Focus goes to the bank name field, the first one validateAccount checks in bank
			// mode.
			bankNameEt.requestFocus();
			tipsView.setText("提醒：请确保填写正确的银行卡账户信息");
		}
	}
	
	private RadioGroup.OnCheckedChangeListener modeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			onModeChanged(checkedId);
		}
	};
	
	/**
	 * 拷贝账号信息
	 */
	public RefundAccountModel copyAccount() {
		// Builds a separate model holding the current type and all six fields of account.
		// validateAccount can then write form input into it without changing the model passed to
		// fillAccount.
		RefundAccountModel model = new RefundAccountModel();
		model.setAccountType(account.getAccountType());
		model.setAlipayAccount(account.getAlipayAccount());
		model.setAlipayRealName(account.getAlipayRealName());
		model.setBankCardNo(account.getBankCardNo());
		model.setBankName(account.getBankName());
		model.setBankRealName(account.getBankRealName());
		return model;
	}
	
	/**
	 * 保存并验证账户信息
	 */
	public boolean validateAccount(RefundAccountModel model) {
		// result is never reassigned, so every failure leaves through an early return false.
		boolean result = true;
		int checkId = modeGroup.getCheckedRadioButtonId();
		
		boolean isNoData = RefundAccountChecker.isAccountEmpty(model);
		boolean checkAccountRight = RefundAccountChecker.hasOtherAccount(model);
		
		// Checks run when the model has data or RefundAccountChecker reports another account. When
		// the model is empty and has no other account, nothing is read and the method returns
		// true.
		if(!isNoData || checkAccountRight){
			//验证支付宝
			if(checkId==R.id.alipay_rbtn){
				if(StringUtil.isEmpty(alipayAccountEt.getText().toString().trim())){
					ToastUtil.showToastLong(activity, "支付宝账号不能为空!");
					return false;
				}else{
					model.setAlipayAccount(alipayAccountEt.getText().toString().trim());
					
					if(StringUtil.isEmpty(alipayNameEt.getText().toString().trim())){
						ToastUtil.showToastLong(activity, "支付宝账户名不能为空!");
						return false;
					}else{
						model.setAlipayRealName(alipayNameEt.getText().toString().trim());
					}
				}
			}else if(checkId==R.id.bankcard_rbtn){ //银行卡
				if(StringUtil.isEmpty(bankNameEt.getText().toString().trim())){
					ToastUtil.showToastLong(activity, "开户银行名称不能为空!");
					return false;
				}else{
					model.setBankName(bankNameEt.getText().toString().trim());
					
					if(StringUtil.isEmpty(bankAccountEt.getText().toString().trim())){
						ToastUtil.showToastLong(activity, "银行卡卡号不能为空!");
						return false;
					}
					
					// Length is measured on the untrimmed text. For example, 18 characters fails
					// with a format toast, while 19 passes on to the holder name check.
					if(bankAccountEt.getText().toString().length()<19){
						ToastUtil.showToastLong(activity, "银行卡卡号格式不正确!");
						return false;
					}
					// Stored untrimmed, unlike the other fields, which are saved after trim().
					model.setBankCardNo(bankAccountEt.getText().toString());
					
					if(StringUtil.isEmpty(bankHolderEt.getText().toString().trim())){
						ToastUtil.showToastLong(activity, "银行卡持卡人姓名不能为空!");
						return false;
					}else{
						model.setBankRealName(bankHolderEt.getText().toString().trim());
					}
				}
			}
		}
		
		
		// Also reached when neither radio button is checked, in which case no field is read.
		return result;
	}
}
