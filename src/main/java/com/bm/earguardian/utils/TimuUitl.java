/*
 * Supplies the fixed data for a ten-question listening test. It builds a list of questions with up
 * to four answer texts, a list of bundled audio file names, and a list of external-storage paths
 * for downloaded test clips. Each list always holds ten entries in a fixed order. Every call
 * builds fresh objects, and no state is shared between calls.
 */
package com.bm.earguardian.utils;

import android.os.Environment;

import com.bm.earguardian.bean.MusicBean;
import com.bm.earguardian.bean.TestTimuBean;

import java.util.ArrayList;

public class TimuUitl {
	/**
	 * Builds the questions in display order with ids 1 to 10. select4 is assigned only for the two
	 * counting questions (ids 3 and 10), so the other eight leave it unset.
	 */
	public static ArrayList<TestTimuBean> getLocalTimu() {
		ArrayList<TestTimuBean> al_timu = new ArrayList<TestTimuBean>();
		TestTimuBean bean = new TestTimuBean();
		bean.id = 1;
		bean.questionName = "播放 A1 和 A2 后，回答";
		bean.select1 = "A、两段音调一样的";
		bean.select2 = "B、A1 的音调比 A2 的音调高";
		bean.select3 = "C、A1 的音调比 A2 的音调低";
		al_timu.add(bean);

		TestTimuBean bean1 = new TestTimuBean();
		bean1.id = 2;
		bean1.questionName = "播放 B1 和 B2 后，回答";
		bean1.select1 = "A、两段音调一样的";
		bean1.select2 = "B、 B1 的音调比 B2 的音调高";
		bean1.select3 = "C、B1 的音调比 B2 的音调低";
		al_timu.add(bean1);

		TestTimuBean bean2 = new TestTimuBean();
		bean2.id = 3;
		bean2.questionName = "播放 C1 后，回答：这段音乐中总共敲击了多少次";
		bean2.select1 = "A、12";
		bean2.select2 = "B、11";
		bean2.select3 = "C、10";
		bean2.select4 = "D、9";
		al_timu.add(bean2);

		TestTimuBean bean3 = new TestTimuBean();
		bean3.id = 4;
		bean3.questionName = "播放 D1 和 D2 后，回答";
		bean3.select1 = "A、两段音乐完全一样的";
		bean3.select2 = "B、D1 敲鼓声弹性比 D2 敲鼓声弹性好";
		bean3.select3 = "C、D1 敲鼓声弹性比 D2 敲鼓声弹性差";
		al_timu.add(bean3);
		
		TestTimuBean bean4 = new TestTimuBean();
		bean4.id = 5;
		bean4.questionName = "播放 E1 和 E2 后，回答";
		bean4.select1 = "A、两段音乐完全一样的";
		bean4.select2 = "B、E1 高音比 E2 高音好";
		bean4.select3 = "C、 E1 高音比 E2 高音差";
		al_timu.add(bean4);
		
		TestTimuBean bean5 = new TestTimuBean();
		bean5.id = 6;
		bean5.questionName = "播放 F1 后，回答这段音乐中钢琴演奏速度是否有变化";
		bean5.select1 = "A、没变化";
		bean5.select2 = "B、先慢后快再慢";
		bean5.select3 = "C、先快后慢";
		al_timu.add(bean5);
		
		TestTimuBean bean6 = new TestTimuBean();
		bean6.id = 7;
		bean6.questionName = "这段音乐中吹哨声来自哪个方向";
		bean6.select1 = "A、左边";
		bean6.select2 = "B、右边";
		bean6.select3 = "C、中央";
		al_timu.add(bean6);
		
		TestTimuBean bean7 = new TestTimuBean();
		bean7.id = 8;
		bean7.questionName = "播放 G1 和 G2 两种乐器的声音后，回答这段音乐中哪个乐器声音更饱满一些？";
		bean7.select1 = "A、前者比后者更饱满一些";
		bean7.select2 = "B、后者比前者更饱满一些";
		bean7.select3 = "C、两者一样";
		al_timu.add(bean7);

		TestTimuBean bean8 = new TestTimuBean();
		bean8.id = 9;
		bean8.questionName = "播放 H1 和 H2 后，回答这段音乐中哪个乐器声音更柔和一些？";
		bean8.select1 = "A、前者比后者更柔和一些";
		bean8.select2 = "B、后者比前者更柔和一些";
		bean8.select3 = "C、两者一样";
		al_timu.add(bean8);
		
		TestTimuBean bean9 = new TestTimuBean();
		bean9.id = 10;
		bean9.questionName = "播放 11，回答这段音乐敲鼓的分为几段 ？";
		bean9.select1 = "A、3";
		bean9.select2 = "B、4";
		bean9.select3 = "C、5";
		bean9.select4 = "D、6";
		al_timu.add(bean9);
		return al_timu;
	}

	/**
	 * Builds ten MusicBean entries naming bundled WAV files. Entries for one-clip questions set
	 * only musicPath1 and leave musicPath2 unset; here that is the third, sixth and ninth entries.
	 */
	public static ArrayList<MusicBean> getLocalMusicPath() {
		ArrayList<MusicBean> al = new ArrayList<MusicBean>();

		MusicBean bean = new MusicBean();
		bean.musicPath1 = "no1a1.wav";
		bean.musicPath2 = "no1_a2.wav";
		al.add(bean);

		MusicBean bean1 = new MusicBean();
		bean1.musicPath1 = "no1_b1.wav";
		bean1.musicPath2 = "no1_b2.wav";
		al.add(bean1);

		MusicBean bean2 = new MusicBean();
		bean2.musicPath1 = "no1_c1.wav";
		al.add(bean2);

		MusicBean bean3 = new MusicBean();
		bean3.musicPath1 = "no1_d1.wav";
		bean3.musicPath2 = "no1_d2.wav";
		al.add(bean3);

		MusicBean bean4 = new MusicBean();
		bean4.musicPath1 = "no1_e1.wav";
		bean4.musicPath2 = "no1_e2.wav";
		al.add(bean4);

		MusicBean bean5 = new MusicBean();
		bean5.musicPath1 = "no1_f1.wav";
		al.add(bean5);

		MusicBean bean6 = new MusicBean();
		bean6.musicPath1 = "no1_g1.wav";
		bean6.musicPath2 = "no1_g2.wav";
		al.add(bean6);

		MusicBean bean7 = new MusicBean();
		bean7.musicPath1 = "no1_h1.wav";
		bean7.musicPath2 = "no1_h2.wav";
		al.add(bean7);

		MusicBean bean8 = new MusicBean();
		bean8.musicPath1 = "no1_i.wav";
		al.add(bean8);

		MusicBean bean9 = new MusicBean();
		bean9.musicPath1 = "no1_j1.wav";
		bean9.musicPath2 = "no1_j2.wav";
		al.add(bean9);

		return al;
	}

	public static String TestRecord() {
		return null;
	}

	/**
	 * Builds ten path pairs under the external storage directory for downloaded clips. For i = 3
	 * the pair is .../Music/test3.wav and .../Music/test33.wav; for i = 0 it is test0.wav and
	 * test00.wav. VolleyRequest saves a downloaded clip with index n as test+n+.wav in this same
	 * folder, so that file lands at musicPath1 of entry n.
	 */
	public static ArrayList<MusicBean> getDownloadPath() {
		ArrayList<MusicBean> al = new ArrayList<MusicBean>();
		// The bound of 10 keeps this list the same length as the other two.
		for (int i = 0; i < 10; i++) {
			MusicBean bean = new MusicBean();
			bean.musicPath1 = Environment.getExternalStorageDirectory()
					.getPath() + "/EarGuardian/Download/Bluemobi/Music/test"+i+".wav";
			bean.musicPath2 = Environment.getExternalStorageDirectory()
					.getPath() + "/EarGuardian/Download/Bluemobi/Music/test"+i+i+".wav";
			al.add(bean);
		}
		return al;
	}
}
