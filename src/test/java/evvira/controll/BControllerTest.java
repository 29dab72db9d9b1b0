/*
 * Runs a real server on a free port and drives clients through their panel parts, firing mouse and
 * key events on the Swing thread. It polls for results to check turn order, placement, a full
 * table, passing to the end, and reset.
 */
package evvira.controll;

import static evvira.util.BConst.getBoardOffsetX;
import static evvira.util.BConst.getBoardOffsetY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import evvira.Evvira;
import evvira.view.BPiecePanel;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * サーバを起動し、画面の部品を通して対戦する。
 */
public class BControllerTest {
	private int port;

	@Before
	public void startServer() throws Exception {
		// Binding port 0 picks a free port, which is then closed so the server can bind it.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		Evvira.main(new String[] { "server", "" + port, "2", "false" });
	}

	@Test
	public void twoWindowsPlayInTurnAndThirdIsRefused() throws Exception {
		BController alice = connect("alice");
		BController bob = connect("bob");
		await(() -> alice.getPanel().memberArea.getText().equals("alice\nbob\n")
				&& bob.getPanel().memberArea.getText().equals("alice\nbob\n"));
		alice.joinGame();
		await(() -> alice.getPanel().okButton.isVisible());
		bob.joinGame();
		await(() -> alice.getPlayerList().size() == 2);
		alice.startGame();
		bob.startGame();
		await(() -> bob.getPlayerNumber() == 2 && bob.getStatus().getPlayer() == 1 && alice.getPanel().myPieces != null);

		// 手番でなければ掴めない
		BPiecePanel bobsTromino = bob.getPanel().myPieces[3];
		onEdt(() -> release(bobsTromino));
		// It is not the second player's turn, so the release leaves size at 10.
		assertEquals(10, bobsTromino.size);

		// 角以外には置けず、在庫に戻る
		BPiecePanel mono = alice.getPanel().myPieces[0];
		// (1,1) is not the first player's start corner, so the piece stays in stock with width 50
		// and count 1.
		onEdt(() -> drop(mono, 1, 1));
		assertTrue(mono.isVisible());
		assertEquals(50, mono.getWidth());
		assertEquals(1, alice.getPlayerSelf().getPoint()[0]);

		// 角に合わせてから盤の外で離しても置かれない
		onEdt(() -> {
			release(mono);
			mono.piece_move(getBoardOffsetX() + 10, getBoardOffsetY() + 10);
			// The second move takes the pointer above the board before the release.
			mono.piece_move(getBoardOffsetX() + 10, getBoardOffsetY() - 10);
			release(mono);
		});
		assertTrue(mono.isVisible());
		assertEquals(1, alice.getPlayerSelf().getPoint()[0]);

		onEdt(() -> drop(mono, 0, 0));
		// The second client's copy shows the mono at (5,5), the turn passed to player 2, and
		// player 1's mono count at 0.
		await(() -> bob.getBoard().get(5, 5) == 1 && bob.getStatus().getPlayer() == 2
				&& bob.getPlayerList().get(0).getPoint()[0] == 0);

		// 裏返した L字を右下の角に置く
		onEdt(() -> {
			release(bobsTromino);
			bobsTromino.keyPressed(new KeyEvent(bobsTromino, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
			// The centre cell (2,2) lands on (18,18), so the mirrored L's other cells sit at
			// (18,17) and (17,18).
			drop(bobsTromino, 13, 13);
		});
		await(() -> alice.getBoard().get(18, 17) == 2 && alice.getBoard().get(17, 18) == 2
				&& alice.getStatus().getPlayer() == 1);

		BController carol = connect("carol");
		carol.joinGame();
		// A third join in a two-player game is answered in chat, and chat still reaches this
		// onlooker.
		await(() -> carol.getPanel().chatArea.getText().equals("満席です。\n"));
		alice.sendChatMessage("hello");
		await(() -> carol.getPanel().chatArea.getText().endsWith("alice : hello\n"));
	}

	@Test
	public void passesEndTheGameAndResetStartsAnew() throws Exception {
		// 1人目は生の接続で、2人目の開始位置を塞ぐ
		Socket socket = new Socket("localhost", waitForServer());
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
		out.println("[MJ]dave");
		out.println("[PJ]dave");
		// The payload of the [PO] line is kept and sent back as the raw player's own line in its
		// move.
		String self;
		while (!(self = in.readLine()).startsWith("[PO]"));
		BController erin = connect("erin");
		erin.joinGame();
		await(() -> erin.getPanel().okButton.isVisible());
		out.println("[GO]");
		erin.startGame();
		await(() -> erin.getStatus().getPlayer() == 1);

		// In 196 digits only the last is set, which puts player 1's colour on player 2's start
		// corner, so player 2 has no legal placement.
		out.println("[GP]0\t" + self.substring(4) + "\t" + "0".repeat(195) + "1");
		await(() -> erin.getStatus().getTurn() == 3);	// 置けないので自動でパスした
		out.println("[GC]");
		// After both players pass, the turn is -1 and the reset button shows.
		await(() -> erin.getStatus().getTurn() == -1 && erin.getPanel().resetButton.isVisible());

		erin.resetGame();
		await(() -> erin.getPlayerNumber() == 0 && erin.getPanel().joinButton.isVisible()
				&& erin.getPanel().myPieces == null && erin.getBoard().get(18, 18) == 0);
		socket.close();
	}

	@Test
	public void takenPortEndsTheServerWithoutAccepting() throws Exception {
		try (ServerSocket taken = new ServerSocket(0)) {
			// Passes only if waitConnect returns normally when the port is already bound.
			new BServer(taken.getLocalPort(), false).waitConnect();
		}
	}

	private int waitForServer() throws Exception {
		// Retries every 50 ms until the server accepts a connection, and rethrows after about 100
		// refusals.
		for (int i = 0; ; i++) {
			try {
				new Socket("localhost", port).close();
				return port;
			} catch (ConnectException e) {
				if (i > 100) throw e;
				Thread.sleep(50);
			}
		}
	}

	private BController connect(String name) throws Exception {
		waitForServer();
		return new BController(name, "localhost", port);
	}

	// 駒を掴み、盤の (column, row) のマスに中心を合わせて離す
	private static void drop(BPiecePanel piece, int column, int row) {
		if (piece.size == 10) release(piece);
		// This helper steps 20 pixels per cell and adds 10 to aim at the middle of the target
		// cell.
		piece.piece_move(getBoardOffsetX() + column * 20 + 10, getBoardOffsetY() + row * 20 + 10);
		release(piece);
	}

	private static void release(BPiecePanel piece) {
		// (25,25) is the middle of a 50-wide piece panel.
		piece.mouseReleased(new MouseEvent(piece, MouseEvent.MOUSE_RELEASED, 0, 0, 25, 25, 1, false, MouseEvent.BUTTON1));
	}

	private static void onEdt(Runnable job) throws Exception {
		SwingUtilities.invokeAndWait(job);
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// A one-element array, so the lambda can set the result.
		boolean[] done = new boolean[1];
		// Polls up to 200 times, 50 ms apart, running the condition on the Swing thread. An
		// exception, such as a list not yet filled, counts as not yet true.
		for (int i = 0; i < 200 && !done[0]; i++) {
			onEdt(() -> {
				try {
					done[0] = condition.call();
				} catch (Exception e) {
					done[0] = false;
				}
			});
			if (!done[0]) Thread.sleep(50);
		}
		assertTrue(done[0]);
	}
}
