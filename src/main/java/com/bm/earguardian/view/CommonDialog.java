package com.bm.earguardian.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.earguardian.R;

import java.util.List;

/**
 * 通用对话框，type：1 只有确定按钮；2 确定和取消；3 输入名称；4 名称列表。
 * 确定按钮未设置监听时和取消按钮一样关闭对话框。
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

	private TextView textv_title, textv_content;
	private EditText et_eq_name;
	private ListView lv_eq_name;
	private Button btn_dialog_cancel, btn_dialog_confir;
	private View.OnClickListener positiveListener;

	/** type 1、2：标题和提示内容 */
	public CommonDialog(Context context, String title, String message, int type) {
		this(context, title, type);
		textv_content.setText(message);
		textv_content.setVisibility(View.VISIBLE);
	}

	/** type 3：输入名称 */
	public CommonDialog(Context context, String title, int type) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.dialog_common);
		textv_title = (TextView) findViewById(R.id.textv_title);
		textv_content = (TextView) findViewById(R.id.textv_content);
		et_eq_name = (EditText) findViewById(R.id.et_eq_name);
		lv_eq_name = (ListView) findViewById(R.id.lv_eq_name);
		btn_dialog_cancel = (Button) findViewById(R.id.btn_dialog_cancel);
		btn_dialog_confir = (Button) findViewById(R.id.btn_dialog_confir);
		textv_title.setText(title);
		if (type == 3) {
			et_eq_name.setVisibility(View.VISIBLE);
		}
		if (type == 1) {
			btn_dialog_cancel.setVisibility(View.GONE);
			findViewById(R.id.tv_dialog_cut).setVisibility(View.GONE);
		}
		btn_dialog_cancel.setOnClickListener(this);
		btn_dialog_confir.setOnClickListener(this);
	}

	/** type 4：列表选择 */
	public CommonDialog(Context context, String title, List<String> list, int type) {
		this(context, title, type);
		lv_eq_name.setAdapter(new ArrayAdapter<String>(context, R.layout.item_customdialog,
				R.id.tv_dg_eqname, list));
		lv_eq_name.setVisibility(View.VISIBLE);
	}

	public void setPositiveListener(View.OnClickListener listener) {
		this.positiveListener = listener;
	}

	public void setOnItemClickEvent(AdapterView.OnItemClickListener listener) {
		lv_eq_name.setOnItemClickListener(listener);
	}

	public void setCancelText(String text) {
		btn_dialog_cancel.setText(text);
	}

	public void setConfirmText(String text) {
		btn_dialog_confir.setText(text);
	}

	/** 输入框中的名称，空白时为 null */
	public String getEditName() {
		String name = et_eq_name.getText().toString().trim();
		return name.length() == 0 ? null : name;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_dialog_confir && positiveListener != null) {
			positiveListener.onClick(v);
		} else {
			dismiss();
		}
	}
}
