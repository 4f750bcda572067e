/*
 * Shows a panel with the current time, a deadline and the time left, all in Tokyo time. The
 * constructor sets the deadline and starts a one-second Swing timer. The timer and
 * changeOffsetMinutes both rebuild the text through refresh.
 */
package gui;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * 現在時刻・締切・残り時間を示す時計のパネル
 */
public class TimeLabel extends JPanel {
	/**
	 * シリアルバージョンID
	 */
	private static final long serialVersionUID = 3790585120644913521L;

	/**
	 * 時刻の書式（日本時間）
	 */
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

	/**
	 * 締切の時刻（ミリ秒）
	 */
	private long deadline;

	/**
	 * 時刻を表示するラベル
	 */
	private JLabel label = new JLabel();

	/**
	 * 時計のパネルを作成する
	 * 
	 * @param offsetMinutes
	 *            今から締切までの分数
	 */
	public TimeLabel(int offsetMinutes) {
		format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		label.setFont(new Font("ＭＳ ゴシック", Font.BOLD, 14));
		add(label);
		// Setting the deadline here fills the label at once, so it is not blank until the first
		// tick.
		changeOffsetMinutes(offsetMinutes);
		// 1秒ごとに表示を更新する
		new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Swing timers fire on the event dispatch thread, so the label can be updated here
				// directly.
				refresh();
			}
		}).start();
	}

	/**
	 * 締切を今から指定の分数後にする
	 * 
	 * @param offsetMinutes
	 *            今から締切までの分数
	 */
	public void changeOffsetMinutes(int offsetMinutes) {
		// The 60000L makes the product long, which avoids int overflow.
		deadline = System.currentTimeMillis() + offsetMinutes * 60000L;
		refresh();
	}

	/**
	 * 表示を今の時刻に合わせる
	 */
	private void refresh() {
		long now = System.currentTimeMillis();
		// A past deadline is clamped to zero, and division truncates: 90500 ms left gives 90 s,
		// shown as 1分30秒.
		long left = Math.max(0, deadline - now) / 1000;
		label.setText("現在 " + format.format(new Date(now)) + "　締切 " + format.format(new Date(deadline)) + "　残り "
				+ left / 60 + "分" + left % 60 + "秒");
	}
}
