/*
 * Builds and runs the Swing window for hosting a 人狼 game, and hands every rule and state change to
 * the attached Jinrou_game instance. The host first sets role counts and phase minutes, then
 * confirms them so that setJobs registers one role entry per slot. Next the host adds players and
 * assigns roles, either by hand or at random. After each change, refreshAll rebuilds the player
 * table and the selection boxes from the game and decides when the start button unlocks. Once the
 * game starts, each press of the time button runs execCommands for the ending phase, advances the
 * game in moveTime, and reshapes the control panels and timer for the new phase.
 */
package gui;

import exec.Jinrou_game;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

/**
 * メインのウィンドウ
 */
public class Gui extends JFrame {
	/**
	 * シリアルバージョンID
	 */
	private static final long serialVersionUID = -7063938037502905914L;

	/**
	 * 文字の太いフォント
	 */
	private Font defBoldFont = new Font("ＭＳ ゴシック", Font.BOLD, 12);

	/**
	 * 文字の通常フォント
	 */
	private Font defFont = new Font("ＭＳ ゴシック", Font.PLAIN, 12);

	/**
	 * ゲーム状況テーブル用のヘッダ文字列
	 */
	private final String[] playerColumn = { "#", "名前", "職業", "状態" };

	/**
	 * 全体のウィンドウを表すコンテントペイン
	 */
	private JPanel contentPane;

	/**
	 * 状況表示用のテーブル
	 */
	private JTable table;

	/**
	 * ゲーム処理
	 */
	private Jinrou_game gj;

	/**
	 * 人狼のモデル
	 */
	private SpinnerNumberModel modelJ = new SpinnerNumberModel(2, 0, 20, 1);

	/**
	 * 狂人のモデル
	 */
	private SpinnerNumberModel modelK = new SpinnerNumberModel(1, 0, 20, 1);

	/**
	 * 時間のモデル（朝）
	 */
	private SpinnerNumberModel modelM = new SpinnerNumberModel(1, 0, 60, 1);

	/**
	 * 時間のモデル（昼）
	 */
	private SpinnerNumberModel modelD = new SpinnerNumberModel(7, 0, 60, 1);
	/**
	 * 時間のモデル（夕）
	 */
	private SpinnerNumberModel modelY = new SpinnerNumberModel(5, 0, 60, 1);
	/**
	 * 時間のモデル（夜）
	 */
	private SpinnerNumberModel modelN = new SpinnerNumberModel(3, 0, 60, 1);

	/**
	 * 「ルール確定」
	 */
	private JButton btnConfirm;
	/**
	 * 「直接指定した職業へ割り振り」
	 */
	private JButton btnSetJob;
	/**
	 * 「ランダムで職業割り振り」
	 */
	private JButton btnRandomJob;
	/**
	 * 人狼の数を記述するためのSpinner
	 */
	private JSpinner spinnerJinrou;
	/**
	 * 狂人の数を記述するためのSpinner
	 */
	private JSpinner spinnerKyoujin;
	/**
	 * 「1名固定」占い師
	 */
	private JCheckBox chckbxUranai;
	/**
	 * 「1名固定」霊媒師
	 */
	private JCheckBox chckbxReibai;
	/**
	 * 「1名固定」狩人
	 */
	private JCheckBox chckbxKaryudo;
	/**
	 * 「1名固定」狐
	 */
	private JCheckBox chckbxKitsune;
	/**
	 * 役職数を表示するラベル
	 */
	private JLabel lblNinMura;

	/**
	 * ゲーム開始ボタン
	 */
	private JButton btnGameStart;

	/**
	 * プレイヤー名の入力欄
	 */
	private JTextField playerName;

	/**
	 * 削除するプレイヤーを選ぶセレクトボックス
	 */
	private JComboBox<String> cbPlayer;
	/**
	 * 職業を割り振るプレイヤーを選ぶセレクトボックス
	 */
	private JComboBox<String> cbPlayer2;

	/**
	 * 割り振りセレクトボックス
	 */
	private JComboBox<String> cbJobs;

	/**
	 * 時間を出す
	 */
	private JLabel gameTimeLabel;

	/**
	 * 時間を進める
	 */
	private JButton btnNextTime;

	/**
	 * 人狼の名前を出す
	 */
	private JLabel lblJinrouNames;

	/**
	 * 占い師の名前を出す
	 */
	private JLabel lblUranaiName;

	/**
	 * 狩人の名前を出す
	 */
	private JLabel lblKaryudoName;

	/**
	 * 時計を示すパネル
	 */
	private TimeLabel timer;

	/**
	 * 夜の行動を指示するパネル
	 */
	private JPanel panelControl;

	/**
	 * 処刑指示パネル
	 */
	private JPanel panelExec;

	/**
	 * 人狼の殺害指示を出す
	 */
	private JComboBox<String> cbKami;

	/**
	 * 占い師の占い指示を出す
	 */
	private JComboBox<String> cbUranai;
	/**
	 * 処刑する人を選ぶ
	 */
	private JComboBox<String> cbExecute;

	/**
	 * 狩人の指示を出す
	 */
	private JComboBox<String> cbKaryudo;
	/**
	 * 割り振りパネル
	 */
	private JPanel panelAddJob;
	/**
	 * ゲームの進行文を出すテキスト部
	 */
	private JTextPane textPane;

	/**
	 * グラフィックのメインフレームを作成する
	 * 
	 * @param jg
	 *            フレームにアタッチするべきゲーム実行クラス
	 */
	public Gui(Jinrou_game jg) {
		// gj is assigned before anything else because the title here, and the time label further
		// down, are read from it while the window is still being built.
		gj = jg;
		setTitle(gj.getVersion());

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 800, 600);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// The Y_AXIS BoxLayout stacks the rule panel above the game panel; the fixed maximum sizes
		// given to each row keep BoxLayout from stretching them to fill the 800x600 frame.
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

		// 採用ルールを選択するパネル
		JPanel panelRules = new JPanel();

		panelRules.setMaximumSize(new Dimension(800, 90));
		panelRules.setPreferredSize(new Dimension(800, 90));
		contentPane.add(panelRules);
		panelRules.setLayout(new BoxLayout(panelRules, BoxLayout.Y_AXIS));
		// 採用ルールを選択する
		{
			JPanel panelRule = new JPanel();
			panelRule.setMaximumSize(new Dimension(800, 30));
			panelRule.setPreferredSize(new Dimension(800, 30));
			panelRules.add(panelRule);
			// The cast works because a new JPanel starts with a FlowLayout; each row uses this to
			// left- or right-align its components.
			FlowLayout fl_panelRule = (FlowLayout) panelRule.getLayout();
			fl_panelRule.setAlignment(FlowLayout.LEFT);
			JLabel lblRule = new JLabel("採用ルール：　");
			lblRule.setFont(defBoldFont);
			panelRule.add(lblRule);
			JLabel lblJinrou = new JLabel("人狼：");
			lblJinrou.setFont(defFont);
			panelRule.add(lblJinrou);

			spinnerJinrou = new JSpinner(modelJ);
			// Every rule widget calls recalc on change, so the role-count label follows the
			// spinners and checkboxes until the rules are confirmed.
			spinnerJinrou.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					recalc();
				}
			});
			spinnerJinrou.setPreferredSize(new Dimension(40, 20));
			panelRule.add(spinnerJinrou);
			JLabel lblMei = new JLabel("名");
			lblMei.setFont(defFont);
			panelRule.add(lblMei);
			chckbxUranai = new JCheckBox("占い師：1名固定");
			chckbxUranai.setSelected(true);
			chckbxUranai.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					recalc();
				}
			});
			chckbxUranai.setFont(defFont);
			panelRule.add(chckbxUranai);
			chckbxReibai = new JCheckBox("霊媒師：1名固定");
			chckbxReibai.setSelected(true);
			chckbxReibai.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					recalc();
				}
			});
			chckbxReibai.setFont(defFont);
			panelRule.add(chckbxReibai);

			chckbxKaryudo = new JCheckBox("狩人：1名固定");
			chckbxKaryudo.setSelected(true);
			chckbxKaryudo.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					recalc();
				}
			});
			chckbxKaryudo.setFont(defFont);
			panelRule.add(chckbxKaryudo);

			JLabel lblNewLabel = new JLabel("狂人：");
			lblNewLabel.setFont(defFont);
			chckbxKaryudo.setSelected(true);
			panelRule.add(lblNewLabel);

			spinnerKyoujin = new JSpinner(modelK);
			spinnerKyoujin.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					recalc();
				}
			});
			spinnerKyoujin.setPreferredSize(new Dimension(40, 20));
			panelRule.add(spinnerKyoujin);
			JLabel lblMei2 = new JLabel("名");
			lblMei2.setFont(defFont);
			panelRule.add(lblMei2);

			chckbxKitsune = new JCheckBox("妖狐：1名固定");

			// The fox checkbox is created disabled and stays unselected, because nothing in this
			// class selects it or enables it; so recalc and setJobs count it as zero.
			chckbxKitsune.setEnabled(false);
			chckbxKitsune.setFont(defFont);
			panelRule.add(chckbxKitsune);
		}

		// 時間制限ルール選択
		{
			JPanel panelTime = new JPanel();
			panelTime.setMaximumSize(new Dimension(800, 30));
			panelTime.setPreferredSize(new Dimension(800, 30));
			FlowLayout flowLayout = (FlowLayout) panelTime.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			panelRules.add(panelTime);
			JLabel lblTime = new JLabel("時間制限　：　");
			lblTime.setFont(defBoldFont);
			panelTime.add(lblTime);
			JLabel lblMorning = new JLabel("朝");
			lblMorning.setFont(defFont);
			panelTime.add(lblMorning);
			JSpinner spinnerMorning = new JSpinner(modelM);
			spinnerMorning.setPreferredSize(new Dimension(40, 20));
			spinnerMorning.setValue(1);
			panelTime.add(spinnerMorning);
			JLabel lblFun = new JLabel("分　");
			lblFun.setFont(defFont);
			panelTime.add(lblFun);
			JLabel lblNoon = new JLabel("昼");
			lblNoon.setFont(defFont);
			panelTime.add(lblNoon);
			JSpinner spinnerNoon = new JSpinner(modelD);
			spinnerNoon.setPreferredSize(new Dimension(40, 20));
			spinnerNoon.setValue(7);
			panelTime.add(spinnerNoon);
			JLabel lblFun2 = new JLabel("分　");
			lblFun2.setFont(defFont);
			panelTime.add(lblFun2);
			JLabel lblDusk = new JLabel("夕");
			lblDusk.setFont(defFont);
			panelTime.add(lblDusk);
			JSpinner spinnerDusk = new JSpinner(modelY);
			spinnerDusk.setPreferredSize(new Dimension(40, 20));
			// setValue replaces the model's starting value. Morning and noon keep 1 and 7, while
			// dusk becomes 3 and night becomes 5, instead of the 5 and 3 the models were built
			// with.
			spinnerDusk.setValue(3);
			panelTime.add(spinnerDusk);
			JLabel lblFun3 = new JLabel("分　");
			lblFun3.setFont(defFont);
			panelTime.add(lblFun3);
			JLabel lblNight = new JLabel("夜");
			lblNight.setFont(defFont);
			panelTime.add(lblNight);
			JSpinner spinnerNight = new JSpinner(modelN);
			spinnerNight.setPreferredSize(new Dimension(40, 20));
			spinnerNight.setValue(5);
			panelTime.add(spinnerNight);
			JLabel lblFun4 = new JLabel("分");
			lblFun4.setFont(defFont);
			panelTime.add(lblFun4);
		}
		// 確定と口上
		{
			JPanel panelConfirm = new JPanel();
			panelConfirm.setMaximumSize(new Dimension(800, 30));
			panelConfirm.setPreferredSize(new Dimension(800, 30));
			FlowLayout flowLayout_1 = (FlowLayout) panelConfirm.getLayout();
			flowLayout_1.setAlignment(FlowLayout.RIGHT);
			panelRules.add(panelConfirm);
			JLabel lblExplanation = new JLabel(
					"ルールを確定し、プレイヤーを追加しないと職業は割り振れません。　　");
			lblExplanation.setFont(defFont);
			panelConfirm.add(lblExplanation);

			// The starting text matches what recalc gives for the defaults: 2 werewolves + seer +
			// medium + hunter + 1 madman = 6, with the fox unchecked.
			lblNinMura = new JLabel("役職数：6");
			lblNinMura.setFont(defBoldFont);
			panelConfirm.add(lblNinMura);

			btnConfirm = new JButton("ルール確定");
			btnConfirm.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// btnConfirm and the rule widgets are locked before setJobs runs. setJobs ends
					// in refreshAll, and its start-button test needs btnConfirm to be disabled
					// already. The lock also keeps the registered roles matching what the spinners
					// show.
					spinnerJinrou.setEnabled(false);
					chckbxUranai.setEnabled(false);
					chckbxReibai.setEnabled(false);
					chckbxKaryudo.setEnabled(false);
					spinnerKyoujin.setEnabled(false);
					chckbxKitsune.setEnabled(false);
					btnConfirm.setEnabled(false);
					btnSetJob.setEnabled(true);
					btnRandomJob.setEnabled(true);
					setJobs();
					// The intro text receives the four phase lengths in the order morning, noon,
					// dusk, night, read from the models that the time spinners edit.
					textPane.setText(gj.getIntroText((int) modelM.getValue(), (int) modelD.getValue(), (int) modelY.getValue(), (int) modelN.getValue()));
				}
			});
			btnConfirm.setFont(defFont);
			panelConfirm.add(btnConfirm);
		}
		// ゲームを行うためのパネル
		JPanel panelGame = new JPanel();
		panelGame.setMaximumSize(new Dimension(800, 500));
		panelGame.setPreferredSize(new Dimension(800, 500));

		contentPane.add(panelGame);
		panelGame.setLayout(new BoxLayout(panelGame, BoxLayout.X_AXIS));

		// 居住区。プレイヤー登録とゲームのパネル表示を担当する
		JPanel panelPeople = new JPanel();
		panelPeople.setMaximumSize(new Dimension(300, 500));
		panelPeople.setPreferredSize(new Dimension(300, 500));
		panelGame.add(panelPeople);

		panelPeople.setLayout(new BoxLayout(panelPeople, BoxLayout.Y_AXIS));

		// プレイヤー一覧を表示するためのテーブルフレーム
		{
			table = new JTable();
			table.setFillsViewportHeight(true);
			table.setAutoCreateRowSorter(true);

			// Clicking a header sorts the rows through the auto row sorter, and columns cannot be
			// reordered. With the Object default editor removed, DefaultTableModel's Object
			// columns have no editor, so cells cannot be edited.
			table.getTableHeader().setReorderingAllowed(false);
			table.setDefaultEditor(Object.class, null);
			table.setModel(new DefaultTableModel(new Object[][] {}, playerColumn));

			// Column widths must be set after a model is installed, because the table builds its
			// columns from the model; refreshAll repeats this call for the same reason.
			setColumnWidth();

			JScrollPane scrollPane = new JScrollPane(table);
			panelPeople.add(scrollPane);

		}
		// プレイヤー操作ボタン / 登録・削除・職業割り振りボタン
		{
			panelAddJob = new JPanel();
			panelAddJob.setMaximumSize(new Dimension(300, 120));
			panelAddJob.setPreferredSize(new Dimension(300, 120));
			panelPeople.add(panelAddJob);

			panelAddJob.setLayout(new BoxLayout(panelAddJob, BoxLayout.Y_AXIS));

			JPanel panelAddPeople = new JPanel();
			FlowLayout flowLayout_2 = (FlowLayout) panelAddPeople.getLayout();
			flowLayout_2.setAlignment(FlowLayout.LEFT);
			panelAddPeople.setMaximumSize(new Dimension(300, 30));
			panelAddPeople.setPreferredSize(new Dimension(300, 30));
			panelAddJob.add(panelAddPeople);

			playerName = new JTextField();
			playerName.addActionListener(new ActionListener() {
				/**
				 * テキストボックスはエンターキーでプレイヤーを追加する
				 */
				public void actionPerformed(ActionEvent arg0) {
					// Empty input adds no player, but the refresh still runs; pressing Enter here
					// and clicking the add button run exactly the same steps.
					if (!playerName.getText().isEmpty()) {
						gj.addPlayer(playerName.getText());
						playerName.setText("");
					}
					refreshAll();
				}
			});
			playerName.setPreferredSize(new Dimension(100, 20));
			playerName.setFont(defFont);
			panelAddPeople.add(playerName);
			JButton btnAddPlayer = new JButton("プレイヤー追加");
			btnAddPlayer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (!playerName.getText().isEmpty()) {
						gj.addPlayer(playerName.getText());
						playerName.setText("");
					}
					refreshAll();
				}
			});
			btnAddPlayer.setFont(defFont);
			panelAddPeople.add(btnAddPlayer);

			JPanel panelJobSet = new JPanel();
			FlowLayout flowLayout_4 = (FlowLayout) panelJobSet.getLayout();
			flowLayout_4.setAlignment(FlowLayout.LEFT);
			panelJobSet.setMaximumSize(new Dimension(300, 30));
			panelJobSet.setPreferredSize(new Dimension(300, 30));

			JPanel panelRemovePeople = new JPanel();
			panelRemovePeople.setMaximumSize(new Dimension(300, 30));
			panelRemovePeople.setPreferredSize(new Dimension(300, 30));
			FlowLayout flowLayout_3 = (FlowLayout) panelRemovePeople.getLayout();
			flowLayout_3.setAlignment(FlowLayout.LEFT);
			panelAddJob.add(panelRemovePeople);

			cbPlayer = new JComboBox<String>();
			cbPlayer.setFont(defFont);
			panelRemovePeople.add(cbPlayer);

			JButton btnDelPlayer = new JButton("プレイヤー削除");
			btnDelPlayer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (cbPlayer.getItemCount() > 0) {
						// The combo index equals the player's index in the game because refreshAll
						// fills cbPlayer in getPlayerNames order. The item-count check keeps a -1
						// index from being sent when there are no players.
						gj.removePlayer(cbPlayer.getSelectedIndex());
					}
					refreshAll();
				}
			});
			btnDelPlayer.setFont(defFont);
			panelRemovePeople.add(btnDelPlayer);
			panelAddJob.add(panelJobSet);

			cbPlayer2 = new JComboBox<String>();
			cbPlayer2.setFont(defFont);
			panelJobSet.add(cbPlayer2);

			cbJobs = new JComboBox<String>();
			cbJobs.setFont(defFont);
			panelJobSet.add(cbJobs);
			btnSetJob = new JButton("職業割り振り");
			btnSetJob.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The player is passed by combo index, which is valid for the same ordering
					// reason as deletion. The job is passed as its displayed string, which
					// refreshAll copied from gj.getAllJobs.
					gj.setJob(cbPlayer2.getSelectedIndex(), (String) cbJobs.getSelectedItem());
					refreshAll();
				}
			});
			// The job buttons stay disabled until rule confirmation, because no role entries exist
			// to pick from before setJobs has run.
			btnSetJob.setEnabled(false);
			btnSetJob.setFont(defFont);
			panelJobSet.add(btnSetJob);

			JPanel panelRandomJobSet = new JPanel();
			panelRandomJobSet.setMaximumSize(new Dimension(300, 30));
			panelRandomJobSet.setPreferredSize(new Dimension(300, 30));
			panelAddJob.add(panelRandomJobSet);

			JButton btnClearJob = new JButton("職業全消去");
			btnClearJob.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					gj.deleteAllJobs();
					// After the game's deleteAllJobs call, setJobs registers the confirmed rule
					// set again and refreshes the table and combos.
					setJobs();
				}
			});
			btnClearJob.setFont(defFont);
			panelRandomJobSet.add(btnClearJob);

			btnRandomJob = new JButton("職業ランダム振り分け");
			btnRandomJob.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					gj.setRandomJobs();
					// Random assignment is done by the game; the refresh then shows the new roles,
					// and it can enable the start button once cbJobs comes back empty.
					refreshAll();
				}
			});
			btnRandomJob.setEnabled(false);
			btnRandomJob.setFont(defFont);
			panelRandomJobSet.add(btnRandomJob);

		}

		// テキスト展開
		JPanel panelText = new JPanel();
		panelText.setMaximumSize(new Dimension(500, 500));
		panelText.setPreferredSize(new Dimension(500, 500));
		panelGame.add(panelText);
		panelText.setLayout(new BoxLayout(panelText, BoxLayout.Y_AXIS));

		// 開始ボタン

		{
			JPanel panelGameButton = new JPanel();
			panelGameButton.setMaximumSize(new Dimension(500, 40));
			panelGameButton.setPreferredSize(new Dimension(500, 40));
			panelText.add(panelGameButton);

			btnGameStart = new JButton("ゲーム開始");
			btnGameStart.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The start handler fills the bite, divination, guard and execution boxes with
					// living players, writes each role's holders into the night labels, and hides
					// the setup panel. With panelAddJob hidden, every later refreshAll keeps the
					// start button disabled. The timer begins with the morning minutes.
					setAllAlivePlayers();
					refreshGameText();
					btnGameStart.setEnabled(false);
					panelAddJob.setVisible(false);
					btnNextTime.setEnabled(true);
					timer.setVisible(true);
					timer.changeOffsetMinutes((int) modelM.getValue());
				}
			});
			// Start stays disabled until refreshAll finds the rules confirmed and cbJobs empty.
			btnGameStart.setEnabled(false);
			btnGameStart.setFont(new Font("ＭＳ ゴシック", Font.PLAIN, 20));
			panelGameButton.add(btnGameStart);
		}

		// 時間を表すためのパネル
		{
			JPanel panelGameTime = new JPanel();
			FlowLayout flowLayout_5 = (FlowLayout) panelGameTime.getLayout();
			flowLayout_5.setAlignment(FlowLayout.LEFT);
			panelGameTime.setMaximumSize(new Dimension(500, 30));
			panelGameTime.setPreferredSize(new Dimension(500, 30));
			panelText.add(panelGameTime);

			gameTimeLabel = new JLabel(gj.getFormattedDate() + "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000");
			gameTimeLabel.setFont(defFont);
			panelGameTime.add(gameTimeLabel);

			btnNextTime = new JButton("昼へ→");
			btnNextTime.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					moveTime();
				}

			});
			btnNextTime.setFont(defFont);
			btnNextTime.setEnabled(false);
			panelGameTime.add(btnNextTime);
		}

		// 操作を行うためのパネル
		{
			panelControl = new JPanel();
			panelControl.setMaximumSize(new Dimension(500, 90));
			panelControl.setPreferredSize(new Dimension(500, 90));
			// The night controls stay hidden until moveTime reaches phase 3, and the execution row
			// stays hidden until phase 2.
			panelControl.setVisible(false);
			panelText.add(panelControl);
			panelControl.setLayout(new BoxLayout(panelControl, BoxLayout.Y_AXIS));

			// 人狼を選択するためのパネル
			JPanel panelJinrou = new JPanel();
			panelJinrou.setMaximumSize(new Dimension(500, 30));
			panelJinrou.setPreferredSize(new Dimension(500, 30));
			FlowLayout flowLayout_6 = (FlowLayout) panelJinrou.getLayout();
			flowLayout_6.setAlignment(FlowLayout.LEFT);
			panelControl.add(panelJinrou);
			lblJinrouNames = new JLabel("人狼【】　嚙み先→");
			lblJinrouNames.setFont(defFont);
			panelJinrou.add(lblJinrouNames);
			cbKami = new JComboBox<String>();
			cbKami.setFont(defFont);
			panelJinrou.add(cbKami);
			btnJinrouCfm = new JButton("確定/キャンセル");
			btnJinrouCfm.setFont(defFont);
			btnJinrouCfm.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cbKami.setEnabled(!cbKami.isEnabled());
					// Each night confirm button toggles its combo on or off. The time button is
					// enabled only while all three night combos are disabled. A combo for a dead
					// role is already disabled by moveTime, so it counts as confirmed: with the
					// hunter dead, confirming the werewolf and seer choices unlocks the time
					// button.
					btnNextTime.setEnabled(!cbKami.isEnabled() && !cbUranai.isEnabled() && !cbKaryudo.isEnabled());
				}
			});
			panelJinrou.add(btnJinrouCfm);

			// 占い師の占い結果を登録するためのパネル
			JPanel panelUranai = new JPanel();
			panelUranai.setMaximumSize(new Dimension(500, 30));
			panelUranai.setPreferredSize(new Dimension(500, 30));
			FlowLayout flowLayout_7 = (FlowLayout) panelUranai.getLayout();
			flowLayout_7.setAlignment(FlowLayout.LEFT);
			panelControl.add(panelUranai);
			lblUranaiName = new JLabel("占師【】　占い先→");
			lblUranaiName.setFont(defFont);
			panelUranai.add(lblUranaiName);
			cbUranai = new JComboBox<String>();
			cbUranai.setFont(defFont);
			panelUranai.add(cbUranai);
			btnUranaiCfm = new JButton("確定(結果はコピーされます)");
			btnUranaiCfm.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// 占い結果をクリップボードへコピーする
					Toolkit kit = Toolkit.getDefaultToolkit();
					Clipboard clip = kit.getSystemClipboard();

					// The selected name goes to getUranaiText, and the returned text is put on the
					// system clipboard, with the StringSelection acting as its own owner. The
					// button toggles like the others, so a second press copies the text again and
					// reopens the choice.
					StringSelection ss = new StringSelection(gj.getUranaiText((String) cbUranai.getSelectedItem()));

					clip.setContents(ss, ss);
					cbUranai.setEnabled(!cbUranai.isEnabled());
					btnNextTime.setEnabled(!cbKami.isEnabled() && !cbUranai.isEnabled() && !cbKaryudo.isEnabled());
				}
			});
			btnUranaiCfm.setFont(defFont);
			panelUranai.add(btnUranaiCfm);

			// 狩人のパネル
			JPanel panelKaryudo = new JPanel();
			panelKaryudo.setMaximumSize(new Dimension(500, 30));
			panelKaryudo.setPreferredSize(new Dimension(500, 30));
			FlowLayout flowLayout_8 = (FlowLayout) panelKaryudo.getLayout();
			flowLayout_8.setAlignment(FlowLayout.LEFT);
			panelControl.add(panelKaryudo);
			lblKaryudoName = new JLabel("狩人【】　護衛先→");
			lblKaryudoName.setFont(defFont);
			panelKaryudo.add(lblKaryudoName);
			cbKaryudo = new JComboBox<String>();
			cbKaryudo.setFont(defFont);
			panelKaryudo.add(cbKaryudo);
			btnKaryudoCfm = new JButton("確定/キャンセル");
			btnKaryudoCfm.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cbKaryudo.setEnabled(!cbKaryudo.isEnabled());
					btnNextTime.setEnabled(!cbKami.isEnabled() && !cbUranai.isEnabled() && !cbKaryudo.isEnabled());
				}
			});
			btnKaryudoCfm.setFont(defFont);
			panelKaryudo.add(btnKaryudoCfm);

			// 処刑ボタンのためのパネル
			panelExec = new JPanel();
			FlowLayout flowLayout_9 = (FlowLayout) panelExec.getLayout();
			flowLayout_9.setAlignment(FlowLayout.LEFT);
			panelExec.setMaximumSize(new Dimension(500, 30));
			panelExec.setPreferredSize(new Dimension(500, 30));
			panelExec.setVisible(false);
			panelText.add(panelExec);

			JLabel lblExec = new JLabel("処刑先→");
			lblExec.setFont(defFont);
			panelExec.add(lblExec);

			cbExecute = new JComboBox<String>();
			cbExecute.setFont(defFont);
			panelExec.add(cbExecute);
			btnExecCfm = new JButton("確定/キャンセル");
			btnExecCfm.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Execution uses the same toggle with a single combo: the time button unlocks
					// only while cbExecute is disabled, that is, after the host has confirmed a
					// target.
					cbExecute.setEnabled(!cbExecute.isEnabled());
					btnNextTime.setEnabled(!cbExecute.isEnabled());
				}
			});
			btnExecCfm.setFont(defFont);
			panelExec.add(btnExecCfm);
		}

		// テキストを表示するためのパネル
		{
			textPane = new JTextPane();
			JScrollPane spText = new JScrollPane(textPane);
			panelText.add(spText);
		}

		{
			// The timer stays hidden until the game starts; each later phase change resets it
			// through changeOffsetMinutes with that phase's minutes.
			timer = new TimeLabel(1);
			timer.setVisible(false);
			panelText.add(timer);

		}
		// All seven combo boxes get one shared fixed size, so their rows keep their layout
		// whatever the length of the names they hold.
		Dimension commonDimension = new Dimension(80, 20);
		cbPlayer.setPreferredSize(commonDimension);
		cbPlayer.setMaximumSize(commonDimension);
		cbPlayer2.setPreferredSize(commonDimension);
		cbPlayer2.setMaximumSize(commonDimension);
		cbJobs.setPreferredSize(commonDimension);
		cbJobs.setMaximumSize(commonDimension);
		cbKami.setPreferredSize(commonDimension);
		cbKami.setMaximumSize(commonDimension);
		cbUranai.setPreferredSize(commonDimension);
		cbUranai.setMaximumSize(commonDimension);
		cbExecute.setPreferredSize(commonDimension);
		cbExecute.setMaximumSize(commonDimension);
		cbKaryudo.setPreferredSize(commonDimension);
		cbKaryudo.setMaximumSize(commonDimension);
	}

	/**
	 * 役職数を再計算する
	 */
	public void recalc() {
		// Counts one slot per werewolf and per madman, plus one per checked fixed role. With 0
		// werewolves, 0 madmen and every box cleared, the count is 0 and the label shows エラー,
		// which the spinners' minimum of 0 allows.
		int count = 0;
		// まずは各値をそれぞれにカウントしてぶち込め
		count += (int) spinnerJinrou.getValue();
		count += (int) spinnerKyoujin.getValue();
		count += chckbxUranai.isSelected() ? 1 : 0;
		count += chckbxReibai.isSelected() ? 1 : 0;
		count += chckbxKaryudo.isSelected() ? 1 : 0;
		count += chckbxKitsune.isSelected() ? 1 : 0;
		if (count <= 0) {
			lblNinMura.setText("エラー");
		} else {
			lblNinMura.setText("役職数：" + count);
		}
	}

	/**
	 * 採用ルールに従って職業をゲームに登録する
	 */
	public void setJobs() {

		// Makes one addJob call per slot, in the order werewolves, seer, medium, hunter, fox,
		// madmen. The defaults give six calls: 人狼 twice, then 占い師, 霊媒師, 狩人 and 狂人 once each.
		for (int i = 0; i < (int) spinnerJinrou.getValue(); i++) {
			gj.addJob("人狼");
		}
		if (chckbxUranai.isSelected()) {
			gj.addJob("占い師");
		}
		if (chckbxReibai.isSelected()) {
			gj.addJob("霊媒師");
		}
		if (chckbxKaryudo.isSelected()) {
			gj.addJob("狩人");
		}
		if (chckbxKitsune.isSelected()) {
			gj.addJob("妖狐");
		}
		for (int i = 0; i < (int) spinnerKyoujin.getValue(); i++) {
			gj.addJob("狂人");
		}
		refreshAll();
	}

	/**
	 * プレイヤーリストのリフレッシュを行う
	 */
	public void refreshAll() {
		// プレイヤー一覧のリフレッシュ
		table.setModel(new DefaultTableModel(gj.getAllPlayers(), playerColumn));
		// Each refresh installs a new DefaultTableModel from gj.getAllPlayers, so the table
		// recreates its columns and the widths must be applied again here.
		setColumnWidth();
		// プレイヤーセレクトボックスおよび職業割り振りプルダウンをプルダウンするぞ
		cbPlayer.removeAllItems();
		// Both player combos are cleared and refilled in getPlayerNames order, which keeps each
		// combo index equal to the game's player index used by deletion and job assignment.
		cbPlayer2.removeAllItems();
		int playernums = gj.getNumPlayers();
		for (int i = 0; i < playernums; i++) {
			cbPlayer.addItem(gj.getPlayerNames().get(i));
			cbPlayer2.addItem(gj.getPlayerNames().get(i));
		}
		cbJobs.removeAllItems();
		for (int i = 0; i < gj.getNumJobs(); i++) {
			cbJobs.addItem(gj.getAllJobs().get(i));
		}
		// Start unlocks only when three things hold: the rules are confirmed (btnConfirm is
		// disabled), cbJobs lists nothing, and the setup panel is still visible. Once the game has
		// started, the hidden panel keeps this false.
		btnGameStart.setEnabled(!btnConfirm.isEnabled() && cbJobs.getItemCount() == 0 && panelAddJob.isVisible());
	}

	/**
	 * プレイヤーリストの列幅を設定する
	 */
	public void setColumnWidth() {
		// Indexes 0 to 3 follow playerColumn (#, name, job, state), so every model built with
		// playerColumn as its headers has these four columns.
		table.getColumnModel().getColumn(0).setPreferredWidth(30);
		table.getColumnModel().getColumn(1).setPreferredWidth(160);
		table.getColumnModel().getColumn(2).setPreferredWidth(50);
		table.getColumnModel().getColumn(3).setPreferredWidth(50);
	}

	/**
	 * 生存しているプレイヤーで各指示用のセレクトボックスを作り直す
	 */
	public void setAllAlivePlayers() {
		// ゲーム用セレクトボックスのリフレッシュ
		cbUranai.removeAllItems();
		cbKami.removeAllItems();
		cbExecute.removeAllItems();
		cbKaryudo.removeAllItems();
		// Every player is visited, but only those with isAlive equal to 0, which this code treats
		// as alive, enter any box. Each role is left out of its own target list: seers from the
		// divination box, werewolves from the bite box, hunters from the guard box. All living
		// players can be chosen for execution.
		int playernums = gj.getPlayerNames().size();
		for (int i = 0; i < playernums; i++) {
			// 0 は生存を表す
			if (gj.isAlive(i) == 0) {
				if (gj.getPlayerJob(i).equals("占い師") == false) {
					cbUranai.addItem(gj.getPlayerNames().get(i));
				}
				if (gj.getPlayerJob(i).equals("人狼") == false) {
					cbKami.addItem(gj.getPlayerNames().get(i));
				}
				cbExecute.addItem(gj.getPlayerNames().get(i));
				if (gj.getPlayerJob(i).equals("狩人") == false) {
					cbKaryudo.addItem(gj.getPlayerNames().get(i));
				}
			}
		}
	}

	/**
	 * ゲーム用テキストをリフレッシュする
	 */
	public void refreshGameText() {

		lblJinrouNames.setText("人狼【" + gj.getNamesFromJob("人狼") + "】　嚙み先→");
		lblUranaiName.setText("占師【" + gj.getNamesFromJob("占い師") + "】　占い先→");
		lblKaryudoName.setText("狩人【" + gj.getNamesFromJob("狩人") + "】　護衛先→");
		// The next-phase label wraps with a modulo: with time 3 and four entries in times, (3+1)%4
		// = 0 names the first phase again.
		btnNextTime.setText(gj.times[(gj.getTime() + 1) % gj.times.length] + "へ→");
		gameTimeLabel.setText(gj.getFormattedDate() + "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000");
	}

	/**
	 * 時間を進める
	 */
	private void moveTime() {
		// execCommands must run before moveGame, because it reads gj.getTime() to act on the phase
		// that is ending, which is either a dusk execution or a night bite.
		execCommands();
		gj.moveGame();
		refreshAll();
		refreshGameText();
		// 0:朝 1:昼 2:夕 3:夜
		switch (gj.getTime()) {
		case 0:
			panelControl.setVisible(false);
			panelExec.setVisible(false);
			btnNextTime.setEnabled(true);
			timer.changeOffsetMinutes((int) modelM.getValue());

			break;
		case 1:
			panelControl.setVisible(false);
			panelExec.setVisible(false);
			btnNextTime.setEnabled(true);
			textPane.setText(gj.getNoonText((int) modelD.getValue()));
			timer.changeOffsetMinutes((int) modelD.getValue());
			break;
		case 2:
			// 時間を進めるのは投票終了後.
			panelControl.setVisible(false);
			panelExec.setVisible(true);
			btnNextTime.setEnabled(false);
			textPane.setText(gj.getDawnText((int) modelY.getValue()));
			timer.changeOffsetMinutes((int) modelY.getValue());
			break;
		case 3:
			panelControl.setVisible(true);
			panelExec.setVisible(false);
			// 行動できる役職が誰も残っていなければ、そのまま朝へ進める
			btnNextTime.setEnabled(!(gj.isJobAlive("人狼") || gj.isJobAlive("占い師") || gj.isJobAlive("狩人")));
			timer.changeOffsetMinutes((int) modelN.getValue());
			break;
		default:
			break;
		}
		// These lines run after every phase change. Each night combo and confirm button reopens
		// only while its role has a living member, so a choice confirmed the previous night does
		// not stay locked. cbExecute is likewise reopened for the next dusk.
		cbUranai.setEnabled(gj.isJobAlive("占い師"));
		cbKaryudo.setEnabled(gj.isJobAlive("狩人"));
		cbKami.setEnabled(gj.isJobAlive("人狼"));
		btnUranaiCfm.setEnabled(gj.isJobAlive("占い師"));
		btnKaryudoCfm.setEnabled(gj.isJobAlive("狩人"));
		btnJinrouCfm.setEnabled(gj.isJobAlive("人狼"));
		cbExecute.setEnabled(true);
	}

	/**
	 * Applies the host's choices for the phase about to end: at dusk (time 2) the selected player
	 * is hanged, and at night (time 3) the bite is sent together with the hunter's guard target.
	 * Both branches refresh the player views and rebuild the target boxes so that removed players
	 * drop out, then load the next phase's text. Other phases do nothing here.
	 */
	private void execCommands() {
		if (gj.getTime() == 2) {
			String prey = (String) cbExecute.getSelectedItem();
			gj.hang(prey);
			refreshAll();
			setAllAlivePlayers();
			textPane.setText(gj.getNightText((int) modelN.getValue()));
		} else if (gj.getTime() == 3) {
			// 夜の行動の指示を取得します
			String defend = "";
			// With no living hunter, the guard target stays the empty string and is still passed
			// to bite; no bite is sent at all when no werewolf is alive.
			if (gj.isJobAlive("狩人")) {
				defend = (String) cbKaryudo.getSelectedItem();
			}
			if (gj.isJobAlive("人狼")) {
				String prey = (String) cbKami.getSelectedItem();
				gj.bite(defend, prey);
			}
			refreshAll();
			setAllAlivePlayers();
			// The night and morning texts come only from this method, because moveTime's switch
			// sets text just for the noon and dusk cases.
			textPane.setText(gj.getMorningText());
		}

	}

	/**
	 * 処刑ボタン
	 */
	private JButton btnExecCfm;
	/**
	 * 狩人決定
	 */
	private JButton btnKaryudoCfm;
	/**
	 * 占い師決定
	 */
	private JButton btnUranaiCfm;
	/**
	 * 人狼決定
	 */
	private JButton btnJinrouCfm;

}
