/*
 * Collects a bond's face value, term, coupon rate, market rate and payment mode, posts them as a
 * form to a remote calculation endpoint, and shows the Macaulay, modified and effective durations
 * that come back. The calculate button checks the network, then t_beginCalc runs beginCalc on a
 * worker thread. beginCalc validates the fields, maps the spinner position to a paymode code,
 * posts the request and stores the parsed reply in the shared json field. It then starts run() on
 * another thread, and run() hands the display work to the UI handler. That work formats the
 * figures, builds a summary text and saves it to the "MAIL" shared preferences. The views,
 * listeners and preferences editor are set up only in onActivityCreated, and only when a details
 * frame exists or the host is CalculatorContainer.
 */
package com.H_C.Tools.LCCalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 债券久期计算
 */
public class BondsDuration extends Fragment implements Runnable {
	private Button btnBeginCalc;
	private EditText edtSingleMoney;
	private EditText edtNum;
	private EditText edtPaperRatio;
	private EditText edtRealRatio;
	private LinearLayout tabRealRatio;
	private TextView txtMacaulay;
	private TextView txtMod;
	private TextView txtEff;
	/**
	 * Written by the worker thread in beginCalc just before it starts run(), which reads it inside
	 * the handler callback.
	 */
	private JSONObject json;
	private Spinner m_Spinner;
	private ArrayAdapter<CharSequence> m_adapterForSpinner;
	private ScrollView svBonds;
	/**
	 * Created when the fragment is constructed, so it is bound to that thread's looper; run()
	 * posts through it so that views are touched on that thread rather than on a worker.
	 */
	private Handler handler = new Handler();
	/**
	 * Label of the chosen payment mode; beginCalc resets it on each calculation and run() puts it
	 * into the summary text.
	 */
	private String i_type = "年付";
	/**
	 * dcm gives two decimals, e.g. 3.14159 -> "3.14"; mdf adds thousands separators, e.g. 1234.5
	 * -> "1,234.50".
	 */
	private DecimalFormat dcm = new DecimalFormat("##0.00");
	private DecimalFormat mdf = new DecimalFormat(",###.00");
	/**
	 * Both are assigned by processExtraData; run() uses the editor, so it fails if setup in
	 * onActivityCreated was skipped.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private String text = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment is wired only when the details pane is present or the host is the
		// calculator container; in any other host the view fields stay null.
		View detailsFrame = getActivity().findViewById(R.id.details);
		String acn = getActivity().getComponentName().getClassName();
		if ((detailsFrame != null)
				|| (acn
						.equals("com.H_C.Tools.LCCalculator.CalculatorContainer"))) {
			// The editor must exist before any result is saved, and the views must be found before
			// setListeners attaches handlers to them.
			processExtraData();
			findViews();
			setListeners();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bondsduration, container, false);
	}

	/**
	 * Started on a new thread by beginCalc after a 200 reply. If a key is missing or a value is
	 * not numeric, the remaining setText calls are skipped, but the scroll and the summary still
	 * run with whatever the result views already hold.
	 */
	public void run() {
		handler.post(new Runnable() {
			public void run() {
				try {
					double macaulay = Double.parseDouble(json
							.getString("macaulay"));
					double mod = Double.parseDouble(json.getString("mod"));
					double eff = Double.parseDouble(json.getString("eff"));
					txtMacaulay.setText(dcm.format(macaulay));
					txtMod.setText(dcm.format(mod));
					txtEff.setText(dcm.format(eff));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				svBonds.fullScroll(ScrollView.FOCUS_DOWN);
				// Built from the current field text, so for a zero-coupon bond it shows the coupon
				// "0" that beginCalc wrote into the field.
				text = "条件-付息方式:" + i_type + ";面值:"
						+ edtSingleMoney.getText().toString() + "元;期限:"
						+ edtNum.getText().toString() + "年;票面利率"
						+ edtPaperRatio.getText().toString() + "%;市场利率:"
						+ edtRealRatio.getText().toString() + "%\n"
						+ "结果-Macaulay久期:" + txtMacaulay.getText().toString()
						+ "年;修正久期:" + txtMod.getText().toString() + "年;有效久期:"
						+ txtEff.getText().toString() + "年\n"
						+ "<来自安卓应用--" + SysConfig.appName + ">";
				// commit writes the flag and the summary synchronously into the "MAIL" preferences
				// file opened in processExtraData.
				editor.putBoolean("HAS_RESULT", true);
				editor.putString("TEXT", text);
				editor.commit();
				GlobalVar.SendOperationInfo(getActivity(), "020103001",
						"begincalc");
			}
		});
	}

	private void processExtraData() {
		sp = getActivity().getSharedPreferences("MAIL", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * 选择利率完毕后显示结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. The returned INTEREST string is reformatted to two decimals,
		// e.g. "4.5" -> "4.50"; a non-numeric value throws NumberFormatException.
		DecimalFormat dcm = new DecimalFormat("##0.00");
		switch (resultCode) {
		case Activity.RESULT_OK:
			Bundle bd = data.getExtras();
			double iInterest = Double.parseDouble(bd.getString("INTEREST"));
			edtRealRatio.setText(dcm.format(iInterest));
			break;
		default:
			break;
		}
	}

	private void findViews() {
		svBonds = (ScrollView) getActivity().findViewById(
				R.id.bondsduration_scrollview);
		m_Spinner = (Spinner) getActivity().findViewById(
				R.id.bondsduration_spinner);
		// Items are added in the order that beginCalc's switch expects, so position 0 means "年付"
		// and position 5 means "到期还本付息"; reordering them changes the paymode codes that are sent.
		m_adapterForSpinner = new ArrayAdapter<CharSequence>(getActivity(),
				R.layout.myspinner);
		m_adapterForSpinner
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_Spinner.setAdapter(m_adapterForSpinner);
		m_adapterForSpinner.add("年付");
		m_adapterForSpinner.add("半年付");
		m_adapterForSpinner.add("季付");
		m_adapterForSpinner.add("月付");
		m_adapterForSpinner.add("零息债券");
		m_adapterForSpinner.add("到期还本付息");
		edtSingleMoney = (EditText) getActivity().findViewById(
				R.id.edt_bondsduration_singlemoney);
		edtNum = (EditText) getActivity().findViewById(
				R.id.edt_bondsduration_num);
		edtPaperRatio = (EditText) getActivity().findViewById(
				R.id.edt_bondsduration_paperratio);
		edtRealRatio = (EditText) getActivity().findViewById(
				R.id.edt_bondsduration_realratio);
		tabRealRatio = (LinearLayout) getActivity().findViewById(
				R.id.tab_bondsduration_realratio);
		// Makes the whole market-rate row react to the click listener attached in setListeners.
		tabRealRatio.setClickable(true);
		txtMacaulay = (TextView) getActivity().findViewById(
				R.id.txt_bondsduration_macaulay);
		txtMod = (TextView) getActivity().findViewById(
				R.id.txt_bondsduration_mod);
		txtEff = (TextView) getActivity()
				.findViewById(R.id.txt_bondsduration_eff);
		btnBeginCalc = (Button) getActivity().findViewById(
				R.id.btn_bondsduration_begincalc);
	}

	private void setListeners() {
		edtSingleMoney.setOnFocusChangeListener(edtFocusChange);
		m_Spinner.setOnItemSelectedListener(selected_BondsKind);
		tabRealRatio.setOnClickListener(click_SelRatio);
		btnBeginCalc.setOnClickListener(click_BeginCalc);
	}

	/**
	 * EditText失去焦点后，将格式设为千分位
	 */
	private OnFocusChangeListener edtFocusChange = new OnFocusChangeListener() {
		// When the face-value field loses focus, a numeric entry is redisplayed with separators,
		// e.g. "1000000" -> "1,000,000.00"; non-numeric text is left as typed.
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				String s = ((EditText) v).getText().toString();
				if (GlobalVar.isFloatOrInt(s)) {
					double d = Double.parseDouble(s);
					((EditText) v).setText(mdf.format(d));
				}
			}
		}
	};

	/**
	 * Both callbacks are empty; the spinner position is read only when beginCalc runs.
	 */
	private OnItemSelectedListener selected_BondsKind = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapterView, View view, int position,
				long id) {
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};

	/**
	 * 点击"参考利率"条目，显示利率选择框
	 */
	private OnClickListener click_SelRatio = new OnClickListener() {
		// Opens SelectRatio with INTEREST "0" and request code 0; the chosen rate comes back
		// through onActivityResult into the market-rate field.
		public void onClick(View view) {
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), SelectRatio.class);
			Bundle bd = new Bundle();
			bd.putString("INTEREST", "0");
			intent1.putExtras(bd);
			startActivityForResult(intent1, 0);
		}
	};

	/**
	 * 点击"开始计算"按钮时，检查网络后在后台线程开始计算
	 */
	private OnClickListener click_BeginCalc = new OnClickListener() {
		public void onClick(View view) {
			if (GlobalVar.checkNetwork(getActivity(), "")) {
				t_beginCalc();
			}
		}
	};

	/**
	 * beginCalc does blocking HTTP, so it runs on a new thread. Any exception it does not catch
	 * itself is only printed.
	 */
	private void t_beginCalc() {
		Runnable r = new Runnable() {
			public void run() {
				try {
					beginCalc();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * 上传参数进行金融计算
	 */
	private void beginCalc() {
		// Defaults to the annual code; the switch then overrides it. For example, position 1 sends
		// "6" with the label "半年付", and position 4 sends "0" and also clears the coupon field.
		String PayMode = "12";
		i_type = "年付";
		int n = m_Spinner.getSelectedItemPosition();
		switch (n) {
		case 0:
			PayMode = "12";
			i_type = "年付";
			break;
		case 1:
			PayMode = "6";
			i_type = "半年付";
			break;
		case 2:
			PayMode = "3";
			i_type = "季付";
			break;
		case 3:
			PayMode = "1";
			i_type = "月付";
			break;
		case 4:
			PayMode = "0";
			i_type = "零息债券";
			// Set on the main thread, before run() reads the field for the summary; the coupon
			// rate sent below is "0" whatever the field holds.
			GlobalVar.onMainThread(getActivity(), new Runnable() {
				public void run() {
					edtPaperRatio.setText("0");
				}
			});
			break;
		case 5:
			PayMode = "all";
			i_type = "到期还本付息";
			break;
		}
		// The first empty field in this order wins: a dialog is shown and focus moves to that
		// field. The coupon check is skipped for zero-coupon bonds (n == 4), and the market-rate
		// check applies only when n == 4.
		if (edtSingleMoney.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入债券面值。");
			GlobalVar.RequestFocus(edtSingleMoney);
		} else if (edtNum.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入债券期限。");
			GlobalVar.RequestFocus(edtNum);
		} else if (edtPaperRatio.getText().toString().equals("") && (n != 4)) {
			GlobalVar.InfoDialog(getActivity(), "请输入票面利率。");
			GlobalVar.RequestFocus(edtPaperRatio);
		} else if (edtRealRatio.getText().toString().equals("") && (n == 4)) {
			GlobalVar.InfoDialog(getActivity(), "请输入市场利率。");
			GlobalVar.RequestFocus(edtRealRatio);
		} else {
			// Strips the separators that the focus listener added, so "1,000,000.00" is sent as a
			// plain number.
			String SingleMoney = MyMath.deleteComma(edtSingleMoney.getText()
					.toString());
			String Num = edtNum.getText().toString();
			String PaperRatio;
			if (n == 4) {
				PaperRatio = "0";
			} else {
				PaperRatio = edtPaperRatio.getText().toString();
			}
			String RealRatio;
			// A blank market rate falls back to the coupon field's text, e.g. coupon "5" with an
			// empty market field sends realratio "5".
			if (edtRealRatio.getText().toString().equals("")) {
				RealRatio = edtPaperRatio.getText().toString();
			} else {
				RealRatio = edtRealRatio.getText().toString();
			}
			String uriAPI = "http://calc.example/lccalc/bondsduration.php"; // 上传到服务器端
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("paymode", PayMode));
			params.add(new BasicNameValuePair("singlemoney", SingleMoney));
			params.add(new BasicNameValuePair("num", Num));
			params.add(new BasicNameValuePair("paperratio", PaperRatio));
			params.add(new BasicNameValuePair("realratio", RealRatio));
			try {
				// Sends the five fields form-encoded as UTF-8.
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);
				// Only a 200 status leads to parsing; any other status shows a toast, hides the
				// keyboard and returns without touching the results.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					// A reply that is not valid JSON throws JSONException here, which the generic
					// catch below handles.
					json = new JSONObject(strResult);
					// Runs this fragment's run() on a new thread, which posts the display work to
					// the handler.
					new Thread(this).start();
				} else {
					GlobalVar.ShowToast(getActivity(),
							"请求无响应,请升级程序或联系开发者!", Toast.LENGTH_LONG);
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					return;
				}
			} catch (ClientProtocolException e) {
				GlobalVar.ShowToast(getActivity(),
						"3:" + e.getMessage().toString(), Toast.LENGTH_SHORT);
				e.printStackTrace();
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return;
			} catch (IOException e) {
				GlobalVar.ShowToast(getActivity(),
						"无法连接云计算服务器,请检查网络!", Toast.LENGTH_SHORT);
				e.printStackTrace();
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return;
			} catch (Exception e) {
				GlobalVar.ShowToast(getActivity(),
						"5:" + e.getMessage().toString(), Toast.LENGTH_SHORT);
				e.printStackTrace();
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return;
			}
			// The keyboard is also hidden after a successful request, while the results are still
			// being posted.
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
