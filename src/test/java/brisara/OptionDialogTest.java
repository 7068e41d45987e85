/*
 * Each test starts from a deleted or hand-written option.properties, builds Main on the event
 * thread and opens OptionDialog through the real menu item. It then checks the saved file, the
 * Main fields or a newly built Main. Helpers send each Swing call through invokeAndWait, poll for
 * windows that appear later, and search component trees recursively by type or button text. All
 * tests share the file in the working directory, so @Before deletes it and @After disposes every
 * window.
 */
package brisara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the options screen as Main opens it, clicking its real controls on the event thread.
 */
public class OptionDialogTest {
	static final File FILE = new File("option.properties");
	/**
	 * The settings in these tests lack these keys, so each box starts off and one click turns it
	 * on.
	 */
	static final String[] BOXES = {"実費負担分を自由記述する", "利用日数が0日でも実費負担分の請求書を発行する",
			"領収書の日付欄を印字しない", "保護者等確認欄を一か所にする", "「利用なし」も上書きする",
			"施設外就労の日数を確認する", "外泊期間を自動カウントしない"};

	@Before
	public void noSettings(){
		// A leftover file would carry settings from one test into the next.
		FILE.delete();
	}

	@After
	public void closeWindows() throws Exception {
		// Without this, frames from an earlier test could be found by waitForFrame or open.
		edt(() -> {
			for(Window w : Window.getWindows()){
				w.dispose();
			}
			return null;
		});
	}

	@Test
	public void startsAndOpensOptionsOnScreen() throws Exception {
		settings("minute1=true\ncomboHourMin=8\n");
		// main returns at once because restart only queues Main, so waitForFrame polls for the
		// window.
		MetaMain.main(new String[0]);
		JFrame frame = waitForFrame(null);
		OptionDialog opt = open(frame);
		JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(opt);
		assertTrue(dialog.isShowing());
		// Requires the packed and positioned dialog to fit the usable screen area.
		assertTrue(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds()
				.contains(dialog.getBounds()));
		assertTrue(button(opt, "1分間隔").isSelected());
		// comboHourMin=8 is expected at index 8, and the missing comboHourMax falls back to 23,
		// expected at index 23.
		assertEquals(8, edt(() -> all(opt, JComboBox.class).get(0).getSelectedIndex()).intValue());
		assertEquals(23, edt(() -> all(opt, JComboBox.class).get(1).getSelectedIndex()).intValue());
	}

	@Test
	public void everyControlIsSavedAndReadBackAndCancelKeepsAll() throws Exception {
		settings("syuruis=61\n");
		Main main = newMain();
		// minute1 is absent, so it is false and the load item starts hidden.
		assertFalse(main.tloadItem.isVisible());
		OptionDialog opt = open(main.frame);
		click(opt, "1分間隔");
		assertTrue(hasLabel(opt, "59"));
		edt(() -> {
			// A minimum of 9 and a maximum of 7 are chosen; the saved file must still show 9 for
			// both, so the maximum is expected to be raised to the minimum.
			all(opt, JComboBox.class).get(0).setSelectedIndex(9);
			all(opt, JComboBox.class).get(1).setSelectedIndex(7);
			return null;
		});
		for(String box : BOXES){
			click(opt, box);
		}
		click(opt, "OK");
		assertTrue(main.tloadItem.isVisible() && main.tseparator.isVisible());

		Properties saved = saved();
		assertEquals("true", saved.getProperty("minute1"));
		assertEquals("9", saved.getProperty("comboHourMin"));
		assertEquals("9", saved.getProperty("comboHourMax"));
		// syuruis has no control in the dialog; it survives because saveOption writes over the
		// loaded Properties.
		assertEquals("61", saved.getProperty("syuruis"));
		for(String key : new String[]{"jippiAri", "seikyuuNissuu0", "ryousyuuHidukeNasi", "kakuninin1",
				"mloadOption", "gaiSyuurouCheck", "kitakuOption"}){
			assertEquals(key, "true", saved.getProperty(key));
		}

		// A new Main rereads the file, so this checks the round trip, not the state held in
		// memory.
		Main again = newMain();
		OptionDialog back = open(again.frame);
		assertTrue(button(back, "1分間隔").isSelected());
		assertTrue(hasLabel(back, "59"));
		assertEquals(9, edt(() -> all(back, JComboBox.class).get(0).getSelectedIndex()).intValue());
		assertEquals(9, edt(() -> all(back, JComboBox.class).get(1).getSelectedIndex()).intValue());
		for(String box : BOXES){
			assertTrue(box, button(back, box).isSelected());
		}
		// jis90 was never turned on, so the other font choice is expected to be selected.
		assertTrue(button(back, "JIS2004").isSelected());

		click(back, "5分間隔");
		assertTrue(hasLabel(back, "55"));
		click(back, "OK");
		assertFalse(again.tloadItem.isVisible() || again.tseparator.isVisible());
		assertEquals("false", saved().getProperty("minute1"));

		// The byte snapshot lets the test prove that cancel leaves the file untouched, not just
		// the fields.
		byte[] before = Files.readAllBytes(FILE.toPath());
		OptionDialog cancelled = open(again.frame);
		click(cancelled, "1分間隔");
		click(cancelled, "外泊期間を自動カウントしない");
		click(cancelled, "キャンセル");
		// Both controls were clicked, yet cancel must leave minute1 false and kitakuOption true.
		assertFalse(again.minute1);
		assertTrue(again.kitakuOption);
		assertTrue(java.util.Arrays.equals(before, Files.readAllBytes(FILE.toPath())));
	}

	@Test
	public void recordSheetWordingFollowsServiceCodes() throws Exception {
		// Codes 61, 63 and 64 expect the guardian wording; only 43 expects the user wording.
		for(String code : new String[]{"61", "63", "64", "43"}){
			settings("syuruis=" + code + "\n");
			Main main = newMain();
			OptionDialog opt = open(main.frame);
			String expected = code.equals("43") ? "利用者確認欄を一か所にする" : "保護者等確認欄を一か所にする";
			assertNotNull(code, button(opt, expected));
			// Cancel closes the modal dialog so the next pass can open a new one.
			click(opt, "キャンセル");
		}
	}

	@Test
	public void fontChangeRestartsWithChoiceReadBack() throws Exception {
		Main main = newMain();
		OptionDialog opt = open(main.frame);
		// JIS90 followed by OK is expected to dispose this frame and restart through MetaMain;
		// waitForFrame skips the old frame.
		click(opt, "JIS90");
		click(opt, "OK");
		assertFalse(main.frame.isDisplayable());
		JFrame restarted = waitForFrame(main.frame);
		OptionDialog back = open(restarted);
		assertTrue(button(back, "JIS90").isSelected());

		click(back, "OK");
		// The empty call waits until events queued by OK have run before the frames are checked.
		edt(() -> null);
		for(Frame f : Frame.getFrames()){
			// A second OK with the font unchanged must not leave another frame showing.
			assertTrue(f == restarted || !f.isShowing());
		}
	}

	@Test
	public void actualCostEntriesKeepScreenOrder() throws Exception {
		Main main = newMain();
		OptionDialog opt = open(main.frame);
		// Turning the box on is expected to show one empty JippiPanel at index 0.
		click(opt, "実費負担分を自由記述する");
		fill(panel(opt, 0), "おやつ代", 100);
		click(panel(opt, 0), OptionDialog.ADD);
		fill(panel(opt, 1), "昼食代", 300);
		// 追加 on the first panel puts the new one between the two
		click(panel(opt, 0), OptionDialog.ADD);
		fill(panel(opt, 1), "教材費", 200);
		click(panel(opt, 2), OptionDialog.ADD);
		// The rows are now おやつ代, 教材費, 昼食代 and a blank one. Deleting index 1 leaves three, and the
		// asserts below show that the blank row is not kept.
		assertEquals(4, all(opt, JippiPanel.class).size());
		click(panel(opt, 1), OptionDialog.DEL);
		click(opt, "OK");

		assertEquals(2, main.jippiList.size());
		assertEquals("おやつ代", main.jippiList.get(0).naiyou);
		assertEquals(100, main.jippiList.get(0).kingaku);
		assertEquals("昼食代", main.jippiList.get(1).naiyou);
		assertEquals(300, main.jippiList.get(1).kingaku);

		OptionDialog back = open(newMain().frame);
		assertEquals(2, all(back, JippiPanel.class).size());
		assertEquals("昼食代", panel(back, 1).naiyou.getText());
		assertEquals(300, panel(back, 1).kingaku.getValue());
		// After both rows are deleted, the checkbox must be off; a panel is still found at index 0
		// but must not be showing.
		click(panel(back, 1), OptionDialog.DEL);
		click(panel(back, 0), OptionDialog.DEL);
		assertFalse(button(back, "実費負担分を自由記述する").isSelected());
		assertFalse(panel(back, 0).isShowing());
	}

	@Test
	public void calendarLaysOutMonthAndKeepsItAfterOk() throws Exception {
		Main main = newMain();
		// 2026年11月 starts on a Sunday: no blank cells before the 1st
		edt(() -> {
			Main.calBox.setCalendar(2026, 11);
			return null;
		});
		// Index 7 is the first cell after the seven headers, so a Sunday start puts 1 there.
		assertEquals("1", all(Main.calBox.days, JLabel.class).get(7).getText());
		edt(() -> {
			Main.calBox.setCalendar(2028, 2);
			return null;
		});
		List<JLabel> cells = all(Main.calBox.days, JLabel.class);
		int first = -1;
		int days = 0;
		// Skips the headers; blank padding labels have empty text and are not counted.
		for(int i=7; i<cells.size(); i++){
			if(cells.get(i).getText().equals("1")) first = i;
			if(!cells.get(i).getText().isEmpty()) days++;
		}
		assertEquals(29, days);
		// 2028 is a leap year, so February has 29 days. The 1st falls on Tuesday, getValue 2, so
		// two blanks put it at index 9, and 9 % 7 = 2 is the 火 header.
		assertEquals("火", cells.get(first % 7).getText());

		// OK must not reset the calendar to the current month.
		click(open(main.frame), "OK");
		assertEquals(2028, Main.calBox.calModel.year);
		assertEquals(2, Main.calBox.calModel.month);
		assertEquals("2028年2月", Main.calBox.title.getText());
	}

	static void settings(String text) throws Exception {
		try(FileWriter w = new FileWriter(FILE)){
			w.write(text);
		}
	}

	static Properties saved() throws Exception {
		Properties p = new Properties();
		try(InputStream in = new FileInputStream(FILE)){
			p.load(in);
		}
		return p;
	}

	/**
	 * Runs task on the event thread and waits; an exception is wrapped, so invokeAndWait rethrows
	 * it as InvocationTargetException.
	 */
	static <T> T edt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(() -> {
			try{
				result.set(task.call());
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	static Main newMain() throws Exception {
		// Main's constructor builds Swing components, so it runs on the event thread.
		return edt(Main::new);
	}

	/** The showing JFrame that is not old, waiting for it to come up. */
	static JFrame waitForFrame(JFrame old) throws Exception {
		// Polls up to 100 times at 50 ms, about five seconds, before failing.
		for(int i=0; i<100; i++){
			for(Frame f : edt(Frame::getFrames)){
				if(f != old && f.isShowing() && f instanceof JFrame) return (JFrame) f;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window");
	}

	/** Clicks 「オプション」 later, since the modal dialog blocks that click, and waits for it. */
	static OptionDialog open(JFrame frame) throws Exception {
		// The item is found by its text inside the first menu's popup.
		AbstractButton item = button(frame.getJMenuBar().getMenu(0).getPopupMenu(), "オプション");
		SwingUtilities.invokeLater(item::doClick);
		for(int i=0; i<100; i++){
			// The dialog is owned by frame because Main passes frame as the JDialog owner.
			for(Window w : frame.getOwnedWindows()){
				if(w.isShowing() && w instanceof JDialog) return all((JDialog) w, OptionDialog.class).get(0);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no options dialog");
	}

	static <T> List<T> all(Container c, Class<T> type){
		List<T> found = new ArrayList<T>();
		for(Component child : c.getComponents()){
			if(type.isInstance(child)) found.add(type.cast(child));
			// Recurses into every container, including matches, so buttons inside each JippiPanel
			// are found. Results come depth-first in component order, which the index-based
			// helpers rely on.
			if(child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	static AbstractButton button(Container c, String text){
		for(AbstractButton b : all(c, AbstractButton.class)){
			if(text.equals(b.getText())) return b;
		}
		// Returns null when nothing matches; click turns that into a failure that names the text.
		return null;
	}

	static boolean hasLabel(Container c, String text){
		for(JLabel l : all(c, JLabel.class)){
			if(text.equals(l.getText())) return true;
		}
		return false;
	}

	static void click(Container c, String text) throws Exception {
		AbstractButton b = button(c, text);
		assertNotNull(text, b);
		edt(() -> {
			// doClick fires its listeners before returning, so their effects are in place when edt
			// returns; this is also why open cannot use it for a modal dialog.
			b.doClick();
			return null;
		});
	}

	static JippiPanel panel(OptionDialog opt, int index){
		// The index follows the order of the panels in the dialog's component tree.
		return all(opt, JippiPanel.class).get(index);
	}

	static void fill(JippiPanel panel, String naiyou, int kingaku) throws Exception {
		edt(() -> {
			panel.naiyou.setText(naiyou);
			panel.kingaku.setValue(kingaku);
			return null;
		});
	}
}
