/*
 * Runs a two-screen withdrawal flow: the first screen collects an account type (id "0" or "1" in
 * accountType), payout account details, an amount and a server-sent verification code, and the
 * second screen shows a read-only summary. onCreate binds the views, reads the available balance
 * from the launching intent, installs response listeners on apiClient and requests the bank list.
 * User taps reach onClick, which opens pickers, requests a code, or validates and submits. Each
 * server reply is parsed into a map whose "code" decides the outcome: -1 sends the user to login
 * and closes the screen, -2 and, in most handlers, -999 show the server message, and 1000 applies
 * the returned data. Prefilled account fields show masked text, so any field that still contains
 * "*" is swapped for the saved unmasked value before sending.
 */
package com.lorratix.app.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.WebViewActivity;
import com.lorratix.app.activity.login.LoginActivity;
import com.lorratix.app.base.BaseActivity;
import com.lorratix.app.util.ToastUtil;
import com.lorratix.app.net.ParamBuilder;
import com.lorratix.app.net.UrlBuilder;
import com.lorratix.app.view.BankPickerPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.util.AppUtil;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;

/**
 * context, apiClient, session and closeKeyboard are not declared here and come from BaseActivity;
 * onClick is the single click handler for every view registered with this.
 */
public class Withdrawal2Activity extends BaseActivity {

    private final String logTag = LogUtil.makeLogTag(Withdrawal2Activity.class);

    /**
     * slide1 is the input screen; slide2 is the summary screen and is looked up only in
     * showConfirmView.
     */
    private RelativeLayout slide1;
    private RelativeLayout slide2;

    private LinearLayout backLayout;
    /**
     * These view fields start out bound to screen-one views; showConfirmView rebinds most of them
     * to screen-two views, so after that point they no longer refer to the inputs.
     */
    EditText accountTypeInput;
    LinearLayout alipayLayout;
    private EditText alipayAccountInput;
    private EditText alipayNameInput;
    LinearLayout bankLayout;
    EditText bankNameInput;
    private EditText bankCardInput;
    private EditText bankCardNameInput;
    private EditText amountInput;

    private EditText verifyCodeInput;
    TextView sendCodeButton;

    private CheckBox agreementCheckBox;
    private TextView agreementText;
    private Button submitButton;

    private TextView tipText;
    private Button closeButton;

    /**
     * Available balance parsed from the "restCash" intent extra; validateAndSubmit rejects any
     * amount above it.
     */
    private float restCash = 0.00f;
    /**
     * Trimmed amount text captured by validateAndSubmit and echoed on the summary screen.
     */
    private String amount = "0";

    /**
     * A new timer is created on each code request, and onDestroy cancels the last one.
     */
    private VerifyCodeTimer countDownTimer = null;

    Map accountType; // 0: alipay; 1: bank card
    /**
     * Rebuilt every time the account-type picker opens.
     */
    private List accountTypes;

    /**
     * Currently selected bank, a map with String "id" and "name"; showBankList defaults it to the
     * first list entry.
     */
    Map bank;
    /**
     * Bank list from the server after showBankList renames its keys to "id" and "name".
     */
    private List bankList;

    /**
     * Readiness flags combined by updateSubmitState; restCashLoaded is set in initData and
     * bankListLoaded in showBankList.
     */
    boolean restCashLoaded;
    boolean alipayAccountValid = false;
    boolean alipayNameValid = false;
    boolean amountValid = false;
    boolean verifyCodeValid = false;
    // card
    boolean bankCardValid = false;
    boolean bankListLoaded = false;
    boolean bankCardNameValid = false;

    /**
     * Code returned by the server in onVerifyCodeResult; the typed code must equal it before
     * submitCashOut runs.
     */
    private String verifyCode = "";

    /**
     * Trimmed input captured by validateAndSubmit; it may still be the masked text that
     * showAliAccountInfo put into the field.
     */
    private String alipayAccount = "";
    private String alipayName = "";
    /**
     * Unmasked values from the server, sent in place of any input that still contains "*".
     */
    String savedAlipayAccount = "";
    String savedAlipayName = "";

    /**
     * Bank-card counterparts of the alipay input fields, with the same masked-input rule.
     */
    private String bankCardAccount = "";
    private String bankCardName = "";
    String savedBankCardAccount = "";
    String savedBankCardName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtil.initSystemBar((Activity) context, R.color.status_bar_color_white);

        setContentView(R.layout.activity_withdrawal2);

        // Views must be bound first, because initData writes the hint into amountInput and
        // bindListeners attaches to the same fields.
        initViews();

        initData();

        bindListeners();
    }

    protected void initViews() {
        slide1 = (RelativeLayout) findViewById(R.id.slide1);

        backLayout = (LinearLayout) findViewById(R.id.back_layout);

        accountTypeInput = (EditText) findViewById(R.id.sldie1AccountType);

        alipayLayout = (LinearLayout) findViewById(R.id.sldie1Alipay);
        alipayAccountInput = (EditText) findViewById(R.id.sldie1AlipayAccount);
        alipayNameInput = (EditText) findViewById(R.id.sldie1AlipayName);

        bankLayout = (LinearLayout) findViewById(R.id.sldie1Bank);
        bankNameInput = (EditText) findViewById(R.id.bankName);
        bankCardInput = (EditText) findViewById(R.id.sldie1BankCard);
        bankCardNameInput = (EditText) findViewById(R.id.bankCardName);

        amountInput = (EditText) findViewById(R.id.sldie1Amount);

        verifyCodeInput = (EditText) findViewById(R.id.verifyCodeInput);
        sendCodeButton = (TextView) findViewById(R.id.sendCodeButton);

        agreementCheckBox = (CheckBox) findViewById(R.id.sldie1AcceptAgreement);
        agreementText = (TextView) findViewById(R.id.sldie1Agreement);
        submitButton = (Button) findViewById(R.id.sldie1SubmitButton);
    }

    protected void initData() {
        Intent intent = getIntent();
        String str = intent.getStringExtra("restCash");
        // The launching intent must carry a numeric "restCash" string; a missing or non-numeric
        // extra makes parseFloat throw and onCreate fail.
        restCash = Float.parseFloat(str);
        // The balance is formatted into the amount hint, so the user sees the limit before typing.
        str = String.format(getString(R.string.rest_cash_tip), restCash);
        amountInput.setHint(str);
        restCashLoaded = true;

        // Listeners are installed before loadBankList so that the bank-list response has a
        // handler.
        apiClient.setOnGetStringListener(new WithdrawalStringListener(this));
        apiClient.setOnOtherMessageListener(new WithdrawalMessageListener(this));

        loadBankList();
    }

    protected void bindListeners() {
        backLayout.setOnClickListener(this);
        accountTypeInput.setOnClickListener(this);
        bankNameInput.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Each watcher receives this activity, which lets it reach the fields and flags above.
        alipayAccountInput.addTextChangedListener(new AlipayAccountWatcher(this));
        alipayNameInput.addTextChangedListener(new AlipayNameWatcher(this));
        bankCardInput.addTextChangedListener(new BankCardWatcher(this));
        bankCardNameInput.addTextChangedListener(new BankCardNameWatcher(this));
        verifyCodeInput.addTextChangedListener(new VerifyCodeWatcher(this));
        amountInput.addTextChangedListener(new AmountWatcher(this));
        agreementCheckBox
                .setOnCheckedChangeListener(new AgreementCheckListener(this));

    }

    @Override
    public void onClick(View v) {
        // Every picker and send action closes the soft keyboard first, so the popup or toast is
        // not hidden behind it.
        switch (v.getId()) {
        case R.id.back_layout:
            closeKeyboard();
            finish();
            break;
        case R.id.sendCodeButton:
            closeKeyboard();
            requestVerifyCode();
            break;
        case R.id.sldie1AccountType:
            closeKeyboard();
            showAccountTypePicker();
            break;
        case R.id.bankName:
            closeKeyboard();
            showBankPicker();
            break;
        case R.id.sldie1Agreement:
            // Opens the agreement page in WebViewActivity, passing the screen title and page
            // address as extras.
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", getString(R.string.withdrawal_agreement));
            intent.putExtra("url", "http://203.0.113.10:8080/api/static/upload/agreement.htm");
            startActivity(intent);
            break;
        case R.id.sldie1SubmitButton:
            validateAndSubmit();
            break;
        // button1 is closeButton on the summary screen; it is registered only in showConfirmView,
        // so this case can fire only after that screen is shown.
        case R.id.button1:
            closeKeyboard();
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * accountType must be non-null here. For id "0" the button enables only when both alipay
     * flags, amountValid and restCashLoaded are true. Any other id needs both bank-card flags,
     * bankListLoaded, amountValid and restCashLoaded. The verify-code flag is not part of either
     * rule.
     */
    protected void updateSubmitState() {
        if ("0".equals(accountType.get("id"))) {
            if (alipayAccountValid && alipayNameValid && amountValid
                    && restCashLoaded) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        } else {
            if (bankCardValid && bankCardNameValid && bankListLoaded
                    && amountValid && restCashLoaded) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    }

    protected void requestVerifyCode() {
        // The send button is disabled before the request goes out, and the timer started with
        // 60000 ms and a 1000 ms step governs the wait before another code can be requested.
        sendCodeButton.setEnabled(false);
        countDownTimer = new VerifyCodeTimer(this, 60000, 1000);
        countDownTimer.start();

        Map params = new HashMap();
        // The only parameter is the session username under the "Uid" key, sent through the HTTPS
        // URL and parameter builders.
        params.put("Uid",session.getUsername());
        apiClient.submit(context, null, null, "HTTPS-POST","getVerifyCode", UrlBuilder.buildHttpsUrl(context, "api/verify/verifycode"),"", ParamBuilder.buildHttpsParams(context, params), null, null, null);

    }

    /**
     * The code is cast to String and parsed with Integer.valueOf, so a non-string or non-numeric
     * "code" throws rather than reaching the parse-error toast.
     */
    protected void onVerifyCodeResult(String resultString) {
        Map result = JSONUtil.toSimpleMap(resultString);

        if (result.get("code") != null) {
            String code = (String) result.get("code");
            switch (Integer.valueOf(code)) {
            case -1:
                if (result.get("msg") != null) {
                    String msg = (String) result.get("msg");
                    ToastUtil.showMessage(context, msg);
                }
                startActivity(new Intent(context, LoginActivity.class));
                closeKeyboard();
                finish();
                break;
            case -2:
                if (result.get("msg") != null) {
                    String msg = (String) result.get("msg");
                    ToastUtil.showMessage(context, msg);
                }
                break;
            case -999:
                if (result.get("msg") != null) {
                    String msg = (String) result.get("msg");
                    ToastUtil.showMessage(context, msg);
                }
                break;
            // On success the returned "verifycode" is stored; the confirmation toast appears only
            // when the reply also carries a "msg".
            case 1000:
                if (result.get("msg") != null) {
                    ToastUtil.showToast(context, R.string.verify_code_sent);
                }
                verifyCode = (String) result.get("verifycode");
                break;
            default:
                break;
            }
        } else {
            ToastUtil.showToast(context, R.string.error_parsing_data);
        }
    }

    /**
     * The two choices are rebuilt on every call, bank card (id "1") first and alipay (id "0")
     * second, in the same id/name shape the bank list uses so one popup class serves both.
     */
    private void showAccountTypePicker() {
        accountTypes = new ArrayList();
        Map accountType1 = new HashMap();
        accountType1.put("id", "1");
        accountType1.put("name", getString(R.string.bank_card));
        accountTypes.add(accountType1);
        Map accountType2 = new HashMap();
        accountType2.put("id", "0");
        accountType2.put("name", getString(R.string.alipay_account));
        accountTypes.add(accountType2);
        if (accountTypes != null && accountTypes.size() > 0) {
            BankPickerPopup itemPopup = new BankPickerPopup(context, accountTypes);
            itemPopup
                    .setOnItemSelectedListener(new AccountTypeSelectListener(this));
            // The popup is anchored to the bottom centre of withdrawal_layout with no offset.
            itemPopup
                    .showAtLocation(findViewById(R.id.withdrawal_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Nothing is shown until showBankList has stored a non-empty list.
     */
    private void showBankPicker() {
        if (bankList != null && bankList.size() > 0) {
            BankPickerPopup itemPopup = new BankPickerPopup(context, bankList);
            itemPopup
                    .setOnItemSelectedListener(new BankSelectListener(this));
            itemPopup
                    .showAtLocation(findViewById(R.id.withdrawal_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Sends an empty parameter map; the reply is handled by onAliAccountInfoResult.
     */
    final void loadAliAccountInfo() {
        Map queryParams = new HashMap();
        apiClient.load(context, null, null, "POST","getAliAccountInfo", UrlBuilder.buildUrl(context, "api/bskoutaccount/aplayname"), "",ParamBuilder.buildParams(context, queryParams));
    }

    protected void onAliAccountInfoResult(String resultString) {
        Map result = JSONUtil.toMap(resultString);
        if (result.get("code") != null) {
            // toString accepts a numeric or a string "code", unlike the cast used in
            // onVerifyCodeResult.
            String code = result.get("code").toString();
            switch (Integer.valueOf(code)) {
            case -1:
                if (result.get("msg") != null) {
                    String msg = result.get("msg").toString();
                    ToastUtil.showMessage(context, msg);
                }
                startActivity(new Intent(context, LoginActivity.class));
                closeKeyboard();
                finish();
                break;
            case -2:
                if (result.get("msg") != null) {
                    String msg = result.get("msg").toString();
                    ToastUtil.showMessage(context, msg);
                }
                break;
            case 1000:
                showAliAccountInfo(result);
                break;
            default:
                break;
            }
        } else {
            ToastUtil.showToast(context, R.string.error_parsing_data);
        }
    }

    /**
     * Stores the raw account and name, then shows the account masked and the name in full; a
     * missing "aplayname" or "aplaychinese" key throws on toString.
     */
    private void showAliAccountInfo(Map result) {
        if (result.get("result") != null) {
            Map data = (Map) result.get("result");
            savedAlipayAccount = data.get("aplayname").toString();
            savedAlipayName = data.get("aplaychinese").toString();
            alipayAccountInput.setText(maskAccount(savedAlipayAccount));
            alipayNameInput.setText(savedAlipayName);
        } else {
            ToastUtil.showToast(context, R.string.error_parsing_data);
        }
    }

    /**
     * Called once from initData; the reply is handled by onBankListResult.
     */
    private void loadBankList() {
        Map queryParams = new HashMap();
        apiClient.load(context, null, null, "POST","getBankName", UrlBuilder.buildUrl(context, "api/bskoutaccount/bankname"), "",ParamBuilder.buildParams(context, queryParams));
    }

    protected void onBankListResult(String resultString) {
        Map result = JSONUtil.toMap(resultString);
        if (result.get("code") != null) {
            String code = result.get("code").toString();
            switch (Integer.valueOf(code)) {
            case -1:
                if (result.get("msg") != null) {
                    String msg = result.get("msg").toString();
                    ToastUtil.showMessage(context, msg);
                }
                startActivity(new Intent(context, LoginActivity.class));
                closeKeyboard();
                finish();
                break;
            case -2:
                if (result.get("msg") != null) {
                    String msg = result.get("msg").toString();
                    ToastUtil.showMessage(context, msg);
                }
                break;
            case -999:
                if (result.get("msg") != null) {
                    String msg = result.get("msg").toString();
                    ToastUtil.showMessage(context, msg);
                }
                break;
            case 1000:
                showBankList(result);
                break;
            default:
                break;
            }
        } else {
            ToastUtil.showToast(context, R.string.error_parsing_data);
        }
    }

    /**
     * Each entry is rewritten in place so that "id" becomes a String and "bankname" is renamed
     * "name", the keys BankPickerPopup and the rest of this class read.
     */
    private void showBankList(Map result) {
        if (result.get("result") != null) {
            bankList = (List) result.get("result");
            for (int i = 0; i < bankList.size(); i++) {
                Map bank = (Map) bankList.get(i);
                // remove then put replaces the value under the same key with its String form; an
                // entry without "id" or "bankname" throws on toString.
                bank.put("id", bank.remove("id").toString());
                bank.put("name", bank.remove("bankname").toString());
            }
            if (bankList.size() > 0) {
                // This assigns the field bank, not the loop's local, so the first bank becomes the
                // default selection and its name fills bankNameInput.
                bank = (Map) bankList.get(0);
                bankNameInput.setText((CharSequence) bank.get("name"));
                // bankListLoaded stays false for an empty list, which keeps submit disabled for
                // the bank-card type.
                bankListLoaded = true;
            }
        } else {
            ToastUtil.showToast(context, R.string.error_parsing_data);
        }
    }

    /**
     * Needs bank to be set, so it can only run after a bank list with at least one entry has
     * loaded; the request is keyed by the bank's name.
     */
    final void loadBankAccountInfo() {
        Map queryParams = new HashMap();
        queryParams.put("bankname", (String) bank.get("name"));
        apiClient.load(context, null, null, "POST", "getBankAccountInfo", UrlBuilder.buildUrl(context, "api/bskoutaccount/bankaccount"), "",ParamBuilder.buildParams(context, queryParams));
    }

    protected void onBankAccountInfoResult(String resultString) {
        Map result = JSONUtil.toMap(resultString);
        if (result.get("code") != null) {
            String code = result.get("code").toString();
            switch (Integer.valueOf(code)) {
            case -1:
                if (result.get("msg") != null) {
                    String msg = result.get("msg").toString();
                    ToastUtil.showMessage(context, msg);
                }
                startActivity(new Intent(context, LoginActivity.class));
                closeKeyboard();
                finish();
                break;
            case -2:
                if (result.get("msg") != null) {
                    String msg = result.get("msg").toString();
                    ToastUtil.showMessage(context, msg);
                }
                break;
            case 1000:
                showBankAccountInfo(result);
                break;
            default:
                break;
            }
        } else {
            ToastUtil.showToast(context, R.string.error_parsing_data);
        }
    }

    /**
     * bank may be the same map object stored in bankList by showBankList, so overwriting its id
     * and name here also changes that list entry. The card number is shown masked and the holder
     * name in full.
     */
    private void showBankAccountInfo(Map result) {
        if (result.get("result") != null) {
            Map data = (Map) result.get("result");
            bank.put("id", data.get("id").toString());
            bank.put("name", data.get("bankname").toString());
            savedBankCardAccount = data.get("cardaccount").toString();
            savedBankCardName = data.get("cardname").toString();
            bankCardInput.setText(maskAccount(savedBankCardAccount));
            bankCardNameInput.setText(savedBankCardName);
        } else {
            ToastUtil.showToast(context, R.string.error_parsing_data);
        }
    }

    // Keeps the first four characters and either the e-mail domain or the last three characters.
    private String maskAccount(String account) {
        // Keeps up to four leading characters plus "****" plus either everything from "@" or the
        // last three characters. "abcdefg@host" gives "abcd****@host"; "6222123456789" gives
        // "6222****789"; a short value repeats itself, so "ab" gives "ab****ab".
        if (account.contains("@")) {
            return new StringBuilder(account.substring(0, Math.min(4, account.length()))).append("****")
                    .append(account.substring(account.indexOf("@"), account.length()))
                    .toString();
        } else {
            return new StringBuilder(account.substring(0, Math.min(4, account.length()))).append("****")
                    .append(account.substring(Math.max(0, account.length() - 3), account.length()))
                    .toString();
        }
    }

    /**
     * Checks that the account fields for the chosen type are not empty, then checks the amount
     * against restCash, then checks the typed code against verifyCode. Submit is disabled first
     * and re-enabled on each early return shown below.
     */
    private void validateAndSubmit() {
        if ("0".equals(accountType.get("id"))) {
            submitButton.setEnabled(false);

            alipayAccount = alipayAccountInput.getText().toString().trim();
            if ("".equals(alipayAccount)) {
                ToastUtil.showToast(context, R.string.error_alipay_account_required);
                submitButton.setEnabled(true);
                return;
            }

            alipayName = alipayNameInput.getText().toString().trim();
            if ("".equals(alipayName)) {
                ToastUtil.showToast(context, R.string.error_alipay_name_required);
                submitButton.setEnabled(true);
                return;
            }

        } else {
            submitButton.setEnabled(false);

            bankCardAccount = bankCardInput.getText().toString().trim();
            if ("".equals(bankCardAccount)) {
                // The bank-card branch reuses the alipay error messages for its empty-field
                // checks.
                ToastUtil.showToast(context, R.string.error_alipay_account_required);
                submitButton.setEnabled(true);
                return;
            }

            bankCardName = bankCardNameInput.getText().toString().trim();
            if ("".equals(bankCardName)) {
                ToastUtil.showToast(context, R.string.error_alipay_name_required);
                submitButton.setEnabled(true);
                return;
            }

        }
        // An empty amount counts as 0, so it passes the balance check; non-numeric text makes
        // parseFloat throw.
        amount = amountInput.getText().toString().trim();

        float amountCash = 0;
        if (!"".equals(amount)) {
            amountCash = Float.parseFloat(amount);
        }

        // With restCash 100.0 and amount "150", 100.0 < 150.0 shows the not-enough toast and
        // re-enables submit; "100" is allowed because the test is strictly less than.
        if (restCash < amountCash) {
            ToastUtil.showToast(context, R.string.error_rest_cash_not_enough);
            submitButton.setEnabled(true);
        } else {
            String inputCode = verifyCodeInput.getText().toString().trim();
            // Compared with the last server-issued code held in verifyCode; the request is sent
            // only when they match.
            if (!verifyCode.equals(inputCode)) {
                ToastUtil.showToast(context, R.string.error_verify_code);
            } else {
                submitCashOut();
            }
        }

    }

    /**
     * Builds the cash-out request from the values validateAndSubmit captured, and re-reads amount
     * and the typed code from their fields.
     */
    private void submitCashOut() {
        Map params = new HashMap();
        // This local amount shadows the field of the same name.
        String amount = amountInput.getText().toString().trim();
        params.put("rmb", amount);
        // isbank carries the account type id: "0" for alipay, "1" for bank card.
        params.put("isbank", (String) accountType.get("id"));

        if ("0".equals(accountType.get("id"))) {
            // A "*" means the field still shows masked prefilled text, so the saved raw value is
            // sent instead. For example, "6222****789" in the card field sends
            // savedBankCardAccount.
            if (alipayAccount.contains("*")) {
                params.put("aplayname", savedAlipayAccount);
            } else {
                params.put("aplayname", alipayAccount);
            }
            if (alipayName.contains("*")) {
                params.put("aplaychinese", savedAlipayName);
            } else {
                params.put("aplaychinese", alipayName);
            }
        } else {
            params.put("bankname", (String) bank.get("name"));
            if (bankCardAccount.contains("*")) {
                params.put("cardaccount", savedBankCardAccount);
            } else {
                params.put("cardaccount", bankCardAccount);
            }
            if (bankCardName.contains("*")) {
                params.put("cardname", savedBankCardName);
            } else {
                params.put("cardname", bankCardName);
            }
        }

        params.put("verifycode", verifyCodeInput.getText().toString().trim());
        apiClient.save(context, null, null, "POST","submitMoneyData", UrlBuilder.buildUrl(context,"api/bskbill/cashout"), "",ParamBuilder.buildParams(context, params), null, null, null);
    }

    /**
     * On 1000 the payout account is saved back to the server when it changed, and the session is
     * flagged so other screens know the balance changed; this handler does not switch to the
     * summary screen.
     */
    protected void onSubmitResult(String resultString) {
        Map result = JSONUtil.toMap(resultString);
        if (result.get("code") != null) {
            String code = result.get("code").toString();
            switch (Integer.valueOf(code)) {
            case -1:
                if (result.get("msg") != null) {
                    String msg = result.get("msg").toString();
                    ToastUtil.showMessage(context, msg);
                }
                startActivity(new Intent(context, LoginActivity.class));
                closeKeyboard();
                finish();
                break;
            case -2:
                if (result.get("msg") != null) {
                    String msg = result.get("msg").toString();
                    ToastUtil.showMessage(context, msg);
                }
                break;
            case 1000:
                if ("0".equals(accountType.get("id"))) {
                    updateAliAccountInfo();
                } else {
                    updateBankAccountInfo();
                }
                session.setBalanceChanged(true);
                break;
            case -999:
                if (result.get("msg") != null) {
                    String msg = result.get("msg").toString();
                    ToastUtil.showMessage(context, msg);
                }
                break;
            default:
                break;
            }
        } else {
            ToastUtil.showToast(context, R.string.error_parsing_data);
        }
    }

    /**
     * Runs only when the captured input differs from the saved values. If the fields still hold
     * the masked text, alipayAccount differs from savedAlipayAccount, so the request is sent and
     * carries the saved values.
     */
    private void updateAliAccountInfo() {
        if (!savedAlipayAccount.equals(alipayAccount)
                || !savedAlipayName.equals(alipayName)) {
            Map params = new HashMap();
            if (alipayAccount.contains("*")) {
                params.put("aplayname", savedAlipayAccount);
            } else {
                params.put("aplayname", alipayAccount);
            }
            if (alipayName.contains("*")) {
                params.put("aplaychinese", savedAlipayName);
            } else {
                params.put("aplaychinese", alipayName);
            }
            apiClient.save(context, null, null, "POST", "updateAliAccountInfo", UrlBuilder.buildUrl(context,"api/bskoutaccount/updateaccount"), "", ParamBuilder.buildParams(context, params), null, null, null);
        }
    }
    
    /**
     * Same rule as updateAliAccountInfo for bank cards, and it also sends the currently selected
     * bank name.
     */
    private void updateBankAccountInfo() {
        if (!savedBankCardAccount.equals(bankCardAccount)
                || !savedBankCardName.equals(bankCardName)) {
            Map params = new HashMap();
            params.put("bankname", (String) bank.get("name"));
            if (bankCardAccount.contains("*")) {
                params.put("cardaccount", savedBankCardAccount);
            } else {
                params.put("cardaccount", bankCardAccount);
            }
            if (bankCardName.contains("*")) {
                params.put("cardname", savedBankCardName);
            } else {
                params.put("cardname", bankCardName);
            }
            apiClient.save(context, null, null, "POST", "updateBankAccountInfo", UrlBuilder.buildUrl(context,"api/bskoutaccount/updatebankaccount"), "", ParamBuilder.buildParams(context, params), null, null, null);
        }
    }

    /**
     * Rebinds the shared view fields to the summary screen's views, hides the input screen and
     * fills the summary from the values captured at submit time. After this call those fields no
     * longer point at the input widgets.
     */
    protected void showConfirmView() {
        slide2 = (RelativeLayout) findViewById(R.id.confirmLayout);
        tipText = (TextView) findViewById(R.id.headerText);
        accountTypeInput = (EditText) findViewById(R.id.slide2AccountType);
        alipayLayout = (LinearLayout) findViewById(R.id.slide2Alipay);
        alipayAccountInput = (EditText) findViewById(R.id.slide2AlipayAccount);
        alipayNameInput = (EditText) findViewById(R.id.slide2AlipayName);
        bankLayout = (LinearLayout) findViewById(R.id.slide2Bank);
        bankCardInput = (EditText) findViewById(R.id.slide2BankCard);
        bankNameInput = (EditText) findViewById(R.id.slide2BankName);
        bankCardNameInput = (EditText) findViewById(R.id.slide2BankCardName);
        amountInput = (EditText) findViewById(R.id.slide2Amount);
        closeButton = (Button) findViewById(R.id.button1);

        slide1.setVisibility(View.GONE);

        // Only the detail block for the chosen account type is shown.
        if ("0".equals(accountType.get("id"))) {
            alipayLayout.setVisibility(View.VISIBLE);
            bankLayout.setVisibility(View.GONE);
        } else {
            alipayLayout.setVisibility(View.GONE);
            bankLayout.setVisibility(View.VISIBLE);
        }
        slide2.setVisibility(View.VISIBLE);

        // The withdrawal_applied text is formatted into withdraw_successfully, and its first
        // occurrence is found so only that substring is coloured; the span runs from start to
        // start plus its length.
        String tipHighlight = getString(R.string.withdrawal_applied);
        String tipStr = String.format(getString(R.string.withdraw_successfully), tipHighlight);
        int start = tipStr.indexOf(tipHighlight);
        SpannableStringBuilder ssb = new SpannableStringBuilder(tipStr);
        ForegroundColorSpan fcs = new ForegroundColorSpan(
                this.context.getResources().getColor(
                        R.color.text_green));
        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted right after the highlight take the colour,
        // but not text inserted before it.
        ssb.setSpan(fcs, start, start + tipHighlight.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tipText.setText(ssb);

        accountTypeInput.setText((CharSequence) accountType.get("name"));
        if ("0".equals(accountType.get("id"))) {
            // The summary shows the captured input masked again; if that input was already masked
            // text, masking applies a second time.
            alipayAccountInput.setText(maskAccount(alipayAccount));
            alipayNameInput.setText(alipayName);
        } else {
            bankCardInput.setText(maskAccount(bankCardAccount));
            bankNameInput.setText((CharSequence) bank.get("name"));
            bankCardNameInput.setText(bankCardName);
        }
        amountInput.setText(amount);

        // Registering here is what lets the button1 case in onClick close the screen.
        closeButton.setOnClickListener(this);

        closeKeyboard();
    }

    /**
     * Uses the same code handling as the other replies; success (1000) switches to the summary
     * screen.
     */
    protected void onPreviewResult(String resultString) {
        Map result = JSONUtil.toMap(resultString);
        if (result.get("code") != null) {
            String code = result.get("code").toString();
            switch (Integer.valueOf(code)) {
            case -1:
                if (result.get("msg") != null) {
                    String msg = result.get("msg").toString();
                    ToastUtil.showMessage(context, msg);
                }
                startActivity(new Intent(context, LoginActivity.class));
                closeKeyboard();
                finish();
                break;
            case -2:
                if (result.get("msg") != null) {
                    String msg = result.get("msg").toString();
                    ToastUtil.showMessage(context, msg);
                }
                break;
            case 1000:
                showConfirmView();
                break;
            case -999:
                if (result.get("msg") != null) {
                    String msg = result.get("msg").toString();
                    ToastUtil.showMessage(context, msg);
                }
                break;
            default:
                break;
            }
        } else {
            ToastUtil.showToast(context, R.string.error_parsing_data);
        }
    }

    /**
     * Handles replies exactly as onPreviewResult does, with 1000 showing the summary screen.
     */
    protected void onConfirmResult(String resultString) {
        Map result = JSONUtil.toMap(resultString);
        if (result.get("code") != null) {
            String code = result.get("code").toString();
            switch (Integer.valueOf(code)) {
            case -1:
                if (result.get("msg") != null) {
                    String msg = result.get("msg").toString();
                    ToastUtil.showMessage(context, msg);
                }
                startActivity(new Intent(context, LoginActivity.class));
                closeKeyboard();
                finish();
                break;
            case -2:
                if (result.get("msg") != null) {
                    String msg = result.get("msg").toString();
                    ToastUtil.showMessage(context, msg);
                }
                break;
            case 1000:
                showConfirmView();
                break;
            case -999:
                if (result.get("msg") != null) {
                    String msg = result.get("msg").toString();
                    ToastUtil.showMessage(context, msg);
                }
                break;
            default:
                break;
            }
        } else {
            ToastUtil.showToast(context, R.string.error_parsing_data);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the countdown from ticking after the activity is gone; the timer is
        // null if no code was ever requested.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        sendCodeButton.setVisibility(View.GONE);
    }
    
}
