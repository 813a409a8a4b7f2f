/*
 * Lets the user pick Chinese or English from a two-row list and saves the choice as the C_E value
 * through PersonalHelper: position 0 is saved as "0", any other position as "1". init adds the
 * rows in the order Chinese then English, so list positions line up with those codes, and it
 * preselects a row from the stored value. The inner adapter keeps one selected index and shows the
 * check image only on that row. onItemClick moves the mark and saves the choice at once, with no
 * confirm step.
 */
package com.bm.earguardian.activity.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.corelibs.utils.Tools;
import com.bm.corelibs.utils.ViewHolder;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.view.NavigationBar;

import java.util.ArrayList;

/**
 * 修改语言Activity
 * 
 * 
 */
public class ChangeLanguageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	NavigationBar nav;
	Context context =this;
	ListView iv_language;
	ArrayList<String> al_language = new ArrayList<String>();
	SelectLanguageAdapter adapter ;
	private String C_E ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_language);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		nav = (NavigationBar) findViewById(R.id.navbar);
		iv_language = (ListView) findViewById(R.id.iv_language);
	}

	@Override
	public void init() {
		nav.setTitle(getResources().getString(R.string.change_language));
		al_language.add(getResources().getString(R.string.chinese));
		al_language.add(getResources().getString(R.string.english));
		adapter = new SelectLanguageAdapter();
		// A stored "1" marks row 1 (English); a value that Tools.isNull rejects, or any other
		// value, falls back to row 0 (Chinese).
		C_E = PersonalHelper.getInstance(context).getUserC_E();
		if (!Tools.isNull(C_E)) {
			if (C_E.equals("1")) {
				adapter.setCurrent(1);
			}else {
				adapter.setCurrent(0);
			}
		}else {
			adapter.setCurrent(0);
			
		}
		iv_language.setAdapter(adapter);
	}
	
	@Override
	public void addListeners() {
		iv_language.setOnItemClickListener(this);
	}

	public class SelectLanguageAdapter extends BaseAdapter {
		/**
		 * -1 means no row is marked; init always calls setCurrent before the adapter is attached,
		 * so the list never shows that state.
		 */
		int current = -1;

		@Override
		public int getCount() {
			return al_language.size();
		}

		@Override
		public Object getItem(int position) {
			return al_language.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_language, null);
			}
			TextView tv_language = ViewHolder.get(convertView, R.id.tv_language);
			ImageView iv_select = ViewHolder.get(convertView, R.id.iv_select);
			tv_language.setText(al_language.get(position));
			if(current == position) {
				iv_select.setVisibility(View.VISIBLE);
			} else {
				iv_select.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * notifyDataSetChanged makes the list rebind its visible rows, so the check image leaves
		 * the old row and appears on the new one.
		 */
		public void setCurrent(int position) {
			current = position;
			notifyDataSetChanged();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		adapter.setCurrent(position);
		if (position == 0) {
			PersonalHelper.getInstance(context).setUserC_E("0");
		}else {
			PersonalHelper.getInstance(context).setUserC_E("1");

		}
	}

}
