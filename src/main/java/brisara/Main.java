/*
 * Builds the main window and holds every option. The constructor loads option.properties into
 * prop, parses each key into a field, and then builds the menu, the connect button and a CalBox
 * for the current month. The option menu item opens a modal dialog around an OptionDialog that is
 * given this Main. saveOption copies the fields back into prop and writes the file. office, calBox
 * and two flags are static, so each new Main overwrites the values set by earlier ones.
 */
package brisara;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * メイン画面。設定を option.properties から読み、OptionDialog が書き換えた設定を保存する。
 */
public class Main {
	static Office office;
	static CalBox calBox;
	static boolean seikyuuNissuu0;
	static boolean ryousyuuHidukeNasi;

	boolean minute1;
	int comboHourMin;
	int comboHourMax;
	boolean jippiAri;
	/**
	 * Stored as numbered keys jippiNaiyou0, jippiKingaku0 and so on, with jippiSize as the count.
	 */
	ArrayList<Jippi> jippiList = new ArrayList<Jippi>();
	boolean kakuninin1;
	boolean mloadOption;
	boolean jis90;
	boolean gaiSyuurouCheck;
	boolean kitakuOption;

	// syuruis など、オプション画面で変えないキーもそのまま保存し直す
	Properties prop = new Properties();

	JFrame frame = new JFrame("brisara");
	JMenuItem tloadItem = new JMenuItem("時間データ読込");
	JPopupMenu.Separator tseparator = new JPopupMenu.Separator();
	JButton connectButton = new JButton("接続");

	public Main(){
		// With no file, prop stays empty and every default below applies; a failed read is only
		// printed, and any key not read takes its default.
		if(new File("option.properties").exists()){
			try(InputStream in = new FileInputStream("option.properties")){
				prop.load(in);
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		office = new Office(prop.getProperty("syuruis", ""));
		// Boolean.parseBoolean gives false for a missing key, so every flag defaults to off.
		minute1 = Boolean.parseBoolean(prop.getProperty("minute1"));
		// The hour range defaults to 0 through 23; a non-numeric value makes Integer.parseInt
		// throw out of the constructor.
		comboHourMin = Integer.parseInt(prop.getProperty("comboHourMin", "0"));
		comboHourMax = Integer.parseInt(prop.getProperty("comboHourMax", "23"));
		jippiAri = Boolean.parseBoolean(prop.getProperty("jippiAri"));
		int size = Integer.parseInt(prop.getProperty("jippiSize", "0"));
		for(int i=0; i<size; i++){
			// Each index below jippiSize needs both keys; a missing amount makes Integer.parseInt
			// throw.
			jippiList.add(new Jippi(prop.getProperty("jippiNaiyou" + i),
					Integer.parseInt(prop.getProperty("jippiKingaku" + i))));
		}
		seikyuuNissuu0 = Boolean.parseBoolean(prop.getProperty("seikyuuNissuu0"));
		ryousyuuHidukeNasi = Boolean.parseBoolean(prop.getProperty("ryousyuuHidukeNasi"));
		kakuninin1 = Boolean.parseBoolean(prop.getProperty("kakuninin1"));
		mloadOption = Boolean.parseBoolean(prop.getProperty("mloadOption"));
		jis90 = Boolean.parseBoolean(prop.getProperty("jis90"));
		gaiSyuurouCheck = Boolean.parseBoolean(prop.getProperty("gaiSyuurouCheck"));
		kitakuOption = Boolean.parseBoolean(prop.getProperty("kitakuOption"));

		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("ファイル");
		menu.add(tloadItem);
		menu.add(tseparator);
		// The time-data load item and its separator are shown only when minute1 is on.
		tloadItem.setVisible(minute1);
		tseparator.setVisible(minute1);
		JMenuItem optionItem = new JMenuItem("オプション");
		optionItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The dialog is modal, so setVisible below blocks until it closes.
				JDialog dialog = new JDialog(frame, "オプション", true);
				OptionDialog option = new OptionDialog(dialog, Main.this);
				dialog.add(option);
				dialog.pack();
				dialog.setLocationRelativeTo(frame);
				option.dialogPack();
				dialog.setVisible(true);
			}
		});
		menu.add(optionItem);
		menuBar.add(menu);
		frame.setJMenuBar(menuBar);

		LocalDate today = LocalDate.now();
		calBox = new CalBox(today.getYear(), today.getMonthValue());
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		panel.add(connectButton);
		panel.add(calBox);
		frame.add(panel);

		// Closing the window ends the JVM.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Writes over the loaded prop, so keys the fields do not cover, such as syuruis, are saved
	 * again unchanged. Old jippi keys past the new size stay in the file, but jippiSize limits
	 * what is read back.
	 */
	void saveOption(){
		prop.setProperty("minute1", String.valueOf(minute1));
		prop.setProperty("comboHourMin", String.valueOf(comboHourMin));
		prop.setProperty("comboHourMax", String.valueOf(comboHourMax));
		prop.setProperty("jippiAri", String.valueOf(jippiAri));
		prop.setProperty("jippiSize", String.valueOf(jippiList.size()));
		for(int i=0; i<jippiList.size(); i++){
			prop.setProperty("jippiNaiyou" + i, jippiList.get(i).naiyou);
			prop.setProperty("jippiKingaku" + i, String.valueOf(jippiList.get(i).kingaku));
		}
		prop.setProperty("seikyuuNissuu0", String.valueOf(seikyuuNissuu0));
		prop.setProperty("ryousyuuHidukeNasi", String.valueOf(ryousyuuHidukeNasi));
		prop.setProperty("kakuninin1", String.valueOf(kakuninin1));
		prop.setProperty("mloadOption", String.valueOf(mloadOption));
		prop.setProperty("jis90", String.valueOf(jis90));
		prop.setProperty("gaiSyuurouCheck", String.valueOf(gaiSyuurouCheck));
		prop.setProperty("kitakuOption", String.valueOf(kitakuOption));
		// A failed write is only printed; the fields keep their new values.
		try(OutputStream out = new FileOutputStream(new File("option.properties"))){
			prop.store(out, null);
		}catch(IOException e){
			e.printStackTrace();
		}
	}
}
