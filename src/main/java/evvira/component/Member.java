/*
 * Holds the name of one user connected to the server.
 */
package evvira.component;

/**
 * サーバに接続しているユーザー
 */
public class Member {
	private String name;

	public Member(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
