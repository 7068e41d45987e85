/*
 * Constructs Main on the Swing event thread; restart only queues that work and returns before the
 * new window exists.
 */
package brisara;

import javax.swing.SwingUtilities;

/**
 * 起動。フォント変更後の再起動もここから行う。
 */
public class MetaMain {
	public static void main(String[] args){
		restart();
	}

	/**
	 * 保存された設定を読み直して、新しいメイン画面を開く。
	 */
	static void restart(){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				new Main();
			}
		});
	}
}
