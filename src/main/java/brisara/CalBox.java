/*
 * Shows one month as a Swing box: a title label above a seven-column grid of weekday headers,
 * blank cells up to the first day, then the day numbers. setCalendar replaces the model and
 * rebuilds every cell, so calling it again switches months.
 */
package brisara;

import java.awt.GridLayout;
import java.time.LocalDate;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * calModel の月を、日曜始まりの7列の表で表示する。
 */
public class CalBox extends Box {
	CalModel calModel;
	JLabel title = new JLabel();
	JPanel days = new JPanel(new GridLayout(0, 7, 6, 2));
	static final String[] WEEK = {"日", "月", "火", "水", "木", "金", "土"};

	public CalBox(int year, int month){
		super(BoxLayout.Y_AXIS);
		title.setAlignmentX(CENTER_ALIGNMENT);
		add(title);
		add(days);
		setCalendar(year, month);
	}

	void setCalendar(int year, int month){
		calModel = new CalModel(year, month);
		title.setText(year + "年" + month + "月");
		// Without clearing, a second call would add the new month after the old cells.
		days.removeAll();
		for(String w : WEEK){
			days.add(new JLabel(w, SwingConstants.CENTER));
		}
		LocalDate first = LocalDate.of(year, month, 1);
		// getValue() は月曜=1～日曜=7 なので、7で割った余りが日曜始まりの列になる
		for(int i=0; i < first.getDayOfWeek().getValue() % 7; i++){
			days.add(new JLabel(""));
		}
		for(int d=1; d <= first.lengthOfMonth(); d++){
			days.add(new JLabel(String.valueOf(d), SwingConstants.CENTER));
		}
		days.revalidate();
		days.repaint();
	}
}
