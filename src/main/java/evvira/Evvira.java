/*
 * Starts either the game server or a Swing client, chosen by the first argument. It sets the
 * shared player count in mode before anything else is built, because board sizes and start corners
 * read it.
 */
package evvira;

import evvira.controll.BController;
import evvira.controll.BServer;
import evvira.util.BConst;

import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * 起動クラス
 *   サーバ: server PORT MODE SHUFFLE
 *   クライアント: NAME HOST PORT MODE
 */
public class Evvira {
	// 対戦人数 (2 または 4)
	public static int mode = 2;

	public static void main(String[] args) {
		// Server arguments are port, player count and shuffle flag. The argument count is not
		// checked, so a short list throws ArrayIndexOutOfBoundsException.
		if (args[0].equals("server")) {
			mode = Integer.parseInt(args[2]);
			new BServer(Integer.parseInt(args[1]), Boolean.parseBoolean(args[3]));
			return;
		}
		mode = Integer.parseInt(args[3]);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					BController ctrl = new BController(args[0], args[1], Integer.parseInt(args[2]));
					JFrame frame = new JFrame("Evvira - " + args[0]);
					frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
					// Sizing the content pane instead of the frame keeps the drawing area at the
					// constant size after pack adds the window borders.
					frame.getContentPane().setPreferredSize(new Dimension(BConst.WINDOW_WIDTH, BConst.WINDOW_HEIGHT));
					frame.add(ctrl.getPanel());
					frame.pack();
					frame.setResizable(false);
					frame.setVisible(true);
				} catch (IOException e) {
					e.printStackTrace();
					System.exit(1);
				}
			}
		});
	}
}
