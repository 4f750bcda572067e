/*
 * Drives the game's real Swing window through JUnit: each test creates a fresh Jinrou_game, takes
 * the newest Frame as its window and disposes of it afterwards. Helpers walk the component tree
 * depth-first, so they find buttons, combo boxes, spinners, labels and fields either by their text
 * or by their position in that walk. Higher-level helpers chain these steps into rule setup,
 * player entry, job assignment and day/night turns. Tests then check the story text, the player
 * table, the labels, the clipboard and the clock.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import exec.Jinrou_game;
import exec.TemplateText;

/**
 * ウィンドウを実際に操作して、各機能を確かめる
 */
public class GuiTest {
	/**
	 * 操作するウィンドウ
	 */
	private Frame frame;

	/**
	 * ゲームの処理
	 */
	private Jinrou_game game;

	@Before
	public void open() {
		// The constructor is expected to open its window before returning, so the last entry of
		// Frame.getFrames is taken to be that window.
		game = new Jinrou_game();
		Frame[] frames = Frame.getFrames();
		frame = frames[frames.length - 1];
	}

	@After
	public void close() {
		// Disposing of the window keeps one test's window from being picked up as the frame in the
		// next test.
		frame.dispose();
	}

	/**
	 * ウィンドウ内の指定した型の部品を、並び順にすべて集める
	 */
	private <T> List<T> all(Class<T> type) {
		List<T> result = new ArrayList<T>();
		collect(frame, type, result);
		return result;
	}

	/**
	 * Works pre-order: a container is added before its children, and the children follow
	 * getComponents order. Visibility is not checked, so hidden parts are collected too. The fixed
	 * indexes used by combo and spinner depend on this order.
	 */
	private <T> void collect(Component c, Class<T> type, List<T> result) {
		if (type.isInstance(c)) {
			result.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, type, result);
			}
		}
	}

	/**
	 * 表示名で探したボタン（n番目）
	 */
	private AbstractButton button(String text, int n) {
		List<AbstractButton> found = new ArrayList<AbstractButton>();
		for (AbstractButton b : all(AbstractButton.class)) {
			if (b.getText().equals(text)) {
				found.add(b);
			}
		}
		// n counts only among buttons with the same text; for example, day uses the third
		// "確定/キャンセル" button as the dusk vote. If fewer match, get throws.
		return found.get(n);
	}

	private void click(String text) {
		button(text, 0).doClick();
	}

	/**
	 * 時間を進めるボタンを押す
	 */
	private void next() {
		for (AbstractButton b : all(AbstractButton.class)) {
			// Takes the first button whose text ends this way, such as "夜へ→"; if none matches,
			// nothing is clicked.
			if (b.getText().endsWith("へ→")) {
				b.doClick();
				return;
			}
		}
	}

	/**
	 * 0:削除 1:割り振り先 2:職業 3:嚙み先 4:占い先 5:護衛先 6:処刑先
	 */
	@SuppressWarnings("unchecked")
	private JComboBox<String> combo(int n) {
		// The raw JComboBox class literal forces the unchecked cast to JComboBox<String>.
		return all(JComboBox.class).get(n);
	}

	/**
	 * 0:人狼 1:狂人 2:朝 3:昼 4:夕 5:夜
	 */
	private JSpinner spinner(int n) {
		return all(JSpinner.class).get(n);
	}

	private String label(String prefix) {
		for (JLabel l : all(JLabel.class)) {
			if (l.getText() != null && l.getText().startsWith(prefix)) {
				return l.getText();
			}
		}
		return null;
	}

	private String text() {
		return all(JTextPane.class).get(0).getText();
	}

	private String clock() {
		// The clock text is read from the first child of the first TimeLabel, which is cast to
		// JLabel.
		return ((JLabel) all(TimeLabel.class).get(0).getComponent(0)).getText();
	}

	private String clipboard() throws Exception {
		// Reads the system clipboard as plain text; the game is expected to have copied the
		// fortune result there.
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	/**
	 * プレイヤー表の列（1:名前 2:職業 3:状態）
	 */
	private List<Object> column(int col) {
		JTable table = all(JTable.class).get(0);
		List<Object> result = new ArrayList<Object>();
		for (int i = 0; i < table.getRowCount(); i++) {
			result.add(table.getValueAt(i, col));
		}
		return result;
	}

	private String items(JComboBox<String> box) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < box.getItemCount(); i++) {
			result.add(box.getItemAt(i));
		}
		return result.toString();
	}

	/**
	 * プレイヤー名の入力欄（Spinner の入力欄は除く）
	 */
	private JTextField nameField() {
		for (JTextField field : all(JTextField.class)) {
			// JSpinner editors use JFormattedTextField, a JTextField subclass, so skipping it
			// leaves the first plain field, the name entry.
			if (!(field instanceof JFormattedTextField)) {
				return field;
			}
		}
		return null;
	}

	private void addPlayers(String... names) {
		for (String name : names) {
			nameField().setText(name);
			click("プレイヤー追加");
		}
	}

	private void assign(String name, String job) {
		combo(1).setSelectedItem(name);
		combo(2).setSelectedItem(job);
		click("職業割り振り");
	}

	/**
	 * 名前と職業を組で並べ、その役職だけのルールでゲームを始める（職業が空なら村人）
	 */
	private void startGame(String... namesAndJobs) {
		List<String> list = Arrays.asList(namesAndJobs);
		// The wolf count equals the number of "人狼" entries, and the madman count is set to zero,
		// so only the listed jobs are in play.
		spinner(0).setValue((int) list.stream().filter("人狼"::equals).count());
		spinner(1).setValue(0);
		for (JCheckBox box : all(JCheckBox.class)) {
			// The text before the full-width colon is the job name; for example, "霊媒師：1名固定" gives
			// "霊媒師", and that box is checked only if the job appears in the list.
			box.setSelected(list.contains(box.getText().substring(0, box.getText().indexOf('：'))));
		}
		click("ルール確定");
		for (int i = 0; i < namesAndJobs.length; i += 2) {
			addPlayers(namesAndJobs[i]);
		}
		// Jobs are assigned only after every player is added; pairs with an empty job are left
		// unassigned.
		for (int i = 0; i < namesAndJobs.length; i += 2) {
			if (!namesAndJobs[i + 1].isEmpty()) {
				assign(namesAndJobs[i], namesAndJobs[i + 1]);
			}
		}
		click("ゲーム開始");
	}

	/**
	 * 朝から夜まで進め、夕に指定のプレイヤーを処刑する
	 */
	private void day(String hang) {
		next();
		next();
		// Two calls to next have moved the game from morning to noon to dusk; the vote is then
		// confirmed with the third "確定/キャンセル" button, which opens the way to night.
		combo(6).setSelectedItem(hang);
		button("確定/キャンセル", 2).doClick();
		next();
	}

	/**
	 * 夜の行動を確定して朝へ進める（役職が死んでいれば飛ばす）
	 */
	private void night(String bite, String guard, String divine) {
		// The order bite, divine, guard matches combo boxes 3, 4 and 5 and the three confirm
		// buttons. A disabled button (a dead role) leaves that action unset.
		String[] targets = { bite, divine, guard };
		AbstractButton[] confirms = { button("確定/キャンセル", 0), button("確定(結果はコピーされます)", 0),
				button("確定/キャンセル", 1) };
		for (int i = 0; i < 3; i++) {
			if (confirms[i].isEnabled()) {
				combo(3 + i).setSelectedItem(targets[i]);
				confirms[i].doClick();
			}
		}
		next();
	}

	@Test
	public void startShowsWindowAndOpeningText() {
		assertEquals(game.getVersion(), frame.getTitle());
		assertFalse(all(TimeLabel.class).get(0).isVisible());
		click("ルール確定");
		assertTrue(text().contains("[人狼, 人狼, 占い師, 狂人, 狩人, 霊媒師]"));
		assertTrue(text().endsWith(TemplateText.introText));
	}

	@Test
	public void rulesCountJobs() {
		spinner(0).setValue(3);
		// Three wolves plus the default madman, seer, hunter and medium gives 3+1+1+1+1 = 7;
		// unchecking the medium gives 6.
		assertEquals("役職数：7", label("役職数"));
		button("霊媒師：1名固定", 0).doClick();
		assertEquals("役職数：6", label("役職数"));
		spinner(1).setValue(0);
		spinner(0).setValue(0);
		button("占い師：1名固定", 0).doClick();
		button("狩人：1名固定", 0).doClick();
		// With zero wolves, zero madmen and the seer and hunter unchecked, the count label shows
		// an error instead.
		assertEquals("エラー", label("エラー"));
	}

	@Test
	public void playersAreAddedAndRemoved() {
		click("ルール確定");
		// The empty name and the second "A" must be rejected, leaving A and B before C is entered
		// with the Enter action.
		addPlayers("A", "B", "", "A");
		nameField().setText("C");
		nameField().postActionEvent();
		assertEquals(Arrays.asList("A", "B", "C"), column(1));
		assign("B", "狩人");
		combo(0).setSelectedItem("B");
		click("プレイヤー削除");
		assertEquals(Arrays.asList("A", "C"), column(1));
		// Deleting B frees the hunter job, so all six jobs are offered again.
		assertEquals(6, combo(2).getItemCount());
	}

	@Test
	public void jobsAreAssignedByHand() {
		click("ルール確定");
		addPlayers("A", "B");
		assign("A", "人狼");
		assign("B", "狂人");
		assertEquals(Arrays.asList("人狼", "狂人"), column(2));
		// Six jobs minus the two assigned leaves four; reassigning A then returns "人狼" to the
		// list.
		assertEquals(4, combo(2).getItemCount());
		assign("A", "占い師");
		assertEquals(Arrays.asList("占い師", "狂人"), column(2));
		assertEquals("[人狼, 人狼, 狩人, 霊媒師]", items(combo(2)));
	}

	@Test
	public void jobsAreDealtAtRandomAndCleared() {
		click("ルール確定");
		addPlayers("A", "B", "C", "D", "E");
		// With five players and six jobs, dealing changes nothing; with seven players, one player
		// is left blank.
		click("職業ランダム振り分け");
		assertTrue(column(2).stream().allMatch(""::equals));
		addPlayers("F", "G");
		click("職業ランダム振り分け");
		List<Object> jobs = new ArrayList<Object>(column(2));
		// Natural string order puts "" first, which the expected list follows.
		jobs.sort(null);
		assertEquals(Arrays.asList("", "人狼", "人狼", "占い師", "狂人", "狩人", "霊媒師"), jobs);
		assertTrue(button("ゲーム開始", 0).isEnabled());
		click("職業全消去");
		assertTrue(column(2).stream().allMatch(""::equals));
		assertEquals("[人狼, 人狼, 占い師, 狂人, 狩人, 霊媒師]", items(combo(2)));
		assertFalse(button("ゲーム開始", 0).isEnabled());
	}

	@Test
	public void gameStartShowsRolesAndMorning() {
		startGame("A", "人狼", "B", "人狼", "C", "占い師", "D", "狩人", "E", "");
		assertEquals("人狼【A, B】　嚙み先→", label("人狼【"));
		assertEquals("占師【C】　占い先→", label("占師【"));
		assertEquals("狩人【D】　護衛先→", label("狩人【"));
		assertFalse(button("プレイヤー追加", 0).isShowing());
		assertTrue(label("1日目").startsWith("1日目　時間：朝"));
		assertTrue(all(TimeLabel.class).get(0).isVisible());
	}

	@Test
	public void phasesAnnounceAndDuskWaitsForVote() {
		startGame("A", "人狼", "B", "", "C", "");
		next();
		assertTrue(text().startsWith("【昼になりました"));
		assertFalse(button("ゲーム開始", 0).isEnabled());
		next();
		assertTrue(text().startsWith("【陽が傾いてきました"));
		// Night cannot be reached until the dusk vote is confirmed.
		assertFalse(button("夜へ→", 0).isEnabled());
		button("確定/キャンセル", 2).doClick();
		assertTrue(button("夜へ→", 0).isEnabled());
	}

	@Test
	public void executionKillsAndMediumSeesWhite() {
		startGame("A", "人狼", "B", "霊媒師", "C", "", "D", "");
		day("C");
		assertEquals(Arrays.asList("生存", "生存", "死吊", "生存"), column(3));
		assertTrue(text().contains("★Cが処刑されました。"));
		assertTrue(text().contains("【霊媒師→本日処刑されたCさんは真っ白な村人でした】"));
	}

	@Test
	public void nightBitesGuardsAndDivines() throws Exception {
		startGame("A", "人狼", "B", "占い師", "C", "狩人", "D", "", "E", "", "F", "", "G", "");
		day("D");
		night("E", "B", "A");
		assertEquals("【占い師→貴方が占った結果Aさんは真っ黒な人狼でした。】", clipboard());
		// Index 4 is E, who was bitten while B was guarded.
		assertEquals("死噛", column(3).get(4));
		assertTrue(text().contains("【無残に食い散らかされたEの死体を発見しました。】"));
		day("F");
		// G is both bitten and guarded, so index 6 stays alive and no death is announced.
		night("G", "G", "C");
		assertEquals("【占い師→貴方が占った結果Cさんは真っ白な村人でした。】", clipboard());
		assertEquals("生存", column(3).get(6));
		assertTrue(text().contains("【皆元気な姿で顔を合わせることができましたが"));
	}

	@Test
	public void villageWinsWhenLastWolfIsHanged() {
		startGame("A", "人狼", "B", "霊媒師", "C", "");
		day("A");
		assertTrue(text().contains("Aさんは真っ黒な人狼でした"));
		night("B", "", "");
		assertTrue(text().contains("村人勝利END"));
		assertTrue(text().contains("【役職公開】\n【霊媒師：B　人狼：A】"));
	}

	@Test
	public void wolvesWinWhenEqualToHumans() {
		startGame("A", "人狼", "B", "", "C", "", "D", "");
		day("B");
		// Hanging B and biting C leaves A against D, one wolf to one human, which ends in a wolf
		// win.
		night("C", "", "");
		assertTrue(text().contains("人狼勝利END"));
		assertTrue(text().contains("【役職公開】\n【人狼：A】"));
	}

	/**
	 * 今から minutes 分後の時刻が、操作の前後どちらかの書式で含まれているか
	 */
	private boolean ahead(String shown, long before, int minutes, String pattern) {
		// The deadline is formatted in Tokyo time from two base times, before and after the
		// action. This way a minute boundary passing mid-test still matches; for example, 12:59:59
		// plus 10 minutes gives 13:09, while a slightly later clock gives 13:10.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		long offset = minutes * 60000L;
		return shown.contains(format.format(new Date(before + offset)))
				|| shown.contains(format.format(new Date(System.currentTimeMillis() + offset)));
	}

	@Test
	public void timeLimitsComeFromSpinners() {
		// Spinner 3 sets noon to 10 minutes and spinner 5 sets night to 2; morning 1 and dusk 3
		// are the defaults shown in the first line of text.
		spinner(3).setValue(10);
		spinner(5).setValue(2);
		click("ルール確定");
		assertTrue(text().startsWith("【本日の時間配分　朝1分　昼10分　夕3分　夜2分】"));
		addPlayers("A", "B", "C", "D", "E", "F");
		click("職業ランダム振り分け");
		click("ゲーム開始");
		long before = System.currentTimeMillis();
		next();
		assertTrue(ahead(text(), before, 10, "　mm分まで"));
		assertTrue(ahead(clock(), before, 10, "締切 HH:mm"));
		next();
		// The dusk vote must be confirmed before next can reach night.
		button("確定/キャンセル", 2).doClick();
		before = System.currentTimeMillis();
		next();
		assertTrue(ahead(text(), before, 2, "　mm分まで"));
		assertTrue(ahead(clock(), before, 2, "締切 HH:mm"));
	}
}
