/*
 * Shows a five-point EQ curve in CustomEQGraphView and lets the user save it. The curve comes from
 * a stored custom preset named by the CustomTitle extra, from a built-in preset named by
 * SystemTitle, or is flat when neither is given. Reset reloads the curve from that same source.
 * Save opens a list of stored preset names. Picking a name sends the SaveEQCommand frame and
 * overwrites that preset's values, while the positive button opens a name dialog that inserts a
 * new preset. Each successful save, like the back action, sets RESULT_OK and finishes.
 */
package com.bm.earguardian.activity.musicsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;
import com.bm.earguardian.bean.CustomEQBean;
import com.bm.earguardian.bean.GraphItem;
import com.bm.earguardian.logic.bluetooth.SendCommand;
import com.bm.earguardian.view.CommonDialog;
import com.bm.earguardian.view.CustomEQGraphView;
import com.bm.earguardian.view.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class MusicSettingDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private NavigationBar navbar;
	/**
	 * Name of the stored custom preset, from the CustomTitle extra.
	 */
	private String title;
	/**
	 * Name of the built-in preset, from the SystemTitle extra. Together with title, it decides
	 * what init and reset load.
	 */
	private String systemTitle;
	private TextView tv_ms_kind;
	private Button btn_ms_reset, btn_ms_save;
	/**
	 * The points handed to the graph. Saving reads the values back from the graph itself, so the
	 * curve as edited on screen is what gets stored.
	 */
	private ArrayList<GraphItem> studyGraphItems;
	private CustomEQGraphView studyGraph;
	/**
	 * Stored preset names for the save list dialog, refilled by readLoaclData each time save is
	 * pressed.
	 */
	private List<String> allList = new ArrayList<String>();
	private CommonDialog mDialog, mListDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_musicsetting);
		findViews();
		init();
		addListeners();
	}

	/**
	 * Sends the frame built by SaveEQCommand through BaseActivity's sendFrame.
	 */
	private void sendFrame() {
		sendFrame(SendCommand.SaveEQCommand());
	}

	@Override
	public void findViews() {
		studyGraph = (CustomEQGraphView) findViewById(R.id.study_graph);
		btn_ms_reset = (Button) findViewById(R.id.btn_ms_reset);
		btn_ms_save = (Button) findViewById(R.id.btn_ms_save);
		tv_ms_kind = (TextView) findViewById(R.id.tv_ms_kind);
		navbar = (NavigationBar) findViewById(R.id.navbar);
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		title = intent.getStringExtra("CustomTitle");
		navbar.setTitle(getResources().getString(R.string.musicsetting_fun1));
		navbar.setBackListener(this);
		if (title != null && !title.equals("")) {
			tv_ms_kind.setText(title);
			readlocalDB(title);
		} else {
			resetInit();
			tv_ms_kind.setText("");
		}
		systemTitle = intent.getStringExtra("SystemTitle");
		// When both extras are set, the built-in preset is applied last, so its name and curve
		// replace the custom ones.
		if (systemTitle != null && !systemTitle.equals("")) {
			tv_ms_kind.setText(systemTitle);
			SystemEQinit(systemTitle);
		}

	}

	/**
	 * Each known built-in name gets five points. A name that matches none leaves the list empty,
	 * and the graph receives no points.
	 */
	private void SystemEQinit(String title) {

		studyGraphItems = new ArrayList<GraphItem>();
		if (title.equals(getString(R.string.musicsetting_eq1))) {
			studyGraphItems.add(new GraphItem("", 0));
			studyGraphItems.add(new GraphItem("", 0));
			studyGraphItems.add(new GraphItem("", 0));
			studyGraphItems.add(new GraphItem("", 0));
			studyGraphItems.add(new GraphItem("", 0));
		} else if (title.equals(getString(R.string.musicsetting_eq2))) {
			studyGraphItems.add(new GraphItem("", 0));
			studyGraphItems.add(new GraphItem("", 5));
			studyGraphItems.add(new GraphItem("", 5));
			studyGraphItems.add(new GraphItem("", 6));
			studyGraphItems.add(new GraphItem("", 3));
		} else if (title.equals(getString(R.string.musicsetting_eq3))) {
			studyGraphItems.add(new GraphItem("", 0));
			studyGraphItems.add(new GraphItem("", 3));
			studyGraphItems.add(new GraphItem("", 2));
			studyGraphItems.add(new GraphItem("", 2));
			studyGraphItems.add(new GraphItem("", 3));
		} else if (title.equals(getString(R.string.musicsetting_eq4))) {
			studyGraphItems.add(new GraphItem("", 0));
			studyGraphItems.add(new GraphItem("", 0));
			studyGraphItems.add(new GraphItem("", -2));
			studyGraphItems.add(new GraphItem("", 1));
			studyGraphItems.add(new GraphItem("", 3));
		} else if (title.equals(getString(R.string.musicsetting_eq5))) {
			studyGraphItems.add(new GraphItem("", 1));
			studyGraphItems.add(new GraphItem("", 3));
			studyGraphItems.add(new GraphItem("", 1));
			studyGraphItems.add(new GraphItem("", 4));
			studyGraphItems.add(new GraphItem("", 6));
		} else if (title.equals(getString(R.string.musicsetting_eq6))) {
			studyGraphItems.add(new GraphItem("", 5));
			studyGraphItems.add(new GraphItem("", -3));
			studyGraphItems.add(new GraphItem("", 0));
			studyGraphItems.add(new GraphItem("", -3));
			studyGraphItems.add(new GraphItem("", 0));
		} else if (title.equals(getString(R.string.musicsetting_eq7))) {
			studyGraphItems.add(new GraphItem("", 0));
			studyGraphItems.add(new GraphItem("", 0));
			studyGraphItems.add(new GraphItem("", 0));
			studyGraphItems.add(new GraphItem("", 0));
			studyGraphItems.add(new GraphItem("", 0));
		}
		studyGraph.setData(studyGraphItems);
		studyGraph.invalidate();
	}

	/**
	 * Sets a flat curve of five points, all at zero.
	 */
	private void resetInit() {

		studyGraphItems = new ArrayList<GraphItem>();

		studyGraphItems.add(new GraphItem("", 0));
		studyGraphItems.add(new GraphItem("", 0));
		studyGraphItems.add(new GraphItem("", 0));
		studyGraphItems.add(new GraphItem("", 0));
		studyGraphItems.add(new GraphItem("", 0));

		studyGraph.setData(studyGraphItems);
		studyGraph.invalidate();
	}

	/**
	 * Reads only the first record returned for the name, so the lookup is expected to return at
	 * least one.
	 */
	private void readlocalDB(String title) {

		CustomEQBean eq = new CustomEQBean();
		List<CustomEQBean> eqlist = eq.getEQName(title);
		studyGraphItems = new ArrayList<GraphItem>();

		studyGraphItems.add(new GraphItem("", eqlist.get(0).getEQ_Para1()));
		studyGraphItems.add(new GraphItem("", eqlist.get(0).getEQ_Para2()));
		studyGraphItems.add(new GraphItem("", eqlist.get(0).getEQ_Para3()));
		studyGraphItems.add(new GraphItem("", eqlist.get(0).getEQ_Para4()));
		studyGraphItems.add(new GraphItem("", eqlist.get(0).getEQ_Para5()));

		studyGraph.setData(studyGraphItems);
		studyGraph.invalidate();
	}

	/**
	 * Refills allList with every stored preset name.
	 */
	private void readLoaclData() {
		CustomEQBean eq = new CustomEQBean();
		List<CustomEQBean> list = eq.getAllEQName();
		allList.clear();
		for (CustomEQBean eqbean : list) {
			allList.add(eqbean.getEQ_Name());
		}
	}

	@Override
	public void addListeners() {
		btn_ms_reset.setOnClickListener(this);
		btn_ms_save.setOnClickListener(this);
		tv_ms_kind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ms_reset:
			// Reloads from the same sources and in the same order as init, which drops any unsaved
			// edits on the graph.
			if (title != null && !title.equals("")) {
				readlocalDB(title);
			} else {
				resetInit();
			}
			if (systemTitle != null && !systemTitle.equals("")) {
				SystemEQinit(systemTitle);
			}
			break;
		case R.id.tv_ms_kind:
			// Tapping the preset name leaves the screen with RESULT_OK and saves nothing.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_ms_save:
			// Reloads the names on each save, so presets added or renamed since the last save
			// appear in the list.
			readLoaclData();
			mListDialog = new CommonDialog(this, getString(R.string.save_path),
					allList, 4);
			mListDialog.show();
			mListDialog
					.setOnItemClickEvent(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Sends the save frame before the database update, and sends it
							// whatever the result of that update.
							sendFrame();
							// Overwrites the picked preset's five values with the curve now on the
							// graph. The screen closes only if at least one record was updated.
							String title = "" + parent.getItemAtPosition(position);
							ArrayList<GraphItem> items = studyGraph
									.getStudyGraphItems();
							CustomEQBean bean = new CustomEQBean();
							// Reads points 0 to 4 by index, so the graph must hold at least five
							// points.
							bean.setEQ_Para1(items.get(0).value);
							bean.setEQ_Para2(items.get(1).value);
							bean.setEQ_Para3(items.get(2).value);
							bean.setEQ_Para4(items.get(3).value);
							bean.setEQ_Para5(items.get(4).value);
							int updated = bean.updateEQdb(title);
							if (updated > 0) {
								mListDialog.dismiss();
								setResult(RESULT_OK);
								finish();
							}
						}
					});
			// Swaps the list dialog for a name dialog, which creates a new preset instead of
			// overwriting one and sends no frame.
			mListDialog.setPositiveListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListDialog.dismiss();
					mDialog = new CommonDialog(MusicSettingDetailActivity.this,
							getString(R.string.save_hint), 3);
					mDialog.show();
					mDialog.setPositiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Needs both a name and the graph's points. If either is null, the
							// click does nothing and the dialog stays open.
							if (mDialog.getEditName() != null
									&& studyGraph.getStudyGraphItems() != null) {
								ArrayList<GraphItem> items = studyGraph
										.getStudyGraphItems();
								CustomEQBean bean = new CustomEQBean();
								bean.setEQ_Name(mDialog.getEditName());
								bean.setEQ_Para1(items.get(0).value);
								bean.setEQ_Para2(items.get(1).value);
								bean.setEQ_Para3(items.get(2).value);
								bean.setEQ_Para4(items.get(3).value);
								bean.setEQ_Para5(items.get(4).value);
								// Closes only if the insert succeeded. Otherwise the name dialog
								// stays open with the curve still on screen.
								boolean saved = bean.save();
								System.out.println("result:"+saved);
								if (!saved) {
									return;
								}
								mDialog.dismiss();
								setResult(RESULT_OK);
								finish();
							}
						}
					});
				}
			});
			break;
		// Finishes with RESULT_OK, the same as tapping the preset name.
		case R.id.ll_back_operate:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}

	}

}
