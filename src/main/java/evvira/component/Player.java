/*
 * Carries one participant's connection id, name, state and per-piece cell counts. It converts them
 * to and from a ',,'-separated line for the network.
 */
package evvira.component;

/**
 * ゲームの参加者
 */
public class Player {
	private int id;				// 接続ID
	private int[] points;		// 駒ごとのマス数。配置済みは0
	private String name;
	private int status;			// 0 待機, 1 準備完了・手番, 2 パス

	public Player(int id, int[] points, String name, int status) {
		this.id = id;
		this.points = points;
		this.name = name;
		this.status = status;
	}

	// getSendString().split(",,") から復元する
	public Player(String[] fields) {
		this.id = Integer.parseInt(fields[0]);
		this.name = fields[1];
		this.status = Integer.parseInt(fields[2]);
		// Every field after the first three is one piece's cell count, so the array length follows
		// the message.
		this.points = new int[fields.length - 3];
		for (int i = 0; i < points.length; i++) {
			points[i] = Integer.parseInt(fields[i + 3]);
		}
	}

	// 送信用の文字列 "ID,,名前,,状態,,マス数,,..."
	public String getSendString() {
		StringBuffer buff = new StringBuffer(id + ",," + name + ",," + status);
		for (int point : points) {
			buff.append(",," + point);
		}
		return buff.toString();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the stored array itself, so callers see and change the same counts.
	 */
	public int[] getPoint() {
		return points;
	}

	public void setPoint(int[] points) {
		this.points = points;
	}

	public int getPlayerStatus() {
		return status;
	}

	public void setPlayerStatus(int status) {
		this.status = status;
	}
}
