/*
 * Connects one client to the server, keeps its copy of players, board and status, and turns server
 * lines into screen changes. A background thread reads lines and hands each one to the Swing event
 * thread, so parseMessage, the state it changes and the panel are all used on that thread. User
 * actions call the send methods. When a [GP] move arrives and this client's own turn has no legal
 * placement, it answers with a pass.
 */
package evvira.controll;

import static evvira.util.BConst.CELL_OUT;
import static evvira.util.BConst.getBoardSize;

import evvira.component.Board;
import evvira.component.Piece;
import evvira.component.Player;
import evvira.component.Status;
import evvira.view.BPanel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * クライアントの制御クラス。サーバと通信し、状態を持ち、画面を更新する。
 */
public class BController implements Runnable {
	private String name;
	private BPanel panel;
	private BufferedReader in;
	private Writer out;

	private ArrayList<Player> playerList = new ArrayList<Player>();
	private Board board = new Board();
	private Status status = new Status();
	private int playerNumber;		// 0 は観戦、参加中は 1..mode
	private Piece selectedPiece;

	public BController(String name, String host, int port) throws IOException {
		this.name = name;
		panel = new BPanel(this);
		// The panel exists before the reader thread starts, because incoming lines update it.
		Socket socket = new Socket(host, port);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		new Thread(this).start();
		send("[MJ]" + name);
	}

	// 受信した行は Swing のイベントスレッドで処理する
	@Override
	public void run() {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				// Copied into a final local so the anonymous Runnable captures this line's value.
				final String buff = line;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						parseMessage(buff);
					}
				});
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void parseMessage(String buff) {
		// Every line must start with a four-character tag, and the rest is the payload.
		String command = buff.substring(0, 4);
		String values = buff.substring(4);

		if (command.equals("[MS]")) {
			panel.memberArea.setText("");
			for (String member : values.split("\\t")) {
				if (!member.isEmpty()) panel.memberArea.append(member + "\n");
			}
		}
		if (command.equals("[MJ]")) {
			panel.memberArea.append(values + "\n");
		}
		if (command.equals("[PS]")) {
			playerList = new ArrayList<Player>();
			for (String player : values.split("\\t")) {
				if (!player.isEmpty()) playerList.add(new Player(player.split(",,")));
			}
		}
		if (command.equals("[PJ]")) {
			playerList.add(new Player(values.split(",,")));
		}
		if (command.equals("[GO]")) {
			// The payload is a zero-based index into playerList.
			playerList.get(Integer.parseInt(values)).setPlayerStatus(1);
		}
		if (command.equals("[SS]")) {
			String[] s = values.split(",");
			status.setTurn(Integer.parseInt(s[0]));
			status.setPlayer(Integer.parseInt(s[1]));
			// ボタンはゲームの状態に合わせる
			if (status.getTurn() == 0) {
				panel.viewJoinButton();
			} else if (status.getTurn() == -1) {
				panel.viewResetButton();
			} else {
				panel.hideButton();
				// 対戦中に接続したときは駒を用意する
				if (panel.allPieces == null) panel.startGame();
			}
		}
		if (command.equals("[BS]")) {
			board = new Board(values);
		}
		if (command.equals("[PO]")) {
			panel.viewStartRemoveButton();
		}
		if (command.equals("[PX]")) {
			panel.viewJoinButton();
		}
		if (command.equals("[PF]") || command.equals("[PE]") || command.equals("[CH]")) {
			panel.chatArea.append(values + "\n");
		}
		if (command.equals("[GN]")) {
			playerNumber = Integer.parseInt(values);
		}
		if (command.equals("[GS]")) {
			panel.startGame();
			panel.hideButton();
		}
		// The playerNumber > 0 test comes first because an observer would make getPlayerSelf index
		// -1. The check uses whatever status and board the earlier messages left.
		if (command.equals("[GP]")) {
			// 手番なのに置ける駒がなければパス
			if (playerNumber > 0 && playerNumber == status.getPlayer() && !canPutAny()) {
				send("[GC]");
			}
		}
		if (command.equals("[GE]")) {
			panel.viewResetButton();
		}
		if (command.equals("[GR]")) {
			panel.resetGame();
			playerNumber = 0;
			panel.viewJoinButton();
		}
		panel.repaint();
	}

	/**
	 * 持ち駒のどれかを、どこかに、どの向きででも置けるか調べる。
	 */
	private boolean canPutAny() {
		int[] points = getPlayerSelf().getPoint();
		for (int id = 0; id < points.length; id++) {
			if (points[id] == 0) continue;
			// Recoloured with this player's number, so canPut compares against this player's own
			// cells and start corner.
			Piece piece = new Piece(Piece.getPiece(id), playerNumber);
			for (int k = 0; k < 8; k++) {
				// Anchors run from 0 to the last inner index, and canPut rejects any anchor that
				// pushes a shape cell outside.
				for (int y = 0; y < getBoardSize() + CELL_OUT; y++)
					for (int x = 0; x < getBoardSize() + CELL_OUT; x++)
						if (board.canPut(piece, x, y)) return true;
				piece.rotate(1);
				// Four turns bring the piece back to its start, so flipping after the fourth makes
				// steps 4 to 7 the four mirrored turns. All eight orientations are tried.
				if (k == 3) piece.flip();
			}
		}
		return false;
	}

	private void send(String buff) {
		try {
			out.write(buff + "\n");
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendGamePlay() {
		// Sends the piece id, this player's ',,' line and the board digits, separated by tabs. It
		// needs a selected piece and playerNumber above 0.
		send("[GP]" + selectedPiece.getId() + "\t" + getPlayerSelf().getSendString() + "\t" + board.toString());
	}

	public void sendChatMessage(String text) {
		send("[CH]" + name + " : " + text);
	}

	public void joinGame() {
		send("[PJ]" + name);
	}

	public void removeGame() {
		send("[PR]" + name);
	}

	public void startGame() {
		send("[GO]");
	}

	public void resetGame() {
		send("[GR]");
	}

	public BPanel getPanel() {
		return panel;
	}

	public ArrayList<Player> getPlayerList() {
		return playerList;
	}

	public Board getBoard() {
		return board;
	}

	public Status getStatus() {
		return status;
	}

	public int getPlayerNumber() {
		return playerNumber;
	}

	/**
	 * Uses playerNumber-1 as the index, so playerList must be ordered by player number and
	 * playerNumber must be above 0.
	 */
	public Player getPlayerSelf() {
		return playerList.get(playerNumber - 1);
	}

	public void setSelectedPiece(Piece piece) {
		this.selectedPiece = piece;
	}
}
