/*
 * Draws the main game screen on a null layout: four player cards with names and scores, the board
 * read from the controller, corner start markers, piece stock panels, chat and member text areas,
 * and the game buttons. The buttons and the chat field pass their actions to BController, and the
 * view methods decide which buttons are visible. startGame creates the piece panels and resetGame
 * removes them. Once Status reports a player to move, paintComponent expects startGame to have
 * run, because it then hides every stock panel whose piece entry is 0.
 */
package evvira.view;

import static evvira.util.BConst.*;

import evvira.Evvira;
import evvira.component.Piece;
import evvira.component.Player;
import evvira.controll.BController;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * メイン画面
 */
public class BPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	// 駒郡表示。自分と他プレイヤー
	public BPiecePanel[][] allPieces;
	public BPiecePanel[] myPieces;

	private BController ctrl;

    // チャット入力用
    public JTextArea chatArea;
    public JTextField inputField;

    public JTextArea memberArea;

    // 各種ボタン
    public JButton joinButton;
    public JButton removeButton;
    public JButton okButton;
    public JButton resetButton;


	public BPanel(BController ctrl) {
		// With a null layout manager, every child is placed with setBounds.
		super(null, true);
		this.ctrl = ctrl;
		setBackground(Color.white);
		setBounds(0, 0, WINDOW_WIDTH, WINDOW_HEIGHT);
		// This light blue replaces the white set just above.
		setBackground(new Color(191,255,255));

		// 駒郡はゲーム開始時に作る。
		allPieces = null;
		myPieces = null;

		drawTextArea();
		setupButton();
	}

	/**
	 * 描画するメソッド。まだ起動していないときは駒を表示しない。
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		// Four player cards 100 pixels apart at y 20, 120, 220 and 320; the name loop below and
		// the stock rows in startGame use the same 100-pixel step.
		g.setColor(new Color(255,222,222));
		g.fillRoundRect(2,20,197,99,30,30);
		g.setColor(new Color(222,222,255));
		g.fillRoundRect(2,120,197,99,30,30);
		g.setColor(new Color(255,255,191));
		g.fillRoundRect(2,220,197,99,30,30);
		g.setColor(new Color(222,255,222));
		g.fillRoundRect(2,320,197,99,30,30);

		// 名前、得点を描画する
		g.setColor(Color.BLACK);
		int index = 0;
		for (Player player:ctrl.getPlayerList()) {
			String name = null;
			int point = 0;
			// The score shown is the sum of the 21 entries of getPoint(), and status 1, the player
			// to move, is marked with ● on both sides of the name.
			for (int i = 0; i < 21; i++) {
				point += player.getPoint()[i];
			}
			if (player.getPlayerStatus() == 1) {
				name = "●" + player.getName() + "● : " + point;
			}else{
				name = player.getName() + " : " + point;
			}
			g.drawString(name, 12, 35 + index);

			index += 100;
		}

		// 盤面は常に表示する。
		for (int j = 0; j < getBoardSize(); j++) {
			for (int i = 0; i < getBoardSize(); i++) {
				// Board reads are offset by CELL_OUT because the board stores a sentinel frame, so
				// screen cell (0,0) reads board cell (5,5); value 0 is drawn as an empty grey cell
				// and any other value selects colors[value].
				if (ctrl.getBoard().get(i + CELL_OUT, j + CELL_OUT) == 0) {	// 番兵周囲考慮
					g.setColor(Color.lightGray);
					g.fill3DRect(getBoardOffsetX() +  i * CELL_SIZE, getBoardOffsetY() + j * CELL_SIZE,
							CELL_SIZE, CELL_SIZE, true);
				} else {
					g.setColor(colors[ctrl.getBoard().get(i + CELL_OUT, j + CELL_OUT)]);
					g.fillRect(getBoardOffsetX() + i * CELL_SIZE ,
						getBoardOffsetY() + j * CELL_SIZE, CELL_SIZE, CELL_SIZE);
				}
			}
		}

		// 各プレイヤの開始ポイント
		if(Evvira.mode == 2) {
			// A start marker shows only while its corner cell is still 0; the two-player board
			// uses the top-left corner for player 1 and the bottom-right corner for player 2.
			if (ctrl.getBoard().get(CELL_OUT, CELL_OUT) == 0) {
				g.setColor(colors[1]);
				g.fillOval(getBoardOffsetX() + 0 + BOARD_MARGIN, getBoardOffsetY() + 0 + BOARD_MARGIN,
						CELL_SIZE / 2, CELL_SIZE / 2);
			}
			if(ctrl.getBoard().get(getBoardSize() + CELL_OUT -1, getBoardSize() + CELL_OUT -1) == 0) {
				g.setColor(colors[TWO]);
				g.fillOval(getBoardOffsetX() + ((getBoardSize() - 1) * CELL_SIZE) + BOARD_MARGIN, getBoardOffsetY()
						+ ((getBoardSize() - 1) * CELL_SIZE) + BOARD_MARGIN, CELL_SIZE / 2, CELL_SIZE / 2);
			}
		} else {
			// With four players the markers go top-left for 1, top-right for 2, bottom-right for 3
			// and bottom-left for 4, each a half-cell circle inset by BOARD_MARGIN.
			if (ctrl.getBoard().get(CELL_OUT, CELL_OUT) == 0) {
				g.setColor(colors[1]);
				g.fillOval(getBoardOffsetX() + 0 + BOARD_MARGIN, getBoardOffsetY() + 0 + BOARD_MARGIN,
						CELL_SIZE/2, CELL_SIZE/2);
			}
			if (ctrl.getBoard().get(getBoardSize() + CELL_OUT -1, CELL_OUT) == 0) {
				g.setColor(colors[TWO]);
				g.fillOval(getBoardOffsetX() + ((getBoardSize() - 1) * CELL_SIZE) + BOARD_MARGIN, getBoardOffsetY()
						+ 0 + BOARD_MARGIN, CELL_SIZE/2, CELL_SIZE/2);
			}
			if (ctrl.getBoard().get(getBoardSize() + CELL_OUT -1,
					getBoardSize() + CELL_OUT -1) == 0) {
				g.setColor(colors[FOUR - 1]);
				g.fillOval(getBoardOffsetX() + ((getBoardSize() - 1) * CELL_SIZE) + BOARD_MARGIN, getBoardOffsetY()
						+ ((getBoardSize() - 1) * CELL_SIZE) + BOARD_MARGIN, CELL_SIZE/2, CELL_SIZE/2);
			}
			if (ctrl.getBoard().get(CELL_OUT, getBoardSize() + CELL_OUT -1) == 0) {
				g.setColor(colors[FOUR]);
				g.fillOval(getBoardOffsetX() + 0 + BOARD_MARGIN, getBoardOffsetY()
						+ ((getBoardSize() - 1) * CELL_SIZE) + BOARD_MARGIN, CELL_SIZE/2, CELL_SIZE/2);
			}
		}

		// ゲームが開始しているかを調べる
		if (ctrl.getStatus().getPlayer() <= 0) {
			return;		// していないので終了
		}

		// 自分と他のプレイヤーの持ち駒を表示する
		for (int k = 0; k < Evvira.mode; k++) {
			// Only the local player's own panels are hidden with setVisible; myPieces exists only
			// when getPlayerNumber() is above 0, which this match implies.
			if (k + 1 == ctrl.getPlayerNumber()) {
				// 自分かどうか調べる
				for (int h = 0; h < 7; h++) {
					int h2 = h + 7;
					int h3 = h2 + 7;
					if (ctrl.getPlayerSelf().getPoint()[h] == 0) {
						myPieces[h].setVisible(false);
					}
					if (ctrl.getPlayerSelf().getPoint()[h2] == 0) {
						myPieces[h2].setVisible(false);
					}
					if (ctrl.getPlayerSelf().getPoint()[h3] == 0) {
						myPieces[h3].setVisible(false);
					}
				}
			}

			// 他プレイヤのブロック在庫状況。
			for (int h = 0; h < 7; h++) {
				int h2 = h + 7;
				int h3 = h2 + 7;
				// 各プレイヤーの駒所持状況を調べて表示
				if (ctrl.getPlayerList().get(k).getPoint()[h] == 0) {
					allPieces[k][h].hidePiece();
				}
				if (ctrl.getPlayerList().get(k).getPoint()[h2] == 0) {
					allPieces[k][h2].hidePiece();
				}
				if (ctrl.getPlayerList().get(k).getPoint()[h3] == 0) {
					allPieces[k][h3].hidePiece();
				}
			}
		}
	}



	/**
	 * Before joining, only the join button is shown.
	 */
	public void viewJoinButton() {
		this.joinButton.setVisible(true);
		this.removeButton.setVisible(false);
		this.okButton.setVisible(false);
		this.resetButton.setVisible(false);
	}

	/**
	 * After joining, cancel and start-OK are shown.
	 */
	public void viewStartRemoveButton() {
		this.joinButton.setVisible(false);
		this.removeButton.setVisible(true);
		this.okButton.setVisible(true);
		this.resetButton.setVisible(false);
	}

	/**
	 * After the game ends, only reset is shown.
	 */
	public void viewResetButton() {
		this.joinButton.setVisible(false);
		this.removeButton.setVisible(false);
		this.okButton.setVisible(false);
		this.resetButton.setVisible(true);
	}

	public void hideButton() {
		this.joinButton.setVisible(false);
		this.removeButton.setVisible(false);
		this.okButton.setVisible(false);
		this.resetButton.setVisible(false);
	}

	// ゲーム開始状態。駒を初期化する
	public void startGame() {
		// number is the local seat; a value of 0 or below skips creating the player's own stock
		// panels.
		int number = ctrl.getPlayerNumber();
		final int panelSize = 50;

		if(number > 0) {	// 自分が参加している
			// myPiecesの各要素に自分の在庫しているパーツを設定
			myPieces = new BPiecePanel[7 + 7 + 7];
			for (int h = 0; h < 7; h++) {
				int h2 = h + 7;
				int h3 = h2 + 7;
				myPieces[h] = new BPiecePanel(new Piece(Piece.getPiece(h), number), ctrl,
						CELL_SIZE_STOCK, number, 620, 20 + (h * panelSize), true);
				add(myPieces[h]);
				myPieces[h2] = new BPiecePanel(new Piece(Piece.getPiece(h2), number), ctrl,
						CELL_SIZE_STOCK, number, 630 + (panelSize), 20 + (h * panelSize), true);
				add(myPieces[h2]);
				myPieces[h3] = new BPiecePanel(new Piece(Piece.getPiece(h3), number), ctrl,
						CELL_SIZE_STOCK, number, 640 + (panelSize * 2), 20 + (h * panelSize), true);
				add(myPieces[h3]);
			}
		}

		//各他人のプレイヤーの状況を記録。
		allPieces = new BPiecePanel[Evvira.mode][21];
		final int otherPanelSize = 25;
		for(int k = 0; k < Evvira.mode; k++) {
			int number2 = k+1;
			for(int h = 0; h < 7; h++) {
				int h2 = h + 7;
				int h3 = h2 + 7;
				allPieces[k][h] = new BPiecePanel(new Piece(Piece.getPiece(h), number2), ctrl,
						CELL_SIZE_OTHER, number2, 10+(h * (otherPanelSize + 1)), 32 + (k * 100), false);
				add(allPieces[k][h]);
				allPieces[k][h2] = new BPiecePanel(new Piece(Piece.getPiece(h2), number2), ctrl,
						CELL_SIZE_OTHER, number2, 10+(h * (otherPanelSize + 1)), 64 + (k * 100), false);
				add(allPieces[k][h2]);
				allPieces[k][h3] = new BPiecePanel(new Piece(Piece.getPiece(h3), number2), ctrl,
						CELL_SIZE_OTHER, number2, 10+(h * (otherPanelSize + 1)), 96 + (k * 100), false);
				add(allPieces[k][h3]);
			}
		}
	}


	// ゲームリセット
	public void resetGame() {
		// Both arrays are null before the first start, so the null checks let a reset run at any
		// time; after this, the stock loop in paintComponent needs startGame to run again.
		if (myPieces != null) {
			for (int i = 0; i < 21; i++) {
				remove(myPieces[i]);
			}
		}
		if (allPieces != null) {
			for(int i = 0; i < Evvira.mode; i++) {
				for (int j = 0; j < 21; j++) {
					remove(allPieces[i][j]);
				}
			}
		}
		myPieces = null;
		allPieces= null;
	}


    private void drawTextArea() {
    	// チャット欄と入力欄を配置する
		this.chatArea = new JTextArea(20, 50);
		chatArea.setEditable(false);
		JScrollPane chatScrollPane = new JScrollPane(chatArea);
		chatScrollPane.setBounds(0, 440, 600, 140);
		this.add(chatScrollPane);
		this.inputField = new JTextField();
		this.inputField.setBounds(0, 580, 600, 20);
		// Pressing Enter sends the field's text through the controller and then clears the field.
		this.inputField.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.sendChatMessage(inputField.getText());
				inputField.setText("");
			}
		});

		// 接続中のユーザーも表示します
		this.memberArea = new JTextArea();
		this.memberArea.setRows(20);
		this.memberArea.setEditable(false);
		JScrollPane memberScrollPane = new JScrollPane(memberArea);
		memberScrollPane.setBounds(600, 440, 200, 160);
		this.add(memberScrollPane);

		this.add(inputField);
    }

	public void setupButton(){
		// ゲームに参加ボタン
		joinButton = new JButton("ゲームに参加");
		joinButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.joinGame();
			}});
		joinButton.setBounds(620, 400, 160, 24);
		// Every button starts hidden until one of the view methods is called.
		joinButton.setVisible(false);
		add(joinButton);

		// 参加キャンセルボタン
		removeButton = new JButton("参加キャンセル");
		removeButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.removeGame();
			}
		});
		removeButton.setBounds(620, 370, 160, 24);
		removeButton.setVisible(false);
		add(removeButton);

		// ＯＫボタン
		okButton = new JButton("開始ＯＫ");
		okButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.startGame();
			}
		});
		okButton.setBounds(620, 400, 160, 24);
		okButton.setVisible(false);
		add(okButton);

		// リセットボタン
		resetButton = new JButton("リセット");
		resetButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.resetGame();
			}
		});
		resetButton.setBounds(620, 400, 160, 24);
		resetButton.setVisible(false);
		add(resetButton);
	}

}
