/*
 * Holds the turn count and current player, set by the client from a "turn,player" message in the
 * same format toString produces.
 */
package evvira.component;

/**
 * ゲームの進行状況。開始前は 0/0、終了後は -1/-1。
 */
public class Status {
	private int turn;		// 手数
	private int player;		// 手番のプレイヤー番号 (1..mode)

	public int getTurn() {
		return turn;
	}

	public void setTurn(int turn) {
		this.turn = turn;
	}

	public int getPlayer() {
		return player;
	}

	public void setPlayer(int player) {
		this.player = player;
	}

	// 送信用の文字列 "手数,手番"
	@Override
	public String toString() {
		return turn + "," + player;
	}
}
