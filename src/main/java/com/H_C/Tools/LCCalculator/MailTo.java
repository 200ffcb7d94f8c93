/*
 * Shows an editable mail form filled in from the starting intent and from saved preferences, then
 * checks the addresses and hands the message to SendMail. onCreate runs processExtraData,
 * findViews and setListeners in that order, because findViews reads the subject, text and
 * attachment, and the SharedPreferences handle, that processExtraData sets. Receiver and copy
 * addresses that pass the check are stored in the private "MAIL" preferences and filled in again
 * the next time the form opens.
 */
package com.H_C.Tools.LCCalculator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class MailTo extends Activity {
	// ----- mailto.xml ----- Begin -----
	private Button btnSend;
	private Button btnBack;
	private EditText edtReceiver;
	private EditText edtCc;
	private EditText edtSubject;
	private EditText edtText;
	private TextView txtAttach;
	// ----- mailto.xml ----- End -----

	String cc;
	String subject;
	String text;
	String attach;
	String receiver;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private String calcId = "";
	private String n_attach = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ----- 设置不显示Title Bar -----
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ----- 打开邮件发送界面 -----
		setContentView(R.layout.mailto);

		processExtraData(); // 取前一页传递的数据
		findViews(); // 取得各组件变量
		setListeners(); // 设置监听事件
	}

	/**
	 * 取前一页传递的数据
	 */
	private void processExtraData() {
		// Expects the starting intent to carry extras, since getExtras is dereferenced directly;
		// SUBJECT, TEXT and ATTACH fill the subject, body and attachment label.
		subject = this.getIntent().getExtras().getString("SUBJECT");
		text = this.getIntent().getExtras().getString("TEXT");
		attach = this.getIntent().getExtras().getString("ATTACH");

		// The editor is kept as a field so the send handler can store addresses on it later.
		sp = getSharedPreferences("MAIL", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * @功能 取得各组件变量
	 */
	private void findViews() {
		// ----- mailto.xml ----- Begin -----
		btnSend = (Button) findViewById(R.id.btn_mailto_send);
		btnBack = (Button) findViewById(R.id.btn_mailto_back);
		edtReceiver = (EditText) findViewById(R.id.edt_mailto_receiver);
		// Shows an empty string when no receiver has been saved yet.
		edtReceiver.setText(sp.getString("MAIL_RECEIVER", ""));
		edtCc = (EditText) findViewById(R.id.edt_mailto_cc);
		edtCc.setText(sp.getString("MAIL_CC", ""));
		edtSubject = (EditText) findViewById(R.id.edt_mailto_subject);
		edtSubject.setText(subject);
		edtText = (EditText) findViewById(R.id.edt_mailto_text);
		edtText.setText(text);
		txtAttach = (TextView) findViewById(R.id.txt_mailto_attach);
		txtAttach.setText(attach);
		// ----- mailto.xml ----- End -----
	}

	/**
	 * @功能 设置监听事件
	 */
	private void setListeners() {
		btnSend.setOnClickListener(click_Send);
		btnBack.setOnClickListener(click_back);
	}

	/**
	 * @功能 发送邮件
	 */
	private View.OnClickListener click_Send = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Nothing is read or checked unless GlobalVar.checkNetwork returns true.
			if (GlobalVar.checkNetwork(MailTo.this, "")) {
				// 取输入数据
				receiver = edtReceiver.getText().toString();
				if (!GlobalVar.isEmail(receiver)) {
					GlobalVar.InfoDialog(MailTo.this, "请输入正确的收件人邮件地址。");
					edtReceiver.requestFocus();
				} else {
					// 如果有抄送人，则检测是否合法
					cc = edtCc.getText().toString();
					// The copy address is optional: an empty field skips the check and leaves any
					// earlier saved copy address as it was, while a bad one returns before
					// anything is stored.
					if (!cc.equals("")) {
						if (!GlobalVar.isEmail(cc)) {
							GlobalVar.InfoDialog(MailTo.this, "请输入正确的抄送人邮件地址。");
							edtCc.requestFocus();
							return;
						} else {
							editor.putString("MAIL_CC", cc);
						}
					}
					editor.putString("MAIL_RECEIVER", receiver);
					// commit writes the preferences synchronously, before the mail is built.
					editor.commit();					
					
					subject = edtSubject.getText().toString();
					text = edtText.getText().toString();
					// Reset on each click so a path from an earlier send does not carry over; when
					// there is an attachment, the full path is the output_filepath resource
					// followed by the attachment label.
					n_attach = "";
					if (!attach.equals("")) {
						String fPath = getResources().getString(
								R.string.output_filepath);
						n_attach = fPath + txtAttach.getText().toString();
					}

					// All fields are set before execSend; cc may be an empty string when no copy
					// address was entered.
					SendMail sm = new SendMail(MailTo.this, calcId);
					sm.setReceivers(receiver);
					sm.setCc(cc);
					sm.setSubject(subject);
					sm.setBody(text);
					sm.setAttachFilename(n_attach);
					sm.execSend();
				}
			}

		}
	};

	/**
	 * @功能 返回结果页
	 */
	private View.OnClickListener click_back = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes the form without saving or sending anything.
			MailTo.this.finish();
		}
	};

}
