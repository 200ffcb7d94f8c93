/*
 * Fragment that converts an amount with an exchange rate, shows the result and stores a summary in
 * shared preferences. Rate data are fetched by HTTP POST on a worker thread (t_getExRateInfo, then
 * getExRateInfo), which saves the JSON list in json and starts this Runnable. run posts to the UI
 * handler to add the currency names to both spinners once, and to open ExrateList when the rate
 * tab was tapped. Spinner picks call refreshRate, which derives the rate from the two chosen
 * entries. The calculate button multiplies amount by rate.
 */
package com.H_C.Tools.LCCalculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForeignExchange extends Fragment implements Runnable
{
	private EditText edtRate;
	private EditText edtMoney;
	private TextView txtResult;

	private Button btnBeginCalc;
	private RadioGroup rgInput;
	private LinearLayout tab_Exrate;
	private Spinner spinner_Cybz;
	private Spinner spinner_Dhbz;
	private ArrayAdapter<CharSequence> adapter_Cybz;
	private ArrayAdapter<CharSequence> adapter_Dhbz;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	/**
	 * The "namelist" array from the server. Entry i sits at spinner position i+1, because position
	 * 0 is the fixed 人民币 entry.
	 */
	private JSONArray json;
	/**
	 * Forwarded to ExrateList as VERSION.
	 */
	private String exrate_version;

	/**
	 * timer runs updateTimeElasped; handler lets run hand work back to the thread that built the
	 * fragment.
	 */
	private Handler timer = new Handler();
	private Handler handler = new Handler();

	/**
	 * Summary built by a successful calculation and saved under TEXT.
	 */
	private String text = "";

	/**
	 * Last spinner positions handled. They start at 0, so the first selection callback for
	 * position 0 triggers no refresh.
	 */
	private int idx_Cybz = 0;
	private int idx_Dhbz = 0;

	/**
	 * Rows keyed XH, HBMC and HL, rebuilt each time the rate list is shown.
	 */
	private ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();

	private ScrollView svForex;

	/**
	 * Currency names and input mode, recorded only in the saved summary text.
	 */
	private String strCybz = "人民币";
	private String strDhbz = "人民币";
	private String strInput = "自动";

	/**
	 * Keeps names from being added to the spinners again when later fetches start run once more.
	 */
	private boolean haveAdded = false;
	/**
	 * Set by a tap on the rate tab and cleared by run once it opens the list.
	 */
	private boolean needShowExrate = false;

	/**
	 * Rate shown with four decimals, e.g. 6.54321 becomes "6.5432".
	 */
	private DecimalFormat dcm = new DecimalFormat("##0.0000");
	// 设置格式
	private DecimalFormat mdf = new DecimalFormat(",###.00");

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		View detailsFrame = getActivity().findViewById(R.id.details);
		// ** 通过Activity的COMPONENT的类名来识别是手机还是平板 ***//
		String acn=getActivity().getComponentName().getClassName();
		
		// Views, listeners and the timer are set up only in these two cases; otherwise the
		// fragment shows its layout with nothing wired.
		if (detailsFrame != null
				|| acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer"))
		{
			processExtraData();
			findViews();
			setListeners();
			// The first fetch runs 100 ms after setup.
			timer.postDelayed(updateTimeElasped, 100);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.foreignexchange, container, false);
	}

	private void processExtraData()
	{
		// The same editor is later used to save the calculation summary.
		sp = getActivity().getSharedPreferences("MAIL", Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	private void findViews()
	{
		svForex = (ScrollView) getActivity().findViewById(R.id.forex_scrollview);

		spinner_Cybz = (Spinner) getActivity().findViewById(
				R.id.spinner_forex_cybz);
		adapter_Cybz = new ArrayAdapter<CharSequence>(getActivity(),
				R.layout.myspinner);
		adapter_Cybz
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_Cybz.setAdapter(adapter_Cybz);
		// Each spinner starts with only 人民币; server currencies are appended by run.
		adapter_Cybz.add("人民币");

		spinner_Dhbz = (Spinner) getActivity().findViewById(
				R.id.spinner_forex_dhbz);

		adapter_Dhbz = new ArrayAdapter<CharSequence>(getActivity(),
				R.layout.myspinner);
		adapter_Dhbz
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_Dhbz.setAdapter(adapter_Dhbz);
		adapter_Dhbz.add("人民币");

		edtRate = (EditText) getActivity().findViewById(R.id.edt_forex_exrate);
		edtMoney = (EditText) getActivity().findViewById(R.id.edt_forex_inmoney);

		rgInput = (RadioGroup) getActivity().findViewById(R.id.rg_forex);
		// Automatic mode is the default, so the rate starts at 1.0 and cannot be edited until the
		// other button is chosen.
		rgInput.check(R.id.rb_forex_1);
		edtRate.setText("1.0");
		edtRate.setCursorVisible(false);
		edtRate.setFocusable(false);
		edtRate.setFocusableInTouchMode(false);

		tab_Exrate = (LinearLayout) getActivity().findViewById(R.id.tab_forex_hl);

		btnBeginCalc = (Button) getActivity().findViewById(R.id.btn_forex_begincalc);
		txtResult = (TextView) getActivity().findViewById(R.id.txt_forex_result);
	}

	private void setListeners()
	{
		edtMoney.setOnFocusChangeListener(edtFocusChange);
		spinner_Cybz.setOnItemSelectedListener(selected_CYBZ);
		spinner_Dhbz.setOnItemSelectedListener(selected_DHBZ);
		rgInput.setOnCheckedChangeListener(change_Rg);
		tab_Exrate.setOnClickListener(click_ViewExrate);
		btnBeginCalc.setOnClickListener(click_BeginCalc);

	}

	private View.OnFocusChangeListener edtFocusChange = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			// 此处为失去焦点时的处理内容
			if (!hasFocus)
			{
				// When the field loses focus, numeric text is reformatted with mdf, e.g. "1234.5"
				// becomes "1,234.50". This is why the calculation removes commas before parsing.
				String s = ((EditText) v).getText().toString();
				if (GlobalVar.isFloatOrInt(s))
				{
					double d = Double.parseDouble(s);
					// 转换
					((EditText) v).setText(mdf.format(d));
				}
			}
		}
	};

	private AdapterView.OnItemSelectedListener selected_CYBZ = new AdapterView.OnItemSelectedListener()
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id)
		{

			// Skips the refresh when the position equals the last one handled.
			if (position != idx_Cybz)
			{
				idx_Cybz = position;
				refreshRate();
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{

		}

	};

	private AdapterView.OnItemSelectedListener selected_DHBZ = new AdapterView.OnItemSelectedListener()
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id)
		{

			if (position != idx_Dhbz)
			{
				idx_Dhbz = position;
				refreshRate();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{

		}

	};
	private RadioGroup.OnCheckedChangeListener change_Rg = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup rg, int id)
		{
			// rb_forex_1 locks the rate field for automatic mode; any other button unlocks and
			// focuses it for manual entry.
			if (id == R.id.rb_forex_1)
			{
				edtRate.setCursorVisible(false);
				edtRate.setFocusable(false);
				edtRate.setFocusableInTouchMode(false);

				strInput = "自动";
			} else
			{
				edtRate.setCursorVisible(true);
				edtRate.setFocusable(true);
				edtRate.setFocusableInTouchMode(true);
				edtRate.requestFocus();

				strInput = "手动";
			}
		}
	};

	private View.OnClickListener click_ViewExrate = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// needShowExrate tells run to open the list once the fetched data arrive; the same
			// fetch also fills the spinners if that has not happened yet.
			if (GlobalVar.checkNetwork(getActivity(), ""))
			{
				needShowExrate = true;
				t_getExRateInfo();
			}
		}
	};

	/**
	 * Derives the rate as r1/r2 from the chosen currencies' values, with 100 standing for 人民币. For
	 * example, a holding entry with value 650 and 人民币 as target gives 650/100, shown as "6.5000".
	 * If a JSON lookup fails, that side keeps its earlier name and 100. The rate field is
	 * overwritten whichever input mode is checked.
	 */
	private void refreshRate()
	{
		double r1 = 100, r2 = 100;
		if (idx_Cybz == 0)
		{
			strCybz = "人民币";
		} else if (idx_Cybz > 0)
		{
			// （－1）因首位为“人民币”而非json_data中堆积数据
			try
			{
				// Position minus one maps back to the json index.
				JSONObject jo = json.getJSONObject(idx_Cybz - 1);
				strCybz = jo.getString("name");
				r1 = Double.parseDouble(jo.getString("value"));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		if (idx_Dhbz == 0)
		{
			strDhbz = "人民币";
		} else if (idx_Dhbz > 0)
		{
			// （－1）因首位为“人民币”而非json_data中堆积数据
			try
			{
				JSONObject jo = json.getJSONObject(idx_Dhbz - 1);
				strDhbz = jo.getString("name");
				r2 = Double.parseDouble(jo.getString("value"));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		edtRate.setText(dcm.format(MyMath.div(r1, r2)));

	}

	private View.OnClickListener click_BeginCalc = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Checks amount first, then rate; only the first empty field is reported and focused.
			if (edtMoney.getText().toString().equals(""))
			{
				GlobalVar.InfoDialog(getActivity(), "请输入持有货币金额。");
				edtMoney.requestFocus();
			} else if (edtRate.getText().toString().equals(""))
			{
				GlobalVar.InfoDialog(getActivity(), "请设置汇率。");
				edtRate.requestFocus();
			} else
			{
				// With no rate data, the automatic rate is forced to 1.0, so the result equals the
				// amount; a rate typed in manual mode is kept.
				if ((json == null || json.length() == 0) && rgInput.getCheckedRadioButtonId() == R.id.rb_forex_1)
				{
					// Here json is empty and automatic mode is on, so the amount is used
					// unchanged.
					edtRate.setText("1.0");
				}

				// The amount may carry the commas added by the focus listener, so it goes through
				// MyMath.deleteComma before parseDouble.
				double inMoney = Double
						.parseDouble(MyMath.deleteComma(edtMoney.getText().toString()));
				double rate = Double
						.parseDouble(edtRate.getText().toString());
				double result = MyMath.mul(inMoney,rate);

				txtResult.setText(mdf.format(result));

				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The window token of the currently focused view is used to hide the keyboard.
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// 滚动到最下方显示结果
				svForex.fullScroll(ScrollView.FOCUS_DOWN);

				// 计算成功，将条件和结果存储到共享变量中
				text = "条件-持有币种:" + strCybz + ";兑换币种:" + strDhbz + ";汇率输入选择:"
						+ strInput + ";汇率:" + edtRate.getText().toString()
						+ ";持有货币金额:" + edtMoney.getText().toString()
						+ "\n结果-兑换货币金额:" + txtResult.getText().toString() + "元"
						+ "\n<来自安卓应用--" + SysConfig.appName+">";

				// 存储
				editor.putBoolean("HAS_RESULT", true);
				// HAS_RESULT and TEXT are written together; commit saves them synchronously.
				editor.putString("TEXT", text);
				editor.commit();
				
				GlobalVar.SendOperationInfo(getActivity(),"010601001","begincalc");
			}
		}
	};

	/**
	 * Keeps the network request off the calling thread; any exception it throws is only printed.
	 */
	private void t_getExRateInfo()
	{

		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					getExRateInfo();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};

		new Thread(r).start();

	}

	/**
	 * Posts a form field "version" with an empty value. Only an HTTP 200 response whose JSON holds
	 * "version" and "namelist" stores the data, starts run and returns true. Other statuses and
	 * exceptions show a toast from this worker thread, and the caller drops the return value.
	 */
	private boolean getExRateInfo()
	{
		boolean result = false;
		if (GlobalVar.checkNetwork(getActivity(), ""))
		{
			String uriAPI = "http://www.exrate-service.example/lccalc/getexrateinfo.php";
			// 创建http POST请求
			HttpPost httpRequest = new HttpPost(uriAPI);
			// post传递的参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 参数
			params.add(new BasicNameValuePair("version", ""));
			try
			{
				// 设置请求参数编码集
				httpRequest.setEntity(new UrlEncodedFormEntity(params,
						HTTP.UTF_8));

				// 获取HttpClient对象
				HttpClient httpclient = new DefaultHttpClient();

				// 获取HttpResponse实例
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// 判断是否请求成功
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					// 获取返回的数据,并转换为json数据
					String strResult = EntityUtils
							.toString(httpResponse.getEntity());

					JSONObject j = new JSONObject(strResult);
					exrate_version = j.getString("version");
					json = j.getJSONArray("namelist");

					// Starts this fragment's run, which only posts the UI work to handler.
					new Thread(this).start();

					result = true;
				} else
				{
					GlobalVar.ShowToast(getActivity(),
							"请求无响应,请升级程序或联系开发者!", Toast.LENGTH_LONG);
				}

			} catch (ClientProtocolException e)
			{
				GlobalVar.ShowToast(getActivity(),"3:" + e.getMessage().toString(),
						Toast.LENGTH_SHORT);
				e.printStackTrace();
			} catch (IOException e)
			{
				GlobalVar.ShowToast(getActivity(),
						"货币及汇率信息由云计算器服务器提供，无法连接云计算服务器,请检查网络!",
						 Toast.LENGTH_SHORT);
				e.printStackTrace();
			} catch (Exception e)
			{
				GlobalVar.ShowToast(getActivity(),"5:" + e.getMessage().toString(),
						 Toast.LENGTH_SHORT);
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Starts a fetch, then hands itself back to timer with postAtTime.
	 */
	private Runnable updateTimeElasped = new Runnable()
	{
		@Override
		public void run()
		{
			long currentMilliseconds = System.currentTimeMillis();
			t_getExRateInfo();

			// reset the timer
			timer.postAtTime(this, currentMilliseconds);
		}
	};

	@Override
	public void run()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The loop adds each name to both spinners in json order, keeping spinner position
				// i+1 aligned with json index i.
				if (!haveAdded)
				{
					for (int i = 0; i < json.length(); i++)
					{
						try
						{
							JSONObject jobj = json.getJSONObject(i);
							adapter_Cybz.add(jobj.getString("name"));
							adapter_Dhbz.add(jobj.getString("name"));
						} catch (JSONException e)
						{
							e.printStackTrace();
						}

					}
					haveAdded = true;
				}
				if (needShowExrate)
				{
					needShowExrate = false;
					listdata.clear();
					for (int i = 0; i < json.length(); i++)
					{
						try
						{
							JSONObject jobj = json.getJSONObject(i);
							HashMap<String, String> h = new HashMap<String, String>();
							// XH numbers rows from 1, e.g. the first entry gets "1".
							h.put("XH", String.valueOf(i + 1));
							h.put("HBMC", jobj.getString("name"));
							h.put("HL", jobj.getString("value"));
							listdata.add(h);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

					// ExrateList receives the version and the rows; listdata is an ArrayList of
					// HashMaps, so it can travel as a Serializable extra.
					Intent intent = new Intent();
					intent.setClass(getActivity(), ExrateList.class);
					Bundle bd = new Bundle();
					bd.putString("VERSION", exrate_version);
					bd.putSerializable("LISTDATA", listdata);
					intent.putExtras(bd);
					startActivity(intent);
				}
			}
		});
	}
}
