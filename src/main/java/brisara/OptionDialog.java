/*
 * Builds a Swing options panel inside a given JDialog, fills each control from fields of the Main
 * instance and some static Main fields, and writes the choices back only when OK is pressed. The
 * constructor lays out titled sections in an inner box, wraps it in a scroll pane and puts the
 * OK/Cancel row below. actionPerformed handles every event: adding and deleting JippiPanel rows,
 * showing or hiding that section, switching the minute step, OK and Cancel. After layout changes,
 * dialogPack resizes and moves the dialog to fit the screen. On OK, a changed font choice disposes
 * the main frame and calls MetaMain.restart().
 */
package brisara;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Formatter;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Vertical Box used as the dialog content and as its own listener; ADD and DEL events are expected
 * from buttons whose direct parent is a JippiPanel held in jippiPanels.
 */
public class OptionDialog extends Box implements ActionListener {
	private final JDialog dialog;
	private final Main main;

	//開始時間終了時間
	private JRadioButton minute5	= new JRadioButton("5分間隔");
	private JRadioButton minute1	= new JRadioButton("1分間隔");
	private JComboBox sHourCombo 	= new JComboBox();
	private JComboBox eHourCombo 	= new JComboBox();
	private JLabel sMinLabel 		= new JLabel("00");
	/**
	 * End minute shown beside the end hour: "55" for the 5-minute step and "59" for the 1-minute
	 * step; the start label stays "00".
	 */
	private JLabel eMinLabel 		= new JLabel("55");

	//実費負担額・自由記入
	private JCheckBox jippiCheck= new JCheckBox("実費負担分を自由記述する");
	private Box jippiBox = new Box(BoxLayout.Y_AXIS);
	/**
	 * Mirrors the JippiPanel children of jippiBox: list index i is jippiBox child i+2, because the
	 * two label rows are added to the box first.
	 */
	private ArrayList<JippiPanel> jippiPanels = new ArrayList<JippiPanel>();
	/**
	 * Action commands compared in actionPerformed to tell add and delete presses apart.
	 */
	final static String ADD = "追加";
	final static String DEL = "削除";

	//利用日数0日実費負担分のみ表示
	private JCheckBox seikyuuNissuuCheck = new JCheckBox("利用日数が0日でも実費負担分の請求書を発行する");
	private JCheckBox ryousyuuHidukeCheck = new JCheckBox("領収書の日付欄を印字しない");

	//利用者確認欄を一か所にする
	private JCheckBox kakuninin1 = new JCheckBox("利用者確認欄を一か所にする");

	//月データのマージ
	private JCheckBox mloadOption = new JCheckBox("「利用なし」も上書きする");

	private JRadioButton jis2004 = new JRadioButton("JIS2004");
	private JRadioButton jis90 = new JRadioButton("JIS90");

	//施設外就労の日数
	private JCheckBox gaiSyuurou = new JCheckBox("施設外就労の日数を確認する");

	//帰宅時支援加算オプション
	private JCheckBox kitakuOption = new JCheckBox("外泊期間を自動カウントしない");

	Box innerBox = new Box(BoxLayout.Y_AXIS);
	JButton okButton = new JButton("OK");
	JButton cancelButton = new JButton("キャンセル");
	public OptionDialog(JDialog dialog, Main main){
		super(BoxLayout.Y_AXIS);

		this.dialog = dialog;
		this.main = main;

		Component strut = Box.createVerticalStrut(10);
		innerBox.add(strut);

		//　開始時間・終了時間
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		p1.setBorder(new TitledBorder(null, "開始時間/終了時間の入力",
				TitledBorder.LEFT, TitledBorder.TOP));

		Box p1Left = new Box(BoxLayout.Y_AXIS);
		JPanel p1Left1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
		// The stored step picks both the selected radio button and the end minute label.
		if(this.main.minute1){
			minute1.setSelected(true);
			eMinLabel.setText("59");
		}else{
			minute5.setSelected(true);
		}
		ButtonGroup group = new ButtonGroup();
		group.add(minute5);
		group.add(minute1);
		p1Left1.add(minute5);
		p1Left1.add(minute1);
		this.minute1.addActionListener(this);
		this.minute5.addActionListener(this);
		p1Left.add(p1Left1);

		JPanel p1Left2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
		p1Left2.add(new JLabel("プルダウンで表示される時間の範囲"));
		p1Left.add(p1Left2);

		//プルダウンの時間(00～23)
		JPanel p1Left3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		JLabel jl1 = new JLabel(" ");
		p1Left3.add(jl1);
		// Each hour i becomes a two-digit item (7 gives "07") in both combos, so a combo index
		// equals its hour; a stored hour outside 0–23 matches no item and leaves the default
		// selection.
		for(int i=0;i<24;i++){
			Formatter f = new Formatter();
			f.format("%02d", i);
			sHourCombo.addItem(f.toString());
			eHourCombo.addItem(f.toString());
			if(this.main.comboHourMin == i){
				sHourCombo.setSelectedIndex(i);
			}
			if(this.main.comboHourMax == i){
				eHourCombo.setSelectedIndex(i);
			}
		}
		// 24 rows let the whole hour list open without a scroll bar.
		sHourCombo.setMaximumRowCount(24);
		eHourCombo.setMaximumRowCount(24);

		p1Left3.add(sHourCombo);
		p1Left3.add(new JLabel(":"));
		p1Left3.add(sMinLabel);
		p1Left3.add(new JLabel("～"));
		p1Left3.add(eHourCombo);
		p1Left3.add(new JLabel(":"));
		p1Left3.add(eMinLabel);
		p1Left.add(p1Left3);
		p1.add(p1Left);
		innerBox.add(p1);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		p2.setBorder(new TitledBorder(null, "施設利用料請求書・領収書",
				TitledBorder.LEFT, TitledBorder.TOP));
		Box p2Left = new Box(BoxLayout.Y_AXIS);
		JPanel p2Left1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
		jippiCheck.addActionListener(this);
		if(this.main.jippiAri){
			jippiCheck.setSelected(true);
		}
		p2Left1.add(jippiCheck);
		p2Left.add(p2Left1);

		JPanel p2BoxTop = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
		JLabel l1 = new JLabel("実費負担分のデフォルト値を入力してください。");
		p2BoxTop.add(l1);
		JPanel p2BoxTop2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
		JLabel l2 = new JLabel("(メイン画面の「表示・編集」で利用者毎に再編集可能です。)");
		p2BoxTop2.add(l2);
		jippiBox.add(p2BoxTop);
		jippiBox.add(p2BoxTop2);

		// With no stored entries, one empty Jippi row is shown, so the section always starts with
		// at least one row; index 0 lands at box child 2.
		if(this.main.jippiList.size() == 0){
			addJippiPanel(0, new Jippi());
		}else{
			for(int i=0; i<this.main.jippiList.size(); i++){
				//画面に実費を追加
				addJippiPanel(i, this.main.jippiList.get(i));
			}
		}

		JPanel p2BoxBottom = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
		seikyuuNissuuCheck.addActionListener(this);
		// These two options live in static Main fields, unlike the other options, which are
		// instance fields of main.
		if(Main.seikyuuNissuu0){
			seikyuuNissuuCheck.setSelected(true);
		}
		p2BoxBottom.add(seikyuuNissuuCheck);
		jippiBox.add(p2BoxBottom);
		p2Left.add(jippiBox);
		// The section is built even when the option is off and only hidden, so the checkbox just
		// toggles visibility.
		if(!this.main.jippiAri){
			jippiBox.setVisible(false);
		}

		JPanel p2BoxBottom2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
		ryousyuuHidukeCheck.addActionListener(this);
		if(Main.ryousyuuHidukeNasi){
			ryousyuuHidukeCheck.setSelected(true);
		}
		p2BoxBottom2.add(ryousyuuHidukeCheck);
		p2Left.add(p2BoxBottom2);

		p2.add(p2Left);
		innerBox.add(p2);


		JPanel p2_5 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		p2_5.setBorder(new TitledBorder(null, "実績記録票",
				TitledBorder.LEFT, TitledBorder.TOP));
		Box p2_5Left = new Box(BoxLayout.Y_AXIS);
		JPanel p2_5Left1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));


		// The three branches set the same text, so the label is replaced whenever syruis contains
		// 61, 63 or 64 and otherwise keeps its default text.
		if(!(Main.office.syuruis.contains(61)||Main.office.syuruis.contains(63))&&
				Main.office.syuruis.contains(64)){
			kakuninin1.setText("保護者等確認欄を一か所にする");
		}else if(!Main.office.syuruis.contains(61)&&Main.office.syuruis.contains(63)){
			kakuninin1.setText("保護者等確認欄を一か所にする");
		}else if(Main.office.syuruis.contains(61)){
			kakuninin1.setText("保護者等確認欄を一か所にする");
		}

		if(this.main.kakuninin1){
			kakuninin1.setSelected(true);
		}
		p2_5Left1.add(kakuninin1);
		p2_5Left.add(p2_5Left1);
		p2_5.add(p2_5Left);
		innerBox.add(p2_5);

		JPanel p2_6 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		p2_6.setBorder(new TitledBorder(null, "月データのマージ",
				TitledBorder.LEFT, TitledBorder.TOP));
		Box p2_6Left = new Box(BoxLayout.Y_AXIS);
		JPanel p2_6Left1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
		if(this.main.mloadOption){
			mloadOption.setSelected(true);
		}
		p2_6Left1.add(mloadOption);
		p2_6Left.add(p2_6Left1);
		p2_6.add(p2_6Left);
		innerBox.add(p2_6);

		JPanel p_font = new JPanel(new FlowLayout(FlowLayout.LEFT,10,5));
		p_font.setBorder(new TitledBorder(null, "フォント",
				TitledBorder.LEFT, TitledBorder.TOP));
		if(this.main.jis90){
			jis90.setSelected(true);
		}else{
			jis2004.setSelected(true);
		}
		ButtonGroup g = new ButtonGroup();
		g.add(jis2004);
		g.add(jis90);
		p_font.add(jis2004);
		p_font.add(jis90);
		innerBox.add(p_font);

		JPanel p_sisetu = new JPanel(new FlowLayout(FlowLayout.LEFT,5,5));
		p_sisetu.setBorder(new TitledBorder(null, "施設外就労",
				TitledBorder.LEFT, TitledBorder.TOP));
		Box gaiSyuurouLeft = new Box(BoxLayout.Y_AXIS);
		JPanel p_sisetu1 = new JPanel(new FlowLayout(FlowLayout.LEFT,5,1));
		if(this.main.gaiSyuurouCheck){
			gaiSyuurou.setSelected(true);
		}
		p_sisetu1.add(gaiSyuurou);
		gaiSyuurouLeft.add(p_sisetu1);
		p_sisetu.add(gaiSyuurouLeft);
		innerBox.add(p_sisetu);

		JPanel p_kitakuKasan = new JPanel(new FlowLayout(FlowLayout.LEFT,5,5));
		p_kitakuKasan.setBorder(new TitledBorder(null, "帰宅時支援加算",
				TitledBorder.LEFT, TitledBorder.TOP));
		Box kitakuOptionLeft = new Box(BoxLayout.Y_AXIS);
		JPanel p_kitakuKasan1 = new JPanel(new FlowLayout(FlowLayout.LEFT,5,1));
		if(this.main.kitakuOption){
			kitakuOption.setSelected(true);
		}
		p_kitakuKasan1.add(kitakuOption);
		kitakuOptionLeft.add(p_kitakuKasan1);
		p_kitakuKasan.add(kitakuOptionLeft);
		innerBox.add(p_kitakuKasan);


		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 20, 10));
		okButton.setPreferredSize(new Dimension(100, 30));
		okButton.addActionListener(this);

		cancelButton.setPreferredSize(new Dimension(100, 30));
		cancelButton.addActionListener(this);

		p3.add(okButton);
		p3.add(cancelButton);

		JScrollPane scroll = new JScrollPane(innerBox);
		// 25 pixels per scroll step; the default unit increment scrolls far more slowly.
		scroll.getVerticalScrollBar().setUnitIncrement(25);

		add(scroll);
		add(p3);

		//　キャンセルボタンを選択
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				cancelButton.requestFocusInWindow();
			}
		});


	}

	/**
	 * index must lie between 0 and the current row count; the +2 keeps the row below the two label
	 * rows.
	 */
	void addJippiPanel(int index, Jippi jippi){
		JippiPanel panel = new JippiPanel(jippi, this);
		jippiPanels.add(index, panel);
		jippiBox.add(panel, index +2);
	}

	/**
	 * Removes the same row from the list and the box, keeping the i to i+2 mapping intact.
	 */
	void removeJippiPanel(int index){
		jippiPanels.remove(index);
		jippiBox.remove(index +2);
	}

	/**
	 * ADD and DEL are matched by command string; every other event is matched by its source
	 * component.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if(cmd.equals(ADD)){
			//　実費を追加
			Object target = ((JButton) e.getSource()).getParent();
			int index = jippiPanels.indexOf(target);
			addJippiPanel(index+1, null);
			dialogPack();
		}else if(cmd.equals(DEL)){
			// The last row is never removed; deleting it only unchecks and hides the section, so
			// checking again shows the row as it was.
			if(jippiPanels.size() == 1){
				//　1つしかない場合、削除すると実費負担を表示しない
				jippiCheck.setSelected(false);
				jippiBox.setVisible(false);
				dialogPack();
			}else{
				Object target = ((JButton) e.getSource()).getParent();
				int index = jippiPanels.indexOf(target);
				removeJippiPanel(index);
				dialogPack();
			}
		}else if(e.getSource() == jippiCheck){
			if(jippiCheck.isSelected() && (jippiPanels.size() == 0)){
				addJippiPanel(0, new Jippi());
			}
			jippiBox.setVisible(jippiCheck.isSelected());
			dialogPack();
		}else if(e.getSource() == minute1){
			eMinLabel.setText("59");
		}else if(e.getSource() == minute5){
			eMinLabel.setText("55");
		}else if(e.getSource() == okButton){
			// The 1-minute step also shows main.tloadItem and main.tseparator; the 5-minute step
			// hides them.
			if(minute1.isSelected()){
				main.minute1 = true;
				main.tloadItem.setVisible(true);
				main.tseparator.setVisible(true);
			}else{
				main.minute1 = false;
				main.tloadItem.setVisible(false);
				main.tseparator.setVisible(false);
			}
			main.comboHourMin = sHourCombo.getSelectedIndex();
			main.comboHourMax = eHourCombo.getSelectedIndex();
			// An end hour before the start hour is raised to the start: start 9 and end 7 store 9
			// and 9.
			if(main.comboHourMax < main.comboHourMin){
				main.comboHourMax = main.comboHourMin;
			}

			if(jippiCheck.isSelected()){
				main.jippiAri = true;
				//実費パネルの内容をjippiListに反映させる。
				main.jippiList.clear();
				for(int i=0; i < jippiPanels.size(); i++){
					Jippi j = jippiPanels.get(i).getJippi();
					if(j.naiyou == null || j.naiyou.length() <= 0) continue;
					main.jippiList.add(j);
				}
			}else{
				main.jippiAri = false;
			}

			if(seikyuuNissuuCheck.isSelected()){
				Main.seikyuuNissuu0 = true;
			}else{
				Main.seikyuuNissuu0 = false;
			}

			if(ryousyuuHidukeCheck.isSelected()){
				Main.ryousyuuHidukeNasi = true;
			}else{
				Main.ryousyuuHidukeNasi = false;
			}

			if(gaiSyuurou.isSelected()){
				main.gaiSyuurouCheck = true;
			}else{
				main.gaiSyuurouCheck = false;
			}

			if(kakuninin1.isSelected()){
				main.kakuninin1 = true;
			}else{
				main.kakuninin1 = false;
			}

			if(mloadOption.isSelected()){
				main.mloadOption = true;
			}else{
				main.mloadOption = false;
			}

			if(kitakuOption.isSelected()){
				main.kitakuOption = true;
			}else{
				main.kitakuOption = false;
			}

			// A restart is flagged only when the font choice differs from the stored main.jis90.
			boolean restartSwitch = false;
			if(jis90.isSelected()){
				if(!main.jis90){
					main.jis90 = true;
					restartSwitch = true;
				}
			}else{
				if(main.jis90){
					main.jis90 = false;
					restartSwitch = true;
				}
			}

			//カレンダーの再設定
			Main.calBox.setCalendar(Main.calBox.calModel.year, Main.calBox.calModel.month);

			// Options are saved before the dialog and frame are disposed and before the restart,
			// so the new values are stored first.
			main.saveOption();

			dialog.dispose();

			//　フォントが変更された場合は再起動
			if(restartSwitch){
				main.frame.dispose();
				MetaMain.restart();
			}

		}else if(e.getSource() == cancelButton){
			// Cancel writes nothing back to main; every edit made in the dialog is discarded.
			dialog.dispose();
		}

	}

	/**
	 * Packs the dialog, caps its height at 90% of the screen and widens it by dw pixels when
	 * capped: a connectButton preferred width of 280 gives dw 25, over 300 gives 30, otherwise 20;
	 * a 1080-pixel screen caps the height at 972.
	 */
	void dialogPack(){
	    dialog.pack();

	  //ウィンドウがモニタの大きさを超えている場合は小さくする。
	    Dimension dSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension wSize = dialog.getSize();
	   if(wSize.height > dSize.height * 0.90){
	    int dw = 20;
	    Dimension connectButtonSize = main.connectButton.getPreferredSize();
	    if(connectButtonSize.width > 300){
	     dw = (int)(dw *1.5);
	    }else if(connectButtonSize.width > 260){
	     dw = (int)(dw * 1.25);
	    }

	    wSize.height = (int)(dSize.height * 0.90);
	    wSize.width += dw;
	    dialog.setSize(wSize);
	   }

	    //ウィンドウが表示域を超えている場合に表示域内に戻す
	    Point p = dialog.getLocation();
	    wSize = dialog.getSize();
	    Rectangle bound = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	    // Overflow past the right or bottom edge moves the dialog back: bound width 1920, x 1500
	    // and width 600 give dx -180, so x becomes 1320.
	    int dx = bound.width - (p.x + wSize.width);
	    if(dx < 0){
	     p.translate(dx, 0);
	    }
	    int dy = bound.height - (p.y + wSize.height);
	    if(dy < 0){
	     p.translate(0, dy);
	    }
	    dialog.setLocation(p);
	}




}
