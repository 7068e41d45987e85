/*
 * Lays out one editable cost row (text field, integer spinner, and add and delete buttons) and
 * reads it back as a new Jippi through getJippi. Both buttons report to the OptionDialog passed
 * in.
 */
package brisara;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

/**
 * 実費負担分の一項目を編集するパネル。追加・削除ボタンは OptionDialog が処理する。
 */
public class JippiPanel extends JPanel {
	JTextField naiyou = new JTextField(15);
	JSpinner kingaku = new JSpinner();

	/**
	 * jippi が null なら空の項目。
	 */
	public JippiPanel(Jippi jippi, OptionDialog dialog){
		super(new FlowLayout(FlowLayout.LEFT, 5, 1));
		if(jippi != null){
			naiyou.setText(jippi.naiyou);
			kingaku.setValue(jippi.kingaku);
		}
		((JSpinner.DefaultEditor) kingaku.getEditor()).getTextField().setColumns(7);
		add(new JLabel("内容"));
		add(naiyou);
		add(new JLabel("金額"));
		add(kingaku);
		add(new JLabel("円"));
		// ボタンはパネルに直接置く。OptionDialog はボタンの親からパネルを探す
		JButton addButton = new JButton(OptionDialog.ADD);
		addButton.addActionListener(dialog);
		add(addButton);
		JButton delButton = new JButton(OptionDialog.DEL);
		delButton.addActionListener(dialog);
		add(delButton);
	}

	Jippi getJippi(){
		// The cast holds because a JSpinner built with no arguments uses an integer number model.
		// Each call returns a fresh Jippi.
		return new Jippi(naiyou.getText(), (Integer) kingaku.getValue());
	}
}
